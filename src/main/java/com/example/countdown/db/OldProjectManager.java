/*
 * Reads rows of the legacy "projects" table into Project beans while the database is upgraded from
 * version 1 or 2. getOldProjects scans the table only for ids and then calls getOldProject for
 * each id, which re-queries that row and maps its columns. The version argument decides whether
 * the image, ringtone and alarm columns are read.
 */
package com.example.countdown.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.countdown.bean.Project;
import com.example.countdown.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OldProjectManager {
	public static final String TABLE_NAME = "projects";
	/**
	 * Column names of the legacy table, used exactly as the old schema stored them.
	 */
	public static final String KEY_ID = "b";
    public static final String KEY_NAME = "a";
    public static final String KEY_NOTE = "c";
    public static final String KEY_DATE = "f";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_CYCLE_TYPE = "d";
    public static final String KEY_DATE_TYPE = "e";
    public static final String KEY_IS_ALARM = "alarm";
    public static final String KEY_ALARM_TIME = "alarm_time";
    public static final String KEY_PROJECT_IMAGE = "project_img";
    public static final String KEY_RINGTONE = "ringone";
    
    public static List<Project> getOldProjects(SQLiteDatabase db, int version){
    	List<Project> ret = new ArrayList<Project>();
    	// Only the id column is used from this scan; each id then costs one more query in
    	// getOldProject, so n rows take n + 1 queries.
    	Cursor cursor = db.query(TABLE_NAME, new String[] {}, "", new String [] {}, null, null, null, null);
    	while(cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			ret.add(getOldProject(db, id, version));
		}
		cursor.close();
		return ret;
    }
    
    public static Project getOldProject(SQLiteDatabase db, long id, int version){
    	Project project = new Project();
    	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + KEY_ID + " =?", new String[] { String.valueOf(id) });
		// If no row matches, the Project is returned as the no-argument constructor left it.
		if (cursor.moveToFirst()) {
			project.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			project.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			
			// The old date is stored as text and becomes a Date through TimeUtil.stringToDate.
			project.setDate(TimeUtil.stringToDate(cursor.getString(cursor.getColumnIndex(KEY_DATE))));
			project.setNote(cursor.getString(cursor.getColumnIndex(KEY_NOTE)));
			project.setDateType(cursor.getInt(cursor.getColumnIndex(KEY_DATE_TYPE)));
			project.setCycleType(cursor.getInt(cursor.getColumnIndex(KEY_CYCLE_TYPE)));
			project.setCreateTime(cursor.getLong(cursor.getColumnIndex(KEY_CREATE_TIME)));
			
			// image, ringtone and alarm columns only exist in version 2 of the old table
			if(version == 2) {
				project.setImage(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_IMAGE)));
				project.setRingtone(cursor.getString(cursor.getColumnIndex(KEY_RINGTONE)));
				project.setAlarmTime(cursor.getLong(cursor.getColumnIndex(KEY_ALARM_TIME)));
				// Only a stored 1 becomes true; 0 or any other value becomes false.
				project.setAlarm(cursor.getInt(cursor.getColumnIndex(KEY_IS_ALARM)) == 1? true: false); 
			}
		}
		cursor.close();
		return project;
    }
}
