/*
 * Shows the signed-in user's profile screen with avatar, nickname, an auto-sync switch, and
 * actions for a password-reset email, a trash of hidden projects and logout. Events are received
 * from onCreate until onDetach, where the fragment registers with and unregisters from EventBus.
 * onActivityCreated binds the views through init and only then applies the theme colour, which
 * THEME_CHANGED events can later replace. showTrash lists invisible projects from ProjectManager.
 * Restoring a project makes it visible locally, and deleting one removes the matching server
 * WebProject first when one exists. Each change reopens the list so it matches the current data.
 */
package com.example.countdown.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.bean.User;
import com.example.countdown.bean.WebProject;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.dialog.ListDialog;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.FileUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class ProfileFragment extends BaseFragment {

    /**
     * These view fields stay null until init binds them in onActivityCreated, which is why
     * initTheme and refreshUser check for null before touching them.
     */
    private CircularImageView mAvatar;

    CheckBox autoSync;

    Button mNick;

    FrameLayout profileBg;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init has to run before initTheme, because initTheme silently does nothing while
        // profileBg is still unbound.
        init();
        initTheme(AppConfigure.THEME_COLOR);
        // Asks the hosting activity to check the external-storage write permission, using request
        // code 1.
        getBaseActivity().checkPermission(getBaseActivity(), 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach, so THEME_CHANGED events are delivered only
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver Event posts on the UI thread,
     * so the view can be changed directly; every code other than THEME_CHANGED is ignored.
     */
    public void onEventMainThread(Event event) {
        // THEME_CHANGED carries a theme colour in getInt().
        if (event.getCode() == Event.THEME_CHANGED) {
            initTheme(event.getInt());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    private void initTheme(int color) {
        // An event can arrive after onCreate but before init has bound profileBg; the colour is
        // then dropped, and onActivityCreated applies AppConfigure.THEME_COLOR instead.
        if (profileBg != null) {
            profileBg.setBackgroundColor(color);
        }
    }

    /**
     * mAvatar is the check that views are bound, and mNick is bound in the same step. The avatar
     * is only reloaded when the stored URL is non-empty, so an empty URL leaves the image already
     * shown.
     */
    public void refreshUser() {
        if (mAvatar != null && getCurrentUser() != null) {
            mNick.setText(getCurrentUser().getNick());
            if (!TextUtils.isEmpty(getCurrentUser().getAvater()))
                Picasso.with(getContext()).load(getCurrentUser().getAvater()).into(mAvatar);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
    }

    @Override
    protected void init() {
        super.init();
        mAvatar = (CircularImageView) findViewById(R.id.profile_img_avatar);
        mNick = (Button) findViewById(R.id.profile_txt_nick);
        profileBg = (FrameLayout) findViewById(R.id.profile_bg);
        autoSync = (CheckBox) findViewById(R.id.profile_switch_auto_synchronization);
        refreshUser();
        // The switch is ticked when the AUTO_SYNCHRONIZATION key has never been stored. It is set
        // before the listener is attached, so restoring the saved state does not write it back.
        autoSync.setChecked(sp.getBoolean("AUTO_SYNCHRONIZATION", true));
        autoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so each toggle is saved as soon as it happens.
                spe.putBoolean("AUTO_SYNCHRONIZATION", isChecked).commit();
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a signed-in user can pick an image. Crop.pickImage starts the picker from
                // the activity, so the chosen image comes back to the activity's result handling
                // and not to this fragment.
                if (BmobUser.getCurrentUser(getActivity()) != null)
                    Crop.pickImage(getActivity());
            }
        });
        findViewById(R.id.profile_rlt_edit_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.title(getString(R.string.send_email))
                        .positiveAction(R.string.confirm)
                        .negativeAction(R.string.cancel)
                        .negativeActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mail goes to the address stored on the current user. The
                                // dialog is dismissed only on success, so after a failure it stays
                                // open and the user can confirm again.
                                BmobUser.resetPasswordByEmail(getActivity(), getCurrentUser().getEmail(), new ResetPasswordByEmailListener() {
                                    @Override
                                    public void onSuccess() {
                                        showToast(getString(R.string.reset_password_1) + getCurrentUser().getEmail() + getString(R.string.reset_password_2));
                                        dialog.dismiss();

                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        // The Bmob error code is turned into a toast, and the
                                        // dialog is left open.
                                        EventLog.BmobToastError(i, getActivity());
                                    }
                                });
                            }
                        }).show();
            }
        });
        findViewById(R.id.profile_rlt_trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrash();
            }
        });
        findViewById(R.id.profile_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                // Choosing yes logs out but keeps local projects, the temp images and the stored
                // sync time; choosing no wipes all three before logging out.
                dialog.title(getActivity().getString(R.string.is_save_data))
                        .positiveAction(getString(R.string.yes))
                        .negativeAction(getString(R.string.no))
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BmobUser.logOut(getContext());
                                ((MainActivity) getActivity()).replaceMainFragment();
                                // USER_SIGN_OUT is posted after logOut, so any listener that reads
                                // the current user then sees nobody signed in.
                                EventBus.getDefault().post(new Event(Event.USER_SIGN_OUT));
                                dialog.dismiss();
                            }
                        })
                        .negativeActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).replaceMainFragment();
                                // Log out without keeping local data
                                ProjectManager.getInstance().clearProjects();
                                EventBus.getDefault().post(new Event(Event.REFREASH_PROJECT));

                                // The temp image path is deleted only if it exists on disk.
                                File file = new File(FileUtil.IMAGE_TEMP_PATH);
                                if (file.exists())
                                    FileUtil.delete(file);

                                BmobUser.logOut(getContext());
                                EventBus.getDefault().post(new Event(Event.USER_SIGN_OUT));
                                // Only this branch resets SYNCHRONIZATION_TIME to 0; the keep-data
                                // branch leaves the stored value untouched.
                                spe.putLong("SYNCHRONIZATION_TIME", 0).commit();
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        mNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_nick, null);
                final EditText editNick = (EditText) view.findViewById(R.id.dialog_edit_nick_etx_nick);
                editNick.setText(getCurrentUser().getNick());
                final Dialog editNickDialog = new Dialog(getActivity());
                editNickDialog.title(getString(R.string.nick))
                        .contentView(view)
                        .positiveAction(getString(R.string.confirm))
                        .negativeAction(getString(R.string.cancel))
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String nick = editNick.getText().toString();
                                // Only an empty string is rejected, and the dialog stays open; a
                                // nickname of spaces alone has a length above zero and is sent to
                                // the server.
                                if (nick.length() == 0) {
                                    showToast(getString(R.string.error_nick_null));
                                } else {
                                    // Loading is shown before the asynchronous update and is
                                    // dismissed in both callbacks, so the indicator never stays
                                    // up.
                                    showLoading();
                                    final User user = getCurrentUser();
                                    user.setNick(nick);
                                    user.update(getActivity(), new UpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            ((MainActivity) getActivity()).refreshUser();
                                            mNick.setText(getCurrentUser().getNick());
                                            editNickDialog.dismiss();
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {
                                            // On failure the edit dialog stays open with the typed
                                            // text, so the user can retry.
                                            EventLog.BmobToastError(i, getActivity());
                                            dismissLoading();
                                        }
                                    });
                                }
                            }
                        }).negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editNickDialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * This is re-entered after each restore or delete to rebuild the list from the current
     * invisible projects. When the last one goes, the next call shows the empty-trash toast and
     * opens no dialog.
     */
    private void showTrash() {
        final List<Project> projects = ProjectManager.getInstance().getInvisibleProjects();

        if (projects.size() == 0) showToast(R.string.trash_is_empty);
        else {
            List<String> names = ProjectManager.getProjectsListName(projects);
            // The array keeps the order of projects, so a clicked list position indexes straight
            // into projects.
            String namessAdapter[] = names.toArray(new String[names.size()]);

            final ListDialog listDialog = new ListDialog(getActivity(), getActivity().getString(R.string.trash), namessAdapter);

            listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.title(getString(R.string.operate))
                            .positiveAction(getActivity().getString(R.string.restore))
                            .negativeAction(getActivity().getString(R.string.delete))
                            .positiveActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Project project = projects.get(position);
                                    // Restoring happens only in local storage through
                                    // updateProject; setNeedUpdate(true) flags the project as
                                    // changed along with making it visible again.
                                    project.setVisible(true);
                                    project.setNeedUpdate(true);
                                    ProjectManager.getInstance().updateProject(project);
                                    EventBus.getDefault().post(new Event(Event.REFREASH_PROJECT));

                                    // The old list is dismissed and a fresh one built. For
                                    // example, with three hidden projects, restoring one reopens a
                                    // list of two.
                                    listDialog.dismiss();
                                    showTrash();
                                    dialog.dismiss();
                                }
                            }).negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Project project = projects.get(position);
                            showLoading();
                            final BmobQuery<WebProject> bmobQuery = new BmobQuery<>();
                            // The query matches on both the project id and the current user's
                            // objectId, so only this user's server copy is found.
                            bmobQuery.addWhereEqualTo("id", project.getId());
                            bmobQuery.addWhereEqualTo("userId", getCurrentUser().getObjectId());
                            bmobQuery.findObjects(getActivity(), new FindListener<WebProject>() {
                                @Override
                                public void onSuccess(final List<WebProject> list) {
                                    if (list.size() > 0) {
                                        // Only the first match is deleted. The local delete then
                                        // uses that server record converted by toProject, not the
                                        // clicked Project object.
                                        list.get(0).delete(getActivity(), new DeleteListener() {
                                            @Override
                                            public void onSuccess() {
                                                ProjectManager.getInstance().deleteProject((list.get(0)).toProject());
                                                dismissLoading();
                                                listDialog.dismiss();
                                                showTrash();
                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                dismissLoading();
                                                EventLog.BmobToastError(i, getActivity());
                                            }
                                        });
                                    } else {
                                        // With no server copy, the project is deleted only locally
                                        // and the list is rebuilt straight away.
                                        dismissLoading();
                                        ProjectManager.getInstance().deleteProject(project);
                                        listDialog.dismiss();
                                        showTrash();
                                    }
                                    // The operate dialog closes once the query succeeds, while a
                                    // server delete may still be pending. If that delete then
                                    // fails, the trash list stays as it was.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(int i, String s) {
                                    // When the query itself fails, nothing is deleted and the
                                    // operate dialog stays open.
                                    EventLog.BmobToastError(i, getActivity());
                                    dismissLoading();
                                }
                            });

                        }
                    });
                    // The restore/delete choice dialog is built fresh for each clicked item, and
                    // its listeners capture that item's position.
                    dialog.show();
                }
            });
            listDialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This pairs with the registration in onCreate, so a detached fragment gets no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
