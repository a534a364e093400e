/*
 * Dialog wrapping a single-line ColorList. The color field starts as the caller's colour, and
 * every change reported by the list overwrites it. Confirm passes the last value to the listener
 * and then dismisses; cancel dismisses without calling the listener.
 */
package com.example.countdown.ui.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.countdown.R;
import com.example.countdown.ui.ColorList;
import com.rey.material.app.Dialog;

/**
 * 自定义颜色选择对话框: a single-line ColorList; confirm reports the picked colour (the starting
 * colour if nothing was dragged).
 */
public class ColorSelector extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Latest colour, shared between the list callback and the confirm click.
     */
    private int color;

    public ColorSelector(Context context, int color, final OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        title(context.getString(R.string.pick_color));
        positiveAction(context.getString(R.string.confirm));
        negativeAction(context.getString(R.string.cancel));
        layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorList colorList = new ColorList(context, 30, 30);
        colorList.setSingleLine(true);
        colorList.setOnColorChangeListener(new ColorList.OnColorChangeLister() {
            @Override
            public void onColorChangeLister(float x1, float x2, int color, int alpha) {
                // The x positions and alpha are ignored; only the colour is kept.
                ColorSelector.this.color = color;
            }
        });
        // Same height as the picker in NoticeFragment: 50 px per 854 px of screen height
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        LinearLayout content = new LinearLayout(context);
        content.addView(colorList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight * 50 / 854));
        contentView(content);

        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the last colour dragged to is reported.
                listener.onColorSelected(ColorSelector.this.color);
                dismiss();
            }
        });
        negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
