/*
 * Maps Widget beans to rows of the WIDGET table through greenDAO: createTable and dropTable manage
 * the schema, bindValues writes an entity into a prepared statement, and readKey and the two
 * readEntity overloads turn a cursor row back into one. Column order is the contract they all
 * share: ordinal N in Properties is column N in the CREATE statement, bind index N+1 and cursor
 * column offset+N. After an insert, AbstractDao hands the new row id to updateKeyAfterInsert so
 * the bean carries its key. A new column has to be added at the same position in each of these
 * places.
 */
package com.example.countdown.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.example.countdown.bean.Widget;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "WIDGET".
*/
public class WidgetDao extends AbstractDao<Widget, Long> {

    public static final String TABLENAME = "WIDGET";

    /**
     * Properties of entity Widget.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, bean field name, primary-key flag and column
         * name; only WidgetId is flagged as the key, and each ordinal must match the column's
         * position in createTable.
         */
        public final static Property WidgetId = new Property(0, Long.class, "widgetId", true, "WIDGET_ID");
        public final static Property BackgroundId = new Property(1, Integer.class, "backgroundId", false, "BACKGROUND_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property TextColor = new Property(3, Integer.class, "textColor", false, "TEXT_COLOR");
        public final static Property Alpha = new Property(4, Integer.class, "alpha", false, "ALPHA");
        public final static Property TextSize1 = new Property(5, Integer.class, "textSize1", false, "TEXT_SIZE1");
        public final static Property TextSize2 = new Property(6, Integer.class, "textSize2", false, "TEXT_SIZE2");
        public final static Property Position1 = new Property(7, Float.class, "position1", false, "POSITION1");
        public final static Property Position2 = new Property(8, Float.class, "position2", false, "POSITION2");
        public final static Property IsTextTransparent = new Property(9, Boolean.class, "isTextTransparent", false, "IS_TEXT_TRANSPARENT");
        /**
         * ProjectId is the only primitive type here, matching the NOT NULL column, so it is always
         * bound and read without a null check.
         */
        public final static Property ProjectId = new Property(10, long.class, "projectId", false, "PROJECT_ID");
    };


    public WidgetDao(DaoConfig config) {
        super(config);
    }
    
    public WidgetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'WIDGET' (...),
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // WIDGET_ID is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns
        // one when the row is inserted with NULL there; booleans are stored as INTEGER and floats
        // as REAL.
        db.execSQL("CREATE TABLE " + constraint + "'WIDGET' (" +
                "'WIDGET_ID' INTEGER PRIMARY KEY ," + // 0: widgetId
                "'BACKGROUND_ID' INTEGER," + // 1: backgroundId
                "'TYPE' INTEGER," + // 2: type
                "'TEXT_COLOR' INTEGER," + // 3: textColor
                "'ALPHA' INTEGER," + // 4: alpha
                "'TEXT_SIZE1' INTEGER," + // 5: textSize1
                "'TEXT_SIZE2' INTEGER," + // 6: textSize2
                "'POSITION1' REAL," + // 7: position1
                "'POSITION2' REAL," + // 8: position2
                "'IS_TEXT_TRANSPARENT' INTEGER," + // 9: isTextTransparent
                "'PROJECT_ID' INTEGER NOT NULL );"); // 10: projectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WIDGET'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Widget entity) {
        // The statement is reused across entities and a null field is simply left unbound, which
        // SQLite reads as NULL, so without clearing first a null field would keep the previous
        // entity's value.
        stmt.clearBindings();
 
        Long widgetId = entity.getWidgetId();
        if (widgetId != null) {
            // A null widgetId stays NULL, which lets SQLite choose the row id on insert.
            stmt.bindLong(1, widgetId);
        }
 
        Integer backgroundId = entity.getBackgroundId();
        if (backgroundId != null) {
            stmt.bindLong(2, backgroundId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindLong(4, textColor);
        }
 
        Integer alpha = entity.getAlpha();
        if (alpha != null) {
            stmt.bindLong(5, alpha);
        }
 
        Integer textSize1 = entity.getTextSize1();
        if (textSize1 != null) {
            stmt.bindLong(6, textSize1);
        }
 
        Integer textSize2 = entity.getTextSize2();
        if (textSize2 != null) {
            stmt.bindLong(7, textSize2);
        }
 
        Float position1 = entity.getPosition1();
        if (position1 != null) {
            // The float is widened to double for the REAL column; both readEntity overloads narrow
            // it back with getFloat.
            stmt.bindDouble(8, position1);
        }
 
        Float position2 = entity.getPosition2();
        if (position2 != null) {
            stmt.bindDouble(9, position2);
        }
 
        Boolean isTextTransparent = entity.getIsTextTransparent();
        if (isTextTransparent != null) {
            // Stored as 1 or 0; on reading, any non-zero value counts as true.
            stmt.bindLong(10, isTextTransparent ? 1l : 0l);
        }
        // Bound without a check because the column is NOT NULL.
        stmt.bindLong(11, entity.getProjectId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so with offset 3 the key
        // is read from column 3 and projectId from column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Widget readEntity(Cursor cursor, int offset) {
        // Builds a new bean in constructor order; a NULL column becomes null rather than 0 for
        // every nullable field.
        Widget entity = new Widget(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // widgetId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // backgroundId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // textColor
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // alpha
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // textSize1
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // textSize2
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // position1
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // position2
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isTextTransparent
            cursor.getLong(offset + 10) // projectId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Widget entity, int offset) {
        // Same column mapping as the overload above, but writes into an existing bean instead of
        // creating one.
        entity.setWidgetId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBackgroundId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTextColor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAlpha(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTextSize1(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTextSize2(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPosition1(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPosition2(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setIsTextTransparent(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setProjectId(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Widget entity, long rowId) {
        // rowId is the value SQLite assigned to the INTEGER PRIMARY KEY column, for example 5 when
        // the largest existing id is 4; writing it back lets later update or delete calls find the
        // row.
        entity.setWidgetId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Widget entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getWidgetId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits update() on this DAO, which matches rows by WIDGET_ID.
        return true;
    }
    
}
