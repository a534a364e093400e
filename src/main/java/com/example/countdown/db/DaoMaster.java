/*
 * Creates, opens and migrates the SQLite schema that holds the PROJECT and WIDGET tables through
 * greenDAO. createAllTables and dropAllTables hand the DDL to each DAO's static methods. The
 * constructor registers both DAO classes, so newSession can build DaoSession objects from the
 * registered configs. OpenHelper creates the tables when the database is first opened.
 * DevOpenHelper's onUpgrade either rebuilds PROJECT in place (from 1000 or 1001) or drops and
 * recreates everything, importing legacy rows when the old version is 1 or 2.
 */
package com.example.countdown.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.countdown.util.TimeUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1002): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * SQLiteOpenHelper compares this with the stored version to decide whether onUpgrade runs; the
	 * migration branches also test newVersion against it, so after raising it, upgrades from 1000
	 * and 1001 fall into the drop-all path.
	 */
	public static final int SCHEMA_VERSION = 1002;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ProjectDao.createTable(db, ifNotExists);
		WidgetDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ProjectDao.dropTable(db, ifExists);
		WidgetDao.dropTable(db, ifExists);
	}

	/** Rebuilds the PROJECT table and converts the old text dates to timestamps. */
	private static void updateDate(SQLiteDatabase db, int oldVersion,
								   int newVersion){
		// Renaming keeps the existing rows readable as PROJECT_OLD while a new PROJECT is created
		// with the same thirteen columns as ProjectDao.createTable, plus LONGITUDE, LATITUDE and
		// LOCATION_NAME.
		db.execSQL(" ALTER TABLE PROJECT RENAME TO PROJECT_OLD;");
		db.execSQL("CREATE TABLE \"PROJECT\" (" +
				"\"NAME\" TEXT NOT NULL ," +
				"\"NOTE\" TEXT," +
				"\"CYCLE_TYPE\" INTEGER," +
				"\"DATE_TYPE\" INTEGER," +
				"\"ID\" INTEGER PRIMARY KEY NOT NULL ," +
				"\"CREATE_TIME\" INTEGER," +
				"\"IMAGE\" TEXT," +
				"\"ALARM\" INTEGER," +
				"\"ALARM_TIME\" INTEGER," +
				"\"RINGTONE\" TEXT," +
				"\"DATE\" INTEGER," +
				"\"VISIBLE\" INTEGER," +
				"\"NEED_UPDATE\" INTEGER," +
				"\"LONGITUDE\" REAL," +
				"\"LATITUDE\" REAL," +
				"\"LOCATION_NAME\" TEXT);");
		// The version-1000 copy leaves out DATE_TYPE, so those rows hold NULL until onUpgrade sets
		// it to 0; neither copy includes DATE, because the old text values are converted one by
		// one below.
		if (oldVersion == 1000 && newVersion == SCHEMA_VERSION){
			db.execSQL("INSERT INTO PROJECT (NAME,NOTE,CYCLE_TYPE,ID,CREATE_TIME,IMAGE,ALARM," +
					"ALARM_TIME," +
					"RINGTONE,VISIBLE,NEED_UPDATE) SELECT " +
					"NAME," +
					"NOTE," +
					"CYCLE_TYPE," +
					"ID," +
					"CREATE_TIME," +
					"IMAGE," +
					"ALARM," +
					"ALARM_TIME," +
					"RINGTONE," +
					"VISIBLE," +
					"NEED_UPDATE " +
					"FROM PROJECT_OLD;");
		} else {
			db.execSQL("INSERT INTO PROJECT (NAME,NOTE,CYCLE_TYPE,DATE_TYPE,ID,CREATE_TIME,IMAGE,ALARM,ALARM_TIME," +
					"RINGTONE,VISIBLE,NEED_UPDATE) SELECT " +
					"NAME," +
					"NOTE," +
					"CYCLE_TYPE," +
					"DATE_TYPE," +
					"ID," +
					"CREATE_TIME," +
					"IMAGE," +
					"ALARM," +
					"ALARM_TIME," +
					"RINGTONE," +
					"VISIBLE," +
					"NEED_UPDATE " +
					"FROM PROJECT_OLD;");
		}
		// Second pass: for each old row, the DATE string is parsed by TimeUtil.stringToDate and
		// its epoch milliseconds are written to the new row with the same ID, which works because
		// the INSERT above copied IDs unchanged.
		Cursor cursor = db.query("PROJECT_OLD", new String[0], "", new String[0], null, null, null, null);
		while(cursor.moveToNext()) {
			cursor.getPosition();
            ContentValues values = new ContentValues();
            long id = cursor.getLong(cursor.getColumnIndex(ProjectDao.Properties.Id.columnName));
            values.put("DATE", TimeUtil.stringToDate(cursor.getString(cursor.getColumnIndex("DATE"))).getTime());
            db.update("PROJECT", values, ProjectDao.Properties.Id.columnName + "=?", new String[] { String.valueOf(id) });
        }
		db.execSQL("DROP TABLE PROJECT_OLD");
    	cursor.close();
 	}
	
	/**
	 * Registering fills daoConfigMap, which DaoSession's constructor looks up by DAO class; a DAO
	 * missing here would have no config to find there.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(ProjectDao.class);
		registerDaoClass(WidgetDao.class);
	}
	
	/**
	 * Session scope means repeated loads of one key within this session return the same cached
	 * entity object.
	 */
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
	
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passing false emits CREATE TABLE without IF NOT EXISTS; this is reached on a fresh
			// database and again from onUpgrade right after every table is dropped.
			createAllTables(db, false);
		}
	}
	
	/**
	 * Migrates from versions 1000 and 1001; any other upgrade drops all tables, and from 1 and 2
	 * then imports the legacy "projects" table.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

			// From 1000 the rebuilt rows have no DATE_TYPE value, so every row is given 0
			// afterwards; from 1001 the copied value is kept.
			if (oldVersion == 1000 && newVersion == SCHEMA_VERSION){
				updateDate(db, oldVersion, newVersion);
				db.execSQL("UPDATE 'PROJECT' SET 'DATE_TYPE' = '0'");
			} else if (oldVersion == 1001 && newVersion == SCHEMA_VERSION) {
				updateDate(db, oldVersion, newVersion);
			} else {
				// Any other version pair, including a downgrade, discards all stored projects and
				// widgets; the legacy projects of versions 1 and 2 are carried over.
				Log.i("greenDAO", "by dropping all tables");
				DaoMaster.dropAllTables(db, true);
				onCreate(db);
				// dropAllTables touched only PROJECT and WIDGET, so the legacy "projects" table is
				// still readable here; its rows are written to the new PROJECT table through a
				// fresh session in a single transaction.
				if (oldVersion == 1 || oldVersion == 2)
					new DaoMaster(db).newSession().getProjectDao().insertInTx(OldProjectManager.getOldProjects(db, oldVersion));
			}
		}
	}

}
