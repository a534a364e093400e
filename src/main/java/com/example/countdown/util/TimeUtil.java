/*
 * Date helpers for a countdown: hour differences, a day/hour/minute/second breakdown, a localized
 * days-left/since label, and conversions between Date, arrays and strings. Months are zero-based
 * in splitDate but one-based in dateToString, toDate and the lunar string.
 */
package com.example.countdown.util;

import android.content.Context;

import com.example.countdown.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long getDiffHours(long endTime, long startTime) {
        long diff = endTime - startTime;

        // Integer division truncates toward zero before abs. So -90 minutes gives 1 hour, and 30
        // minutes gives 0.
        long hours = diff / 1000 / 60 / 60;

        return Math.abs(hours);
    }

    public static String dateDiff(long dStartTime, long dEndTime) {

        // Only the end time is moved to midnight, with hour, minute and second zeroed and
        // milliseconds kept. The start time is used as given.
        long endTime = getTimeWithoutHour(dEndTime);
        // 毫秒ms
        long diff = Math.abs(endTime - dStartTime);
        // 天单位
        long[] unit = new long[]{1 * 24 * 60 * 60 * 1000, 60 * 60 * 1000,
                60 * 1000, 1000};
        String[] units = new String[]{"天", "小时", "分钟", "秒"};
        StringBuffer stringBuffer = new StringBuffer();
        long mod = diff;
        for (int i = 0; i < unit.length; i++) {
            // Each remainder is taken from the full diff, which works because each unit divides
            // the one before it. Units with a zero count are skipped, so under a second yields "".
            // For example, 90,061,000 ms gives 1天1小时1分钟1秒.
            long result = mod / unit[i];
            if (result > 0) {
                stringBuffer.append(result + units[i]);
            }
            // 计算余数
            mod = diff % unit[i];
        }
        return stringBuffer.toString();
    }

    private static long getTimeWithoutHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getCountdownFormat(long day, Context context) {
        // Outside the CN and TW countries, the text is fixed English and negatives keep their
        // sign. For example, -3 gives "-3 days since".
        if (day == 0) {
            return context.getResources().getString(R.string.toady);
        } else if (!Locale.getDefault().getCountry()
                .equals(Locale.CHINA.getCountry())
                && !Locale.getDefault().getCountry()
                .equals(Locale.TAIWAN.getCountry())) {
            if (day > 0) {
                return day + " days left";
            } else {
                return day + " days since";
            }
        } else if (day > 0) {
            return context.getResources().getString(R.string.still) + day
                    + context.getResources().getString(R.string.day);
        } else {
            // The Chinese text drops the sign. For example, -3 gives the already string, then 3,
            // then the day string.
            return    context.getResources().getString(R.string.already)
                    + Math.abs(day)
                    + context.getResources().getString(R.string.day);
        }

    }

    // 将日期转换为数组 [年][月][日]
    public static int[] splitDate(Date date) {
        int[] d = new int[3];
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        d[0] = c.get(Calendar.YEAR);
        d[1] = c.get(Calendar.MONTH);
        d[2] = c.get(Calendar.DAY_OF_MONTH);
        return d;
    }

    public static String dateToString(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
    }

    public static Date stringToDate(String date) {
        // Returns null when the text does not parse as year-month-day; the exception is only
        // printed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    // 将日期格式化为中文数字表示的字符串
    public static String dateToLunarString(Date lunarDar) {
        int[] spiltDate = TimeUtil.splitDate(lunarDar);
        int yearL = spiltDate[0];
        int monthL = spiltDate[1];
        int dayL = spiltDate[2];
        return LunarCalendarUtil.numberToChinaFormat(String.valueOf(yearL))
                + "-"
                + LunarCalendarUtil.numberToChinaFormat(String
                .valueOf(monthL + 1)) + "-"
                + LunarCalendarUtil.getChinaDayString(dayL);
    }

    public static Date toDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // month is one-based and shifted for Calendar. The hour, minute and second keep the
        // current time of day.
        c.set(year, month - 1, day);
        return new Date(c.getTimeInMillis());
    }

}
