package com.example.countdown.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.example.countdown.AppTestBase;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Widget;
import com.example.countdown.db.WidgetManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WidgetsTest extends AppTestBase {
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        sp.edit().clear().commit();
    }

    /** The launcher binds an id to the provider, then runs the provider's configure activity. */
    private Activity place(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure, int id) {
        widgets.bindAppWidgetId(id, new ComponentName(context, provider));
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(configure, intent).create().get();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private MainActivity openWidgetSettings(Intent started) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        waitFor(() -> ((Gallery) main.findViewById(R.id.Gallery01)).getAdapter() != null);
        return main;
    }

    @Test
    public void placeNormalWidgetShowsProjectAndNextOne() throws Exception {
        storeProject(1, "Alpha", 5);
        storeProject(2, "Beta", 10);
        Activity configure = place(NormalBlackboard.class, NormalBlackboardConfigure.class, 41);

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(1, WidgetManager.getInstance().getWidget(41).getProjectId());
        Intent started = shadowOf(configure).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(500, started.getIntExtra("action", 0));
        assertEquals(41, started.getIntExtra("id", -1));

        MainActivity main = openWidgetSettings(started);
        main.findViewById(R.id.widget_set_btn_save).performClick();
        assertEquals("Alpha, 5 days left", text(41, R.id.widget_project_name));
        assertEquals("Alpha note", text(41, R.id.widget_project_note));

        // the broadcast reaches the manifest receiver through posted steps: wait for its effect
        context.sendBroadcast(new Intent("nextView").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41));
        waitFor(() -> WidgetManager.getInstance().getWidget(41).getProjectId() == 2);
        assertEquals("Beta, 10 days left", text(41, R.id.widget_project_name));
    }

    @Test
    public void settingsSaveStoresChosenProjectAndBackground() throws Exception {
        storeProject(1, "Alpha", 5);
        storeProject(2, "Beta", -3);
        Activity configure = place(NormalBlackboard.class, NormalBlackboardConfigure.class, 42);
        MainActivity main = openWidgetSettings(shadowOf(configure).getNextStartedActivity());

        ((Gallery) main.findViewById(R.id.widget_set_gly_project)).setSelection(1);
        ((Gallery) main.findViewById(R.id.Gallery01)).setSelection(3);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.widget_set_btn_save).performClick();

        Widget stored = WidgetManager.getInstance().getWidget(42);
        assertEquals(2, stored.getProjectId());
        assertEquals(3, (int) stored.getBackgroundId());
        assertEquals("Beta, 3 days since", text(42, R.id.widget_project_name));
    }

    private String row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews rv = factory.getViewAt(position);
        return ((TextView) rv.apply(context, new FrameLayout(context)).findViewById(R.id.notice_txt_name)).getText() + "";
    }

    @Test
    public void bigListSortsByModeAndSortButtonCycles() throws Exception {
        storeProject(1, "A", 10);
        storeProject(2, "B", -3);
        storeProject(3, "C", 2);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent());
        String[] expected = {"ABC", "BCA", "ACB"};
        for (int mode = 0; mode < 3; mode++) {
            sp.edit().putInt("KEY_SORT_MODE", mode).commit();
            factory.onDataSetChanged();
            assertEquals(3, factory.getCount());
            assertEquals(expected[mode], row(factory, 0) + row(factory, 1) + row(factory, 2));
        }

        place(BigBlackboard.class, BigBlackboardConfigure.class, 43);
        assertEquals(2, (int) WidgetManager.getInstance().getWidget(43).getType());
        String[] toasts = context.getResources().getStringArray(R.array.sort);
        for (int next : new int[]{0, 1}) {
            context.sendBroadcast(new Intent("ACTION_SORT_CLICK").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 43));
            waitFor(() -> sp.getInt("KEY_SORT_MODE", -1) == next);
            assertEquals(toasts[next], ShadowToast.getTextOfLatestToast());
        }
    }

    private void resize(int id, int width, int height, int type) throws InterruptedException {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(context, NormalBlackboard.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        waitFor(() -> WidgetManager.getInstance().getWidget(id).getType() == type);
    }

    @Test
    public void resizeChangesTypeAndDeleteRemovesRow() throws Exception {
        storeProject(1, "Alpha", 5);
        place(NormalBlackboard.class, NormalBlackboardConfigure.class, 44);
        resize(44, 60, 60, 1);
        resize(44, 250, 60, 0);
        resize(44, 120, 132, 2);
        resize(44, 120, 140, 3);
        // a 2x2 widget whose project has no image is drawn at once (about_bg)
        assertEquals("Alpha", text(44, R.id.subtitle));

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, NormalBlackboard.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 44));
        waitFor(() -> !WidgetManager.getInstance().widgetExists(44));
    }

    @Test
    public void withoutProjectsWidgetsShowAppNameAndVersion() {
        int id = widgets.createWidget(SmallBlackboard.class, R.layout.small_blackboard);
        Widget stored = WidgetManager.getInstance().getWidget(id);
        assertNotNull(stored);
        assertEquals(1, (int) stored.getType());
        assertEquals(context.getString(R.string.iTime), text(id, R.id.widget_project_name));
        assertEquals(context.getString(R.string.version), text(id, R.id.widget_project_note));
    }
}
