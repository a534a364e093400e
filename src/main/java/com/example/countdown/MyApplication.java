package com.example.countdown;

import android.app.Application;
import android.content.Context;

import com.example.countdown.db.DaoMaster;
import com.example.countdown.db.DaoSession;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.db.WidgetManager;

/**
 * 应用入口：打开数据库，初始化项目和小部件的管理类，读取主题颜色
 */
public class MyApplication extends Application {

    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application instance opens its own database, so a session left from an earlier
        // instance in the same process is not reused.
        daoSession = null;
        ProjectManager.init(this);
        WidgetManager.init(this);
        AppConfigure.THEME_COLOR = getSharedPreferences("countdown", MODE_PRIVATE)
                .getInt("KEY_THEME_COLOR", getResources().getColor(R.color.material_indigo));
    }

    /**
     * One database ("countdown-db") and one session, created on the first call.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "countdown-db", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
