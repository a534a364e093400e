package com.example.countdown.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.example.countdown.bean.Widget;
import com.example.countdown.db.WidgetManager;

/**
 * The normal blackboard widget; SmallBlackboard and Blackboard2x2 work the same way with their own
 * type and next-view action.
 */
public class NormalBlackboard extends AppWidgetProvider
{
    protected int getWidgetType()
    {
        return NormalBlackboardConfigure.WIDGETTYPE;
    }

    /** The broadcast a tap on the shown project sends to move to the next project. */
    protected String getNextViewAction()
    {
        return "nextView";
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            // Only an id not yet stored gets a record; new records take this widget's type.
            if (!WidgetManager.getInstance().widgetExists(appWidgetId))
            {
                Widget widget = new Widget();
                widget.setId(appWidgetId);
                widget.setType(getWidgetType());
                WidgetManager.getInstance().addWidget(widget);
            }

            WidgetTools.updateWidget(context, appWidgetIds[i], appWidgetManager);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // A tap on the shown project shows the next one
        if (getNextViewAction().equals(intent.getAction()))
        {
            WidgetTools.setNextProject(intent, context);
        }
        WidgetTools.widgetActionProcess(intent, context);
    }
}
