/*
 * Holds the settings of one home-screen widget: the entry it shows by projectId, background, text
 * color, alpha, two text sizes, two positions and whether text is transparent. getProject resolves
 * projectId through ProjectManager on each call, and setProject stores both the object and its id.
 * The two text sizes start at -1 and receive type-dependent defaults the first time they are read,
 * so type needs to be set before those getters run.
 */
package com.example.countdown.bean;

import android.graphics.Color;

import com.example.countdown.appwidget.SmallBlackboardConfigure;
import com.example.countdown.db.DaoSession;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.db.WidgetDao;

public class Widget {
	private long widgetId = -1;
	private int type = 0;
	private int backgroundId = 0;
	private int textColor = Color.WHITE;
	private boolean isTextTransparent = false;
	private int alpha = 255;
	private int textSize1 = -1;
	private int textSize2 = -1;
	private float position1 = 30;
	private float position2 = 30;
	private long projectId = -1;
	private Project project;

	private transient DaoSession daoSession;

	private transient WidgetDao myDao;

	
	
	public Widget() {
		super();
	}

	/**
	 * Boxed parameters are unboxed into primitive fields, so a null argument for any of them
	 * throws NullPointerException.
	 */
	public Widget(Long widgetId, Integer backgroundId, Integer type,
			Integer textColor,Integer alpha, Integer textSize1, Integer textSize2,
			Float position1, Float position2,
			Boolean isTextTransparent, long projectId) {
		super();
		this.widgetId = widgetId;
		this.backgroundId = backgroundId;
		this.type = type;
		this.textColor = textColor;
		this.alpha = alpha;
		this.textSize1 = textSize1;
		this.textSize2 = textSize2;
		this.position1 = position1;
		this.position2 = position2;
		this.isTextTransparent = isTextTransparent;
		this.projectId = projectId;
	}

	public Long getWidgetId() {
		return widgetId;
	}

	/**
	 * Unboxes into the long field, so null throws NullPointerException; the same holds for the
	 * other boxed setters in this class.
	 */
	public void setWidgetId(Long widgetId) {
		this.widgetId = widgetId;
	}

	public Integer getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(Integer backgroundId) {
		this.backgroundId = backgroundId;
	}

	public Integer getType() {
		return type;
	}


	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		this.textColor = textColor;
	}

	public Integer getAlpha() {
		return alpha;
	}

	public void setAlpha(Integer alpha) {
		this.alpha = alpha;
	}

	public void setTextSize1(Integer textSize1) {
		this.textSize1 = textSize1;
	}

	public void setTextSize2(Integer textSize2) {
		this.textSize2 = textSize2;
	}

	public Float getPosition1() {
		return position1;
	}

	public void setPosition1(Float position1) {
		this.position1 = position1;
	}

	public Float getPosition2() {
		return position2;
	}

	public void setPosition2(Float position2) {
		this.position2 = position2;
	}

	public Boolean getIsTextTransparent() {
		return isTextTransparent;
	}

	public void setIsTextTransparent(Boolean isTextTransparent) {
		this.isTextTransparent = isTextTransparent;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	
	/**
	 * The value -1 means unset. The first call stores a default chosen by type: 13 for the small
	 * type, otherwise 23. Later changes to type therefore leave it unchanged.
	 */
	public Integer getTextSize1() {
		if(textSize1 == -1){
			if (type == SmallBlackboardConfigure.WIDGETTYPE){
				textSize1 = 13;
			}else{
				textSize1 = 23;
			}
		}
		
		return textSize1;
	}

	/**
	 * The value -1 means unset. The first call stores 25 for the small type, otherwise 15, and
	 * keeps it.
	 */
	public Integer getTextSize2() {
		if(textSize2 == -1){
			if (type == SmallBlackboardConfigure.WIDGETTYPE){
				textSize2 = 25;
			}else{
				textSize2 = 15;
			}
		}
		return textSize2;
	}
	/**
	 * Same field as setIsTextTransparent and getIsTextTransparent, offered with primitive types.
	 */
	public void setTextTransparent(boolean isTextTransparent){
		this.isTextTransparent=isTextTransparent;
	}
	
	public boolean isTextTransparent(){
		return this.isTextTransparent;
	}

	public Project getProject() {
		// Reloads from ProjectManager on every call and overwrites the cached field, so an object
		// passed to setProject is replaced by the stored copy; when the lookup gives null, the
		// caller gets a new empty Project whose id is -1.
		project = ProjectManager.getInstance().getProject(projectId);
		return project==null?new Project():project;
	}

	public void setProject(Project project) {
		this.project = project;
		// A null project throws NullPointerException here; the id is kept so later getProject
		// calls find the entry again.
		this.projectId = project.getId();
	}

	public int getId() {
		// Narrows the long id to int, so values outside the int range wrap; setId widens it back.
		return (int)widgetId;
	}

	public void setId(int id) {
		this.widgetId = id;
	}

}
