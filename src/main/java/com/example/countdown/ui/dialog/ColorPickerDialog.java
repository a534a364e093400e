/*
 * Shows a titled dialog with nine color swatches loaded from a layout and reports the chosen color
 * through a listener set by the caller. The first eight swatches each hold a color string in their
 * view tag and report that color directly. The ninth swatch closes this dialog and opens a
 * ColorSelector for a custom color, handing it the same listener. The listener is not created
 * here, so it must be set before any swatch is tapped.
 */
package com.example.countdown.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.example.countdown.R;
import com.example.countdown.ui.material.ColorSelector;
import com.example.countdown.util.Utils;
import com.rey.material.app.Dialog;

/**
 * 颜色选择对话框
 */
public class ColorPickerDialog extends Dialog {

    /**
     * One slot per swatch; the loop below fills all nine, and the ninth is the custom-color entry.
     */
    ImageView[] imageView = new ImageView[9];
    private ColorSelector.OnColorSelectedListener onColorSelectedListener;

    public ColorPickerDialog(final Context context){
        super(context);
        title(context.getString(R.string.pick_color));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
        contentView(view);
        for (int i=0;i<9;i++){
            // Views are found by resource name, so index i maps to color_picker_img_(i+1): index 0
            // is color_picker_img_1 and index 8 is color_picker_img_9.
            imageView[i] = (ImageView) view.findViewById(Utils.getResourceIdByResourceName("color_picker_img_"+(i+1)));
            if(i!=8){
                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swatch's tag text is parsed as a color string, so each of the first
                        // eight swatches needs a tag that Color.parseColor accepts.
                        onColorSelectedListener.onColorSelected(Color.parseColor(v.getTag().toString()));
                    }
                });
            }
            else{
                // 最后一项打开自定义颜色选择器
                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This dialog closes before the custom selector opens, so only one dialog
                        // is on screen at a time.
                        dismiss();
                        SharedPreferences sp = context.getSharedPreferences("countdown",Context.MODE_PRIVATE);
                        // The selector starts at the stored KEY_THEME_COLOR from the "countdown"
                        // preferences, falling back to material indigo when none is saved.
                        ColorSelector colorSelector = new ColorSelector(context,
                                sp.getInt("KEY_THEME_COLOR", context .getResources().getColor(R.color.material_indigo)),
                                onColorSelectedListener);
                        colorSelector.show();
                    }
                });
            }
            // Paints the first swatch with material indigo, the same color the custom selector
            // uses as its fallback.
            imageView[0].setBackgroundColor(context.getResources().getColor(R.color.material_indigo));
        }

    }

    /**
     * Needed before any swatch click, because both click paths call this listener without a null
     * check.
     */
    public void setOnColorSelectedListener(ColorSelector.OnColorSelectedListener onColorSelectedListener){
        this.onColorSelectedListener = onColorSelectedListener;
    }

}
