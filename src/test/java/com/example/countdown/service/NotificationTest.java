/*
 * Drives the ongoing-notification feature from the notice screen of MainActivity through to
 * ItimeService and the posted notification. Saving the screen writes the chosen project and style
 * into SharedPreferences under N_I, N_B, N_C, N_M and N_X. It then either starts the service or,
 * when the service is already running, leads to NOTIFY_CHANGED without a second start. The service
 * reads those keys and posts a notification whose ID is the project ID. Tests check its content by
 * inflating its RemoteViews, and check its size by parcelling them. The static onWorking flag and
 * the service's Timer are shared state, reset before and after each test.
 */
package com.example.countdown.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.example.countdown.AppTestBase;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.activity.ProjectActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Timer;

public class NotificationTest extends AppTestBase {
    /**
     * Used through its Robolectric shadow to look up notifications by ID.
     */
    private NotificationManager nm;
    /**
     * Set only by startService. The teardown uses it to find the running instance whose Timer must
     * be cancelled.
     */
    private ServiceController<ItimeService> service;

    @Before
    public void setUp() throws Exception {
        // onWorking is static, so it would otherwise carry a running state over from an earlier
        // test in the same JVM.
        setStatic(ItimeService.class, "onWorking", false);
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopTicker() throws Exception {
        // the service's Timer thread would outlive the test
        if (service != null) {
            // The Timer field is read by reflection because the test has no other handle on it. It
            // is cancelled only when the service was actually started and the Timer was created.
            Field field = ItimeService.class.getDeclaredField("notifyTicker");
            field.setAccessible(true);
            Timer timer = (Timer) field.get(service.get());
            if (timer != null) timer.cancel();
        }
    }

    private MainActivity openNotice() throws Exception {
        // setup() takes the activity through create, start and resume, so the navigation view
        // exists before its menu item is triggered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.main_navigation);
        nav.getMenu().performIdentifierAction(R.id.main_nav_notice, 0);
        // The notice fragment fills its project gallery later, so callers wait until the gallery
        // exists and has an adapter before they select anything.
        waitFor(() -> {
            Gallery projects = activity.findViewById(R.id.widget_set_gly_project);
            return projects != null && projects.getAdapter() != null;
        });
        return activity;
    }

    /** Starts the service the way the system would for the intent the fragment sent. */
    private void startService(Intent intent) {
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
        // start ID 1, as a first start by the system would.
        service = Robolectric.buildService(ItimeService.class, intent).create().startCommand(0, 1);
    }

    private View postedView(long id) throws Exception {
        ShadowNotificationManager shadow = shadowOf(nm);
        // The notification ID is the project ID cast to int, so 2000 is looked up as 2000. The
        // wait covers the service posting from another thread.
        waitFor(() -> shadow.getNotification((int) id) != null);
        Notification notification = shadow.getNotification((int) id);
        // The RemoteViews are inflated into a throwaway parent so that their texts and colours can
        // be read as ordinary views.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    @Test
    public void savedProjectIsShownInOngoingNotification() throws Exception {
        storeProject(1000, "Alpha", 5);
        storeProject(2000, "Beta", 12);
        MainActivity activity = openNotice();
        Gallery projects = activity.findViewById(R.id.widget_set_gly_project);
        // Index 1 is Beta, the second stored project. The wait that follows makes sure the name
        // field shows Beta before saving, so the save does not pick up the old selection.
        projects.setSelection(1);
        waitFor(() -> "Beta".equals(((TextView) activity.findViewById(R.id.notice_set_notice_txt_name)).getText().toString()));
        activity.findViewById(R.id.notice_set_btn_save).performClick();

        assertEquals(2000L, sp.getLong("N_I", -1));
        // N_B must be 6 after a save on the screen's default background. The next test saves
        // background 0 and expects 0.
        assertEquals(6, sp.getInt("N_B", -1));
        assertTrue(sp.contains("N_C") && sp.contains("N_M") && sp.contains("N_X"));
        // The save is expected to start the service by an intent. That intent is handed to
        // startService below so the service receives exactly what the fragment sent.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ItimeService.class.getName(), started.getComponent().getClassName());

        startService(started);
        View view = postedView(2000);
        TextView name = view.findViewById(R.id.notice_txt_name);
        TextView day = view.findViewById(R.id.notice_txt_day);
        assertEquals("Beta", name.getText().toString());
        // The day field shows the day count given to storeProject: 12 for Beta.
        assertEquals("12", day.getText().toString());
        // white background: the colour fills the day box, the text is fixed
        assertEquals(Color.WHITE, day.getCurrentTextColor());
        assertEquals(0xff938b80, name.getCurrentTextColor());

        Notification notification = shadowOf(nm).getNotification(2000);
        // FLAG_NO_CLEAR keeps the notification from being swiped or cleared away.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // Tapping the notification must open ProjectActivity with the project's ID as the "id"
        // extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProjectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2000L, open.getLongExtra("id", -1));
    }

    @Test
    public void saveWhileRunningRestartsWithImageColours() throws Exception {
        storeProject(1000, "Alpha", 5);
        storeProject(2000, "Beta", 12);
        // The prefs are written as a first save would leave them, so the service starts already
        // showing Alpha, ID 1000.
        sp.edit().putLong("N_I", 1000).putInt("N_B", 6).commit();
        startService(new Intent(context, ItimeService.class));
        postedView(1000);

        // second save: a built-in image background and the second project, while the service runs
        MainActivity activity = openNotice();
        // Starts recorded by the earlier startService call are cleared, so the null check below
        // sees only what this save did.
        shadowOf(activity.getApplication()).clearStartedServices();
        Gallery projects = activity.findViewById(R.id.widget_set_gly_project);
        projects.setSelection(1);
        Gallery backgrounds = activity.findViewById(R.id.gallery1);
        backgrounds.setSelection(0);
        waitFor(() -> backgrounds.getSelectedItemPosition() == 0 && projects.getSelectedItemPosition() == 1);
        activity.findViewById(R.id.notice_set_btn_save).performClick();

        assertEquals(0, sp.getInt("N_B", -1));
        // A running service must be told through NOTIFY_CHANGED and not by a new start.
        assertNull("NOTIFY_CHANGED instead of a second start", shadowOf(activity.getApplication()).getNextStartedService());
        int color = sp.getInt("N_C", 0);
        View view = postedView(2000);
        // Moving from project 1000 to 2000 must cancel the old ID and not leave two notifications.
        assertNull("the old notification is cancelled", shadowOf(nm).getNotification(1000));
        // On an image background both the day and the name text take the saved N_C colour. On
        // white only the day box does.
        assertEquals(color, ((TextView) view.findViewById(R.id.notice_txt_day)).getCurrentTextColor());
        assertEquals(color, ((TextView) view.findViewById(R.id.notice_txt_name)).getCurrentTextColor());
        Intent open = shadowOf(shadowOf(nm).getNotification(2000).contentIntent).getSavedIntent();
        assertEquals(2000L, open.getLongExtra("id", -1));
    }

    private int postedSize(long id) {
        // The parcelled size of the posted RemoteViews grows with every action added to them, so
        // comparing sizes shows whether updates pile up.
        Parcel parcel = Parcel.obtain();
        shadowOf(nm).getNotification((int) id).contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void clockModeTicksEverySecondWithoutGrowing() throws Exception {
        storeProject(1000, "Alpha", 5);
        // With N_M set the notification shows a running clock, checked below as two digits for
        // each of hours, minutes and seconds.
        sp.edit().putLong("N_I", 1000).putBoolean("N_M", true).commit();
        startService(new Intent(context, ItimeService.class));
        TextView time = postedView(1000).findViewById(R.id.notice_txt_time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // ticks are held while the screen is off; the view posted after more ticks is no larger
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen reported as not interactive, ticks are held and the posted view stays
        // fixed. So each measurement is taken after an idle 1.1 s. After 2.5 s of roughly two or
        // three ticks with the screen on, the size must match the first one.
        shadowOf(pm).setIsInteractive(false);
        Thread.sleep(1100);
        int size = postedSize(1000);
        shadowOf(pm).setIsInteractive(true);
        Thread.sleep(2500);
        shadowOf(pm).setIsInteractive(false);
        Thread.sleep(1100);
        assertEquals(size, postedSize(1000));
    }

    @Test
    public void noProjectCancelsAndStops() throws Exception {
        storeProject(1000, "Alpha", 5);
        Project beta = storeProject(2000, "Beta", 12);
        sp.edit().putLong("N_I", 2000).commit();
        startService(new Intent(context, ItimeService.class));
        postedView(2000);

        // the shown project is gone: the restart clears N_I, the ticker cancels and stops the service
        ProjectManager.getInstance().deleteProject(beta);
        // The project behind N_I is deleted first, so the restart triggered by this event finds
        // nothing to show.
        EventBus.getDefault().post(new Event(Event.NOTIFY_CHANGED));
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The service itself must reset N_I to -1. The default of 0 in the lookup makes sure the
        // key was written and not just missing.
        assertEquals(-1L, sp.getLong("N_I", 0));
        assertEquals(0, shadowOf(nm).size());
        service.destroy();
        // After destroy the static flag must be off again, or the next start in this test would
        // act as if the service were already running.
        assertFalse(ItimeService.onWoring());

        // selection cleared while running: NOTIFY_CHANGED cancels at once and the service stops
        sp.edit().putLong("N_I", 1000).commit();
        startService(new Intent(context, ItimeService.class));
        postedView(1000);
        // Setting -1 stands for no selection. Here the cancel and stop happen within the event
        // post itself, so no wait is used.
        sp.edit().putLong("N_I", -1).commit();
        EventBus.getDefault().post(new Event(Event.NOTIFY_CHANGED));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // started with nothing selected: stops at once and posts nothing
        startService(new Intent(context, ItimeService.class));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void saveWithoutProjectsDoesNothing() throws Exception {
        // No projects are stored, so saving must write no prefs and start no service.
        MainActivity activity = openNotice();
        activity.findViewById(R.id.notice_set_btn_save).performClick();
        assertFalse(sp.contains("N_I"));
        assertFalse(sp.contains("N_C"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
