package com.example.countdown.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.appwidget.WidgetTools;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.fragment.ProjectDetailFragment;
import com.example.countdown.util.FileUtil;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 添加或编辑项目：名称、备注，日期、重复和图片由ProjectDetailFragment选择
 */
public class AddActivity extends BaseActivity {

    private EditText etxName;
    private EditText etxNote;
    private Button btnSave;
    private ProjectDetailFragment detailFragment;
    /**
     * The project being edited, or null for a new one.
     */
    private Project project;
    /**
     * The project's image: a local file path or the URL of an uploaded one.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        EventBus.getDefault().register(this);

        etxName = (EditText) findViewById(R.id.add_etx_name);
        etxNote = (EditText) findViewById(R.id.add_etx_note);
        btnSave = (Button) findViewById(R.id.add_btn_save);

        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            project = ProjectManager.getInstance().getProject(id);
            etxName.setText(project.getName());
            etxNote.setText(project.getNote());
            imagePath = project.getImage();
            setTitle(R.string.add_title_edit);
        } else {
            setTitle(R.string.add_title_new);
        }

        if (savedInstanceState == null) {
            detailFragment = new ProjectDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.add_container, detailFragment).commit();
        } else {
            detailFragment = (ProjectDetailFragment) getSupportFragmentManager().findFragmentById(R.id.add_container);
        }
        // The fragment reads the project once in its onActivityCreated, which runs after this.
        detailFragment.setProject(project);

        ViewCompat.setBackgroundTintList(btnSave, ColorStateList.valueOf(AppConfigure.THEME_COLOR));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * CHOOSE_IMAGE: the detail fragment asks for the project image.
     */
    public void onEventMainThread(Event event) {
        if (event.getCode() == Event.CHOOSE_IMAGE) {
            Crop.pickImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Crop.RESULT_ERROR) {
            showToast(Crop.getError(data).getMessage());
        } else if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_PICK) {
            // Each crop goes into a new file, so an image shown elsewhere is never overwritten.
            File file = new File(FileUtil.IMAGE_TEMP_PATH, System.currentTimeMillis() + ".jpg");
            FileUtil.makePath(file);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Crop.of(data.getData(), Uri.fromFile(file))
                    .withMaxSize(metrics.widthPixels, metrics.widthPixels)
                    .start(this);
        } else if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_CROP) {
            imagePath = Crop.getOutput(data).getPath();
        }
    }

    /**
     * An empty name is refused; otherwise the project is stored, the list, the widgets and the
     * notification are refreshed and the screen closes.
     */
    private void save() {
        String name = etxName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.err_name_empty);
            return;
        }
        boolean isNew = project == null;
        if (isNew) {
            project = new Project();
            // The id is always bound by the DAO, so every new project needs its own.
            long now = System.currentTimeMillis();
            project.setId(now);
            project.setCreateTime(now);
        } else {
            queueReplacedImage(project.getImage());
        }
        project.setName(name);
        project.setNote(etxNote.getText().toString());
        project.setDate(detailFragment.getDate());
        project.setDateType(detailFragment.getDateType());
        project.setCycleType(detailFragment.getCycleType());
        project.setImage(imagePath);
        project.setVisible(true);
        project.setNeedUpdate(true);

        if (isNew) {
            ProjectManager.getInstance().insertProject(project);
            EventBus.getDefault().post(new Event(Event.ADD_PROJECT));
        } else {
            ProjectManager.getInstance().updateProject(project);
            EventBus.getDefault().post(new Event(Event.REFREASH_PROJECT));
        }
        WidgetTools.UpdateAllWidget(this);
        EventBus.getDefault().post(new Event(Event.NOTIFY_CHANGED));
        finish();
    }

    /**
     * An uploaded image (a URL, not a local path) that is being replaced is queued for the next
     * synchronisation to delete it from the server.
     */
    private void queueReplacedImage(String oldImage) {
        if (!TextUtils.isEmpty(oldImage) && !oldImage.equals(imagePath) && oldImage.contains("://")) {
            // The set returned by the preferences must not be changed, so a copy is stored.
            Set<String> toDelete = new HashSet<>(sp.getStringSet("KEY_SYNCHRONIZATION_DELETE", new HashSet<String>()));
            toDelete.add(oldImage);
            spe.putStringSet("KEY_SYNCHRONIZATION_DELETE", toDelete).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
