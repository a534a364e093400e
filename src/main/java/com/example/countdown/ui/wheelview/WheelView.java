/*
 * A plain View subclass with the three standard View constructors, so it can be created in code or
 * inflated from XML with attributes and a style.
 */
package com.example.countdown.ui.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel named by OnWheelChangedListener and OnWheelScrollListener.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
