/*
 * Supplies the rows of a collection widget. onGetViewFactory creates a WidgetFactory, whose
 * onDataSetChanged reloads the visible projects from ProjectManager and orders them by the sort
 * mode saved in shared preferences; getCount and getViewAt then read that list, so nothing is
 * shown until a data-set change has run. Each row shows a project's name, note and a day count,
 * and its click fill-in intent carries the project id under EXTRA_ITEM.
 */
package com.example.countdown.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.example.countdown.R;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetService extends RemoteViewsService
{
    /**
     * Key under which each row's fill-in intent stores the project id.
     */
    public final static String EXTRA_ITEM = "project_id";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new WidgetFactory(this.getApplicationContext(), intent);
    }

    @NonNull
    @Override
    public IBinder onBind(Intent intent)
    {
        return super.onBind(intent);
    }

    public class WidgetFactory implements RemoteViewsFactory
    {
        private List<Project> projects = new ArrayList<>();

        private Context context;

        public WidgetFactory(Context context, Intent intent)
        {
            this.context = context;
        }

        @Override
        public void onCreate()
        {

        }

        @Override
        public void onDataSetChanged()
        {
            sortProject();
        }

        @Override
        public void onDestroy()
        {
            projects.clear();
        }

        @Override
        public int getCount()
        {
            return projects.size();
        }

        @Override
        public RemoteViews getViewAt(int position)
        {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.list_item_widget_project);

            Project p = projects.get(position);
            long days = Utils.day(p.getSolarDate());
            // A negative count is shown without its minus and with a leading plus, so -3 becomes
            // "+3" while 12 stays "12".
            String daysStr = days < 0 ? ("+" + -days) : ("" + days);
            SpannableString dayLabel = new SpannableString(daysStr);
            // Text size in dp shrinks as the label grows: up to three characters keep 25, exactly
            // four such as "+365" get 20, and five or more get 15.
            int size = 25;
            if (dayLabel.length() == 4)
            {
                size = 20;
            }else if(dayLabel.length() >= 5)
            {
                size = 15;
            }
            dayLabel.setSpan (new AbsoluteSizeSpan(size, true), 0, dayLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.notice_txt_name, p.getName());
            rv.setTextViewText(R.id.project_note, p.getNote());
            rv.setTextViewText(R.id.project_day, dayLabel);

            Intent i = new Intent();            // 设置 Intent
            i.putExtra(EXTRA_ITEM, p.getId());  //加入参数
            // The host merges this intent into the list's pending-intent template when the row is
            // tapped.
            rv.setOnClickFillInIntent(R.id.project_item_rlx, i);

            return rv; // 返回
        }

        @Override
        public RemoteViews getLoadingView()
        {
            // Null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        private void sortProject()
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("countdown", MODE_PRIVATE);
            // An unset sort mode reads as 0.
            int sort = sharedPreferences.getInt("KEY_SORT_MODE", 0);
            this.projects = ProjectManager.getInstance().getVisibleProjects();
            // Mode 1 sorts with Project.SortClass and mode 2 reverses that order; 0 or any other
            // value keeps the order getVisibleProjects returned.
            switch (sort)
            {
                case 1:
                    Collections.sort(this.projects, new Project.SortClass());
                    break;
                case 2:
                    Collections.sort(this.projects, new Project.SortClass());
                    Collections.reverse(this.projects);
                    break;
            }
        }
    }
}
