/*
 * Checks whether text is an e-mail address.
 */
package com.example.countdown.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 判断是否为邮箱地址, e.g. "name@mail.example.com". null gives false.
     */
    public static boolean isEmail(CharSequence s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
