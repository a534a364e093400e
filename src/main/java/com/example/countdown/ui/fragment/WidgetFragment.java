/*
 * Lets the user set up one home-screen countdown widget. They pick a visible project, a background
 * (a built-in image, a flat colour or a cropped picture), a text colour with transparency, and the
 * text sizes, all shown on a preview before saving. loadWidgetData runs init on a worker thread,
 * which reads WidgetManager and ProjectManager and wires the views. It then runs initUI on the UI
 * thread to fill the galleries. The background list holds built-ins at positions 0–6 (6 is the
 * flat colour), then stored pictures counted by a preference, then an add icon last. saveIndex
 * copies the preview state into the Widget record and redraws the placed widget when an id was
 * given.
 */
package com.example.countdown.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.activity.AddActivity;
import com.example.countdown.adapter.TabAdapter;
import com.example.countdown.appwidget.SmallBlackboardConfigure;
import com.example.countdown.appwidget.WidgetTools;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.Widget;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.db.WidgetManager;
import com.example.countdown.ui.ColorList;
import com.example.countdown.ui.FlatBackground;
import com.example.countdown.ui.MyGallery;
import com.example.countdown.ui.material.ButtonRectangle;
import com.example.countdown.util.DisplayUtil;
import com.example.countdown.util.FileUtil;
import com.example.countdown.util.Utils;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.SnackBar;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WidgetFragment extends BaseFragment {

    //背景Galery
    private Gallery background;
    //控制背景透明度和字体颜色的
    private ColorList colorList;
    //内置的背景资源
    private int bg[] = new int[]{R.drawable.backgroundx, R.drawable.backgroundw, R.drawable.backgroundcl2, R.drawable.backgroundc, R.drawable.backgroundb, R.drawable.backgroundcl, R.drawable.bg_7, 2, 3};
    //小部件的背景
    private ImageView widgetBg;
    //项目名称
    private TextView name1;
    //距离和状态提示语
    private TextView note1;
    // 缓存项目的名字
    List<String> projectName = new ArrayList<String>();
    //需要修改的项目
    private Project project;
    //项目Galery
    private Gallery projectsGallery;
    /**
     * Built in initProjectAndBg on the loader thread and attached to projectsGallery in initUI;
     * its selected id follows the project gallery selection.
     */
    private TabAdapter tabAdapter;
    // 缓存图片的资源
    private List<Bitmap> bitmaps;
    // 用于生成纯色背景图
    private FlatBackground flatBackground;
    // 设置小部件按钮
    private ButtonRectangle save;
    // 保存要更改的活动
    private List<Project> projects;

    // 屏幕尺寸
    private int screenWidth, screenHeight;

    /**
     * Pinch-resize state shared by both sizeChange listeners: distance0 is the finger gap when the
     * second finger lands, distance the current gap, changeSize the dip delta derived from them,
     * size the touched text size in dip at ACTION_DOWN.
     */
    private float distance0, distance, changeSize, size;

    // 设置的widget的id
    private int appWidgetId = -1;

    //背景下标
    private int nowBackgroudId;
    /**
     * Loaded for appWidgetId in init, or created fresh when none is stored, then filled and
     * written back by saveIndex.
     */
    private Widget widget;
    /**
     * Holds colorList, which initWidgetUI adds at a height scaled from the screen height.
     */
    private RelativeLayout colorRelative;
    /**
     * When checked, the picked alpha is applied to the text colour as well as to the background.
     */
    private CheckBox textTransparent;
    /**
     * Recreated by every initImages call and attached to the background gallery by initImageUI.
     */
    private MyGallery myGallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDetach, so events reach onEventMainThread between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applying on each resume picks up theme changes made while paused; initThemeColor
        // skips it while save is still null.
        initThemeColor();
        // Paired with onPageEnd in onPause to time this page in MobclickAgent analytics.
        MobclickAgent.onPageStart("WidgetFragment");
    }

    /**
     * EventBus calls this on the main thread for each posted Event; codes not listed in the switch
     * are ignored.
     */
    public void onEventMainThread(Event event) {
        switch (event.getCode()) {
            // THEME_CHANGED re-applies the theme colour to the save button.
            case Event.THEME_CHANGED:
                initThemeColor();
                break;
            case Event.PICK_WIDGET_IMAGE://进行修剪照片
                //读取照片结果
                Intent result = (Intent) event.getTag();
                if (result != null) {
                    // The crop is written to the next free picture slot, whose index equals the
                    // current count. CROP_WIDGET_IMAGE then raises the count so the new file is
                    // loaded.
                    File f = new File(FileUtil.getImagePath(sp.getInt(Utils.bitmapCount, 0)));
                    FileUtil.makePath(f);
                    int width = DisplayUtil.getScreenWidth(getActivity());
                    // Small widgets cap the crop at a quarter of the screen width in both
                    // directions and use the small aspect, e.g. 270 × 270 px on a 1080 px screen.
                    // Other widgets allow the full width, with the max height derived from the
                    // normal aspect. Both branches use request code 901, unlike the 900 used for
                    // picking.
                    if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE) {//小图
                        Crop.of(result.getData(), Uri.fromFile(f)).withMaxSize(width / 4, width / 4)
                                .withAspect(Utils.smallPictureWidth, Utils.smallPictureHeight).start(getActivity(), 901);
                    } else {
                        Crop.of(result.getData(), Uri.fromFile(f)).withMaxSize(width, width * Utils.normalPictureHeight / Utils.normalPictureWidth)
                                .withAspect(Utils.normalPictureWidth, Utils.normalPictureHeight).start(getActivity(), 901);
                    }
                }
                break;
            case Event.CROP_WIDGET_IMAGE:
                // The finished crop sits in the slot at the old count, so raising the count by one
                // lets initImages load it; the list and gallery adapter are then rebuilt and the
                // current selection restored.
                spe.putInt(Utils.bitmapCount, sp.getInt(Utils.bitmapCount, 0) + 1).commit();
                initImages();
                initImageUI();
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WidgetFragment");
    }

    /**
     * save is assigned in init on a worker thread, so a theme event or onResume can arrive before
     * it exists.
     */
    public void initThemeColor() {
        // 设置按钮背景颜色
        if (save != null) {
            save.setBackgroundDrawable(new ColorDrawable(AppConfigure.THEME_COLOR));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_set, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because init and loadWidgetData both need getActivity() to be
        // non-null.
        loadWidgetData();
    }

    private void loadWidgetData() {
        // Paired with the dismissLoading at the end of initUI.
        showLoading();
        // init reads the database and builds listeners off the main thread. initUI must wait for
        // it because it uses the adapter and widget that init creates. The activity is taken now,
        // and initUI is skipped if the fragment has left by then.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) initUI();
                    }
                });
            }
        }).start();

        // The hints are checked in this order and at most one is shown: an SD-card install
        // warning, then a how-to snackbar when no normal or small widget is registered, then an
        // AddActivity prompt when no project is visible. They run on the main thread while init
        // runs on the worker.
        if (Utils.isInstallOnSDCard(getActivity())) {
            showToast(getString(R.string.move_itime_to_inner_ram));
        } else if (WidgetManager.getInstance().getNormalAndSmallWidgets().size() == 0) {
            SnackBar snackBar = SnackBar.make(getActivity());
            snackBar.applyStyle(R.style.SnackBarMultiLine);
            snackBar.text(R.string.to_create_app_widget)
                    .actionText(R.string.how_add).actionClickListener(new SnackBar.OnActionClickListener() {
                @Override
                public void onActionClick(SnackBar snackBar, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("http://file.bmob.cn/M01/9E/60/oYYBAFW4vXaAMAnDABwEZBPUAhk715.mp4"), "video/*");
                    try {
                        if (isShowing()) startActivity(intent);
                    } catch (Exception e) {
                        WidgetFragment.this.showToast(R.string.err_no_app_to_watch_video);
                    }
                }
            }).duration(3000).show(getActivity());
        } else if (ProjectManager.getInstance().getVisibleCount() == 0) {
            SnackBar snackBar = SnackBar.make(getActivity());
            snackBar.applyStyle(R.style.SnackBarMultiLine);
            snackBar.text(R.string.to_create_new_project)
                    .actionText(R.string.ok).actionClickListener(new SnackBar.OnActionClickListener() {
                @Override
                public void onActionClick(SnackBar snackBar, int i) {
                    // Sends the user off to create a project, because the widget preview and save
                    // need a visible one.
                    Intent it = new Intent(getActivity(), AddActivity.class);
                    startActivity(it);
                }
            }).duration(3000).show(getActivity());
        }
    }

    /**
     * Must be set before loading runs: init reads it to fetch the stored Widget. Left at -1, a new
     * Widget is edited and saveIndex skips the home-screen redraw.
     */
    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    @Override
    protected void init() {
        super.init();
        // sp and spe are shared with onEventMainThread and initImages, which keep the stored
        // picture count in this preferences file.
        sp = getActivity().getSharedPreferences("countdown", Context.MODE_PRIVATE);
        spe = sp.edit();
        widget = WidgetManager.getInstance().getWidget(appWidgetId);
        projects = ProjectManager.getInstance().getVisibleProjects();
        // A fresh Widget is used when none is stored, so later code reads its type, project and
        // sizes without null checks.
        if (widget == null) {
            widget = new Widget();
        }

        project = widget.getProject();
        flatBackground = new FlatBackground();

        save = (ButtonRectangle) findViewById(R.id.widget_set_btn_save);
        // Without the save button, none of the galleries, listeners or images are set up.
        if (save != null) {
            colorRelative = (RelativeLayout) findViewById(R.id.colorRelative);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving needs at least one visible project because saveIndex indexes projects
                    // by the gallery position.
                    if (projects.size() > 0) {
                        saveIndex();
                        showToast(getString(R.string.save_succeed));
                    }
                }
            });
            initProjectAndBg();
            initWidgetSet();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        projectsGallery.setAdapter(tabAdapter);
        // An id of -1 means the widget has no project yet, so the first visible project is
        // selected if there is one. Otherwise the stored project's index among the visible ones is
        // selected. The selection fires the gallery listener that fills the preview text.
        if (project.getId() == -1) {
            if (projects.size() != 0) {
                projectsGallery.setSelection(0);
            }
        } else {
            projectsGallery.setSelection(ProjectManager.getInstance().getProjectIndex(project.getId()));
        }
        // Must follow init, which created colorList, the preview views and the image list this
        // uses.
        initWidgetUI();
        dismissLoading();
        initThemeColor();
    }

    private void initProjectAndBg() {
        // Cleared first so repeated calls don't duplicate names; the loop bound is
        // ProjectManager's visible count, used to index projects read in init.
        projectName.clear();
        for (int i = 0; i < ProjectManager.getInstance().getVisibleCount(); i++) {
            Project project = projects.get(i);
            projectName.add(project.getName());
        }
        tabAdapter = new TabAdapter(getActivity(), projectName);
        //初始化项目gallery
        projectsGallery = (Gallery) findViewById(R.id.widget_set_gly_project);
        projectsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fills the preview from Utils.day for the project's date. Small widgets show the
                // name and the bare number, with a past date shown as "+N", e.g. -5 becomes "+5";
                // other widgets build a sentence.
                if (projects.size() > 0) {
                    project = projects.get(position);
                    tabAdapter.setSelectId(position);
                    long day = Utils.day(project.getSolarDate());
                    if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE) {
                        name1.setText(project.getName());
                        note1.setText(String.valueOf(day));
                        if (day < 0)
                            note1.setText("+" + String.valueOf(-day));
                    } else {
                        // Chinese and Taiwanese locales build the line from string resources,
                        // other locales from fixed English text. A day of 0 counts as remaining,
                        // because the test is day > -1.
                        if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry()) ||
                                Locale.getDefault().getCountry().equals(Locale.TAIWAN.getCountry())) {
                            if (day > -1)
                                name1.setText(getString(R.string.from) + " " + project.getName() + " " + getString(R.string.still) + day + getString(R.string.day));
                            else
                                name1.setText(project.getName() + " " + getString(R.string.sample_pass) + Math.abs(day) + getString(R.string.day));
                        } else {
                            if (day > -1)
                                name1.setText(project.getName() + ", " + day + " days left");
                            else
                                name1.setText(project.getName() + ", " + Math.abs(day) + " days since");
                        }
                        // On normal widgets note1 holds the project note; on small ones it holds
                        // the count.
                        note1.setText(project.getNote());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initWidgetUI() {
        // Sizes are read as dip, the unit saveIndex stores them in.
        textTransparent.setChecked(widget.isTextTransparent());
        widgetBg.setAlpha(widget.getAlpha());
        // The preview is 432/480 of the screen width, e.g. 972 px on a 1080 px screen. Small
        // widgets get a square a quarter of that (243 × 243); normal ones keep the width and take
        // a quarter as height (972 × 243).
        widgetBg.getLayoutParams().width = (screenWidth) * 432 / 480;
        if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE) {
            name1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, widget.getTextSize1());
            note1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, widget.getTextSize2());
            widgetBg.getLayoutParams().width = widgetBg.getLayoutParams().width / 4;
            widgetBg.getLayoutParams().height = widgetBg.getLayoutParams().width;
        } else {
            name1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, widget.getTextSize1());
            note1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, widget.getTextSize2());
            widgetBg.getLayoutParams().height = widgetBg.getLayoutParams().width / 4;
        }
        // The colour strip is 100/854 of the screen height, e.g. 224 px for 1920 after integer
        // division. The add here means this method must run once per view, since a view that
        // already has a parent can't be added again.
        colorRelative.addView(colorList, new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight) * 100 / 854));
        note1.setTextColor(widget.getTextColor());
        // name1 copies note1 so both lines share the single stored text colour.
        name1.setTextColor(note1.getCurrentTextColor());
        initImageUI();
    }

    @SuppressWarnings("deprecation")
    private void initWidgetSet() {
        // getMetrics refills dm with the current display size; the width and height scale the
        // preview, colour strip and pinch resize.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        background = (Gallery) findViewById(R.id.Gallery01);
        // Restores the saved gallery position; initImages resets it to 6 when it lies outside the
        // list, as a colour saved by saveIndex can.
        nowBackgroudId = widget.getBackgroundId();

        bitmaps = new ArrayList<Bitmap>();

        // The picker starts at the two saved slider positions.
        colorList = new ColorList(getActivity(), widget.getPosition1(), widget.getPosition2());

        background.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last slot is the add icon; tapping it opens the image picker with request
                // code 900.
                if (position == bitmaps.size() - 1) {
                    Crop.pickImage(getActivity(), 900);
                }
            }
        });
        background.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only user pictures, from position 7 up to the slot before the add icon, offer
                // the menu. Subtracting 7 turns a position into the file index, e.g. position 9 is
                // file 2. Returning false leaves the long press unconsumed.
                if (position > 6 && position < bitmaps.size() - 1) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.operate).
                            setItems(R.array.setbit, new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            setRoundRect(position - 7);
                                            break;
                                        case 1:
                                            deleteBg(position - 7);
                                            break;
                                    }
                                }
                            }).show();
                }
                return false;
            }
        });
        widgetBg = (ImageView) findViewById(R.id.ivbg);
        name1 = (TextView) findViewById(R.id.name1);
        note1 = (TextView) findViewById(R.id.note1);

        textTransparent = (CheckBox) findViewById(R.id.textTransparent);
        name1.setOnTouchListener(new sizeChange());
        note1.setOnTouchListener(new sizeChange());

        colorList.setOnColorChangeListener(new ColorList.OnColorChangeLister() {

            @Override
            public void onColorChangeLister(float x1, float x2, int color, int alpha) {
                // The picked colour with its own alpha replaced by the picked alpha.
                int alphacolor = Color.argb(alpha, Color.red(color), Color.green(color),
                        Color.blue(color));
                // Position 6 is the flat colour slot: the text turns white and the background is
                // redrawn as a solid bitmap of alphacolor, small-sized for small widgets. Other
                // slots keep their image and take the colour as text colour.
                if (background.getSelectedItemPosition() == 6) {
                    name1.setTextColor(Color.WHITE);
                    note1.setTextColor(Color.WHITE);
                    if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE)
                        flatBackground.setSmall(true);
                    widgetBg.setImageBitmap(flatBackground.getBitmap(alphacolor));
                } else {
                    name1.setTextColor(color);
                    note1.setTextColor(color);
                }
                // The slider ends snap: x2 at or below 34 gives an opaque background, within 4 of
                // the strip's right edge a fully clear one, and anything between uses the picked
                // alpha.
                if (x2 <= 34)
                    widgetBg.setAlpha(255);
                else if (x2 >= colorList.getRectRight() - 4)
                    widgetBg.setAlpha(0);
                else
                    widgetBg.setAlpha(alpha);
                // With transparent text on, the text takes the same alpha: white on the flat slot,
                // alphacolor otherwise.
                if (textTransparent.isChecked()) {
                    if (background.getSelectedItemPosition() == 6) {
                        note1.setTextColor(Color.argb(alpha, 255, 255, 255));
                        name1.setTextColor(note1.getCurrentTextColor());
                    } else {
                        // 设置副标题的颜色
                        note1.setTextColor(alphacolor);
                        // 设置主标题颜色
                        name1.setTextColor(note1.getCurrentTextColor());
                    }
                }
            }
        });
        textTransparent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Switches between the opaque and alpha forms of the current picker colour; in
                // both branches name1 copies note1.
                if (isChecked == false) {
                    note1.setTextColor(colorList.getColor());
                    name1.setTextColor(note1.getCurrentTextColor());
                } else {
                    note1.setTextColor(colorList.getAlphaColor());
                    name1.setTextColor(note1.getCurrentTextColor());
                }
            }
        });
        background.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the colour listener: the add slot shows a transparent preview, slot 6 a
                // solid colour bitmap with white text, and other slots their bitmap, with the
                // index capped at the last list entry. Each selection is kept in nowBackgroudId
                // for saveIndex.
                if (position == bitmaps.size() - 1) {
                    name1.setTextColor(colorList.getColor());
                    note1.setTextColor(colorList.getColor());
                    widgetBg.setImageResource(R.drawable.transparent);
                } else if (position == 6) {
                    name1.setTextColor(Color.WHITE);
                    note1.setTextColor(Color.WHITE);
                    if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE)
                        flatBackground.setSmall(true);
                    widgetBg.setImageBitmap(flatBackground.getBitmap(colorList.getAlphaColor()));
                } else {
                    name1.setTextColor(colorList.getColor());
                    note1.setTextColor(colorList.getColor());
                    if (position >= bitmaps.size())
                        position = bitmaps.size() - 1;
                    widgetBg.setImageBitmap(bitmaps.get(position));
                }
                nowBackgroudId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        initImages();
    }

    /**
     * 初始化壁纸列表
     */
    private void initImages() {
        // Rebuilds the list in gallery order: the first seven entries of bg, then the stored
        // pictures, then the add icon.
        bitmaps.clear();
        for (int i = 0; i < 7; i++) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), bg[i]));
        }
        // Stored pictures are read only while external storage is mounted; otherwise the list
        // holds just the built-ins and the add icon.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 加载从相册或者相机选取的照片
            for (int i = 0; i < sp.getInt(Utils.bitmapCount, 0); i++) {
                File f = new File(FileUtil.getImagePath(i));
                // A missing file is closed up by renaming each later file one index down; the
                // count then drops by one and i-- rechecks the same index. E.g. with count 3 and
                // file 1 gone, file 2 becomes file 1, the count becomes 2, and index 1 is read
                // again. The loop bound rereads the preference, so it sees the new count.
                if (!f.exists()) {
                    // 文件被删除之后,要把对应下标后面的 图片一次往前重命名
                    for (int j = i + 1; j < sp.getInt(Utils.bitmapCount, 0); j++) {
                        File nextFile = new File(FileUtil.getImagePath(j));
                        if (nextFile.exists()) {
                            nextFile.renameTo(new File(FileUtil.getImagePath(j - 1)));
                        }
                    }
                    i--;
                    spe.putInt(Utils.bitmapCount, sp.getInt(Utils.bitmapCount, 0) - 1).commit();
                    continue;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    Bitmap bit = BitmapFactory.decodeStream(fis);
                    bitmaps.add(bit);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                closeFIS(fis);
            }
        }
        // Must stay last: the click, long-click and selection handlers treat size() - 1 as the add
        // slot.
        bitmaps.add(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_input_add));
        boolean isSmall = false;
        if (widget.getType() == SmallBlackboardConfigure.WIDGETTYPE)
            isSmall = true;
        myGallery = new MyGallery(getActivity(), bitmaps, isSmall);
        // Out-of-range positions fall back to 6, the flat colour slot.
        if (nowBackgroudId < 0 || nowBackgroudId >= bitmaps.size())
            nowBackgroudId = 6;
    }

    private void initImageUI() {
        // A new adapter is set each time because initImages creates a new MyGallery; setSelection
        // then restores the chosen background.
        background.setAdapter(myGallery);

        background.setSelection(nowBackgroudId);
    }

    /**
     * 设置圆角化图片
     *
     * @param index 添加图片的下标
     */
    private void setRoundRect(final int index) {
        // index is the picture's file index, so its gallery slot is index + 7. UI updates are
        // posted to the activity captured here.
        showLoading();
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(FileUtil.getImagePath(index));
                FileInputStream is = null;
                try {
                    is = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // The corner radius is a tenth of the picture height, e.g. 40 px for a 400 px tall
                // image; the file f is passed along with the bitmap.
                final Bitmap bitmap2 = Utils.setRoundPicture(bitmap, bitmap.getHeight() / 10, f);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the list entry and the preview, then reselects the slot so the
                        // gallery shows the change.
                        bitmaps.set(index + 7, bitmap2);
                        widgetBg.setImageBitmap(bitmap2);
                        background.setSelection(index + 7);
                        dismissLoading();
                    }
                });
                // The decoded source is recycled after the rounded copy has been posted for
                // display.
                bitmap.recycle();
                closeFIS(is);
            }
        }).start();
    }

    private void deleteBg(int index) {
        // Only the file is removed here; initImages then finds the gap, renames later pictures
        // down, lowers the count and rebuilds the list.
        File f = new File(FileUtil.getImagePath(index));
        if (f.exists()) {
            f.delete();
        }
        initImages();
        initImageUI();
    }

    private void closeFIS(FileInputStream fis) {
        try {
            // Close failures are logged and otherwise ignored.
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int PixelsToDip(float Pixels) {
        float density;
        int Dip;

        // Divides by the screen density and truncates, e.g. 42 px at density 3.0 gives 14 dip,
        // while 40 px gives 13.
        density = getResources().getDisplayMetrics().density;
        Dip = (int) (Pixels / density);
        return Dip;
    }

    /**
     * 控制两个文本设置大小
     */
    private class sizeChange implements View.OnTouchListener {
        TextView tv;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each text view has its own instance, but both share the pinch fields on the
            // fragment. Returning true claims the whole gesture for the touched view.
            tv = (TextView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    size = PixelsToDip(tv.getTextSize());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The base gap is measured when the second finger lands; only horizontal
                    // distance counts.
                    if (event.getPointerCount() == 2) {
                        distance0 = Math.abs(event.getX(0) - event.getX(1));

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        distance = Math.abs(event.getX(0) - event.getX(1));

                        // The gap change as a fraction of the screen width, times note1's text
                        // size in px, then converted to dip. E.g. width 1080, gap 200→740, note1
                        // at 48 px, density 3: 540/1080 × 48 = 24 px = 8 dip, so 14 dip text
                        // becomes 22. Results are clamped to 10–30 dip, and a zero delta changes
                        // nothing.
                        changeSize = PixelsToDip(
                                (distance - distance0) / screenWidth * note1.getTextSize());
                        if (changeSize > 0) {
                            if (size + changeSize < 30)
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size + changeSize);
                            else
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                        } else if (changeSize < 0) {
                            if (size + changeSize > 10)
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size + changeSize);
                            else
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    private void saveIndex() {
        // Slot 6 saves the alpha colour value itself as the background id; other slots save the
        // gallery position.
        if (nowBackgroudId == 6)
            widget.setBackgroundId(colorList.getAlphaColor());
        else
            widget.setBackgroundId(nowBackgroudId);
        // Taken from the gallery selection, so projects must be non-empty, which the save click
        // checks.
        widget.setProjectId(projects.get(projectsGallery.getSelectedItemPosition()).getId());
        widget.setId(appWidgetId);
        // One text colour is stored, taken from note1, which name1 mirrors; sizes are stored as
        // truncated dip.
        widget.setTextColor(note1.getCurrentTextColor());
        widget.setTextSize1(PixelsToDip(name1.getTextSize()));
        widget.setTextSize2(PixelsToDip(note1.getTextSize()));
        // The alpha and both slider positions come from colorList; initWidgetSet passes the
        // positions back to the ColorList constructor.
        widget.setAlpha(colorList.getAlphaX());
        widget.setPosition1(colorList.getX1());
        widget.setPosition2(colorList.getX2());
        widget.setTextTransparent(textTransparent.isChecked());
        WidgetManager.getInstance().updateWidget(widget);
        // redraw the widget on the home screen with the saved settings, if one is being placed
        if (appWidgetId != -1)
            WidgetTools.update(getActivity(), appWidgetId);
    }
}
