/*
 * Keeps each widget instance of this provider recorded in WidgetManager and redrawn: on every
 * update, an id with no record yet is added with type code 2 from BigBlackboardConfigure before
 * WidgetTools.updateWidget redraws it, and every broadcast goes to WidgetTools.widgetActionProcess
 * after the base class has dispatched it.
 */
package com.example.countdown.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.example.countdown.bean.Widget;
import com.example.countdown.db.WidgetManager;

public class BigBlackboard extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            // Existing records, including their stored type, are left as they are.
            if (!WidgetManager.getInstance().widgetExists(appWidgetId))
            {
                Widget widget = new Widget();
                widget.setId(appWidgetId);
                widget.setType(BigBlackboardConfigure.WIDGETTYPE);
                WidgetManager.getInstance().addWidget(widget);
            }

            WidgetTools.updateWidget(context, appWidgetIds[i], appWidgetManager);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        WidgetTools.widgetActionProcess(intent, context);
    }
}
