package com.example.countdown.util;

/**
 * 农历日期的中文写法
 */
public class LunarCalendarUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};

    /**
     * Numbers of three or more digits are read digit by digit (2025 -> 二零二五); shorter ones as
     * Chinese numerals (3 -> 三, 10 -> 十, 12 -> 十二, 20 -> 二十).
     */
    public static String numberToChinaFormat(String number) {
        StringBuilder sb = new StringBuilder();
        if (number.length() > 2) {
            for (int i = 0; i < number.length(); i++) {
                sb.append(DIGITS[number.charAt(i) - '0']);
            }
            return sb.toString();
        }
        int n = Integer.parseInt(number);
        if (n < 10) {
            return DIGITS[n];
        }
        if (n / 10 > 1) {
            sb.append(DIGITS[n / 10]);
        }
        sb.append("十");
        if (n % 10 > 0) {
            sb.append(DIGITS[n % 10]);
        }
        return sb.toString();
    }

    /**
     * Lunar day 1..30: 初一..初十, 十一..十九, 二十, 廿一..廿九, 三十.
     */
    public static String getChinaDayString(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_PREFIX[day / 10] + DIGITS[day % 10];
    }
}
