package com.example.countdown.ui.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Flat rectangular button; its word comes from android:text and its colour is set by the
 * fragments (theme colour).
 */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context) {
        super(context);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
