/*
 * Configures the countdown notification. The user picks a project, a background and a text color,
 * and chooses whether timeSec is shown, while a preview built from name, note, day2, timeSec and
 * line on notfitRelative updates live. The background gallery holds seven built-in images, then
 * user-cropped images, then a trailing add item. onActivityCreated runs init on a worker thread
 * and then initUI on the UI thread: init builds the views, adapters and bitmaps, and initUI binds
 * them and restores the saved choices. New images arrive through EventBus events, and saveIndex
 * stores the choices in SharedPreferences before notifying or starting ItimeService.
 */
package com.example.countdown.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.adapter.TabAdapter;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.service.ItimeService;
import com.example.countdown.ui.ColorList;
import com.example.countdown.ui.MyGallery;
import com.example.countdown.ui.material.ButtonRectangle;
import com.example.countdown.util.DisplayUtil;
import com.example.countdown.util.FileUtil;
import com.example.countdown.util.Utils;
import com.rey.material.widget.CheckBox;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment {
    private RelativeLayout rltColor;
    private RelativeLayout notfitRelative;
    private Gallery backgrounds;
    private CheckBox powerModel;
    private TextView day2,timeSec;
    private TextView name;
    private TextView note;
    private View line;
    private Project project;
    private File bgf;
    private MyGallery myGallery;
    private Gallery projectsGallery;
    private TabAdapter tabAdapter;
    private ButtonRectangle save;
    private ColorList colorList;
    /**
     * Gallery position of the chosen background. It is read from N_B with a default of 6, changed
     * on every selection, reset to 6 by initImages when out of range, and saved back under N_B.
     */
    private int nowBackgroudId2;
    /**
     * Built-in background resources. initImages decodes only the first seven, which is why gallery
     * positions 0 to 6 are the built-ins and position 6 gets the white-background handling.
     */
    private int[] bg = new int[]{R.drawable.backgroundx,
            R.drawable.backgroundw, R.drawable.backgroundcl2,
            R.drawable.backgroundc, R.drawable.backgroundb,
            R.drawable.backgroundcl, R.drawable.bg_7, 2, 3};

    /**
     * Gallery contents in order: seven built-in bitmaps, then one bitmap per stored user image
     * file 0..count-1, then the add icon. For example, with two user images the size is 10, the
     * user images sit at positions 7 and 8, and position 9 is the add item.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int screenHeight;
    private List<Project> projects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers in onCreate and unregisters in onDetach, so it keeps receiving
        // events while attached even if its view is recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * THEME_CHANGED applies a theme color, CROP_NOTIFY_IMAGE reloads after a new image,
     * PICK_NOTIFY_IMAGE carries a picked image Intent in its tag.
     */
    public void onEventMainThread(Event event) {
        switch (event.getCode()) {
            case Event.THEME_CHANGED:
                initThemeColor(event.getInt());
                break;
            case Event.CROP_NOTIFY_IMAGE:

                // The count is committed synchronously before initImages so that the reload reads
                // the new value and includes the file just cropped into the old count's slot.
                spe.putInt(Utils.bitmapCount, sp.getInt(Utils.bitmapCount, 0) + 1).commit();
                initImages();
                initImagesUI();
                break;
            case Event.PICK_NOTIFY_IMAGE:
                // The crop target uses the current count as index, the first free slot; the count
                // grows only on CROP_NOTIFY_IMAGE.
                File f = new File(FileUtil.getImagePath(sp.getInt(Utils.bitmapCount, 0)));

                FileUtil.makePath(f);
                Intent data = (Intent) event.getTag();
                if (data != null) {
                    int mWidth = DisplayUtil.getScreenWidth(getActivity());

                    // Output is capped at screen width by that width scaled by
                    // NOTIFY_HEIGHT/NOTIFY_WIDTH, which matches the enforced aspect. Crop is
                    // started with request code 1001 on the activity.
                    Crop.of(data.getData(), Uri.fromFile(f)).withMaxSize(mWidth, mWidth * Utils.NOTIFY_HEIGHT / Utils.NOTIFY_WIDTH)
                            .withAspect(Utils.NOTIFY_WIDTH, Utils.NOTIFY_HEIGHT).start(getActivity(), 1001);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the KEY_THEME_COLOR preference (default material_blue) on every resume.
        initThemeColor(sp.getInt("KEY_THEME_COLOR", getResources().getColor(R.color.material_blue)));
    }

    public void initThemeColor(int color) {
        // save is assigned only in init, so it can still be null here until the worker thread has
        // run. The color drawn comes from KEY_THEME_COLOR, with material_indigo as the default.
        if (save != null)
            save.setBackgroundDrawable(new ColorDrawable(sp.getInt("KEY_THEME_COLOR", getResources().getColor(R.color.material_indigo))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_set, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init does file and bitmap work off the UI thread; initUI must follow it because it uses
        // the lists, adapters and views init fills in. The activity is taken now, and initUI is
        // skipped if the fragment has left by then.
        showLoading();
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
    }

    @Override
    protected void init() {
        super.init();
        // -1 is the default when no N_I id was saved; initUI later branches on project.getId() ==
        // -1.
        project = ProjectManager.getInstance().getProject(sp.getLong("N_I", -1));
        projects = ProjectManager.getInstance().getVisibleProjects();
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getActivity());
        screenHeight = dm.heightPixels;
        // The order matters: initNotifyView sets nowBackgroudId2, which initImages then checks
        // against the new bitmaps size.
        initProjectAndBg();
        initNotifyView();
        initImages();
        save = (ButtonRectangle) findViewById(R.id.notice_set_btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveIndex();
            }
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        projectsGallery.setAdapter(tabAdapter);
        initThemeColor(AppConfigure.THEME_COLOR);
        // Height scales 50 px per 854 px of screen, e.g. 1920 tall gives 112.
        rltColor.addView(colorList, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 50 / 854));
        initImagesUI();
        // Restores the N_M checkbox and then sets timeSec's visibility and color, and line's
        // color, to match the current background.
        powerModel.setChecked(sp.getBoolean("N_M", false));
        if (powerModel.isChecked()) {
            timeSec.setVisibility(View.VISIBLE);
            // On the white built-in background (position 6) the time text is dark and the line is
            // transparent.
            if (backgrounds.getSelectedItemPosition() == 6) {
                timeSec.setTextColor(0xFF222222);
                line.setBackgroundColor(Color.TRANSPARENT);
            } else {
                timeSec.setTextColor(colorList.getColor());
                line.setBackgroundColor(colorList.getColor());
            }
        } else {
            timeSec.setVisibility(View.GONE);
        }
        // With no saved project, the first visible project is selected if there is one. Otherwise
        // the saved id is mapped to its gallery index.
        if (project.getId() == -1) {
            if (projects.size() != 0) {
                projectsGallery.setSelection(0);
            }
        } else {
            projectsGallery.setSelection(ProjectManager.getInstance().getProjectIndex(project.getId()));
        }
        // Closes the loading dialog opened in onActivityCreated.
        dismissLoading();
    }

    private void initNotifyView() {
        name = (TextView) findViewById(R.id.notice_set_notice_txt_name);
        note = (TextView) findViewById(R.id.notice_set_notice_txt_note);
        day2 = (TextView) findViewById(R.id.day2);
        timeSec = (TextView) findViewById(R.id.time2);
        backgrounds = (Gallery) findViewById(R.id.gallery1);
        powerModel = (CheckBox) findViewById(R.id.powerModel);
        line = findViewById(R.id.line);
        // ColorList receives the saved N_X value (30.0f if none is saved) and 30.0f.
        colorList = new ColorList(getActivity(), sp.getFloat("N_X", 30.0f), 30.0f);
        rltColor = (RelativeLayout) findViewById(R.id.colorRelative);
        notfitRelative = (RelativeLayout) findViewById(R.id.notify_relative);


        colorList.setSingleLine(true);
        colorList.setOnColorChangeListener(new ColorList.OnColorChangeLister() {
            @Override
            public void onColorChangeLister(float x1, float x2, int color, int alpha) {
                // On the white built-in background the text stays dark and the chosen color fills
                // day2's background behind white digits. On any other background the color goes to
                // all text and to the line.
                if (backgrounds.getSelectedItemPosition() == 6) {
                    name.setTextColor(0xFF222222);
                    note.setTextColor(0xFF222222);
                    day2.setTextColor(Color.WHITE);
                    timeSec.setTextColor(0xFF222222);
                    day2.setBackgroundColor(color);
                } else {
                    setNotifyColor(color);
                }
            }
        });

        // A default of 6 means a first run starts on the white built-in background.
        nowBackgroudId2 = sp.getInt("N_B", 6);
        powerModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeSec.setVisibility(View.VISIBLE);
                    if (backgrounds.getSelectedItemPosition() == 6) {
                        timeSec.setTextColor(0xFF222222);
                    } else {
                        timeSec.setTextColor(colorList.getColor());
                    }
                } else {
                    timeSec.setTextColor(0x222222);
                    timeSec.setVisibility(View.GONE);
                }
            }
        });
        backgrounds.setOnItemClickListener(new Gallery.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The divider line is hidden only for position 6.
                if (position == 6) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                // the last item is the "add" button: pick a new background image
                if (position == bitmaps.size() - 1) {
                    Crop.pickImage(getActivity(), 1000);
                }
            }

        });
        // Selection drives the preview and records the position, with three cases. The add item
        // gives a transparent preview, position 6 gives a white preview with the color behind
        // day2, and any other position uses bitmaps[position] as the background.
        backgrounds.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @SuppressWarnings("deprecation")
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BitmapDrawable bd;
                if (position == bitmaps.size() - 1) {
                    // 0xffffff has alpha 0, so day2 gets a transparent background, unlike
                    // Color.WHITE.
                    day2.setBackgroundColor(0xffffff);
                    notfitRelative.setBackgroundResource(R.drawable.transparent);
                    setNotifyColor(colorList.getColor());
                    line.setVisibility(View.VISIBLE);
                } else if (position == 6) {
                    notfitRelative.setBackgroundColor(Color.WHITE);
                    name.setTextColor(0xFF222222);
                    note.setTextColor(0xFF222222);
                    day2.setTextColor(Color.WHITE);
                    timeSec.setTextColor(0xFF222222);
                    day2.setBackgroundColor(colorList.getColor());
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    notfitRelative.setBackgroundDrawable(null);
                    // Clamps to the last index; for example, with size 9, position 9 becomes 8.
                    if (position >= bitmaps.size()) {
                        position = bitmaps.size() - 1;
                    }
                    Bitmap bm = bitmaps.get(position);
                    bd = new BitmapDrawable(bm);
                    notfitRelative.setBackgroundDrawable(bd);
                    day2.setBackgroundColor(0xffffff);
                    setNotifyColor(colorList.getColor());
                }
                // The position is recorded even for the add item, so saving while the add item is
                // selected stores that position.
                nowBackgroudId2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        backgrounds.setOnItemLongClickListener(new Gallery.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // only user-added images (between the 7 built-in ones and the "add" item) can be edited
                if (position > 6 && position < bitmaps.size() - 1) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.operate).setItems(R.array.setbit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Subtracting 7 turns the gallery position into the file
                                    // index; for example, position 8 maps to image file 1.
                                    setRoundRect(position - 7, true);
                                    break;
                                case 1:
                                    deleteBg(position - 7);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Closes a stream and logs any IOException instead of throwing it.
     */
    private void closeFIS(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file at this index and then reloads. initImages finds the gap, renames the later
     * files down one slot and lowers the stored count, so file indices stay contiguous.
     */
    private void deleteBg(int index) {
        File f = new File(FileUtil.getImagePath(index));
        if (f.exists()) {
            f.delete();
        }
        initImages();
        initImagesUI();
    }

    private void initImages() {
        bitmaps.clear();
        Bitmap bitmap;
        // Positions 0 to 6 are always the seven built-in backgrounds.
        for (int i = 0; i < 7; i++) {
            bitmap = BitmapFactory.decodeResource(getResources(), bg[i]);
            bitmaps.add(bitmap);
        }
        String sdState = Environment.getExternalStorageState();
        // User images are read only when external storage is mounted. Otherwise the gallery holds
        // just the seven built-ins and the add item.
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            // The bound is read again on each pass because the gap handling below lowers the count
            // mid-loop.
            for (int i = 0; i < sp.getInt(Utils.bitmapCount, 0); i++) {
                File f = new File(FileUtil.getImagePath(i));
                if (!f.exists()) {
                    // shift the following images down to close the gap
                    for (int j = i + 1; j < sp.getInt(Utils.bitmapCount, 0); j++) {
                        File nextFile = new File(FileUtil.getImagePath(j));
                        if (nextFile.exists()) {
                            nextFile.renameTo(new File(FileUtil.getImagePath(j - 1)));
                        }
                    }
                    // Stepping i back re-checks the same index, which now holds the renamed file.
                    i--;
                    spe.putInt(Utils.bitmapCount, sp.getInt(Utils.bitmapCount, 0) - 1).commit();
                } else {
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
        }
        // The add icon is appended last, so bitmaps.size() - 1 is always the add item's position.
        bitmaps.add(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_input_add));
        // A fresh adapter is built on every reload, and initImagesUI attaches it.
        myGallery = new MyGallery(getActivity(), bitmaps, false);
        // Keeps the restored position inside the rebuilt list, falling back to the white built-in.
        if (nowBackgroudId2 < 0 || nowBackgroudId2 >= bitmaps.size()) {
            nowBackgroudId2 = 6;
        }
    }

    /**
     * Must run on the UI thread after initImages, because it attaches the adapter that call built
     * and restores nowBackgroudId2 as the selection.
     */
    public void initImagesUI() {
        backgrounds.setAdapter(myGallery);
        backgrounds.setSelection(nowBackgroudId2);
    }

    /**
     * Applies one color to all preview text and to the divider line, as used on every background
     * except position 6.
     */
    private void setNotifyColor(int color) {
        name.setTextColor(color);
        note.setTextColor(color);
        day2.setTextColor(color);
        timeSec.setTextColor(color);
        line.setBackgroundColor(color);
    }

    /**
     * Rounds the corners of user image file index on a worker thread, using one tenth of the image
     * height as the radius; for example, a 1080-pixel-tall image gives 108. The file is also
     * passed to Utils.setRoundPicture. On the UI thread the result replaces bitmaps[index + 7], is
     * selected and is shown in the preview.
     */
    private void setRoundRect(final int index, boolean isNotify) {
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
                final Bitmap bitmap2 = BitmapFactory.decodeStream(is);
                final Bitmap bitmap = Utils.setRoundPicture(bitmap2, bitmap2.getHeight() / 10, f);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitmaps.set(index + 7, bitmap);
                        backgrounds.setSelection(index + 7);
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        notfitRelative.setBackgroundDrawable(bd);
                        dismissLoading();
                    }
                });
                // Recycles the decoded source bitmap and closes the stream after the rounded
                // bitmap has been handed to the UI thread.
                bitmap2.recycle();
                closeFIS(is);
            }
        }).start();
    }

    private void saveIndex() {
        // Nothing is saved when no project is visible, since the save needs a project id.
        if (projects.size() == 0)
            return;
        spe.putInt("N_C", colorList.getColor());
        spe.putBoolean("N_M", powerModel.isChecked());
        spe.putFloat("N_X", colorList.getX1());
        spe.putInt("N_B", nowBackgroudId2);
        int index = projectsGallery.getSelectedItemPosition();
        // The selected index is clamped to the last project; for example, index 5 with 3 projects
        // saves projects[2]. The single commit writes all five values: N_C, N_M, N_X, N_B and N_I.
        spe.putLong("N_I", (projects.get(index >= projects.size() ? projects.size() - 1 : index)).getId()).commit();
        // A running service is notified with NOTIFY_CHANGED; otherwise it is started.
        if (ItimeService.onWoring()) {
            EventBus.getDefault().post(new Event(Event.NOTIFY_CHANGED));
        } else {
            startItimeService();
        }
        showToast(getString(R.string.save_succeed));
    }

    private void initProjectAndBg() {
        // Rebuilds the tab labels from the first getVisibleCount() entries of projects.
        projectName.clear();
        for (int i = 0; i < ProjectManager.getInstance().getVisibleCount(); i++) {
            Project project = projects.get(i);
            projectName.add(project.getName());
        }
        tabAdapter = new TabAdapter(getActivity(), projectName);
        projectsGallery = (Gallery) findViewById(R.id.widget_set_gly_project);
        projectsGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a project updates the project field, the tab highlight, and the
                // preview's name, note and day count, which is Utils.day of its solar date.
                project = projects.get(i);
                tabAdapter.setSelectId(i);
                name.setText(project.getName());
                note.setText(project.getNote());
                day2.setText(String.valueOf(Utils.day(project.getSolarDate())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Tab labels for projectsGallery, index-aligned with projects. initProjectAndBg clears and
     * refills the list.
     */
    List<String> projectName = new ArrayList<String>();
}
