/*
 * Maps one entry of a stored list to a row of stored_objects. The object is kept as Gson JSON
 * together with its id, type, list and creation time, and turned back into a CODESObject on read.
 */
package com.prinorix.storage;

import com.prinorix.entity.CODESObject;
import com.prinorix.network.parser.GsonFactory;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StorageSchema.StoredCodesObject.TABLE_NAME)
public class StoredCodesObject {

  private static final Gson GSON = GsonFactory.createGson();
  /**
   * A generated key, so one object id can occupy rows in several lists.
   */
  @DatabaseField(generatedId = true)
  private int id;
  /** List identifier. Defaults to the recents list. */
  @DatabaseField(columnName = StorageSchema.StoredCodesObject.LIST_TYPE, canBeNull = false)
  private PersistentList listType = PersistentList.RECENTS;

  /** Timestamp of the object creation. */
  @DatabaseField(columnName = StorageSchema.StoredCodesObject.CREATED_AT, canBeNull = false)
  private long createdAt = System.currentTimeMillis();
  /** Stores the guid of the object. */
  @DatabaseField(columnName = StorageSchema.StoredCodesObject.OBJECT_ID, canBeNull = false)
  private String objectId;
  /** Stores the object type. */
  @DatabaseField(canBeNull = false, columnName = StorageSchema.StoredCodesObject.OBJECT_TYPE)
  private CODESObject.ObjectType objectType;
  /** Stores the serialized version of the object. */
  @DatabaseField(canBeNull = false)
  private String serializedObject;

  /**
   * No-argument constructor that ORMLite uses to build rows from query results.
   */
  StoredCodesObject() {
  }

  StoredCodesObject(CODESObject contentObject, String id, PersistentList listType) {
    // The id may differ from contentObject.getId(), as with favorites stored under their primary
    // id.
    this.objectId = id;
    this.objectType = contentObject.getType();
    this.serializedObject = GSON.toJson(contentObject);
    this.listType = listType;
  }

  StoredCodesObject(CODESObject contentObject, PersistentList listType) {
    this(contentObject, contentObject.getId(), listType);
  }

  public String getObjectId() {
    return objectId;
  }

  public CODESObject.ObjectType getObjectType() {
    return objectType;
  }

  public String getSerializedString() {
    return serializedObject;
  }

  public CODESObject getSerializedObject() {
    // Parsed as CODESObject on each call, so every call returns a new instance.
    return GSON.fromJson(serializedObject, CODESObject.class);
  }
}
