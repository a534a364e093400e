package com.example.countdown.db;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.countdown.MyApplication;
import com.example.countdown.bean.Project;
import com.example.countdown.service.ItimeService;
import com.example.countdown.util.Utils;
import com.orhanobut.logger.Logger;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the static ProjectDao. init must run before any instance method, because projectDao and
 * mContext are only assigned there.
 */
public class ProjectManager {

	private static ProjectManager instance;

	private static ProjectDao projectDao;

	private static Context mContext;

	public static ProjectManager getInstance() {
		if (instance == null) {
			instance = new ProjectManager();
		}
		return instance;
	}

	public static void init(Context context) {
		projectDao = MyApplication.getDaoSession(context).getProjectDao();
		mContext = context;

	}

	/**
	 * Insert a Project; if the insert fails, update it instead.
	 * 
	 * @param project
	 * @return true only if the project was inserted
	 */
	public boolean insertProject(Project project) {
		// Any exception from insert, for example an existing ID, falls back to update. In that
		// case the method returns false even if the update succeeds.
		boolean ret = false;
		try {
			projectDao.insert(project);
			ret = true;
		} catch (Exception e) {
			projectDao.update(project);
			Logger.i("On Project Updata");
		}
		return ret;
	}

	/**
	 * Update an existing Project
	 * 
	 * @param project
	 */
	public void updateProject(Project project) {

		projectDao.update(project);
	}

	/**
	 * Delete project from db
	 * 
	 * @param project
	 */
	public void deleteProject(Project project) {
		// A null project is ignored.
		if (project != null)
			projectDao.delete(project);

	}

	/**
	 * Get all projects
	 * 
	 * @return
	 */
	public List<Project> getProjects() {
		return projectDao.loadAll();
	}

	/**
	 * need update to android widget
	 * 
	 * @return
	 */
	public List<Project> getUpdateProjects() {
		Query<Project> projectQuery = projectDao.queryBuilder()
				.where(ProjectDao.Properties.NeedUpdate.eq(true)).build();

		return projectQuery.list();
	}

	/**
	 * Get a project by projectId,<br>
	 * if none exists, a new empty Project is returned.
	 * 
	 * @param projectId
	 * @return
	 */
	public Project getProject(long projectId) {
		Query<Project> projectQuery = projectDao.queryBuilder()
				.where(ProjectDao.Properties.Id.eq(String.valueOf(projectId)))
				.build();
		List<Project> projects = projectQuery.list();
		// With no match, callers receive an empty Project, never null.
		if (projects.size() == 0)
			return new Project();
		else
			return projects.get(0);
	}

	/**
	 * count all projects
	 * 
	 * @return
	 */
	public long getCount() {
		return projectDao.count();
	}

	/**
	 * Delete all projects, cancelling their alarms and any shown notification.
	 */
	public void clearProjects() {
		// Alarms are cancelled before the rows are deleted, because the project ids are needed to
		// cancel them. Each alarm is identified by the project id narrowed to int.
		List<Project> projects = getProjects();
		for (int i = 0; i < projects.size(); i++) {
			if (projects.get(i).getAlarm()) {
				Utils.cancelAlarm(mContext, (int)projects.get(i).getId());
			}
		}
		SharedPreferences sp = mContext.getSharedPreferences("countdown", Context.MODE_PRIVATE);
		// "N_I" in the "countdown" preferences holds a project id, and -1 means none. When an id
		// is set, it is reset and all of the app's notifications are cancelled.
		long lastId = sp.getLong("N_I", -1);
		if (lastId != -1) {
			sp.edit().putLong("N_I", -1).commit();
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
		projectDao.deleteAll();
		mContext.startService(new Intent(mContext, ItimeService.class));

	}

	/**
	 * Get a visible project by index; an out-of-range index gives the first one.
	 * 
	 * @param index
	 * @return
	 */
	public Project getProjectByIndex(int index) {
		// An empty visible list gives a new empty Project, and an index at or past the end gives
		// the first visible project.
		List<Project> projects = getVisibleProjects();
		Project p = null;
		if (projects.size() == 0) {
			return new Project();
		} else if (index >= projects.size()) {
			return projects.get(0);
		} else {
			SharedPreferences sharedpreferences = mContext.getSharedPreferences("countdown", Context.MODE_PRIVATE);
			long firstId = sharedpreferences.getLong("N_I", -1L);
			p = getInstance().getProject(firstId);

			if (p.getId() != -1) {
				
			}
			
			return projects.get(index);
		}
	}
	
	
	/**
	 * Return project index;
	 * 
	 * @param id
	 * @return
	 */
	public int getProjectIndex(long id) {
		// Returns the position among visible projects. If no id matches, the result is size - 1.
		// For example, 3 visible projects and no match give 2, so -1 comes back only when no
		// project is visible.
		List<Project> projects = getVisibleProjects();
		int index = -1;
		for (Project p : projects) {
			index++;
			if (p.getId() == id) {
				return index;
			}
		}
		return index;
	}

	/**
	 * Mark a project as no longer needing an update
	 * 
	 * @param id
	 */
	public void setProjectUpdated(long id) {
		// load returns null for an unknown id, in which case nothing is written.
		Project project = projectDao.load(id);
		if (project != null) {
			project.setNeedUpdate(false);
			projectDao.update(project);
		}
	}

	/**
	 * return a visible project
	 * 
	 * @return
	 */
	public List<Project> getVisibleProjects() {
		// A row whose VISIBLE is NULL matches neither this query nor getInvisibleProjects.
		Query<Project> projectQuery = projectDao.queryBuilder()
				.where(ProjectDao.Properties.Visible.eq(true)).build();
		return projectQuery.list();
	}

	/**
	 * return a invisible project
	 * 
	 * @return
	 */
	public List<Project> getInvisibleProjects() {
		Query<Project> projectQuery = projectDao.queryBuilder()
				.where(ProjectDao.Properties.Visible.eq(false)).build();
		return projectQuery.list();
	}

	/**
	 * Loads every visible project just to count them.
	 */
	public int getVisibleCount() {
		return getVisibleProjects().size();
	}

	public static List<String> getProjectsListName(List<Project> projects) {
		List<String> list = new ArrayList<String>();
		for (Project item : projects) {
			list.add(item.getName());
		}

		return list;
	}

}
