/*
 * Base for the app's material dialogs: it keeps the creating context for strings and the owning
 * activity, and an editor on the "countdown" preferences that subclasses write to and commit.
 */
package com.example.countdown.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rey.material.app.Dialog;

/**
 * 对话框基类：保存设置的编辑器，以及创建它的界面
 */
public class BaseDialog extends Dialog {

    protected SharedPreferences.Editor spe;
    private Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        spe = context.getSharedPreferences("countdown", Context.MODE_PRIVATE).edit();
    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * The context given to the constructor; it must be an Activity.
     */
    public Activity getActivity() {
        // A dialog built with a non-Activity context throws ClassCastException here.
        return (Activity) mContext;
    }
}
