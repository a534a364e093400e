/*
 * Checks that opening an older countdown database through the app upgrades it to version 1002 and
 * keeps or drops its rows. The test closes the app's database, deletes the file and writes a
 * hand-built one of a chosen version in its place. reopenFrom builds the PROJECT-table layouts and
 * legacyFrom the older "projects" layout. Both then call reopen, which clears the cached session
 * so the app runs its upgrade on the next open. Each test then checks the projects, field by
 * field, that ProjectManager reads back.
 */
package com.example.countdown.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.example.countdown.AppTestBase;
import com.example.countdown.MyApplication;
import com.example.countdown.bean.Project;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseUpgradeTest extends AppTestBase {

    /**
     * Calendar months are zero-based, so March is passed as 2. clear() zeroes the hour, minute,
     * second and millisecond fields, so the result is that day's midnight in the default time
     * zone: the value a stored "yyyy-MM-dd" date is expected to become.
     */
    private static long midnight(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    /**
     * Closes the app's database, writes an old one of that version at its path (with or without
     * DATE_TYPE), and opens it again through the app.
     */
    private List<Project> reopenFrom(int version, boolean dateType) throws Exception {
        // The app's open handle must be closed before the file under it is deleted and rewritten,
        // or the app would keep using the old connection.
        MyApplication.getDaoSession(context).getDatabase().close();
        File file = context.getDatabasePath("countdown-db");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // With dateType false the table lacks DATE_TYPE, which is how the older layout differs
        // from the newer one.
        old.execSQL("CREATE TABLE PROJECT (NAME TEXT NOT NULL, NOTE TEXT, CYCLE_TYPE INTEGER,"
                + (dateType ? " DATE_TYPE INTEGER," : "") + " ID INTEGER PRIMARY KEY NOT NULL,"
                + " CREATE_TIME INTEGER, IMAGE TEXT, ALARM INTEGER, ALARM_TIME INTEGER, RINGTONE TEXT,"
                + " DATE TEXT, VISIBLE INTEGER, NEED_UPDATE INTEGER)");
        // The widget table is created too, so the upgrade meets both tables it may expect.
        WidgetDao.createTable(old, false);
        // ALARM, ALARM_TIME, RINGTONE and NEED_UPDATE are fixed as literals. Only the other
        // columns are bound, and with dateType false the DATE_TYPE placeholder and its value are
        // both left out, so the counts still match.
        String insert = "INSERT INTO PROJECT (NAME, NOTE, CYCLE_TYPE," + (dateType ? " DATE_TYPE," : "")
                + " ID, CREATE_TIME, IMAGE, ALARM, ALARM_TIME, RINGTONE, DATE, VISIBLE, NEED_UPDATE) VALUES ("
                + (dateType ? "?, " : "") + "?, ?, ?, ?, ?, ?, 0, -1, '', ?, ?, 1)";
        // With DATE_TYPE the values bind as name "Trip", note "north", cycle -1, date type 1, ID
        // 11, create time 111, image, date "2025-03-05", visible 1.
        old.execSQL(insert, dateType
                ? new Object[]{"Trip", "north", -1, 1, 11, 111, "/img/a.png", "2025-03-05", 1}
                : new Object[]{"Trip", "north", -1, 11, 111, "/img/a.png", "2025-03-05", 1});
        old.execSQL(insert, dateType
                ? new Object[]{"Exam", "", 0, 0, 12, 112, "", "2030-12-31", 0}
                : new Object[]{"Exam", "", 0, 12, 112, "", "2030-12-31", 0});
        // The version number stored in the file is what decides which upgrade branch the app takes
        // on the next open.
        old.setVersion(version);
        old.close();
        return reopen().getProjects();
    }

    /** Opens the database again through the app, as a new start would. */
    private ProjectManager reopen() throws Exception {
        // Clearing the static session forces getDaoSession to open the file again, and that open
        // is where the upgrade runs.
        setStatic(MyApplication.class, "daoSession", null);
        // Both managers are initialised again so they bind to the new session and do not keep the
        // closed one.
        ProjectManager.init(context);
        WidgetManager.init(context);
        return ProjectManager.getInstance();
    }

    private static void assertProject(Project p, long id, String name, String note, int cycle, int dateType,
                                      long date, boolean visible) {
        assertEquals(id, p.getId());
        assertEquals(name, p.getName());
        assertEquals(note, p.getNote());
        assertEquals(cycle, p.getCycleType());
        assertEquals(dateType, p.getDateType());
        // Comparing whole Date objects checks the exact millisecond, so a stored date must parse
        // to midnight and not to some other time of day.
        assertEquals(new Date(date), p.getDate());
        assertEquals(visible, p.getVisible());
    }

    @Test
    public void version1001KeepsBothProjectsWithTheirDates() throws Exception {
        List<Project> projects = reopenFrom(1001, true);
        assertEquals(2, projects.size());
        // The checks rely on getProjects returning Trip before Exam, which matches both their
        // insertion order and their IDs.
        assertProject(projects.get(0), 11, "Trip", "north", -1, 1, midnight(2025, 3, 5), true);
        assertEquals(111, projects.get(0).getCreateTime());
        assertEquals("/img/a.png", projects.get(0).getImage());
        assertProject(projects.get(1), 12, "Exam", "", 0, 0, midnight(2030, 12, 31), false);
        // The upgrade must also leave the file at version 1002, or the next start would upgrade it
        // again.
        assertEquals(1002, MyApplication.getDaoSession(context).getDatabase().getVersion());

        // the rebuilt table takes new rows as the app writes them
        storeProject(13, "New", 3);
        assertEquals(3, ProjectManager.getInstance().getCount());
    }

    @Test
    public void version1000GetsSolarDateType() throws Exception {
        List<Project> projects = reopenFrom(1000, false);
        assertEquals(2, projects.size());
        // The old layout has no DATE_TYPE column, so the upgraded row must come out with date type
        // 0 even though nothing held it before.
        assertProject(projects.get(0), 11, "Trip", "north", -1, 0, midnight(2025, 3, 5), true);
        assertProject(projects.get(1), 12, "Exam", "", 0, 0, midnight(2030, 12, 31), false);
    }

    @Test
    public void otherVersionDropsAndRecreates() throws Exception {
        // A version with no upgrade branch loses its rows. The new table must still accept a
        // write, and the widget table comes back empty.
        assertTrue(reopenFrom(999, true).isEmpty());
        assertEquals(1002, MyApplication.getDaoSession(context).getDatabase().getVersion());
        storeProject(13, "New", 3);
        assertEquals("New", ProjectManager.getInstance().getProject(13).getName());
        assertEquals(0, WidgetManager.getInstance().getWidgets().size());
    }

    /** Writes an old file of that version holding the legacy "projects" table, then opens it through the app. */
    private List<Project> legacyFrom(int version, Object[]... rows) throws Exception {
        MyApplication.getDaoSession(context).getDatabase().close();
        File file = context.getDatabasePath("countdown-db");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 2 adds four columns after createTime, and the insert below widens its
        // placeholders to match.
        old.execSQL("CREATE TABLE projects (a TEXT, b INTEGER, c TEXT, d INTEGER, e INTEGER, f TEXT, createTime INTEGER"
                + (version == 2 ? ", alarm INTEGER, alarm_time INTEGER, project_img TEXT, ringone TEXT)" : ")"));
        for (Object[] row : rows)
            old.execSQL("INSERT INTO projects VALUES (?, ?, ?, ?, ?, ?, ?" + (version == 2 ? ", ?, ?, ?, ?)" : ")"), row);
        old.setVersion(version);
        old.close();
        return reopen().getProjects();
    }

    @Test
    public void legacyTableBothVersions() throws Exception {
        // The legacy columns map by position: a to name, b to ID, c to note, d to cycle, e to date
        // type, f to date. So "Birthday", 3, "cake", -1, 1, "2016-8-9" must become ID 3 with cycle
        // -1 and date type 1. The unpadded "2016-8-9" must still parse to 9 August 2016.
        List<Project> v1 = legacyFrom(1, new Object[]{"Birthday", 3, "cake", -1, 1, "2016-8-9", 1000L},
                new Object[]{"Launch", 4, "go", 7, 0, "2017-01-20", 2000L});
        assertEquals(2, v1.size());
        assertProject(v1.get(0), 3, "Birthday", "cake", -1, 1, midnight(2016, 8, 9), true);
        assertEquals(1000, v1.get(0).getCreateTime());
        // No legacy column holds visibility, yet every upgraded legacy project is expected to be
        // visible.
        assertProject(v1.get(1), 4, "Launch", "go", 7, 0, midnight(2017, 1, 20), true);
        assertEquals(2000, v1.get(1).getCreateTime());
        assertEquals(1002, MyApplication.getDaoSession(context).getDatabase().getVersion());

        List<Project> v2 = legacyFrom(2,
                new Object[]{"Wedding", 5, "rings", -2, 0, "2018-05-20", 3000L, 1, 4000L, "/img/w.png", "bell"});
        assertEquals(1, v2.size());
        Project p = v2.get(0);
        assertProject(p, 5, "Wedding", "rings", -2, 0, midnight(2018, 5, 20), true);
        assertEquals(3000, p.getCreateTime());
        assertEquals("/img/w.png", p.getImage());
        assertEquals("bell", p.getRingtone());
        assertEquals(4000, p.getAlarmTime());
        assertTrue(p.getAlarm());

        // an empty legacy table starts with no projects
        assertTrue(legacyFrom(2).isEmpty());
    }
}
