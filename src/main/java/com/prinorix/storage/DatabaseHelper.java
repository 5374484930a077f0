/*
 * ORMLite SQLite helper for storage.db, holding the StoredContent and StoredCodesObject tables. A
 * static set of model classes, filled once at class load, drives both schema creation and upgrade,
 * so a new table needs its class registered there. DAOs are created lazily and cached per helper
 * instance.
 */
package com.prinorix.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private RuntimeExceptionDao<StoredContent, Integer> storedContentDao;
	private RuntimeExceptionDao<StoredCodesObject, Integer> storedObjectDao;

	private static final String DB_NAME = "storage.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate every registered table, so all stored
	 * rows are lost.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * A HashSet, so tables are created in no fixed order and registering a class twice has no
	 * effect.
	 */
	private static Set<Class<?>> MODEL_CLASSES = new HashSet<>();

    static {
        registerDataModel(StoredContent.class);
        registerDataModel(StoredCodesObject.class);
    }

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public RuntimeExceptionDao<StoredContent, Integer> getStoredContentDao() {
		// Locking on the helper ensures only one DAO is created and cached even if several threads
		// ask at once.
		synchronized (this) {
			if (storedContentDao == null) {
				storedContentDao = getRuntimeExceptionDao(StoredContent.class);
			}
		}
		return storedContentDao;
	}

	public RuntimeExceptionDao<StoredCodesObject, Integer> getStoredObjectDao() {
		synchronized (this) {
			if (storedObjectDao == null) {
				storedObjectDao = getRuntimeExceptionDao(StoredCodesObject.class);
			}
		}
		return storedObjectDao;
	}

	private static void registerDataModel(Class<?> modelClass) {
		MODEL_CLASSES.add(modelClass);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Timber.i("creating DB schema version #%1$d", DB_VERSION);
		try {
			// An SQLException on one table ends the loop and is only logged, so tables after it in
			// the set are not created.
			for (Class<?> modelClass : MODEL_CLASSES) {
				TableUtils.createTable(connectionSource, modelClass);
			}
		} catch (SQLException exception) {
			Timber.e(exception);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Timber.i("updating DB schema from version %1$d to %2$d", oldVersion, newVersion);
		try {
			for (Class<?> modelClass : MODEL_CLASSES) {
				// The true flag ignores errors for tables that do not exist; no data is migrated
				// before recreation.
				TableUtils.dropTable(connectionSource, modelClass, true);
			}
			onCreate(database, connectionSource);
		} catch (SQLException exception) {
			Timber.e(exception);
		}
	}
}
