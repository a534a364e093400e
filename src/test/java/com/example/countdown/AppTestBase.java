package com.example.countdown;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.service.Synchronization;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: Robolectric keeps static state between tests, so the app's singletons that hold a
 * previous test's activity or subscribers are reset, and nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;
    protected SharedPreferences sp;

    @Before
    public void resetStatics() throws Exception {
        // frames run only as the clock moves, so the progress dialog's endless dice animation (made,
        // not shown, by every BaseFragment) cannot keep the looper busy forever
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences("countdown", 0);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Synchronization.class, "mInstance", null);
        BmobUser.logOut(context);
        // the stand-in's server lives in static memory: each test starts with none of its rows
        Field tables = BmobObject.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(null)).clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Stores a visible project dated the given number of days from now. */
    protected static Project storeProject(long id, String name, int daysFromNow) {
        Project project = new Project();
        project.setId(id);
        project.setCreateTime(id);
        project.setName(name);
        project.setNote(name + " note");
        project.setDate(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
        ProjectManager.getInstance().insertProject(project);
        return project;
    }
}
