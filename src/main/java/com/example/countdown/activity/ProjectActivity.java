/*
 * Shows one project, loaded through ProjectManager by the id in the intent, and offers editing in
 * AddActivity or moving the project to the trash. The views are filled in onResume rather than
 * onCreate, so the project is reloaded each time the screen comes to the front. Both buttons act
 * on the copy loaded there. Deleting only hides the project and posts REFREASH_PROJECT so that
 * other screens reload.
 */
package com.example.countdown.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.util.TimeUtil;
import com.example.countdown.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 项目详情：倒计时、日期、备注和图片，可编辑或移到回收站
 */
public class ProjectActivity extends BaseActivity {

    /**
     * The id from the intent, kept so onResume can reload the project each time.
     */
    private long id;
    private Project project;
    private ImageView imgProject;
    private TextView txtName, txtCountdown, txtDate, txtNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        id = getIntent().getLongExtra("id", -1);

        imgProject = (ImageView) findViewById(R.id.project_img_image);
        txtName = (TextView) findViewById(R.id.project_txt_name);
        txtCountdown = (TextView) findViewById(R.id.project_txt_countdown);
        txtDate = (TextView) findViewById(R.id.project_txt_date);
        txtNote = (TextView) findViewById(R.id.project_txt_note);
        Button btnEdit = (Button) findViewById(R.id.project_btn_edit);
        Button btnDelete = (Button) findViewById(R.id.project_btn_delete);
        // The buttons take the theme colour current at creation, and a later THEME_CHANGED does
        // not recolour them, because this activity does not register on the event bus.
        ViewCompat.setBackgroundTintList(btnEdit, ColorStateList.valueOf(AppConfigure.THEME_COLOR));
        ViewCompat.setBackgroundTintList(btnDelete, ColorStateList.valueOf(AppConfigure.THEME_COLOR));

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ProjectActivity.this, AddActivity.class);
                // project is the copy loaded in the latest onResume, which always runs before a
                // click can happen.
                it.putExtra("id", project.getId());
                startActivity(it);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moved to the trash: hidden, and marked for the next synchronisation.
                project.setVisible(false);
                project.setNeedUpdate(true);
                // The row stays in the database with visible set to false; nothing is removed
                // here.
                ProjectManager.getInstance().updateProject(project);
                EventBus.getDefault().post(new Event(Event.REFREASH_PROJECT));
                finish();
            }
        });
    }

    /**
     * Reloads the project, so an edit made in AddActivity shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        project = ProjectManager.getInstance().getProject(id);
        // getProject gives an empty project (id -1) when the row is gone.
        if (project.getId() == -1) {
            finish();
            return;
        }
        setTitle(project.getName());
        txtName.setText(project.getName());
        // Utils.recycle gets this context and the project, and TimeUtil formats its result as the
        // countdown text.
        txtCountdown.setText(TimeUtil.getCountdownFormat(Utils.recycle(this, project), this));
        txtDate.setText(project.getDateString());
        txtNote.setText(project.getNote());
        // An empty note hides its view, so no blank line is left.
        txtNote.setVisibility(TextUtils.isEmpty(project.getNote()) ? View.GONE : View.VISIBLE);

        // The image is a local file or the URL of an uploaded one.
        String image = project.getImage();
        if (TextUtils.isEmpty(image)) {
            imgProject.setImageResource(R.drawable.about_bg);
        } else if (new File(image).exists()) {
            Picasso.with(this).load(new File(image)).placeholder(R.drawable.about_bg).into(imgProject);
        } else {
            Picasso.with(this).load(image).placeholder(R.drawable.about_bg).error(R.drawable.about_bg).into(imgProject);
        }
    }
}
