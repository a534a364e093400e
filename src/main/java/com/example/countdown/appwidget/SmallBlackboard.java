/*
 * Reuses NormalBlackboard's update and tap handling with its own widget type and next-project
 * action.
 */
package com.example.countdown.appwidget;

public class SmallBlackboard extends NormalBlackboard
{
    @Override
    protected int getWidgetType()
    {
        return SmallBlackboardConfigure.WIDGETTYPE;
    }

    @Override
    protected String getNextViewAction()
    {
        return "ACTION_1X1_NEXT_VIEW";
    }
}
