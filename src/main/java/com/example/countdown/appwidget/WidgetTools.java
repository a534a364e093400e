/*
 * Builds and pushes the home-screen views for four widget layouts of a countdown app, and reacts
 * to the broadcasts those widgets send. updateWidget is the hub: it loads the stored Widget record
 * for an id and picks a project. It then fills the normal or small layout with text spans and a
 * background from getWidgetBackgroud, binds the big layout's list to WidgetService, or waits for
 * Picasso to deliver an image before update2x2Widget draws the 2x2 layout. initWidget, update and
 * UpdateAllWidget start redraws; widgetActionProcess and setNextProject first change the stored
 * Widget record or the shared sort mode, then call updateWidget again. Widget records live in
 * WidgetManager, projects in ProjectManager, and settings in the "countdown" SharedPreferences
 * file.
 */
package com.example.countdown.appwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.activity.ProjectActivity;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.Widget;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.db.WidgetManager;
import com.example.countdown.ui.FlatBackground;
import com.example.countdown.util.FileUtil;
import com.example.countdown.util.TimeUtil;
import com.example.countdown.util.Utils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Only static helpers; the one piece of shared state is the set of pending image loads below.
 */
public class WidgetTools {

    /**
     * getWidgetBackgroud indexes this array directly for background ids 0 to 5, and uses its last
     * entry, the transparent drawable, as a fallback and for one computed user-image id.
     */
    public static int[] bg = {R.drawable.backgroundx, R.drawable.backgroundw, R.drawable.backgroundcl2,
            R.drawable.backgroundc, R.drawable.backgroundb, R.drawable.backgroundcl, R.drawable.bg_7, R.drawable.transparent};

    // Picasso holds a Target only weakly, so each 2x2 image load stays here until it ends.
    private static final Set<Target> loading = new HashSet<>();

    /**
     * Does nothing when WidgetManager has no record for the id. With no projects saved, it shows a
     * placeholder project built from resource strings. Otherwise it uses the widget's own project,
     * falling back to the first project when that is null or has id -1.
     */
    public static void updateWidget(Context context, int AppWidgetId, AppWidgetManager appWidgetManager) {
        //create widget view
        Project project = new Project();

        Widget widget = WidgetManager.getInstance().getWidget(AppWidgetId);
        if(widget!=null) {


            if (ProjectManager.getInstance().getCount() < 1) {
                project.setName(context.getString(R.string.iTime));
                project.setNote(context.getString(R.string.version));
                // The placeholder gets a remote image, so the 2x2 layout still has a picture to
                // load when no projects exist.
                project.setImage("http://file.bmob.cn/M00/AE/56/oYYBAFTsczyASznSAAHmLKUSPXw479.png");
            } else {
                project = widget.getProject();
                if (project == null || project.getId() == -1) {
                    project = ProjectManager.getInstance().getProjectByIndex(0);
                }
            }
            Utils.recycle(context, project);
            // Stays null for the 2x2 type, because no case below builds it; the 2x2 branch builds
            // its own views in update2x2Widget.
            RemoteViews views = null;
            // widget types: 0 normal, 1 small, 2 big list, 3 2x2
            switch (widget.getType()) {
                case SmallBlackboardConfigure.WIDGETTYPE:
                    views = new RemoteViews(context.getPackageName(), R.layout.small_blackboard);
                    break;
                case NormalBlackboardConfigure.WIDGETTYPE:
                    views = new RemoteViews(context.getPackageName(), R.layout.normal_blackboard);
                    break;
                case BigBlackboardConfigure.WIDGETTYPE:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_blackboard);
                    // The service intent carries the widget id, so WidgetService can build the
                    // list rows for this particular widget.
                    Intent it = new Intent(context, WidgetService.class);
                    it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.getId());
                    views.setRemoteAdapter(R.id.big_blackboard_list_project, it);
                    Intent itimeClick = new Intent(context, MainActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, itimeClick, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.about, pendingIntent);

                    // A template intent with only an action; each list row's fill-in intent is
                    // merged into it, and widgetActionProcess later reads the clicked project from
                    // WidgetService.EXTRA_ITEM.
                    Intent itemClick = new Intent();
                    itemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
                    itemClick.setAction("ACTION_BIG_ITEM_CLICK");
                    PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClick, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setPendingIntentTemplate(R.id.big_blackboard_list_project, itemClickPendingIntent);

                    Intent sortClick = new Intent("ACTION_SORT_CLICK");
                    sortClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.getId());
                    // The widget id is the request code, so each big widget gets its own
                    // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the
                    // id extra for every widget.
                    PendingIntent sortClickIntent = PendingIntent.getBroadcast(context, AppWidgetId, sortClick, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.big_blackboard_btn_sort, sortClickIntent);

