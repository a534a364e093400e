package com.example.countdown.ui.about;

import android.content.Intent;

/**
 * One row of the about page: an icon tinted with color, a title, and the intent started on tap.
 */
public class Element {

    private String title;
    private int icon;
    private int color;
    private Intent intent;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Element setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Drawable resource id, 0 for none.
     */
    public int getIcon() {
        return icon;
    }

    public Element setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Icon tint, 0 for none.
     */
    public int getColor() {
        return color;
    }

    public Element setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    /**
     * null when the row does nothing on tap.
     */
    public Intent getIntent() {
        return intent;
    }
}
