/*
 * Holds one countdown entry: name, note, target date, whether that date is solar or lunar, a cycle
 * type, an image, visibility and older alarm fields. getSolarDate turns a lunar date into a solar
 * one through LunarSolarConverter, and compareTo orders entries by that solar day, so lunar and
 * solar entries sort on one timeline; SortClass offers the same order as a Comparator. toWeb
 * copies the fields into a WebProject, writing the date as a DateUtil.DEFAULT_PATTERN string in
 * newDate, and WebProject.toProject builds a Project back from it.
 */
package com.example.countdown.bean;

import cn.aigestudio.datepicker.bizs.calendars.LunarSolarConverter;

import com.example.countdown.util.DateUtil;
import com.example.countdown.util.TimeUtil;
import com.example.countdown.util.Utils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Project implements Comparable<Object>,Serializable {
	public static final transient int SOLAR = 0;
	public static final transient int LUNAR = 1;
	protected String name = "";
	protected String note = "";
	protected Date date = new Date();
	protected int cycleType = 0;
	protected long id = -1;
	protected int dateType = SOLAR;
	protected long createTime = -1;
	protected String image = "";

	protected boolean alarm = false;
	protected long alarmTime = -1;
	protected String ringtone = "";
	
	protected boolean visible=true;
	
	protected boolean needUpdate=false;
	
	public Project() {

	}
	
	/**
	 * The boxed parameters are unboxed into primitive fields, so passing null for cycleType,
	 * dateType, createTime, alarm, alarmTime, visible or needUpdate throws NullPointerException.
	 */
	public Project(String name, String note, Integer cycleType, Integer dateType, long id, Long createTime, String image,
			 Boolean alarm, Long alarmTime, String ringtone,
			Date date, Boolean visible,Boolean needUpdate) {
		super();
		this.name = name;
		this.note = note;
		this.cycleType = cycleType;
		this.dateType = dateType;
		this.id = id;
		this.createTime = createTime;
		this.image = image;
		this.alarm = alarm;
		this.alarmTime = alarmTime;
		this.ringtone = ringtone;
		this.date = date;
		this.visible=visible;
		this.needUpdate = needUpdate;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public int getCycleType() {
		return cycleType;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getDate() {
		// Never returns null: a missing date is replaced by the current time, which is not stored,
		// so each such call yields a new instant.
		return date==null?new Date():date;
	}
	
	public String getDateString(){
		Date date=getDate();
		return dateType==LUNAR?TimeUtil.dateToLunarString(date):TimeUtil.dateToString(date);
	}
	
	public String getNote() {
		return note;
	}

	public void setDateType(int type) {
		this.dateType = type;
	}

	public int getDateType() {
		return dateType;
	}

	public Date getSolarDate(){
		// For lunar entries the stored date holds lunar calendar values and is converted on every
		// read; any dateType other than LUNAR is returned as stored.
		if(dateType==LUNAR){
			return LunarSolarConverter.LunarToSolar(getDate());
		}else{
			return getDate();
		}
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	@Deprecated
	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
	@Deprecated
	public boolean getAlarm() {
		return alarm;
	}
	@Deprecated
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	@Deprecated
	public long getAlarmTime() {
		return alarmTime;
	}
	@Deprecated
	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}
	@Deprecated
	public String getRingtone() {
		return ringtone;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	

	public WebProject toWeb() {
		WebProject webProject = new WebProject();
		webProject.setName(this.name);
		webProject.setNote(note);
		webProject.setAlarm(alarm);
		webProject.setAlarmTime(alarmTime);
		webProject.setCycleType(cycleType);
		// Reads the field directly rather than through getDate, so a null date is handed to
		// DateUtil.format unchanged. createTime, ringtone and needUpdate are not copied to the web
		// form.
		webProject.setNewDate(DateUtil.format(date, DateUtil.DEFAULT_PATTERN));
		webProject.setImage(image);
		webProject.setDateType(dateType);
		webProject.setId(id);
		webProject.setVisible(visible);
	
		return webProject;
	}

	/**
	 * Orders by solar day through Utils.day. Null or non-Project arguments give -1. Projects on
	 * the same day give 0.
	 */
	@Override
	public int compareTo(Object another) {
		if(this == another)
			return 0;
		if(another == null || !(another instanceof Project))
			return -1;
		
		Project project = (Project)another;
		// Both sides are converted to solar first, so a lunar entry whose solar day matches a
		// solar entry's day compares as 0, and their relative order is left to the sort.
		long otherDay = Utils.day(project.getSolarDate());
		long thisDay = Utils.day(this.getSolarDate());
		if(thisDay > otherDay)
			return 1;
		if(thisDay == otherDay)
			return 0;
		return -1;
	}

	static public class SortClass implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// Casts without checking, so a non-Project argument throws ClassCastException here
			// before compareTo's -1 case can apply.
			Project first = (Project) o1;
			Project second = (Project) o2;
			return first.compareTo(second);
		}
	}

	public Boolean getNeedUpdate() {
		return needUpdate;
	}

	/**
	 * Unboxes into a primitive field, so null throws NullPointerException.
	 */
	public void setNeedUpdate(Boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	
}
