package com.example.countdown.appwidget;

import android.app.Activity;
import android.os.Bundle;

/**
 * The configuration screen for the {@link BigBlackboard BigBlackboard} AppWidget.
 */
public class BigBlackboardConfigure extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WidgetTools.initWidget(this, WIDGETTYPE);
    }

    /**
     * Type code saved with each widget; must stay distinct from codes 0, 1 and 3.
     */
    public final static int WIDGETTYPE = 2;
}
