/*
 * Keeps the local project store and the Bmob backend in step for the logged-in user. execute()
 * runs a download of the user's server projects into the local store, limited to once an hour.
 * When local projects are pending, it also starts an upload chain on worker threads. In that
 * chain, local image files are uploaded first and their URLs written back, then handler message 1
 * starts upload(). upload() drains the remote-file delete queue, inserts new projects and
 * batch-updates existing ones. Every phase reports its end through the shared flags, and the
 * upload phase ends through handler message 3.
 */
package com.example.countdown.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.User;
import com.example.countdown.bean.WebProject;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.TimeUtil;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 同步过程：开启线程，下载服务器的数据，然后更新项目和图片，首先更新图片
 */
public class Synchronization {

    /**
     * Supplies SharedPreferences, the Bmob context and the target for error toasts; the singleton
     * keeps it for its whole life.
     */
    private Activity mContext;

    /**
     * Each flag marks one phase in flight. Whichever phase finishes last, with the other two
     * already false, posts SYNCHRONIZATION_END.
     */
    private boolean onDownload = false;
    private boolean onUpload = false;
    private boolean onUpdate = false;
    private static Synchronization mInstance;

    public Synchronization(Activity context) {
        this.mContext = context;
    }

    /**
     * The first call fixes the Activity; later calls return that same object whatever context they
     * pass.
     */
    public static Synchronization getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new Synchronization(context);
        }
        return mInstance;
    }

    /**
     * Message 1 starts the project upload once images are done. Message 3 ends the upload phase
     * and posts SYNCHRONIZATION_END if nothing else is still running.
     */
    Handler handler = new Handler() {
        // The handler binds to the Looper of the thread that built this object, so messages sent
        // from worker threads are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent by execute() after the image step; message 3 is sent by update(),
            // by a failed insert, by a failed server query or by a failed image upload.
            switch (msg.what) {
                case 1:
                    upload();
                    break;
                case 3:
                    onUpload = false;
                    if (!onDownload && !onUpdate) EventBus.getDefault().post(new Event(Event.SYNCHRONIZATION_END));
                    break;
            }
        }
    };


    /**
     * 下载项目
     * 时间间隔为一个小时
     */
    public void download() {
        // Stops a second download while one is in flight; the hourly limit then reads the last
        // successful sync time from the "countdown" preferences.
        if (!onDownload) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("countdown", Context.MODE_PRIVATE);
            // SYNCHRONIZATION_TIME is written only in onSuccess, so after a failed query the next
            // call downloads again without waiting the hour.
            if (TimeUtil.getDiffHours(System.currentTimeMillis(), sharedPreferences.getLong("SYNCHRONIZATION_TIME", 0)) >= 1L) {
                onDownload = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("下载数据");
                        User user = BmobUser.getCurrentUser(mContext, User.class);
                        BmobQuery<WebProject> bmobQuery = new BmobQuery<>();
                        bmobQuery.addWhereEqualTo("userId", user.getObjectId());
                        bmobQuery.findObjects(mContext, new FindListener<WebProject>() {
                            @Override
                            public void onSuccess(List<WebProject> list) {
                                // Each server project is converted and handed to insertProject;
                                // its boolean result is not acted on, so how a project already
                                // held locally is treated rests with ProjectManager.
                                for (WebProject webProject : list) {
                                    if (ProjectManager.getInstance().insertProject(webProject.toProject())) {
                                    }
                                }
                                // The flag is cleared before the end check, so a phase that
                                // finishes later sees the download as done.
                                onDownload = false;
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("countdown", Context.MODE_PRIVATE);
                                SharedPreferences.Editor spe = sharedPreferences.edit();
                                spe.putLong("SYNCHRONIZATION_TIME", System.currentTimeMillis()).commit();
                                if (!onUpload && !onUpdate) EventBus.getDefault().post(new Event(Event.SYNCHRONIZATION_END));
                                Logger.i("下载数据成功");
                            }

                            @Override
                            public void onError(int i, String s) {
                                onDownload = false;
                                if (!onUpload && !onUpdate) EventBus.getDefault().post(new Event(Event.SYNCHRONIZATION_END));
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 更新项目
     *
     * @param toUpdate 更新的项目列表
     */
    private void update(final List<WebProject> toUpdate) {
        Logger.i("更新项目");
        // Raised only after the insert step, so this flag covers just the batch update; message 3
        // then clears onUpload and runs the end check.
        onUpdate = true;
        List<BmobObject> update = new ArrayList<>();
        update.addAll(toUpdate);
        new BmobObject().updateBatch(mContext, update, new UpdateListener() {
            @Override
            public void onSuccess() {
                // Local rows are marked synced by id only once the whole batch succeeds; after a
                // failure they stay pending for the next run.
                for (WebProject webProject : toUpdate) {
                    ProjectManager.getInstance().setProjectUpdated(webProject.getId());
                }
                Logger.i("更新项目成功");
                onUpdate = false;
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(int i, String s) {
                EventLog.BmobToastError(i, mContext);
                onUpdate = false;
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * 同步数据
     */
    private void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final User user = BmobUser.getCurrentUser(mContext, User.class);
                // The pending list is read before the server query, so projects flagged after this
                // point wait for the next sync.
                final List<Project> projects = ProjectManager.getInstance().getUpdateProjects();
                Logger.i("上传项目");
                // Starts its own asynchronous delete chain, which is not waited on and does not
                // touch the flags.
                deleteFiles();
                BmobQuery<WebProject> bmobQuery = new BmobQuery<>();
                bmobQuery.addWhereEqualTo("userId", user.getObjectId());
                bmobQuery.findObjects(mContext, new FindListener<WebProject>() {
                    @Override
                    public void onSuccess(List<WebProject> list) {
                        User user = BmobUser.getCurrentUser(mContext, User.class);
                        List<WebProject> toInsert = new ArrayList<>();
                        List<WebProject> toUpdate = new ArrayList<>();

                        // Each pending project is matched to a server row by id. A match copies
                        // that row's objectId, so the batch update changes the same remote object;
                        // with no match the project is queued for insert. Example: local ids 1 and
                        // 2 against server ids 2 and 3 give insert [1] and update [2], and row 3
                        // is left alone.
                        for (Project project : projects) {
                            if (project.getNeedUpdate()) {
                                boolean exist = false;
                                WebProject webProject = new WebProject();
                                for (WebProject serverProject : list) {
                                    if (serverProject.getId() == project.getId()) {
                                        webProject = serverProject;
                                        exist = true;
                                        break;
                                    }
                                }
                                if (exist) {
                                    WebProject webProject1 = project.toWeb();
                                    webProject1.setObjectId(webProject.getObjectId());
                                    webProject1.setUserId(user.getObjectId());
                                    toUpdate.add(webProject1);
                                } else {
                                    WebProject webProject1 = project.toWeb();
                                    webProject1.setUserId(user.getObjectId());
                                    toInsert.add(webProject1);
                                }
                            }
                        }
                        List<BmobObject> insert = new ArrayList<>();
                        insert.addAll(toInsert);
                        // Inserts run first and update() follows only their success, so a failed
                        // insert skips the update and ends the upload phase through message 3.
                        if (insert.size() == 0) {
                            update(toUpdate);
                        } else {
                            new BmobObject().insertBatch(mContext, insert, new SaveListener() {
                                @Override
                                public void onSuccess() {
                                    for (WebProject webProject : toInsert) {
                                        ProjectManager.getInstance().setProjectUpdated(webProject.getId());
                                    }
                                    Logger.i("插入项目成功");
                                    update(toUpdate);
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    EventLog.BmobToastError(i, mContext);
                                    handler.sendEmptyMessage(3);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        EventLog.BmobToastError(i, mContext);
                        handler.sendEmptyMessage(3);
                    }
                });

            }
        }).start();
    }

    /**
     * 判断是否需要更新
     */
    private boolean checkUpdate() {
        // True when any local project is flagged for sync; when nothing is flagged, execute()
        // skips the upload.
        return ProjectManager.getInstance().getUpdateProjects().size() != 0;
    }


    /**
     * Nothing runs without a logged-in user. The download is tried on every call, subject to its
     * own guards; the upload starts only when something is pending and no upload is already
     * running.
     */
    public void execute() {
        User user = BmobUser.getCurrentUser(mContext, User.class);
        if (user != null) {
            download();
            if (checkUpdate() && !onUpload) {
                // Set on the calling thread before the worker starts, so an overlapping execute()
                // call cannot start a second upload.
                onUpload = true;
                // SYNCHRONIZATION_BEGIN marks the start of an upload. SYNCHRONIZATION_END is posted
                // when every phase has ended.
                EventBus.getDefault().post(new Event(Event.SYNCHRONIZATION_BEGIN));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final User user = BmobUser.getCurrentUser(mContext, User.class);
                        if (user != null) {
                            // All local projects are scanned, not only pending ones, so any
                            // project whose image is still a local file gets uploaded.
                            List<Project> projects = ProjectManager.getInstance().getProjects();
                            final List<Project> toUploadImage = new ArrayList<>();
                            final List<String> files = new ArrayList<>();
                            for (int i = 0; i < projects.size(); i++) {
                                Project project = projects.get(i);
                                File file = new File(TextUtils.isEmpty(project.getImage()) ? "" : project.getImage());
                                if (file.exists()) {
                                    // files and toUploadImage are filled in the same order; the
                                    // callback pairs urls.get(i) with toUploadImage.get(i) by that
                                    // position.
                                    files.add(file.getPath());
                                    toUploadImage.add(project);
                                } else {
                                    project.setImage(projects.get(i).getImage());
                                }
                            }

                            String[] filePaths = files.toArray(new String[files.size()]);
                            if (filePaths.length == 0) {
                                handler.sendEmptyMessage(1);
                            } else {
                                Logger.i("上传图片");
                                Bmob.uploadBatch(mContext, filePaths, new UploadBatchListener() {
                                    @Override
                                    public void onSuccess(List<BmobFile> uploaded, List<String> urls) {
                                        // URLs are stored and message 1 sent only when uploaded
                                        // has one entry per requested file. Each project is
                                        // reloaded by id and saved with its remote URL, so it no
                                        // longer names a local file on the next sync.
                                        if (uploaded.size() == files.size()) {
                                            for (int i = 0; i < uploaded.size(); i++) {
                                                Project project = ProjectManager.getInstance().getProject(toUploadImage.get(i).getId());
                                                project.setImage(urls.get(i));
                                                ProjectManager.getInstance().updateProject(project);
                                            }
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int i, int i1, int i2, int i3) {
                                        Logger.i("上传图片：" + i);
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        // An image upload error ends the upload phase through
                                        // message 3, and the projects stay pending.
                                        EventLog.BmobToastError(i, mContext);
                                        handler.sendEmptyMessage(3);
                                    }
                                });
                            }
                        }
                    }
                }).

                        start();
            }
        }
    }

    /**
     * 删除没用的文件
     */
    private void deleteFiles() {
        SharedPreferences sp = mContext.getSharedPreferences("countdown", Context.MODE_PRIVATE);
        final SharedPreferences.Editor spe = sp.edit();
        // The KEY_SYNCHRONIZATION_DELETE set holds remote file URLs queued for deletion. It is
        // copied because the set returned by getStringSet is not meant to be changed in place.
        final Set<String> toDelete = new HashSet<>(sp.getStringSet("KEY_SYNCHRONIZATION_DELETE", new HashSet<String>()));
        String[] data = toDelete.toArray(new String[toDelete.size()]);
        // Each call deletes one URL; on success it removes that URL, commits the smaller set and
        // calls itself, so the queue drains one file at a time. Example: three URLs take three
        // deletes, and the fourth call finds an empty set and stops.
        if (data.length > 0) {
            BmobFile bmobFile = new BmobFile();
            final String path = data[0];
            bmobFile.setUrl(path);
            bmobFile.delete(mContext, new DeleteListener() {
                @Override
                public void onSuccess() {
                    Logger.i("文件删除成功");
                    toDelete.remove(path);
                    spe.putStringSet("KEY_SYNCHRONIZATION_DELETE", toDelete).commit();
                    deleteFiles();
                }

                @Override
                public void onFailure(int i, String s) {
                    Logger.i("文件删除失败：" + i + ",msg = " + s);
                    // Only error code 153 drops the URL from the queue; on any other error the URL
                    // stays stored and the chain stops until upload() calls deleteFiles() again.
                    if (i == 153) {
                        toDelete.remove(path);
                        spe.putStringSet("KEY_SYNCHRONIZATION_DELETE", toDelete).commit();
                    }
                }
            });
        }
    }
}
