/*
 * Server-side copy of a countdown entry, saved as a BmobObject. Two date fields coexist: date, a
 * year-month-day string joined by hyphens, and newDate, which Project.toWeb fills in
 * DateUtil.DEFAULT_PATTERN form. toProject rebuilds a local Project, preferring newDate and
 * falling back to parsing date only when newDate is null.
 */
package com.example.countdown.bean;

import cn.bmob.v3.BmobObject;

import com.example.countdown.util.DateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class WebProject extends BmobObject {
	private String name = "";
	private String note = "";
	/**
	 * Read by toProject only when newDate is null; it must hold three hyphen-separated integers.
	 */
	private String date = "1996-8-17";
	private int cycleType = 0;
	private int dateType = Project.SOLAR;
	private String image = "";
	private String userId = "-1";
	private int projectType;
	
	private boolean alarm = false;
	private long alarmTime = -1;
	
	private String newDate;
	
	private long id=-1;

	private boolean visible=true;
	
	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}
	
	@Deprecated
	public void setDate(String date) {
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
	

	public String getName() {
		return name;
	}
	@Deprecated
	public String getDate() {
		return date;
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

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public int getProjectType() {
		return projectType;
	}

	public void setProjectType(int projectType) {
		this.projectType = projectType;
	}
	
	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
	public boolean getAlarm() {
		return alarm;
	}
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	public long getAlarmTime() {
		return alarmTime;
	}

	
	
	public Project toProject() {
		Project project = new Project();
		project.setDateType(dateType);
		// Fallback for records without newDate: the parts are year, month and day, and month is
		// reduced by 1 because Calendar months start at 0, so a middle part of 3 selects March.
		// cal.set leaves the hour, minute and second of the current time in place. Fewer than
		// three parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
		// NumberFormatException.
		if(newDate==null){
			String[]strings=date.split("-");
			int []dates={Integer.parseInt(strings[0]),Integer.parseInt(strings[1]),Integer.parseInt(strings[2])};
			Calendar cal=Calendar.getInstance();
			cal.set(dates[0],dates[1]-1,dates[2]);
			project.setDate(new Date(cal.getTimeInMillis()));
		}else{
			try {				
				project.setDate(DateUtil.bmobPrase(newDate));
			} catch (ParseException e) {
				e.printStackTrace();
				project.setDate(new Date());
			}
		}
		project.setImage(image);
		project.setName(this.name);
		project.setNote(note);
		// createTime is set to the moment of conversion, since this class has no creation time to
		// copy. alarm and alarmTime are not carried back to the Project.
		project.setCreateTime(System.currentTimeMillis());
		project.setCycleType(cycleType);
		project.setId(id);
		project.setVisible(visible);
		project.setNeedUpdate(false);
		return project;
	}

	public String getNewDate() {
		return newDate;
	}

	public void setNewDate(String newDate) {
		this.newDate = newDate;
	}
	
}
