/*
 * Gives one session's access to the project and widget DAOs. The constructor copies each DAO's
 * registered config, gives the copy an identity scope of the requested type, builds the DAO on it
 * and registers it under its entity class. clear empties both scopes.
 */
package com.example.countdown.db;

import android.database.sqlite.SQLiteDatabase;

import com.example.countdown.bean.Project;
import com.example.countdown.bean.Widget;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig projectDaoConfig;
    private final DaoConfig widgetDaoConfig;

    private final ProjectDao projectDao;
    private final WidgetDao widgetDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the config held in DaoMaster's map, so
        // each session has its own entity cache.
        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        widgetDaoConfig = daoConfigMap.get(WidgetDao.class).clone();
        widgetDaoConfig.initIdentityScope(type);

        projectDao = new ProjectDao(projectDaoConfig, this);
        widgetDao = new WidgetDao(widgetDaoConfig, this);

        registerDao(Project.class, projectDao);
        registerDao(Widget.class, widgetDao);
    }
    
    /**
     * After this, loads read from the database again instead of returning previously cached
     * objects.
     */
    public void clear() {
        projectDaoConfig.getIdentityScope().clear();
        widgetDaoConfig.getIdentityScope().clear();
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public WidgetDao getWidgetDao() {
        return widgetDao;
    }

}
