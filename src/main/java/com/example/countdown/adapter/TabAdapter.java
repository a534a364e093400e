/*
 * Feeds a Gallery with one centred TextView per name and reuses a recycled TextView when one is
 * given. The position set through setSelectId is drawn bold in the theme colour, read at draw
 * time. The other positions are drawn plain in the fixed colour 0xFF757575.
 */
package com.example.countdown.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.example.countdown.AppConfigure;

import java.util.List;

/**
 * 项目名称的 Gallery 适配器; the selected name is shown bold in the theme colour.
 */
public class TabAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectId is called.
     */
    private int selectId = -1;

    public TabAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when names are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old colour and typeface, so both branches below set them
        // again.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // For example, 12 dp is 24 pixels at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(names.get(position));
        if (position == selectId) {
            textView.setTextColor(AppConfigure.THEME_COLOR);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTextColor(0xFF757575);
            textView.setTypeface(Typeface.DEFAULT);
        }
        return textView;
    }

    /**
     * Marks the name at position as selected and redraws.
     */
    public void setSelectId(int position) {
        selectId = position;
        notifyDataSetChanged();
    }
}
