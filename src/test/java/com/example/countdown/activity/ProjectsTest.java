/*
 * Tests project handling end to end: adding, opening, editing and deleting projects, refusing an
 * empty name, keeping a lunar date and cycle when editing, entering a custom cycle, and restoring
 * or deleting projects from the trash. Each step starts the next screen from the intent the
 * previous activity queued, then checks what ProjectManager has stored and what the card list
 * shows. The helpers at the end find views by type, lay out the card list, read card names and
 * send real touch events. The trash test also signs up a Bmob user and uploads a web copy of one
 * project. It waits on the done flag, which the shared listener sets.
 */
package com.example.countdown.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dexafree.materialList.view.MaterialListView;
import com.example.countdown.AppTestBase;
import com.example.countdown.R;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.User;
import com.example.countdown.bean.WebProject;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.example.countdown.util.TimeUtil;
import com.example.countdown.util.Utils;
import com.rey.material.widget.SnackBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProjectsTest extends AppTestBase {

    @Test
    public void addOpenEditAndDeleteAProject() {
        // android.text.format.Time (the new project's date) reads Robolectric's clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The fragment in main_container is the card list that cardNames reads after each change.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectFragment fragment = (ProjectFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // the welcome card stays until its OK is pressed
        layOut(fragment).getChildAt(0).findViewById(R.id.ok_button).performClick();

        main.findViewById(R.id.fab).performClick();
        // Running the looper for two seconds lets delayed work posted by the FAB click run,
        // including the start of AddActivity; only then is the next started activity available.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_etx_name)).setText("Trip");
        ((EditText) add.findViewById(R.id.add_etx_note)).setText("By train");
        add.findViewById(R.id.add_btn_save).performClick();
        // A successful save is expected to finish the add screen.
        assertTrue(add.isFinishing());
        Project saved = ProjectManager.getInstance().getProjects().get(0);
        assertEquals("By train", saved.getNote());
        // No date was picked, so the date is today's and the day count is 0; that is why the
        // project screen says "Today" below.
        assertEquals(0, Utils.day(saved.getDate()));
        // A new project is visible, marked as needing upload, and uses its id as its create time.
        assertTrue(saved.getVisible() && saved.getNeedUpdate() && saved.getCreateTime() == saved.getId());
        assertEquals(Collections.singletonList("Trip"), cardNames(fragment));

        // a tap on the card opens the project
        tap(layOut(fragment).getChildAt(0));
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Trip", text(project, R.id.project_txt_name));
        assertEquals("Today", text(project, R.id.project_txt_countdown));
        assertEquals(TimeUtil.dateToString(saved.getDate()), text(project, R.id.project_txt_date));
        assertEquals("By train", text(project, R.id.project_txt_note));

        project.findViewById(R.id.project_btn_edit).performClick();
        AddActivity edit = Robolectric.buildActivity(AddActivity.class, shadowOf(project).getNextStartedActivity()).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.add_etx_name);
        assertEquals("Trip", name.getText().toString());
        name.setText("Sea trip");
        edit.findViewById(R.id.add_btn_save).performClick();
        // Saving from the edit screen replaces the existing row; the count must stay at 1.
        assertEquals(1, ProjectManager.getInstance().getCount());
        assertEquals("Sea trip", ProjectManager.getInstance().getProject(saved.getId()).getName());
        assertEquals(Collections.singletonList("Sea trip"), cardNames(fragment));

        // Clearing the needs-upload flag first shows that the delete sets it again.
        ProjectManager.getInstance().setProjectUpdated(saved.getId());
        project.findViewById(R.id.project_btn_delete).performClick();
        saved = ProjectManager.getInstance().getProject(saved.getId());
        // Deleting only hides the project: the row stays with visible false, marked for upload,
        // and the project screen finishes.
        assertTrue(!saved.getVisible() && saved.getNeedUpdate() && project.isFinishing());
        assertEquals(Collections.emptyList(), cardNames(fragment));
    }

    @Test
    public void anEmptyNameIsRefused() {
        // With no intent extras the screen opens for a new project.
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_etx_note)).setText("no name");
        add.findViewById(R.id.add_btn_save).performClick();
        // The save is refused with the empty-name toast; nothing is stored and the screen stays
        // open.
        assertEquals(add.getString(R.string.err_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ProjectManager.getInstance().getCount());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editingKeepsTheIdDateTypeAndCycle() {
        // a lunar project (its date holds the lunar year, month and day) repeating monthly
        Calendar lunar = Calendar.getInstance();
        // Calendar months start at 0, so 7 is August of next year.
        lunar.set(lunar.get(Calendar.YEAR) + 1, 7, 15);
        Project stored = storeProject(500L, "Moon", 0);
        stored.setDate(lunar.getTime());
        stored.setDateType(Project.LUNAR);
        // A cycle type of -2 is expected to appear as the second entry (index 1) of the cycleCase
        // array.
        stored.setCycleType(-2);
        ProjectManager.getInstance().updateProject(stored);

        // The "id" extra opens the screen in edit mode for project 500.
        AddActivity edit = Robolectric.buildActivity(AddActivity.class,
                new Intent(context, AddActivity.class).putExtra("id", 500L)).setup().get();
        assertEquals(TimeUtil.dateToLunarString(lunar.getTime()), text(edit, R.id.project_detail_txt_date));
        assertEquals(edit.getResources().getStringArray(R.array.cycleCase)[1], text(edit, R.id.project_detail_txt_cycle_type));
        edit.findViewById(R.id.add_btn_save).performClick();

        assertEquals(1, ProjectManager.getInstance().getCount());
        Project saved = ProjectManager.getInstance().getProject(500L);
        assertTrue(saved.getCreateTime() == 500L && saved.getDateType() == Project.LUNAR && saved.getCycleType() == -2);
        // Dates are compared through splitDate, not as whole Date values, so only the parts
        // splitDate returns have to survive the save.
        assertArrayEquals(TimeUtil.splitDate(lunar.getTime()), TimeUtil.splitDate(saved.getDate()));
    }

    @Test
    public void customCycleTakesTypedDays() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_etx_name)).setText("Water");
        // Opens the cycle dialog; its list row 3 then opens a second dialog that asks for a day
        // count.
        add.findViewById(R.id.project_detail_ripple_recycle).performClick();
        ListView listView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The row is built through the adapter and clicked directly, so the ListView does not have
        // to be laid out.
        listView.getAdapter().getView(3, null, listView).findViewById(R.id.dialog_list_item_txt).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_cycle_type_txt_day)).setText(" 7 ");
        input.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals("7" + add.getString(R.string.day), text(add, R.id.project_detail_txt_cycle_type));
        add.findViewById(R.id.add_btn_save).performClick();
        assertEquals(7, ProjectManager.getInstance().getProjects().get(0).getCycleType());
    }

    @Test
    public void trashRestoresDeletesAndSaysWhenEmpty() throws Exception {
        // Both projects are hidden right after they are stored, which puts them in the trash
        // before the activity starts.
        Project old = storeProject(1L, "Old", 3), gone = storeProject(2L, "Gone", 3);
        for (Project project : Arrays.asList(old, gone)) {
            project.setVisible(false);
            ProjectManager.getInstance().updateProject(project);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        User user = new User();
        user.setUsername("trash-owner@example.com");
        user.setEmail("trash-owner@example.com");
        user.setPassword("secret");
        user.signUp(main, whenDone());
        // Sign-up is asynchronous; the done flag turns true only from the listener's onSuccess.
        waitFor(() -> done);
        WebProject web = gone.toWeb(); // "Gone" was uploaded before
        web.setUserId(user.getObjectId());
        // The upload is not awaited here; deleting Gone later waits on the project count instead.
        new BmobObject().insertBatch(main, Collections.<BmobObject>singletonList(web), whenDone());
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu()
                .performIdentifierAction(R.id.main_nav_profile, 0);
        // The navigation action only schedules the fragment change, so pending transactions are
        // run before the profile views are looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        View trash = main.findViewById(R.id.profile_rlt_trash);

        trash.performClick();
        // Row 0 is Old. The positive action restores it, making it visible and marking it for
        // upload.
        chooseInTrash(0, Arrays.asList("Old", "Gone"), com.rey.material.app.Dialog.ACTION_POSITIVE);
        assertTrue(ProjectManager.getInstance().getProject(1L).getVisible() && ProjectManager.getInstance().getProject(1L).getNeedUpdate());

        // the trash opens again with what is left; deleting removes the server copy, then the
        // trash opens again and says it is empty
        chooseInTrash(0, Collections.singletonList("Gone"), com.rey.material.app.Dialog.ACTION_NEGATIVE);
        // Deleting Gone drops its local row, leaving one project, which is Old.
        waitFor(() -> ProjectManager.getInstance().getCount() == 1);
        // A SnackBar under the decor view tells the user the trash is empty.
        SnackBar message = find(main.getWindow().getDecorView(), SnackBar.class);
        assertEquals(main.getString(R.string.trash_is_empty), find(message, TextView.class).getText().toString());
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Going back shows the card list: the restored Old card, then the welcome card, which was
        // never dismissed in this test.
        assertEquals(Arrays.asList("Old", main.getString(R.string.welcome_to_use)), cardNames(
                (ProjectFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container)));
    }

    /**
     * Set by the listener from whenDone and never reset, so once one upload succeeds it stays
     * true.
     */
    private boolean done;

    /**
     * A failure leaves done false, so a waitFor on done keeps waiting and never passes.
     */
    private SaveListener whenDone() {
        return new SaveListener() {
            @Override
            public void onSuccess() {
                done = true;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        };
    }

    /** Taps the row of the shown trash list, then the action of the dialog that follows. */
    private static void chooseInTrash(int row, List<String> names, int action) {
        // Reads the latest dialog. It must be the trash list, so callers run this right after the
        // trash opens or reopens.
        ListView listView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> shown = new ArrayList<>();
        // Each row view is built fresh from the adapter, so the shown names do not depend on
        // layout; the names and their order must match exactly.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            shown.add(((TextView) listView.getAdapter().getView(i, null, listView)
                    .findViewById(R.id.dialog_list_item_txt)).getText().toString());
        }
        assertEquals(names, shown);
        listView.getAdapter().getView(row, null, listView).findViewById(R.id.dialog_list_item_txt).performClick();
        // After the row click, the latest dialog is the follow-up dialog, whose action button is
        // pressed; idling the looper then runs what the choice posted.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the view tree; returns the first view of the type, the root included,
     * or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the card list so its child views exist; it creates children only once
     * it has been laid out.
     */
    private static MaterialListView layOut(ProjectFragment fragment) {
        MaterialListView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Reads the subtitle of each laid-out child in order; this is the project name, or the welcome
     * text for the welcome card.
     */
    private static List<String> cardNames(ProjectFragment fragment) {
        MaterialListView list = layOut(fragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.subtitle)).getText().toString());
        }
        return names;
    }

    private static void tap(View child) {
        long now = SystemClock.uptimeMillis();
        // The tap lands at the centre of the child, using coordinates in the list's frame.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        View list = (View) child.getParent();
        // The events go to the parent list, not the child, so the list's touch handling decides
        // what the tap does. The up follows 50 ms after the down, well inside the tap timing
        // rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
