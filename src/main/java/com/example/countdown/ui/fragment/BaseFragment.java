/*
 * Base fragment holding helpers shared by the app's screens. onCreate sets up a progress dialog,
 * the private "countdown" preferences with one editor, and a multi-line SnackBar, so the other
 * helpers need onCreate to have run. The showing flag is set in onResume and cleared in onStop,
 * and getShowingFragment scans a FragmentManager for the first fragment with that flag set. init
 * and initUI bracket subclass setup by clearing and then setting initFinsh. Other helpers start or
 * stop ItimeService, send a broadcast carrying only an action, and look up the current Bmob user.
 */
package com.example.countdown.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.bmob.v3.BmobUser;

import com.example.countdown.R;
import com.example.countdown.activity.BaseActivity;
import com.example.countdown.bean.User;
import com.example.countdown.service.ItimeService;
import com.example.countdown.ui.dialog.GoogleProgressDialog;
import com.rey.material.widget.SnackBar;

import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * True from onResume until onStop, that is, while the fragment is resumed.
     */
    protected boolean showing = false;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor spe;

    protected boolean initFinsh = false;

    private GoogleProgressDialog googleProgressDialog;
    protected SnackBar mSnackBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleProgressDialog = GoogleProgressDialog.createDialog(getActivity());
        sp = getActivity().getSharedPreferences("countdown", Context.MODE_PRIVATE);
        // Subclasses share this one editor and call commit after their put calls.
        spe = sp.edit();
        mSnackBar = SnackBar.make(getActivity());
        mSnackBar.applyStyle(R.style.SnackBarMultiLine);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showLoading() {
        // The guard keeps repeated calls from showing the dialog again while it is already up.
        if (!googleProgressDialog.isShowing()) {
            googleProgressDialog.show();
        }
    }

    public void dismissLoading() {
        // Dismisses only while the host activity exists and is not finishing, so a late call after
        // the screen closes does nothing.
        if (googleProgressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            googleProgressDialog.dismiss();
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void init() {
        initFinsh = false;
    }

    protected void initUI() {
        initFinsh = true;
    }

    protected void initTheme() {
    }

    public void showToast(String content) {
        mSnackBar.text(content).show(this.getActivity());
    }

    public void showToast(int id) {
        mSnackBar.text(id).show(this.getActivity());
    }

    /**
     * Searches only inside this fragment's root view. Returns null while there is no view, i.e.
     * before onCreateView or after the view is destroyed.
     */
    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    @Override
    public void onStop() {
        super.onStop();
        showing = false;
    }

    public static BaseFragment getShowingFragment(FragmentManager fragmentManager) {
        List<Fragment> mFragments = fragmentManager.getFragments();
        // Every fragment in the manager is cast to BaseFragment. The first one whose showing flag
        // is set is returned, and null if none has it set.
        for (Fragment f : mFragments) {
            BaseFragment fragment = (BaseFragment) f;
            if (fragment != null && fragment.showing) {
                return fragment;
            }
        }
        return null;
    }

    public void startItimeService() {

        Intent it = new Intent(getActivity(), ItimeService.class);
        getActivity().startService(it);

    }

    public void stopItimeService() {
        Intent it = new Intent(getActivity(), ItimeService.class);
        getActivity().stopService(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
    }

    protected void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected User getCurrentUser() {
        // Returns null when the fragment has no context, i.e. when it is not attached.
        return getContext() == null ? null : BmobUser.getCurrentUser(getContext(), User.class);
    }

    public boolean isShowing() {
        return showing;
    }
}
