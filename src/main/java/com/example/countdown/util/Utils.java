package com.example.countdown.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.example.countdown.R;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import cn.aigestudio.datepicker.bizs.calendars.LunarSolarConverter;

public class Utils {

    /**
     * SharedPreferences key of the number of user pictures (see FileUtil.getImagePath).
     */
    public static final String bitmapCount = "bitmapCount";

    // 普通挂件图片 4:1
    public static final int normalPictureWidth = 400;
    public static final int normalPictureHeight = 100;

    // 小挂件图片 1:1
    public static final int smallPictureWidth = 100;
    public static final int smallPictureHeight = 100;

    // 通知栏图片 2:1
    public static final int NOTIFY_WIDTH = 400;
    public static final int NOTIFY_HEIGHT = 200;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from today to date: 0 for any time today, 1 for tomorrow, -1 for
     * yesterday. Calendar dates are counted, so daylight-saving days don't change the result.
     */
    public static long day(Date date) {
        return epochDay(date) - epochDay(new Date());
    }

    /**
     * The local calendar date of d as a day number (days since 1970-01-01).
     */
    private static long epochDay(Date d) {
        Calendar local = Calendar.getInstance();
        local.setTime(d);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // midnight UTC is a whole multiple of a day, so the division is exact
        return utc.getTimeInMillis() / DAY_MILLIS;
    }

    /**
     * Moves a repeating project whose date has passed to its next occurrence (today or later),
     * saves it when moved, and returns the day count of its solar date.
     * cycleType: 0 none, -1 yearly, -2 monthly, -3 weekly, N > 0 every N days.
     * Lunar projects (their date holds lunar y/m/d) repeat yearly in lunar years and monthly in
     * lunar months.
     */
    public static long recycle(Context context, Project project) {
        int cycleType = project.getCycleType();
        long day = day(project.getSolarDate());
        if (cycleType == 0 || day >= 0) {
            return day;
        }
        boolean lunar = project.getDateType() == Project.LUNAR;
        Date newDate;
        if (cycleType == -1 || cycleType == -2) {
            // 按年或按月: add k years/months to the original date (as stored, solar or lunar),
            // so that e.g. 31 Jan monthly gives 28 Feb then 31 Mar
            int field = cycleType == -1 ? Calendar.YEAR : Calendar.MONTH;
            // starts near the answer: a year has at most 366 days, a month at most 31
            int k = Math.max(1, (int) (-day / (cycleType == -1 ? 366 : 31)));
            Calendar c = Calendar.getInstance();
            do {
                c.setTime(project.getDate());
                c.add(field, k++);
                newDate = c.getTime();
            } while (day(lunar ? LunarSolarConverter.LunarToSolar(newDate) : newDate) < 0);
        } else {
            // 按周或每N天: whole periods counted on the solar calendar
            int period = cycleType == -3 ? 7 : cycleType;
            long k = (-day + period - 1) / period;
            Calendar c = Calendar.getInstance();
            c.setTime(project.getSolarDate());
            c.add(Calendar.DAY_OF_MONTH, (int) (k * period));
            newDate = lunar ? LunarSolarConverter.SolarToLunar(c.getTime()) : c.getTime();
        }
        project.setDate(newDate);
        ProjectManager.getInstance().updateProject(project);
        return day(project.getSolarDate());
    }

    /**
     * Cancels the alarm broadcast whose request code is id.
     */
    public static void cancelAlarm(Context context, int id) {
        Intent intent = new Intent("com.example.countdown.ALARM");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Returns a copy of bitmap with rounded corners of the given radius, also written to file
     * as PNG.
     */
    public static Bitmap setRoundPicture(Bitmap bitmap, int radius, File file) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        FileUtil.makePath(file);
        try {
            FileOutputStream out = new FileOutputStream(file);
            output.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 分享: text, and the image at imagePath when it is not null.
     */
    public static void shareItime(String text, String imagePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Widgets don't work while the app is installed on the SD card.
     */
    public static boolean isInstallOnSDCard(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /**
     * The R.id value named name, e.g. "color_picker_img_1"; 0 if there is none.
     */
    public static int getResourceIdByResourceName(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
