/*
 * Stores CODESObjects as JSON rows in one ORMLite table, with each row tagged by the list it
 * belongs to, so a list is the set of rows sharing a list_type. Reads filter by list type and can
 * sort by created_at. Writes that must delete and insert together run in a transaction on the
 * helper's connection source. SQLExceptions are logged and swallowed, so a failed read gives an
 * empty list and a failed write does not reach the caller.
 */
package com.prinorix.storage;

import com.prinorix.entity.CODESObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class ObjectStorage {

  private final DatabaseHelper dbHelper;
  private final RuntimeExceptionDao<StoredCodesObject, Integer> objectDao;

  public ObjectStorage(DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
    this.objectDao = dbHelper.getStoredObjectDao();
  }

  List<StoredCodesObject> getStoredList(PersistentList listType) {
    // Rows of one list, in whatever order the database returns them.
    return objectDao.queryForEq(StorageSchema.StoredCodesObject.LIST_TYPE, listType);
  }

  List<StoredCodesObject> getStoredListSortedByTimestamp(PersistentList listType, boolean asc) {
    final QueryBuilder<StoredCodesObject, Integer> listQuery = objectDao.queryBuilder();
    List<StoredCodesObject> storedObjects;
    try {
      listQuery.where().eq(StorageSchema.StoredCodesObject.LIST_TYPE, listType);
      // With asc false the newest rows come first, which is how LocalContentManagerImpl reads
      // them.
      listQuery.orderBy(StorageSchema.StoredCodesObject.CREATED_AT, asc);
      storedObjects = listQuery.query();
    } catch (SQLException sqe) {
      Timber.e(sqe);
      storedObjects = Collections.emptyList();
    }
    return storedObjects;
  }

  void addToList(PersistentList listType, CODESObject watchable) {
    // Keys the row by getId. Callers that need another key, as favorites use the primary id, call
    // the three-argument form.
    addToList(listType, watchable, watchable.getId());
  }

  /**
   * Delete and insert run in one transaction, so the item appears once and moves to the top with a
   * fresh created_at. The delete is scoped to listType; the same id in other lists is kept.
   */
  void addToList(PersistentList listType, CODESObject watchable, String id) {
    // created_at is fixed here, when the row object is built, before the transaction starts.
    final StoredCodesObject so = new StoredCodesObject(watchable, id, listType);
    try {
      TransactionManager.callInTransaction(
              dbHelper.getConnectionSource(),
              () -> {
                // delete the object with this id from this list
                deleteObject(listType, id);
                // add this one to the collection
                objectDao.create(so);
                return null;
              });
    } catch (SQLException e) {
      Timber.e(e);
    }
  }

  void updatePlayList(CODESObject codesObject) {
    try {
      TransactionManager.callInTransaction(
              dbHelper.getConnectionSource(),
              () -> {
                // This row object only supplies the id and fresh JSON and is never inserted, so an
                // id with no stored row updates nothing.
                final StoredCodesObject storedCodesObject = new StoredCodesObject(codesObject, PersistentList.PLAYLISTS);
                UpdateBuilder<StoredCodesObject, Integer> updateBuilder = objectDao.updateBuilder();
                // The filter is on object_id alone, so rows with that id in every list get the new
                // JSON; their list_type and created_at are kept.
                updateBuilder.where().eq("object_id",storedCodesObject.getObjectId());
                updateBuilder.updateColumnValue("serializedObject", storedCodesObject.getSerializedString());
                int updateCount = updateBuilder.update();
                Timber.d("Count updated: %s",updateCount);
                return null;
              });
    } catch (SQLException e) {
      Timber.e(e);
    }
  }

  void replaceList(PersistentList listType, Collection<? extends CODESObject> watchables) {
    try {
      TransactionManager.callInTransaction(
              dbHelper.getConnectionSource(),
              () -> {
                // clean the previous results
                clearList(listType);
                // store the new objects
                StreamSupport.stream(watchables)
                        .map(w -> new StoredCodesObject(w, listType))
                        .forEach(objectDao::create);
                return null;
              });
    } catch (SQLException e) {
      Timber.e(e);
    }
  }

  void deleteObject(PersistentList listType, String id) {
    // Removes every row with this id in this list; when none match, nothing changes.
    DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
    try {
      deleteBuilder
              .where()
              .eq(StorageSchema.StoredCodesObject.LIST_TYPE, listType)
              .and()
              .eq(StorageSchema.StoredCodesObject.OBJECT_ID, id);
      deleteBuilder.delete();
    } catch (SQLException sqlException) {
      Timber.e(sqlException);
    }
  }

  private void deleteObjectById(String id) {
    DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
    try {
      // Unlike deleteObject, this matches the id in every list.
      deleteBuilder
              .where()
              .eq(StorageSchema.StoredCodesObject.OBJECT_ID, id);
      deleteBuilder.delete();
    } catch (SQLException sqlException) {
      Timber.e(sqlException);
    }
  }

  void clearList(PersistentList listType) {
    final DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
    try {
      // Clears one list only; rows of other lists stay.
      deleteBuilder.where().eq(StorageSchema.StoredCodesObject.LIST_TYPE, listType);
      deleteBuilder.delete();
    } catch (SQLException sqe) {
      Timber.e(sqe);
    }
  }

}
