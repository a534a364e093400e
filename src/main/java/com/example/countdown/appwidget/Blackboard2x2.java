/*
 * Gives the NormalBlackboard base its widget type, taken from Blackboard2x2Configure, and its
 * next-view action name.
 */
package com.example.countdown.appwidget;

public class Blackboard2x2 extends NormalBlackboard
{
    @Override
    protected int getWidgetType()
    {
        return Blackboard2x2Configure.WIDGETTYPE;
    }

    @Override
    protected String getNextViewAction()
    {
        return "ACTION_2X2_NEXT_VIEW";
    }
}