                    break;
            }

            // normal and small blackboards
            if (widget.getType() < 2) {

                // The background is recomposed on every update, using the widget's stored alpha.
                views.setImageViewBitmap(R.id.background, getWidgetBackgroud(AppWidgetId, context));
                // The text below treats 0 and positive values as days remaining and negative
                // values as days passed, showing the absolute value in the latter case.
                long day = Utils.day(project.getSolarDate());

                SpannableString nameText;
                SpannableString noteText;

                if (ProjectManager.getInstance().getCount() > 0) {
                    // The small layout shows the name in textSize1 and only the raw day number as
                    // the note, with its sign kept, e.g. -3.
                    if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE) {
                        String name = project.getName();
                        nameText = new SpannableString(name);
                        nameText.setSpan(new AbsoluteSizeSpan(widget.getTextSize1(), true), 0, nameText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noteText = new SpannableString(String.valueOf(day));
                        if (day < 0) {
                            noteText = new SpannableString(String.valueOf(day));
                        }
                    } else {
                        // A default locale with the China or Taiwan country code gets a sentence
                        // built from resource strings; every other locale gets fixed English text.
                        // For example, a project named Exam gives "Exam, 12 days left" for day 12
                        // and "Exam, 3 days since" for day -3.
                        if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())
                                || Locale.getDefault().getCountry().equals(Locale.TAIWAN.getCountry())) {

                            if (day > -1) {
                                String name = context.getString(R.string.from) + " "
                                        + project.getName()
                                        + " "
                                        + context.getString(R.string.still) + day
                                        + context.getString(R.string.day);
                                nameText = new SpannableString(name);
                            } else {
                                String name = project.getName() + " " + context.getString(R.string.sample_pass)
                                        + Math.abs(day)
                                        + context.getString(R.string.day);
                                nameText = new SpannableString(name);
                            }
                        } else {
                            if (day > -1) {
                                nameText = new SpannableString(project.getName() + ", " + day + " " + "days left");
                            } else {
                                nameText = new SpannableString(project.getName() + ", " + Math.abs(day) + " " + "days since");
                            }
                        }
                        nameText.setSpan(new AbsoluteSizeSpan(widget.getTextSize1(), true), 0, nameText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // In the normal layout, the second line is the project's note, not the day
                        // count.
                        noteText = new SpannableString(project.getNote());
                    }
                } else {
                    // With no projects, both lines are read again from resources instead of from
                    // the placeholder project.
                    nameText = new SpannableString(context.getString(R.string.iTime));
                    noteText = new SpannableString(context.getString(R.string.version));
                    nameText.setSpan(new AbsoluteSizeSpan(widget.getTextSize1(), true), 0, nameText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Applied in every branch; the true flag makes both sizes count in dp rather than
                // pixels.
                noteText.setSpan(new AbsoluteSizeSpan(widget.getTextSize2(), true), 0, noteText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                views.setTextViewText(R.id.widget_project_name, nameText);
                views.setTextViewText(R.id.widget_project_note, noteText);
                views.setTextColor(R.id.widget_project_name, widget.getTextColor());
                views.setTextColor(R.id.widget_project_note, widget.getTextColor());

                // Some code to make text go to next project
                if (ProjectManager.getInstance().getCount() > 1) {
                    // The normal type sends "nextView" and the small type "ACTION_1X1_NEXT_VIEW".
                    // The request code is the widget id, so each widget's intent keeps its own id
                    // extra. With one project, the text gets no tap action.
                    Intent it1 = new Intent(widget.getType() == NormalBlackboardConfigure.WIDGETTYPE ? "nextView" : "ACTION_1X1_NEXT_VIEW");
                    it1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, AppWidgetId, it1, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_project_name, pendingIntent1);
                    views.setOnClickPendingIntent(R.id.widget_project_note, pendingIntent1);
                }
                // Some code to launch the main activity when tap on the widget
                Intent it = new Intent(context, MainActivity.class);
                // This PendingIntent carries no extras, so every widget can share one with request
                // code 0.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, 0);
                views.setOnClickPendingIntent(R.id.background, pendingIntent);


                //update widget
                appWidgetManager.updateAppWidget(AppWidgetId, views);
            } else if (widget.getType() == Blackboard2x2Configure.WIDGETTYPE) {

                // The 2x2 widget is only pushed once the image load finishes; on failure, or
                // with no image at all, the about_bg drawable is used instead.
                if (project.getImage() == null || project.getImage().isEmpty()) {
                    // The title is drawn only from update2x2Widget, which runs here right away or
                    // later from the Picasso callbacks.
                    update2x2Widget(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.about_bg), AppWidgetId, appWidgetManager);
                } else Picasso.with(context)
                    .load(new File(project.getImage()).exists() ? Uri.fromFile(new File(project.getImage())).toString() : project.getImage())
                    .into(new Target() {
                        // If the stored image string names an existing local file, it is loaded as
                        // a file Uri; otherwise Picasso gets the string unchanged, e.g. a web
                        // address. The callbacks run after updateWidget has returned.
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Dropping the target once it finishes lets it be collected; removing
                            // a target that was never added leaves the HashSet unchanged.
                            loading.remove(this);
                            update2x2Widget(context,bitmap, AppWidgetId, appWidgetManager);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            loading.remove(this);
                            update2x2Widget(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.about_bg), AppWidgetId, appWidgetManager);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Holding a strong reference from here on keeps the weakly held target
                            // alive until one of the other two callbacks fires.
                            loading.add(this);
                        }
                    });
            }else if(widget.getType()==BigBlackboardConfigure.WIDGETTYPE){

                // After the views are pushed, notifying the data change makes the host ask
                // WidgetService for fresh rows, e.g. after the sort mode changes.
                appWidgetManager.updateAppWidget(AppWidgetId,views);
                appWidgetManager.notifyAppWidgetViewDataChanged(widget.getId(),R.id.big_blackboard_list_project);
            }
        }
    }

    /**
     * Runs immediately or from a Picasso callback, so it reads the Widget record again; if the
     * widget was removed in between, nothing is pushed.
     */
    private static void update2x2Widget(Context context, Bitmap bitmap, int AppWidgetId, AppWidgetManager appWidgetManager) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.blackboard_2x2);
        remoteViews.setImageViewBitmap(R.id.imageView, bitmap);

        Widget widget = WidgetManager.getInstance().getWidget(AppWidgetId);
        if (widget != null) {
            Project project = widget.getProject();

            // Chooses the project by the same rules as updateWidget.
            if (ProjectManager.getInstance().getCount() < 1) {
                project.setName(context.getString(R.string.iTime));
                project.setNote(context.getString(R.string.version));
            } else {
                project = widget.getProject();
                if (project == null || project.getId() == -1) {
                    project = ProjectManager.getInstance().getProjectByIndex(0);
                }
            }

            remoteViews.setTextViewText(R.id.title, TimeUtil.getCountdownFormat(Utils.recycle(context, project),context));
            remoteViews.setTextViewText(R.id.subtitle, project.getName());
            remoteViews.setTextViewText(R.id.description, project.getNote());

            // Tapping the image or the title only moves to the next project when more than one
            // project exists; with a single project those views get no tap action.
            if (ProjectManager.getInstance().getCount() > 1) {
                // tapping the image or the title switches to the next project
                Intent it1 = new Intent("ACTION_2X2_NEXT_VIEW");
                it1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
                // The widget id is the request code, so each 2x2 widget keeps its own id extra.
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, AppWidgetId, it1, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.imageView, pendingIntent1);
                remoteViews.setOnClickPendingIntent(R.id.title,pendingIntent1);
            }
            // The subtitle and description always open the main activity.
            Intent it = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, 0);
            remoteViews.setOnClickPendingIntent(R.id.subtitle, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.description, pendingIntent);

            appWidgetManager.updateAppWidget(AppWidgetId, remoteViews);
        }
    }

    /**
     * Expects a stored Widget record for the id. Ids 0 to 5 pick a bundled drawable from bg, and
     * ids 7 to 999 pick a user image or the transparent drawable. Any other id, including 6,
     * negatives and 1000 or more, gets a FlatBackground bitmap. On the first two paths, the alpha
     * is applied by redrawing the source through a Paint onto a new ARGB_8888 bitmap of the same
     * size, and the source is then recycled.
     */
    public static Bitmap getWidgetBackgroud(int AppWidgetId, Context context) {
        Bitmap result;
        Widget widget = WidgetManager.getInstance().getWidget(AppWidgetId);
        SharedPreferences sp = context.getSharedPreferences("countdown", Context.MODE_PRIVATE);
        int backgroundId = widget.getBackgroundId();
        // A missing count reads as 0, so in that case id 7 selects the transparent drawable.
        int bitmapCount = sp.getInt(Utils.bitmapCount, 0);


        Paint p = new Paint();
        p.setAlpha(widget.getAlpha());

        Bitmap bit;
        if (backgroundId > 6 && backgroundId < 1000) {
            // True only when backgroundId equals 7 plus bitmapCount. With bitmapCount 3 and
            // bg.length 8, id 10 selects transparent, while ids 7 to 9 read user images 0 to 2
            // below.
            if (backgroundId - bitmapCount + 1 == bg.length) {
                bit = BitmapFactory.decodeResource(context.getResources(), bg[bg.length - 1]);
                result = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(result);
                c.drawBitmap(bit, new Rect(0, 0, bit.getWidth(), bit.getHeight()), new Rect(0, 0, bit.getWidth(), bit.getHeight()), p);
                bit.recycle();
            } else {
                // User image n sits at background id n + 7, so id 8 reads
                // FileUtil.getImagePath(1).
                bit = BitmapFactory.decodeFile(FileUtil.getImagePath(backgroundId - 7));
                if (bit == null) {
                    // An unreadable file falls back to the transparent drawable, returned as
                    // decoded without the alpha Paint.
                    result = BitmapFactory.decodeResource(context.getResources(), bg[bg.length - 1]);
                } else {
                    result = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(result);
                    c.drawBitmap(bit, new Rect(0, 0, bit.getWidth(), bit.getHeight()), new Rect(0, 0, bit.getWidth(), bit.getHeight()), p);
                    bit.recycle();
                }
            }
        } else if (backgroundId < 6 && backgroundId > -1) {
            bit = BitmapFactory.decodeResource(context.getResources(), bg[backgroundId]);
            result = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            c.drawBitmap(bit, new Rect(0, 0, bit.getWidth(), bit.getHeight()), new Rect(0, 0, bit.getWidth(), bit.getHeight()), p);
            bit.recycle();
        } else {
            // On this path the generated bitmap is returned as is; the Paint's alpha is not used.
            FlatBackground fb = new FlatBackground();
            fb.setSmall(widget.getType() == SmallBlackboardConfigure.WIDGETTYPE);
            result = fb.getBitmap(widget.getBackgroundId());
        }
        return result;
    }

    /**
     * Called from a configure activity. The widget's record is bound to the first project and
     * saved. The big and 2x2 types are drawn at once; the other types open MainActivity with
     * action 500 and the widget id. The activity then finishes with RESULT_OK and the id.
     */
    public static void initWidget(Activity activity, int type) {
        int AppWidgetId = -1;
        // Setting cancelled first means the host discards the widget if the activity finishes
        // before reaching RESULT_OK.
        activity.setResult(Activity.RESULT_CANCELED);
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            AppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (AppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            activity.finish();
            return;
        }
        Widget widget = new Widget();
        widget.setId(AppWidgetId);
        widget.setType(type);
        widget.setProjectId(ProjectManager.getInstance().getProjectByIndex(0).getId());
        System.out.println(widget.getProjectId());
        WidgetManager.getInstance().addWidget(widget);

        if(type>=2){
            update(activity,AppWidgetId);
        }else {
            Intent ii = new Intent(activity, MainActivity.class);
            ii.putExtra("action", 500);
            ii.putExtra("id", widget.getId());
            activity.startActivity(ii);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }

    public static void update(Context context, int AppWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, AppWidgetId, appWidgetManager);
    }

    /**
     * Ids that have no stored record are skipped by the null check in updateWidget.
     */
    public static void UpdateAllWidget(Context context) {
        List<Integer> ids = getAllAppWidgetIds(context);
        for (int i = 0; i < ids.size(); i++) {
            update(context, ids.get(i));
        }
    }


    /**
     * Collects ids from the four providers in the order normal, small, big, 2x2. The list is raw
     * but holds only Integers, and an id appears at most once because each id is bound to a single
     * provider.
     */
    public static List getAllAppWidgetIds(Context context) {

        List<Integer> ids = new ArrayList<>();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName cn = new ComponentName(context, NormalBlackboard.class);
        int[] normalId = appWidgetManager.getAppWidgetIds(cn);

        ComponentName cn1 = new ComponentName(context, SmallBlackboard.class);
        int[] smallId = appWidgetManager.getAppWidgetIds(cn1);

        ComponentName cn2 = new ComponentName(context, BigBlackboard.class);
        int[] bigId = appWidgetManager.getAppWidgetIds(cn2);

        ComponentName cn3 = new ComponentName(context, Blackboard2x2.class);
        int[] id2X2 = appWidgetManager.getAppWidgetIds(cn3);


        int i;
        for(i=0;i<normalId.length;i++)
            ids.add(normalId[i]);
        for(i=0;i<smallId.length;i++)
            ids.add(smallId[i]);
        for(i=0;i<bigId.length;i++)
            ids.add(bigId[i]);
        for(i=0;i<id2X2.length;i++)
            ids.add(id2X2[i]);

        return ids;
    }

    /**
     * Dispatches on the action string, so the intent must carry a non-null action. Each branch
     * either changes stored state and redraws, or starts an activity.
     */
    public  static void widgetActionProcess(Intent intent,Context c){

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);

        Logger.i(intent.getAction());

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // A missing id extra reads as 0.
            int AppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetManager.getInstance().removeWidget(AppWidgetId);

        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            return;
            }

        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {

            if (intent.getExtras() != null) {
                Bundle widgetExtras = intent.getExtras().getBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS);
                // Missing sizes read as 0, which maps to the small type below.
                int minWidth = widgetExtras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
                int minHeight = widgetExtras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);

                Logger.i("on widget resize width-height:" + minWidth + "-" + minHeight);
                Widget widget = WidgetManager.getInstance().getWidget(intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));

                // Maps the launcher's minimum size in dp to a widget type: width up to 64 is small;
                // a wider widget below 132 tall is normal; width 101 to 149 with height 133 to 149
                // is 2x2; the rest is the big list. For example, 120x140 gives 2x2, while 120x132
                // gives the big list.
                if (minWidth <= 64) {
                    // Widths from 65 to 100 with a height of at least 132 fall through to the big
                    // list, e.g. 80x200.
                    widget.setType(SmallBlackboardConfigure.WIDGETTYPE);
                } else if (minWidth > 64 && minHeight < 132) {
                    widget.setType(NormalBlackboardConfigure.WIDGETTYPE);
                } else if (minWidth > 100 && minWidth < 150 && minHeight < 150 && minHeight > 132) {
                    widget.setType(Blackboard2x2Configure.WIDGETTYPE);
                } else {
                    widget.setType(BigBlackboardConfigure.WIDGETTYPE);
                }

                // updateWidget reads the record back from WidgetManager, so the new type is saved
                // before the redraw.
                WidgetManager.getInstance().updateWidget(widget);
                updateWidget(c, widget.getId(), appWidgetManager);
            }
        }
        else if (intent.getAction().equals("ACTION_BIG_ITEM_CLICK")){
            Intent projectIntent = new Intent(c,ProjectActivity.class);
            // The context here is not an activity, so the new-task flag is needed to start
            // ProjectActivity.
            projectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The clicked row's project id comes from its fill-in intent, or -1 when the extra is
            // absent.
            projectIntent.putExtra("id",intent.getLongExtra(WidgetService.EXTRA_ITEM,-1));
            c.startActivity(projectIntent);
        }
        else if (intent.getAction().equals("ACTION_SORT_CLICK")){
            SharedPreferences sp = c.getSharedPreferences("countdown", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            // Cycles the mode 0, 1, 2, then back to 0; the toast indexes R.array.sort by that
            // mode, so the array needs at least three entries.
            int sort = sp.getInt("KEY_SORT_MODE",0);
            sort++;
            if(sort>2)
                sort = 0;
            // commit writes synchronously, so the new mode is stored before the widget is redrawn
            // below.
            spe.putInt("KEY_SORT_MODE",sort).commit();
            String[]toasts = c.getResources().getStringArray(R.array.sort);
            Toast.makeText(c,toasts[sort],Toast.LENGTH_SHORT).show();
            int AppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            updateWidget(c,AppWidgetId, appWidgetManager);
        }
    }

    /**
     * Moves a single-project widget to the project whose index is one past its current one, e.g.
     * from index 2 to index 3. It saves the record and then redraws, since updateWidget reads the
     * record from WidgetManager.
     */
    public static void setNextProject(Intent intent,Context c){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);

        int AppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        Widget widget = WidgetManager.getInstance().getWidget(AppWidgetId);

        // the big list widget has no single current project
        if(widget.getType()!=BigBlackboardConfigure.WIDGETTYPE){
            Project project = ProjectManager.getInstance().getProjectByIndex(ProjectManager.getInstance().getProjectIndex(widget.getProjectId()) + 1);
            widget.setProject(project);
            WidgetManager.getInstance().updateWidget(widget);
            updateWidget(c, AppWidgetId, appWidgetManager);
        }
    }

}
