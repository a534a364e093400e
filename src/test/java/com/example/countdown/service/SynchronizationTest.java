/*
 * Exercises the two-way sync between local projects and a backend through Synchronization, using a
 * signed-up user and SharedPreferences state. Projects flagged needUpdate are uploaded, with their
 * image files sent first and the local image replaced by the returned URL. Then, when
 * SYNCHRONIZATION_TIME allows it, the user's rows are downloaded into the local database. Each run
 * reports progress as EventBus codes, which onEventMainThread collects and runSync waits on.
 * Queued file URLs under KEY_SYNCHRONIZATION_DELETE are removed during a run, and a failed upload
 * ends the run with an error toast.
 */
package com.example.countdown.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.example.countdown.AppTestBase;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.User;
import com.example.countdown.bean.WebProject;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;
import de.greenrobot.event.EventBus;

public class SynchronizationTest extends AppTestBase {
    /**
     * Filled on the main thread by onEventMainThread, in arrival order, so tests can check both
     * which codes came and in what order.
     */
    private final List<Integer> events = new ArrayList<>();
    private User user;

    /**
     * EventBus finds this handler by its method name once the test is registered, and calls it on
     * the main thread for every posted Event.
     */
    public void onEventMainThread(Event event) {
        events.add(event.getCode());
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        User account = new User();
        account.setUsername("ann@mail.example.com");
        account.setEmail("ann@mail.example.com");
        account.setPassword("secret");
        // Sign-up is asynchronous and its listener does nothing. The wait that follows polls for
        // the current user instead, since the later queries filter rows by that user's object ID.
        account.signUp(context, new SaveListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
            }
        });
        waitFor(() -> BmobUser.getCurrentUser(context) != null);
        user = BmobUser.getCurrentUser(context, User.class);
    }

    private static Project pending(long id, String name, int days) {
        Project project = storeProject(id, name, days);
        // needUpdate marks the project for upload on the next run, and the flag is written back to
        // the database because the sync reads the stored project.
        project.setNeedUpdate(true);
        ProjectManager.getInstance().updateProject(project);
        return project;
    }

    private static File imageFile(int i) throws Exception {
        File file = new File(FileUtil.getImagePath(i));
        FileUtil.makePath(file);
        // Three bytes are enough to give the upload a real, readable file at the path the app uses
        // for image i.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private MainActivity manualActivity() {
        // With auto sync off, starting MainActivity does not begin a sync of its own, so each
        // runSync controls exactly when a run happens.
        sp.edit().putBoolean("AUTO_SYNCHRONIZATION", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void runSync(MainActivity activity) throws Exception {
        // Events are cleared first so that the code 201 from an earlier run cannot end this wait
        // early.
        events.clear();
        Synchronization.getInstance(activity).execute();
        waitFor(() -> events.contains(201));
    }

    private List<WebProject> serverRows() throws Exception {
        final List<WebProject> rows = new ArrayList<>();
        // The one-element array is a mutable flag the anonymous listener can set. onError does not
        // set it.
        final boolean[] done = {false};
        new BmobQuery<WebProject>().addWhereEqualTo("userId", user.getObjectId())
                .findObjects(context, new FindListener<WebProject>() {
                    public void onSuccess(List<WebProject> list) {
                        rows.addAll(list);
                        done[0] = true;
                    }

                    public void onError(int code, String msg) {
                    }
                });
        waitFor(() -> done[0]);
        return rows;
    }

    @Test
    public void uploadsThenDownloadsIntoEmptyDatabase() throws Exception {
        Project first = pending(1, "one", 3);
        first.setImage(imageFile(1).getPath());
        first.setCycleType(-1);
        ProjectManager.getInstance().updateProject(first);
        Project second = pending(2, "two", -4);
        second.setDateType(1);
        second.setVisible(false);
        // A null image checks that a project without any image still uploads and downloads.
        second.setImage(null); // no image at all, as an old project may have
        ProjectManager.getInstance().updateProject(second);

        // signed in with auto sync on: MainActivity's start runs it
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> events.contains(201));
        assertEquals(200, (int) events.get(0));
        String url = ProjectManager.getInstance().getProject(1).getImage();
        assertTrue(url, url.startsWith("file://"));
        assertTrue(new File(Uri.parse(url).getPath()).exists());
        assertEquals(0, ProjectManager.getInstance().getUpdateProjects().size());
        List<WebProject> rows = serverRows();
        assertEquals(2, rows.size());
        for (WebProject row : rows) assertEquals(user.getObjectId(), row.getUserId());

        // Wiping local projects and setting SYNCHRONIZATION_TIME to 0 makes the next run download
        // everything back into an empty database.
        ProjectManager.getInstance().clearProjects();
        sp.edit().putLong("SYNCHRONIZATION_TIME", 0).commit();
        runSync(activity);
        // Nothing is pending after the wipe, and this run is expected not to post 200.
        assertFalse(events.contains(200));
        Project one = ProjectManager.getInstance().getProject(1);
        Project two = ProjectManager.getInstance().getProject(2);
        assertEquals("one", one.getName());
        assertEquals("one note", one.getNote());
        assertEquals(url, one.getImage());
        assertEquals(-1, one.getCycleType());
        assertTrue(one.getVisible());
        // Dates are compared to the second: dividing by 1000 drops milliseconds, so 1234567 ms and
        // 1234000 ms both become 1234, and a round trip may lose only the millisecond part.
        assertEquals(first.getDate().getTime() / 1000, one.getDate().getTime() / 1000);
        assertEquals("two", two.getName());
        assertEquals(1, two.getDateType());
        assertFalse(two.getVisible());
        assertEquals(second.getDate().getTime() / 1000, two.getDate().getTime() / 1000);
        assertFalse(two.getNeedUpdate());
        assertTrue(sp.getLong("SYNCHRONIZATION_TIME", 0) > 0);
    }

    @Test
    public void editUpdatesTheRowAndDownloadIsHourly() throws Exception {
        pending(1, "one", 3);
        pending(2, "two", 5);
        MainActivity activity = manualActivity();
        runSync(activity);
        assertEquals(2, serverRows().size());

        // within the hour: an edit goes up, but a project lost locally does not come back
        ProjectManager.getInstance().deleteProject(ProjectManager.getInstance().getProject(2));
        Project one = ProjectManager.getInstance().getProject(1);
        one.setName("renamed");
        one.setNeedUpdate(true);
        ProjectManager.getInstance().updateProject(one);
        runSync(activity);
        List<WebProject> rows = serverRows();
        // Still two rows with exactly one named "renamed", so the edit changed the existing row
        // and did not add a third.
        assertEquals(2, rows.size());
        int renamed = 0;
        for (WebProject row : rows) if ("renamed".equals(row.getName())) renamed++;
        assertEquals(1, renamed);
        assertFalse(ProjectManager.getInstance().getProject(1).getNeedUpdate());
        assertEquals(1, ProjectManager.getInstance().getProjects().size());
    }

    @Test
    public void deleteQueueIsDrainedEvenForMissingFiles() throws Exception {
        final List<String> uploaded = new ArrayList<>();
        // Two files are uploaded outside the sync so that their URLs can be queued for deletion as
        // if projects had dropped them.
        Bmob.uploadBatch(context, new String[]{imageFile(1).getPath(), imageFile(2).getPath()}, new UploadBatchListener() {
            public void onSuccess(List<BmobFile> files, List<String> urls) {
                uploaded.addAll(urls);
            }

            public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
            }

            public void onError(int code, String msg) {
            }
        });
        waitFor(() -> uploaded.size() == 2);
        sp.edit().putStringSet("KEY_SYNCHRONIZATION_DELETE", new HashSet<>(uploaded)).commit();
        // A pending project is added before the run, alongside the queued deletions.
        pending(1, "one", 3);
        MainActivity activity = manualActivity();
        runSync(activity);
        // The queue is emptied asynchronously after the run ends, so the test waits on it. Each
        // deleted URL's file must then be gone.
        waitFor(() -> sp.getStringSet("KEY_SYNCHRONIZATION_DELETE", null).isEmpty());
        for (String url : uploaded) assertFalse(new File(Uri.parse(url).getPath()).exists());

        // a file already gone from the server (153) leaves the queue too
        sp.edit().putStringSet("KEY_SYNCHRONIZATION_DELETE", new HashSet<>(uploaded.subList(0, 1))).commit();
        pending(2, "two", 3);
        runSync(activity);
        waitFor(() -> sp.getStringSet("KEY_SYNCHRONIZATION_DELETE", null).isEmpty());
    }

    @Test
    public void failedUploadToastsAndEndsTheRun() throws Exception {
        // an image path that exists but cannot be read: the upload fails
        File broken = new File(FileUtil.IMAGE_TEMP_PATH, "broken");
        assertTrue(broken.mkdirs());
        Project project = pending(1, "one", 3);
        project.setImage(broken.getPath());
        ProjectManager.getInstance().updateProject(project);

        runSync(manualActivity());
        // The exact list [200, 201] shows the run ended right after the failure and posted nothing
        // in between.
        assertEquals(Arrays.asList(200, 201), events);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        // The project keeps needUpdate and no row reaches the server, so the next run will try it
        // again.
        assertTrue(ProjectManager.getInstance().getProject(1).getNeedUpdate());
        assertEquals(0, serverRows().size());
    }
}
