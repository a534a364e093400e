/*
 * Carries an integer code that says what happened, plus an optional tag object as payload, between
 * parts of the app. Callers build one with or without a tag and read the code to decide how to
 * react; getInt reads the tag back as a number.
 */
package com.example.countdown.bean;

public class Event{
	public static final int CHOOSE_IMAGE=10;
	public static final int ADD_PROJECT=20;
	public static final int REFREASH_PROJECT=30;
	public static final int THEME_CHANGED=40;
	public static final int PICK_WIDGET_IMAGE=50;
	public static final int CROP_NOTIFY_IMAGE=60;
	public static final int CROP_WIDGET_IMAGE=80;
	public static final int PICK_NOTIFY_IMAGE=70;
	public static final int NOTIFY_CHANGED=90;
	
	public static final int USER_SIGN_UP=100;
	public static final int USER_SIGN_IN=101;
	public static final int USER_SIGN_OUT=102;
	
	public static final int SYNCHRONIZATION_BEGIN=200;
	public static final int SYNCHRONIZATION_END=201;
	
	public static final int HOMEPAGE_BACKGROUND_CHANGE=400;
	public static final int HIDE_STORE=500;
	
	public static final int GET_LOCATION = 300;
	public static final int PICK_LOCATION = 301;
	public static final int CLEAR_LOCATION = 302;
	public static final int GET_LOCATION_FAILED = 303;
	
	private int code;
	private Object tag;
	public Event(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public Event(int code, Object tag) {
		this.code = code;
		this.tag = tag;
	}
	/**
	 * Parses the tag's string form, so an Integer 7 and the String "7" both give 7; a null tag
	 * throws NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public int getInt(){
		return Integer.parseInt(tag.toString());
	}
}
