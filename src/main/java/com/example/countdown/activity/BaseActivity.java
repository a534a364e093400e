/*
 * Gives every screen one shared preferences file named "countdown" with a single editor, short
 * toasts, one progress dialog and a permission request helper. onCreate creates the dialog and
 * opens sp and spe, so it must run before any of them is used. Subclasses such as AddActivity
 * write through spe and commit.
 */
package com.example.countdown.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.example.countdown.ui.dialog.GoogleProgressDialog;

/**
 * 所有界面的基类：提示、加载框和权限申请
 */
public class BaseActivity extends AppCompatActivity {

    protected SharedPreferences sp;
    /**
     * One editor is kept for the activity's whole life, and callers commit after their puts.
     */
    protected SharedPreferences.Editor spe;

    private GoogleProgressDialog googleProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleProgressDialog = GoogleProgressDialog.createDialog(this);
        sp = getSharedPreferences("countdown", MODE_PRIVATE);
        spe = sp.edit();
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // The isShowing check stops repeated calls from showing the dialog twice.
        if (!googleProgressDialog.isShowing()) {
            googleProgressDialog.show();
        }
    }

    public void dismissLoading() {
        // Dismisses only while this activity is not finishing.
        if (googleProgressDialog.isShowing() && !isFinishing()) {
            googleProgressDialog.dismiss();
        }
    }

    /**
     * Asks for the permission with the request code when it is not granted yet.
     */
    public void checkPermission(Activity activity, int requestCode, String permission) {
        // When the permission is already granted, nothing is asked and no permission result
        // callback arrives.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
