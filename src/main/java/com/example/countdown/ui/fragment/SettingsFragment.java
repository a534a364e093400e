/*
 * Settings screen that lets the user set or clear the homepage and profile background images and
 * share the app. Tapping a background row opens Crop's image picker, using a different request
 * code for each row. Long-pressing a row deletes that saved file and asks MainActivity to reload
 * the background. refreshWallpaper sets each row's hint from whether its image file exists. Theme
 * events from the EventBus are routed to initTheme.
 */
package com.example.countdown.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.util.FileUtil;
import com.example.countdown.util.Utils;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Settings fragment
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs first so the views exist before the current theme colour is applied.
        init();
        initTheme(AppConfigure.THEME_COLOR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    /**
     * THEME_CHANGED carries the new theme colour as its int payload.
     */
    public void onEventMainThread(Event event) {
        if (event.getCode() == Event.THEME_CHANGED) {
            // The event's int payload is the new theme colour.
            initTheme(event.getInt());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    private void initTheme(int theme) {

    }

    @Override
    protected void initUI() {
        super.initUI();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.settings_cover_bg).setOnClickListener(this);
        findViewById(R.id.settings_cover_bg).setOnLongClickListener(this);
        findViewById(R.id.settings_homepage_bg).setOnClickListener(this);
        findViewById(R.id.settings_homepage_bg).setOnLongClickListener(this);
        findViewById(R.id.settings_share).setOnClickListener(this);
        // Sets the hints once when the view is built. A long-press delete runs refreshWallpaper
        // again, and because the method is public the host can also call it after a new image is
        // picked.
        refreshWallpaper();

    }

    public void refreshWallpaper() {
        File homepage_bg = new File(FileUtil.IMAGE_MAIN_BACKGROUND);
        // When the file exists the hint says a long press clears it; otherwise it shows "none".
        if (homepage_bg.exists()) {
            ((TextView) findViewById(R.id.settings_txt_homepage_wallpaper)).setText(R.string.long_press_to_clear_bg);
        } else
            ((TextView) findViewById(R.id.settings_txt_homepage_wallpaper)).setText(getString(R.string.none));

        File profile_bg = new File(FileUtil.IMAGE_PROFILE_BACKGROUND);
        if (profile_bg.exists()) {
            ((TextView) findViewById(R.id.settings_txt_profile_wallpaper)).setText(R.string.long_press_to_clear_image);
        } else
            ((TextView) findViewById(R.id.settings_txt_profile_wallpaper)).setText(getString(R.string.none));
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_homepage_bg:
                // The two rows pass different request codes, so whoever receives the picker result
                // can tell which background was asked for.
                Crop.pickImage(getActivity(), 800);

                break;
            case R.id.settings_cover_bg:
                Crop.pickImage(getActivity(), 2100);
                break;
            case R.id.settings_share:
                // The store link is appended to the share text before it is handed to the share
                // helper.
                Utils.shareItime(getString(R.string.shareApp)
                        + "http://store.example/detail/app", null, getActivity());

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.settings_homepage_bg:
                File homepage_bg = new File(FileUtil.IMAGE_MAIN_BACKGROUND);
                // Only deletes when the file exists, then updates the hints and asks the host to
                // reload the homepage background. The cast requires the host to be MainActivity.
                if (homepage_bg.exists()) {
                    homepage_bg.delete();
                    refreshWallpaper();
                    ((MainActivity) getActivity()).initHomepageBg();

                }
                break;
            case R.id.settings_cover_bg:
                File profile_bg = new File(FileUtil.IMAGE_PROFILE_BACKGROUND);
                // Same steps as the homepage case, but for the profile image, which MainActivity
                // reloads through initProfileBg.
                if (profile_bg.exists()) {
                    profile_bg.delete();
                    refreshWallpaper();
                    ((MainActivity) getActivity()).initProfileBg();
                }
                break;
            default:
                break;
        }

        // Returning true consumes the long press, including on any view not handled above, so no
        // click follows it.
        return true;
    }
}
