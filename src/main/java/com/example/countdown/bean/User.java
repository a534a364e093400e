/*
 * Extends the Bmob user account with a nickname and an avatar string, both starting empty, and a
 * BmobRelation of projects that stays null until setProjects is called.
 */
package com.example.countdown.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;

public class User extends BmobUser {
	private String nick = "";
	private String avater = "";
	private BmobRelation projects;
	public void setAvater(String avater) {
		this.avater = avater;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvater() {
		return avater;
	}
	public String getNick() {
		return nick;
	}
	
	public void setProjects(BmobRelation projects) {
		this.projects = projects;
	}
	public BmobRelation getProjects() {
		return projects;
	}

	
}
