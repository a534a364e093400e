/*
 * Parses and formats date strings with two shared SimpleDateFormat instances, changing their
 * pattern on every call. parse holds sdf's lock while it applies the pattern and parses. bmobPrase
 * tries PATTERNS in order with English month names and never throws on bad input.
 */
package com.example.countdown.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Order decides which pattern wins in bmobPrase. "Mar 25, 2015 12:00:00 PM" matches the first
     * pattern, while "2015-03-25 12:00:00" only parses with the third.
     */
    public static String[] PATTERNS = {"MMM dd, yyyy hh:mm:ss aa", "MMM dd, yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
    /**
     * 用于处理2015-03-25 12:00:00之类的日期
     */
    public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String DEFAULT_PATTERN_EN = "MMM dd, yyyy hh:mm:ss aa";

    public static String DEFAULT_PATTERN_EN_2 = "MMM dd, yyyy hh:mm:ss";

    public static String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    private static SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_PATTERN,
            Locale.CHINA);
    private static SimpleDateFormat bmobFormatter = new SimpleDateFormat(
            DEFAULT_PATTERN_EN, Locale.ENGLISH);

    public static Date parse(String strDate, String pattern)
            throws ParseException {
        synchronized (sdf) {
            sdf.applyPattern(pattern);
            return sdf.parse(strDate);
        }
    }

    public static Date bmobPrase(String strDate) throws ParseException {
        // 尝试用不同格式去解析日期
        for (String pattern : PATTERNS) {
            try {
                bmobFormatter.applyPattern(pattern);
                return bmobFormatter.parse(strDate);
            } catch (Exception e) {
                continue;
            }
        }
        // When no pattern parses, the current time is returned, so a caller cannot tell a failure
        // from a real date.
        return new Date();
    }

    public static String format(Date date, String pattern) {
        sdf.applyPattern(pattern);
        return sdf.format(date);
    }

    /**
     * 判断字符串的日期格式是否匹配
     */
    public static boolean isMatch(String src, String pattern) {
        boolean match = false;
        try {
            // This leaves the pattern set on the shared formatter. bmobPrase reapplies its own
            // pattern before each parse, so it is unaffected.
            bmobFormatter.applyLocalizedPattern(pattern);
            bmobFormatter.parse(src);
            match = true;
        } catch (Exception e) {
            match = false;
        }
        return match;
    }
}
