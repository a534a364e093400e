/*
 * Builds the about screen as a view tree in code. The builder setters collect an image resource, a
 * description, a right-to-left flag and Element rows, and create() turns them into a ScrollView
 * holding a vertical LinearLayout. Each Element becomes a 56dp row with a 24dp icon and a title,
 * and rows that carry an intent are clickable. The setters can be called in any order before
 * create(). create() reads the current values each time, so calling it again builds a fresh tree.
 */
package com.example.countdown.ui.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页面, built in code: the image, the description, then one row per item.
 */
public class AboutPage {

    private Context context;
    private boolean rtl;
    /**
     * Drawable resource id; 0, the default, leaves the image out.
     */
    private int image;
    /**
     * null, the default, leaves the description view out.
     */
    private String description;
    /**
     * Rows in the order addItem was called; the same element added twice gives two rows.
     */
    private List<Element> items = new ArrayList<>();

    public AboutPage(Context context) {
        this.context = context;
    }

    /**
     * Right to left: rows are aligned right with the icon after the title.
     */
    public AboutPage isRTL(boolean rtl) {
        this.rtl = rtl;
        return this;
    }

    public AboutPage setImage(int image) {
        this.image = image;
        return this;
    }

    public AboutPage addItem(Element element) {
        items.add(element);
        return this;
    }

    public AboutPage setDescription(String description) {
        this.description = description;
        return this;
    }

    public View create() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, dp(24), 0, dp(24));
        // The ScrollView has this single child, which grows with its content (WRAP_CONTENT) and
        // scrolls once it is taller than the screen.
        scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(96), dp(96));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(imageView, params);
        }

        if (description != null) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setPadding(dp(24), dp(16), dp(24), dp(16));
            layout.addView(descriptionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        for (Element element : items) {
            layout.addView(createItem(element), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(56)));
        }
        return scrollView;
    }

    private View createItem(final Element element) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // In RTL mode both the gravity and the child order flip, so the row hugs the right edge
        // with the icon after the title.
        row.setGravity(Gravity.CENTER_VERTICAL | (rtl ? Gravity.RIGHT : Gravity.LEFT));
        row.setPadding(dp(16), 0, dp(16), 0);

        TextView title = new TextView(context);
        title.setText(element.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        ImageView icon = new ImageView(context);
        // With icon 0 the ImageView stays empty but still takes its 24dp slot, so titles line up
        // across rows.
        if (element.getIcon() != 0) {
            // mutate() gives this row its own drawable state, so the colour filter does not tint
            // other uses of the same resource.
            Drawable drawable = ContextCompat.getDrawable(context, element.getIcon()).mutate();
            if (element.getColor() != 0) {
                // SRC_IN keeps the icon's shape and fills it with the element colour.
                drawable.setColorFilter(element.getColor(), PorterDuff.Mode.SRC_IN);
            }
            icon.setImageDrawable(drawable);
        }
        // The 16dp margin goes on the side facing the title: left of the icon in RTL, right of it
        // otherwise.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        if (rtl) {
            iconParams.leftMargin = dp(16);
            row.addView(title);
            row.addView(icon, iconParams);
        } else {
            iconParams.rightMargin = dp(16);
            row.addView(icon, iconParams);
            row.addView(title);
        }

        if (element.getIntent() != null) {
            // 点击启动对应的 Intent
            TypedValue outValue = new TypedValue();
            // Only clickable rows resolve the theme's selectableItemBackground, which gives them
            // the standard touch feedback.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            row.setBackgroundResource(outValue.resourceId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(element.getIntent());
                    } catch (ActivityNotFoundException e) {
                        // no app can handle it
                        e.printStackTrace();
                    }
                }
            });
        }
        return row;
    }

    /**
     * Converts dp to pixels for this screen and truncates; e.g. at density 1.5, dp(24) gives 36
     * and dp(56) gives 84.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
