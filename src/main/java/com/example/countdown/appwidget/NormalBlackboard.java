package com.example.countdown.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.example.countdown.bean.Widget;
import com.example.countdown.db.WidgetManager;

public class NormalBlackboard extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            // Only an id not yet stored gets a record; new records take the normal blackboard type.
            if (!WidgetManager.getInstance().widgetExists(appWidgetId))
            {
                Widget widget = new Widget();
                widget.setId(appWidgetId);
                widget.setType(NormalBlackboardConfigure.WIDGETTYPE);
                WidgetManager.getInstance().addWidget(widget);
            }

            WidgetTools.updateWidget(context, appWidgetIds[i], appWidgetManager);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // A tap on the name or note shows the next project
        if ("nextView".equals(intent.getAction()))
        {
            WidgetTools.setNextProject(intent, context);
        }
        WidgetTools.widgetActionProcess(intent, context);
    }
}
