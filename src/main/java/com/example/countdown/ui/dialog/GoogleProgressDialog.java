/*
 * Builds a centered, indeterminate progress dialog and picks its animation at random. Callers use
 * the static createDialog factory, which inflates the layout, applies the GoogleProgressDialog
 * style and sets window gravity. It then gives the progress bar one of three drawables from the
 * googleprogressbar library. Showing and dismissing the dialog are left to the caller.
 */
package com.example.countdown.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.countdown.R;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.jpardogo.android.googleprogressbar.library.GoogleMusicDicesDrawable;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;

import java.util.Random;

/**
 * 谷歌样式的进度条对话框
 */
public class GoogleProgressDialog extends Dialog{

    public GoogleProgressDialog(Context context) {
        super(context);
    }

    public GoogleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns a configured dialog that is not yet shown, so the caller must call show().
     */
    public static GoogleProgressDialog createDialog(Context context){
        GoogleProgressDialog googleProgressDialog = new GoogleProgressDialog(context, R.style.GoogleProgressDialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_google_progress, null);
        googleProgressDialog.setContentView(view);
        // Centers the dialog window by setting gravity on its window attributes.
        googleProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.google_progress_bar);
        // 随机选择一种进度动画
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, so exactly one case runs and every dialog gets an
        // animation.
        switch (random.nextInt(3)){
            case 0:
                progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(context).build());
                break;
            case 1:
                progressBar.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(context).build());
                break;
            case 2:
                // Unlike the other two builders, this one takes no context.
                progressBar.setIndeterminateDrawable(new GoogleMusicDicesDrawable.Builder().build());
                break;
        }
        googleProgressDialog.setContentView(view);
        return googleProgressDialog;
    }

}
