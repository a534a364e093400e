/*
 * Checks the countdown's date rules: Utils.day as a difference in whole calendar days from today,
 * Utils.recycle moving a passed repeating date forward and saving it, TimeUtil's lunar text, the
 * ordering of Project.SortClass, and choosing a lunar date with the DatePicker in AddActivity.
 * Projects are inserted through ProjectManager and read back with the DAO session cleared, so
 * assertions see what the database holds. A lunar date is a java.util.Date whose fields hold the
 * lunar year, month and day; it is made with LunarSolarConverter and checked against
 * com.nlf.calendar. As the tests use them, cycle type 0 means no repeat, -1 yearly, -2 monthly, -3
 * weekly, and a positive n every n days.
 */
package com.example.countdown.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.countdown.AppTestBase;
import com.example.countdown.MyApplication;
import com.example.countdown.R;
import com.example.countdown.activity.AddActivity;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.fragment.ProjectDetailFragment;

import cn.aigestudio.datepicker.bizs.calendars.LunarSolarConverter;
import cn.aigestudio.datepicker.views.DatePicker;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CountdownRulesTest extends AppTestBase {

    /** Today's calendar date moved by days, at the given hour and minute. */
    private static Calendar today(int days, int hour, int minute) {
        // Seconds and milliseconds keep their current values, so tests compare through Utils.day
        // or reuse one Calendar instead of building two equal dates.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time, so two calls with the same arguments give equal Dates;
        // noon keeps the day away from midnight edges.
        c.clear();
        c.set(y, m - 1, d, 12, 0);
        return c;
    }

    private static int[] ymd(Date d) {
        int[] s = TimeUtil.splitDate(d);
        // The month from splitDate is taken as 0-based and shifted, so the result reads year,
        // 1-based month, day, the same as com.nlf.calendar's numbers.
        return new int[]{s[0], s[1] + 1, s[2]};
    }

    private Project project(long id, Date date, int dateType, int cycleType) {
        Project p = new Project();
        p.setId(id);
        p.setName("p" + id);
        p.setDate(date);
        p.setDateType(dateType);
        p.setCycleType(cycleType);
        ProjectManager.getInstance().insertProject(p);
        return p;
    }

    /** The project's date as the database holds it (the session's cache left out). */
    private static Date stored(long id) {
        // Without clearing, getProject could return the cached entity that recycle changed in
        // memory, hiding whether the new date was saved.
        MyApplication.getDaoSession(null).clear();
        return ProjectManager.getInstance().getProject(id).getDate();
    }

    @Test
    public void dayCountsCalendarDaysWhateverTheHour() {
        // Only the calendar day counts: a time 23:59 yesterday, less than a day ago, gives -1, and
        // 00:01 tomorrow gives 1.
        assertEquals(0, Utils.day(today(0, 0, 0).getTime()));
        assertEquals(0, Utils.day(today(0, 23, 59).getTime()));
        assertEquals(-1, Utils.day(today(-1, 23, 59).getTime()));
        assertEquals(1, Utils.day(today(1, 0, 1).getTime()));
        assertEquals(-400, Utils.day(today(-400, 18, 0).getTime()));
    }

    @Test
    public void noCycleOrNotPassedLeavesTheDate() {
        Date past = today(-3, 9, 0).getTime();
        Project p = project(1, past, Project.SOLAR, 0);
        // With cycle 0 a passed date just returns its negative day count and is not moved.
        assertEquals(-3, Utils.recycle(context, p));
        assertEquals(past, stored(1));

        Date todayDate = today(0, 0, 0).getTime();
        Project weekly = project(2, todayDate, Project.SOLAR, -3);
        // A weekly date falling today counts as not passed, so it stays where it is and 0 is
        // returned.
        assertEquals(0, Utils.recycle(context, weekly));
        assertEquals(todayDate, stored(2));
    }

    @Test
    public void eachCycleMovesAPassedDateAndSavesIt() {
        // yearly: the anniversary still ahead this year, and one passed yesterday
        Calendar soon = today(1, 10, 0);
        soon.add(Calendar.YEAR, -2);
        // Tomorrow two years ago is moved to tomorrow this year, one day ahead; adding back the
        // two years rebuilds the expected date.
        assertEquals(1, Utils.recycle(context, project(1, soon.getTime(), Project.SOLAR, -1)));
        soon.add(Calendar.YEAR, 2);
        assertEquals(soon.getTime(), stored(1));

        Calendar gone = today(-1, 10, 0);
        gone.add(Calendar.YEAR, -2);
        Project yearly = project(2, gone.getTime(), Project.SOLAR, -1);
        // Yesterday's anniversary has passed this year, so the expected date is yesterday next
        // year, about 364 days ahead, hence the check for more than 300.
        gone.add(Calendar.YEAR, 3);
        assertEquals(Utils.day(gone.getTime()), Utils.recycle(context, yearly));
        assertTrue(Utils.day(gone.getTime()) > 300);
        assertEquals(gone.getTime(), stored(2));

        // monthly: three months and a day ago -> four months on from the original
        Calendar month = today(-1, 8, 0);
        month.add(Calendar.MONTH, -3);
        Project monthly = project(3, month.getTime(), Project.SOLAR, -2);
        // This month's date (yesterday) has passed, so it moves to one month after yesterday, four
        // months on from the stored one.
        month.add(Calendar.MONTH, 4);
        assertEquals(Utils.day(month.getTime()), Utils.recycle(context, monthly));
        assertEquals(month.getTime(), stored(3));

        // weekly: 10 days ago -> in 4 days; 14 days ago -> today
        assertEquals(4, Utils.recycle(context, project(4, today(-10, 23, 0).getTime(), Project.SOLAR, -3)));
        assertEquals(4, Utils.day(stored(4)));
        assertEquals(0, Utils.recycle(context, project(5, today(-14, 1, 0).getTime(), Project.SOLAR, -3)));
        assertEquals(0, Utils.day(stored(5)));

        // every 5 days: 7 days ago -> in 3 days
        assertEquals(3, Utils.recycle(context, project(6, today(-7, 12, 0).getTime(), Project.SOLAR, 5)));
        assertEquals(3, Utils.day(stored(6)));

        // a lunar project repeating weekly keeps a lunar date
        Date lunar = LunarSolarConverter.SolarToLunar(today(-10, 12, 0).getTime());
        Project lunarWeekly = project(7, lunar, Project.LUNAR, -3);
        assertEquals(4, Utils.recycle(context, lunarWeekly));
        // The expected lunar date is read from com.nlf.calendar, with Math.abs because that
        // library marks a leap month with a negative number.
        Lunar expected = Solar.fromDate(today(4, 12, 0).getTime()).getLunar();
        assertEquals(Arrays.toString(new int[]{expected.getYear(), Math.abs(expected.getMonth()), expected.getDay()}),
                Arrays.toString(ymd(stored(7))));
        // Converting the saved lunar date back to solar must again give four days ahead.
        assertEquals(4, Utils.day(lunarWeekly.getSolarDate()));
    }

    @Test
    public void lunarYearlyMovesAcrossTheLunarNewYear() {
        // lunar 2025-12-20 falls before the lunar new year of 2026 (17 February)
        Project fixed = new Project();
        fixed.setDateType(Project.LUNAR);
        fixed.setDate(date(2025, 12, 20).getTime());
        // A lunar project's solar date goes through the converter; here the solar year runs one
        // ahead of the lunar year.
        assertEquals("[2026, 2, 7]", Arrays.toString(ymd(fixed.getSolarDate())));

        // lunar 12-20 of last lunar year, yearly: this lunar year's 12-20 (or next if that passed too)
        int y = Solar.fromDate(new Date()).getLunar().getYear();
        Project p = project(1, date(y - 1, 12, 20).getTime(), Project.LUNAR, -1);
        Solar solar = Lunar.fromYmd(y, 12, 20).getSolar();
        int lunarYear = y;
        // If this lunar year's 12-20 already fell before today, for example on a run between that
        // day and the lunar new year, the expected date is next lunar year's 12-20.
        if (Utils.day(date(solar.getYear(), solar.getMonth(), solar.getDay()).getTime()) < 0) {
            lunarYear = y + 1;
            solar = Lunar.fromYmd(lunarYear, 12, 20).getSolar();
        }
        Date expectedSolar = date(solar.getYear(), solar.getMonth(), solar.getDay()).getTime();
        assertEquals(Utils.day(expectedSolar), Utils.recycle(context, p));
        // The saved date keeps lunar month 12 and day 20; only its lunar year changes.
        assertEquals("[" + lunarYear + ", 12, 20]", Arrays.toString(ymd(stored(1))));
        assertEquals(Arrays.toString(ymd(expectedSolar)), Arrays.toString(ymd(p.getSolarDate())));
    }

    @Test
    public void lunarText() {
        // TimeUtil reads the Date's fields as a lunar year, month and day and writes them in
        // Chinese numerals; the cases cover a year with zeros, a 19xx year and days 1, 10, 11, 20,
        // 21 and 30, whose written forms follow different patterns.
        assertEquals("二零二五-十二-初一", TimeUtil.dateToLunarString(date(2025, 12, 1).getTime()));
        assertEquals("二零二六-一-初十", TimeUtil.dateToLunarString(date(2026, 1, 10).getTime()));
        assertEquals("二零零九-十-十一", TimeUtil.dateToLunarString(date(2009, 10, 11).getTime()));
        assertEquals("一九九九-十一-二十", TimeUtil.dateToLunarString(date(1999, 11, 20).getTime()));
        assertEquals("二零二五-七-廿一", TimeUtil.dateToLunarString(date(2025, 7, 21).getTime()));
        assertEquals("二零二五-八-三十", TimeUtil.dateToLunarString(date(2025, 8, 30).getTime()));

        Project p = new Project();
        p.setDateType(Project.LUNAR);
        p.setDate(date(2025, 12, 20).getTime());
        // A lunar project's display string uses the same format.
        assertEquals("二零二五-十二-二十", p.getDateString());
    }

    @Test
    public void sortClassOrdersBySolarDay() {
        Project future = new Project();
        future.setName("future");
        future.setDate(today(5, 1, 0).getTime());
        Project past = new Project();
        past.setName("past");
        past.setDate(today(-3, 23, 0).getTime());
        Project now = new Project();
        now.setName("today");
        now.setDate(today(0, 23, 59).getTime());
        // stored as lunar 2 days ahead: sorted by its solar date, before the solar project in 5 days
        Project lunar = new Project();
        lunar.setName("lunar");
        lunar.setDateType(Project.LUNAR);
        lunar.setDate(LunarSolarConverter.SolarToLunar(today(2, 0, 0).getTime()));

        List<Project> list = new ArrayList<>(Arrays.asList(future, lunar, now, past));
        Collections.sort(list, new Project.SortClass());
        // The lunar project two days ahead sorts before the one five days ahead because its solar
        // date is compared; the names appear since the expected list is built from them.
        assertEquals("[past, today, lunar, future]", list.toString());

        // two projects on the same day compare equal both ways
        Project morning = new Project();
        morning.setDate(today(0, 1, 0).getTime());
        // A 01:00 and a 23:59 time on the same day compare as 0 both ways, so ordering uses whole
        // days, not times.
        assertEquals(0, new Project.SortClass().compare(now, morning));
        assertEquals(0, new Project.SortClass().compare(morning, now));
    }

    @Test
    public void datePickerChoosesALunarDateInAddActivity() {
        // Committed before AddActivity is built, so the value is already stored when the activity
        // starts.
        sp.edit().putBoolean("KEY_TIP_MONTH_VIEW", true).commit();
        AddActivity activity = Robolectric.buildActivity(AddActivity.class).setup().get();
        ProjectDetailFragment fragment = (ProjectDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.add_container);
        activity.findViewById(R.id.project_detail_ripple_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The picker is searched for under the dialog's decor view.
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class, null);

        // The tab with this label is the lunar one (type 1); tapping it redraws the month with
        // lunar labels.
        find(picker, TextView.class, "农历").performClick();
        // The header title of the month shown has the form year-month, which this pattern matches;
        // the parts give the solar year and month.
        String[] shown = find(picker, TextView.class, "\\d+-\\d+").getText().toString().split("-");
        // In lunar mode a day cell reads "15", a line break, then its lunar label; find adds (?s)
        // so the dot also matches across that break.
        find(picker, TextView.class, "15\n.*").performClick();

        // The picker reports a solar date, so the expected value is the lunar form of that month's
        // 15th.
        Lunar lunar = Solar.fromYmd(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]), 15).getLunar();
        assertEquals(1, fragment.getDateType());
        assertEquals(Arrays.toString(new int[]{lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay()}),
                Arrays.toString(ymd(fragment.getDate())));
        assertEquals(TimeUtil.dateToLunarString(fragment.getDate()),
                ((TextView) activity.findViewById(R.id.project_detail_txt_date)).getText().toString());
        // Picking a day is expected to close the dialog.
        assertTrue(!dialog.isShowing());
    }

    /** The first view of the type (whose text matches regex, if given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String regex) {
        // A depth-first search that checks a view before its children; giving a regex presumes the
        // type is a TextView, because the match casts to it. Returns null when nothing matches.
        if (type.isInstance(root) && (regex == null
                || ((TextView) root).getText().toString().matches("(?s)" + regex))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, regex);
                if (found != null) return found;
            }
        }
        return null;
    }
}
