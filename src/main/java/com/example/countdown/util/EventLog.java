/*
 * Shows cloud call errors as short toasts; e.g. code 1 with message "x" shows "Error 1: x".
 */
package com.example.countdown.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows errors reported by the cloud calls.
 */
public class EventLog {

    public static void BmobToastError(int code, Context context) {
        Toast.makeText(context, "Error " + code, Toast.LENGTH_SHORT).show();
    }

    public static void BmobToastError(int code, String msg, Context context) {
        Toast.makeText(context, "Error " + code + ": " + msg, Toast.LENGTH_SHORT).show();
    }
}
