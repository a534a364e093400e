/*
 * Gives the app one shared facade over WidgetDao for inserting, updating, deleting, loading and
 * counting widget rows. The DAO sits in a static field that only init sets, so init must run with
 * a Context before any instance method is used; getInstance just creates the singleton.
 */
package com.example.countdown.db;

import android.content.Context;

import com.example.countdown.MyApplication;
import com.example.countdown.bean.Widget;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装了WidgetDao中的所有函数，调用者可以直接调用这里的函数即可实现操作数据库的动作
 * WidgetManager packaged all the functions in widgetDao.
 * Caller can directly use these functions to manipulate the database.
 */
public class WidgetManager {
	private static WidgetDao widgetDao;
	private static WidgetManager instance;
	private Context context;
	public static WidgetManager getInstance(){
		if (instance == null){
			instance = new WidgetManager();
		}
		return instance;
	}
	public static void init(Context context){
		widgetDao = MyApplication.getDaoSession(context).getWidgetDao();
	}
	
	/**
	 * Any exception from the insert, such as a duplicate WIDGET_ID, is caught and dropped, so the
	 * caller cannot tell whether the row was written.
	 */
	public void addWidget(Widget widget){
		try{
			widgetDao.insert(widget);
		} catch (Exception e){
			
		}
	}
	
	public void updateWidget(Widget widget){
		widgetDao.update(widget);
	}
	
	public void deleteWidget(Widget widget){
		widgetDao.delete(widget);
	}
	
	public List<Widget> getWidgets(){
		return widgetDao.loadAll(); 
	}
	
	public Widget getWidget(int id){
		// The int id is widened to the table's Long key; an absent row gives null.
		return widgetDao.load((long) id);
	}
	
	public List<Integer> getWidgetIds(){
		List<Widget> widgets = this.getWidgets();
		List<Integer> ids = new ArrayList<Integer>();
		for (Widget widget : widgets){
			ids.add(widget.getId());
		}
		return ids;
	}
	
	public long getCount(){
		return widgetDao.count();
	}
	
	public void removeWidget(int id){
		widgetDao.deleteByKey((long)id);
	}
	
	public List<Widget> getNormalAndSmallWidgets(){
		// Matches rows whose TYPE is below 2; a NULL TYPE never matches, since NULL < 2 is not
		// true in SQL.
		QueryBuilder<Widget> qb = widgetDao.queryBuilder().where(WidgetDao.Properties.Type.lt(2));
		Query<Widget> query = qb.build();
		return query.list();
	}
	
	public boolean widgetExists(int id){
		return widgetDao.load((long)id) != null;
	}
}
