/*
 * Configuration screen that passes itself and type code 0 to WidgetTools.initWidget as soon as it
 * is created.
 */
package com.example.countdown.appwidget;

import android.app.Activity;
import android.os.Bundle;

public class NormalBlackboardConfigure extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WidgetTools.initWidget(this, WIDGETTYPE);
    }

    public final static int WIDGETTYPE = 0;
}
