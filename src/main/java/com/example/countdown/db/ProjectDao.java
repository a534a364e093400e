/*
 * Maps Project beans to rows of the PROJECT table for greenDAO. Properties fixes each field's
 * ordinal and column name, and the other methods depend on that order: bindValues writes field n
 * into statement slot n + 1, while readEntity and readKey read column offset + n. createTable must
 * list columns in the same order. Booleans are stored as 1 or 0, Dates as epoch milliseconds, and
 * null wrapper fields as SQL NULL.
 */
package com.example.countdown.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.example.countdown.bean.Project;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PROJECT".
*/
public class ProjectDao extends AbstractDao<Project, Long> {

    /**
     * greenDAO builds its generated SQL with this name, so it must match the table named in
     * createTable and in DaoMaster's raw migration SQL.
     */
    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position. For example Id, at 4, is read at offset + 4
         * and bound to slot 5. The boolean marks the primary key, which is true only for Id.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property Note = new Property(1, String.class, "note", false, "NOTE");
        public final static Property CycleType = new Property(2, Integer.class, "cycleType", false, "CYCLE_TYPE");
        public final static Property DateType = new Property(3, Integer.class, "dateType", false, "DATE_TYPE");
        /**
         * A primitive long, so the key is never null: bindValues always binds it and readEntity
         * reads it without an isNull check.
         */
        public final static Property Id = new Property(4, long.class, "id", true, "ID");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Image = new Property(6, String.class, "image", false, "IMAGE");
        public final static Property Alarm = new Property(7, Boolean.class, "alarm", false, "ALARM");
        public final static Property AlarmTime = new Property(8, Long.class, "alarmTime", false, "ALARM_TIME");
        public final static Property Ringtone = new Property(9, String.class, "ringtone", false, "RINGTONE");
        /**
         * Stored in an INTEGER column as milliseconds since the epoch, not as text.
         */
        public final static Property Date = new Property(10, java.util.Date.class, "date", false, "DATE");
        public final static Property Visible = new Property(11, Boolean.class, "visible", false, "VISIBLE");
        public final static Property NeedUpdate = new Property(12, Boolean.class, "needUpdate", false, "NEED_UPDATE");
    };


    public ProjectDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, which ties the DAO to that session and its identity scope.
     */
    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, an existing table is left as it is; with false, SQLite raises an error if
        // PROJECT already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT\" (" +
                "\"NAME\" TEXT NOT NULL ," + // 0: name
                "\"NOTE\" TEXT," + // 1: note
                "\"CYCLE_TYPE\" INTEGER," + // 2: cycleType
                "\"DATE_TYPE\" INTEGER," + // 3: dateType
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 4: id
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"IMAGE\" TEXT," + // 6: image
                "\"ALARM\" INTEGER," + // 7: alarm
                "\"ALARM_TIME\" INTEGER," + // 8: alarmTime
                "\"RINGTONE\" TEXT," + // 9: ringtone
                "\"DATE\" INTEGER," + // 10: date
                "\"VISIBLE\" INTEGER," + // 11: visible
                "\"NEED_UPDATE\" INTEGER);"); // 12: needUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS lets the drop succeed on a database where PROJECT was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Project entity) {
        // Clearing first makes each null field below end up as SQL NULL instead of keeping a value
        // bound by an earlier use of the same statement.
        stmt.clearBindings();
        // Bound without a null check, matching the NOT NULL NAME column; Android's bindString
        // rejects a null value.
        stmt.bindString(1, entity.getName());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(2, note);
        }
 
        Integer cycleType = entity.getCycleType();
        if (cycleType != null) {
            stmt.bindLong(3, cycleType);
        }
 
        Integer dateType = entity.getDateType();
        if (dateType != null) {
            stmt.bindLong(4, dateType);
        }
        stmt.bindLong(5, entity.getId());
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        Boolean alarm = entity.getAlarm();
        if (alarm != null) {
            // true is stored as 1 and false as 0; the same encoding is used for visible and
            // needUpdate.
            stmt.bindLong(8, alarm ? 1L: 0L);
        }
 
        Long alarmTime = entity.getAlarmTime();
        if (alarmTime != null) {
            stmt.bindLong(9, alarmTime);
        }
 
        String ringtone = entity.getRingtone();
        if (ringtone != null) {
            stmt.bindString(10, ringtone);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as date.getTime(), so a Date at 1000 ms past the epoch is saved as 1000.
            stmt.bindLong(11, date.getTime());
        }
 
        Boolean visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(12, visible ? 1L: 0L);
        }
 
        Boolean needUpdate = entity.getNeedUpdate();
        if (needUpdate != null) {
            stmt.bindLong(13, needUpdate ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is the fifth column, ordinal 4, so the key sits four places past where this entity's
        // columns begin.
        return cursor.getLong(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // The offset lets the same mapping read a cursor where this table's columns do not start
        // at 0. Every nullable column is checked with isNull so SQL NULL becomes a null wrapper,
        // while name and id are read directly.
        Project entity = new Project(
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // note
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cycleType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dateType
            cursor.getLong(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // alarm
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // alarmTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ringtone
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // date
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // visible
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // needUpdate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Fills an existing Project from the row instead of creating one, using the same column
        // positions as the constructing variant.
        entity.setName(cursor.getString(offset + 0));
        entity.setNote(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCycleType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDateType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setId(cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlarm(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAlarmTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRingtone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setVisible(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNeedUpdate(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Project entity, long rowId) {
        // Because ID is INTEGER PRIMARY KEY, SQLite's rowid is the ID, so writing it back keeps
        // the entity in step with its stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Project entity) {
        // A null entity has no key, so null is returned instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows update calls on this DAO; the migration and ProjectManager both update
        // PROJECT rows by ID.
        return true;
    }
    
}
