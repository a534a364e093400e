/*
 * Tests the home screen widgets against Robolectric's AppWidgetManager shadow. Each test binds a
 * widget id to a provider, runs the provider's configure activity, then saves from the widget
 * settings screen in MainActivity. It also checks what the widget shows and which row
 * WidgetManager stores. Other paths are driven by broadcasts: moving to the next project, resizing
 * and deleting. The list widget's factory is checked for each sort mode, and the sort button is
 * checked as it cycles. One test holds a database transaction open to leave the settings screen
 * while it is still loading. The shared preferences are cleared before each test, so no sort mode
 * or other stored setting carries over.
 */
package com.example.countdown.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.example.countdown.AppTestBase;
import com.example.countdown.MyApplication;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.Widget;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.db.WidgetManager;
import com.example.countdown.ui.fragment.AboutFragment;
import com.example.countdown.ui.fragment.WidgetFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class WidgetsTest extends AppTestBase {
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // The shadow binds ids and renders each widget's current RemoteViews, which text() reads
        // back.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        sp.edit().clear().commit();
    }

    /** The launcher binds an id to the provider, then runs the provider's configure activity. */
    private Activity place(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure, int id) {
        widgets.bindAppWidgetId(id, new ComponentName(context, provider));
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Only create() is run: the configure activity does its work there and sets its result
        // before it is ever resumed.
        return Robolectric.buildActivity(configure, intent).create().get();
    }

    private String text(int widgetId, int viewId) {
        // Reads the text from the view the shadow rendered for the widget; it reflects the last
        // update pushed to that id.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private MainActivity openWidgetSettings(Intent started) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The settings screen loads its galleries after it opens, so the test waits until the
        // background gallery has an adapter.
        waitFor(() -> ((Gallery) main.findViewById(R.id.Gallery01)).getAdapter() != null);
        return main;
    }

    @Test
    public void placeNormalWidgetShowsProjectAndNextOne() throws Exception {
        storeProject(1, "Alpha", 5);
        storeProject(2, "Beta", 10);
        Activity configure = place(NormalBlackboard.class, NormalBlackboardConfigure.class, 41);

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // Configuring stores a widget row that points at the first stored project, id 1.
        assertEquals(1, WidgetManager.getInstance().getWidget(41).getProjectId());
        Intent started = shadowOf(configure).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is started with action 500 and the widget id, which opens the widget
        // settings for that widget.
        assertEquals(500, started.getIntExtra("action", 0));
        assertEquals(41, started.getIntExtra("id", -1));

        MainActivity main = openWidgetSettings(started);
        main.findViewById(R.id.widget_set_btn_save).performClick();
        // Save pushes the update: name and day count in one line, with the project's note below
        // it.
        assertEquals("Alpha, 5 days left", text(41, R.id.widget_project_name));
        assertEquals("Alpha note", text(41, R.id.widget_project_note));

        // the broadcast reaches the manifest receiver through posted steps: wait for its effect
        context.sendBroadcast(new Intent("nextView").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41));
        // The "nextView" broadcast moves widget 41 from project 1 to project 2.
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
        // Selection changes are posted as events, so the looper runs them before Save reads the
        // galleries.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.widget_set_btn_save).performClick();

        Widget stored = WidgetManager.getInstance().getWidget(42);
        // Gallery position 1 is Beta (id 2) and background position 3 is stored as is; Beta's -3
        // days reads "3 days since".
        assertEquals(2, stored.getProjectId());
        assertEquals(3, (int) stored.getBackgroundId());
        assertEquals("Beta, 3 days since", text(42, R.id.widget_project_name));

        // a small widget's preview counts the days since with a plus
        Activity small = place(SmallBlackboard.class, SmallBlackboardConfigure.class, 46);
        MainActivity smallSettings = openWidgetSettings(shadowOf(small).getNextStartedActivity());
        ((Gallery) smallSettings.findViewById(R.id.widget_set_gly_project)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // The small preview is checked right after the selection, before any save.
        assertEquals("+3", ((TextView) smallSettings.findViewById(R.id.note1)).getText().toString());

        // opened from the drawer, with no widget being placed, Save stores and does not crash
        MainActivity fromDrawer = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) fromDrawer.findViewById(R.id.main_navigation)).getMenu()
                .performIdentifierAction(R.id.main_nav_widget, 0);
        waitFor(() -> fromDrawer.findViewById(R.id.Gallery01) != null
                && ((Gallery) fromDrawer.findViewById(R.id.Gallery01)).getAdapter() != null);
        fromDrawer.findViewById(R.id.widget_set_btn_save).performClick();
        // Saving with no widget id stores a row under -1.
        assertTrue(WidgetManager.getInstance().widgetExists(-1));
    }

    /** Whether a thread is inside the settings screen's loader. */
    private static boolean loading() {
        // Looks through every live thread's stack for a frame in a nested or anonymous class of
        // WidgetFragment, which is where the loader runs.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(WidgetFragment.class.getName() + "$")) return true;
        return false;
    }

    @Test
    public void leavingTheSettingsWhileTheyLoad() throws Exception {
        storeProject(1, "Alpha", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.main_navigation);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the loader waits for the database while the user goes on to another screen
        SQLiteDatabase db = MyApplication.getDaoSession(context).getDatabase();
        db.beginTransaction();
        try {
            nav.getMenu().performIdentifierAction(R.id.main_nav_widget, 0);
            // The About screen is opened only once the loader is really running, so it is left
            // while the load is still going on.
            waitFor(WidgetsTest::loading);
            nav.getMenu().performIdentifierAction(R.id.main_nav_about, 0);
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AboutFragment);
        } finally {
            // Ending the transaction in finally releases the loader even if a wait fails.
            db.endTransaction();
        }
        // The crash check is made only after the loader has finished, since it may fail after the
        // screen is gone; an exception on that thread lands in crashes.
        waitFor(() -> !loading());
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    private String row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews rv = factory.getViewAt(position);
        // Applies the RemoteViews to a throwaway FrameLayout parent and reads the name; + "" turns
        // the CharSequence into a String.
        return ((TextView) rv.apply(context, new FrameLayout(context)).findViewById(R.id.notice_txt_name)).getText() + "";
    }

    @Test
    public void bigListSortsByModeAndSortButtonCycles() throws Exception {
        storeProject(1, "A", 10);
        storeProject(2, "B", -3);
        storeProject(3, "C", 2);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent());
        // A is 10 days away, B is 3 days past and C is 2 days away. Mode 0 keeps storing order
        // ABC, mode 1 sorts by day count ascending (-3, 2, 10 gives BCA), and mode 2 sorts
        // descending (ACB).
        String[] expected = {"ABC", "BCA", "ACB"};
        for (int mode = 0; mode < 3; mode++) {
            sp.edit().putInt("KEY_SORT_MODE", mode).commit();
            // The factory reads the sort mode when its data changes, so it is told after each
            // preference write.
            factory.onDataSetChanged();
            assertEquals(3, factory.getCount());
            assertEquals(expected[mode], row(factory, 0) + row(factory, 1) + row(factory, 2));
        }

        place(BigBlackboard.class, BigBlackboardConfigure.class, 43);
        place(BigBlackboard.class, BigBlackboardConfigure.class, 45);
        // A list widget is stored with type 2.
        assertEquals(2, (int) WidgetManager.getInstance().getWidget(43).getType());
        String[] toasts = context.getResources().getStringArray(R.array.sort);
        // The loop above left the mode at 2, so the first press wraps around to 0 and the second
        // moves to 1, each with the matching toast.
        for (int next : new int[]{0, 1}) {
            // the sort button of the first of two list widgets
            widgets.getViewFor(43).findViewById(R.id.big_blackboard_btn_sort).performClick();
            waitFor(() -> sp.getInt("KEY_SORT_MODE", -1) == next);
            assertEquals(toasts[next], ShadowToast.getTextOfLatestToast());
        }
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // The last broadcast sent carries the id of the widget whose button was pressed.
        assertEquals(43, sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    private void resize(int id, int width, int height, int type) throws InterruptedException {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
        // The broadcast names NormalBlackboard explicitly so the provider receives it. The test
        // then waits until the stored type matches the expected one.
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
        // At these sizes the types come out as follows: 60 × 60 gives 1, 250 × 60 gives 0, 120 ×
        // 132 gives 2 and 120 × 140 gives 3, so at width 120 the heights 132 and 140 fall on
        // different types.
        resize(44, 60, 60, 1);
        resize(44, 250, 60, 0);
        resize(44, 120, 132, 2);
        resize(44, 120, 140, 3);
        // a 2x2 widget whose project has no image is drawn at once (about_bg)
        assertEquals("Alpha", text(44, R.id.subtitle));
        // one whose image is a file not yet uploaded shows that file
        File picture = new File(context.getFilesDir(), "alpha.png");
        // ImageIO writes the 7 × 5 PNG on the JVM side; a width of 7 later shows this file was the
        // one loaded.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        Project alpha = ProjectManager.getInstance().getProject(1);
        alpha.setImage(picture.getPath());
        ProjectManager.getInstance().updateProject(alpha);
        // WidgetTools.update redraws widget 44 after the project changes; without it the widget
        // would keep the earlier view.
        WidgetTools.update(context, 44);
        // the load outlives a collection (Picasso holds its target weakly)
        System.gc();
        // The wait ends only when the widget's image is a bitmap 7 pixels wide, which can only
        // come from this file.
        waitFor(() -> ((BitmapDrawable) ((ImageView) widgets.getViewFor(44).findViewById(R.id.imageView))
                .getDrawable()).getBitmap().getWidth() == 7);

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, NormalBlackboard.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 44));
        // The deleted broadcast removes the widget's stored row.
        waitFor(() -> !WidgetManager.getInstance().widgetExists(44));
    }

    @Test
    public void withoutProjectsWidgetsShowAppNameAndVersion() {
        // createWidget inflates the layout and lets the provider handle the new id, which stores a
        // row with type 1 for the small widget.
        int id = widgets.createWidget(SmallBlackboard.class, R.layout.small_blackboard);
        Widget stored = WidgetManager.getInstance().getWidget(id);
        assertNotNull(stored);
        assertEquals(1, (int) stored.getType());
        // With no projects stored, the widget shows the app name and the version string.
        assertEquals(context.getString(R.string.iTime), text(id, R.id.widget_project_name));
        assertEquals(context.getString(R.string.version), text(id, R.id.widget_project_note));
    }
}
