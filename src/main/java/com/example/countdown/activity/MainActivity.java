/*
 * Hosts the drawer navigation and replaces one fragment at a time in main_container, with the
 * project list as home. Image picks started by fragments come back here by request code. They are
 * cropped into fixed or temporary files, and each crop result either reloads an image or is
 * forwarded over EventBus to its subscribers. EventBus theme and sign-in events repaint the drawer
 * header, bars and status bar. While a user is signed in and AUTO_SYNCHRONIZATION is on, every
 * creation starts a synchronisation.
 */
package com.example.countdown.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.User;
import com.example.countdown.service.Synchronization;
import com.example.countdown.ui.dialog.ColorPickerDialog;
import com.example.countdown.ui.dialog.SignInDialog;
import com.example.countdown.ui.fragment.AboutFragment;
import com.example.countdown.ui.fragment.BaseFragment;
import com.example.countdown.ui.fragment.NoticeFragment;
import com.example.countdown.ui.fragment.ProfileFragment;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.example.countdown.ui.fragment.SettingsFragment;
import com.example.countdown.ui.fragment.WidgetFragment;
import com.example.countdown.ui.material.ColorSelector;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.FileUtil;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * 主界面：抽屉菜单切换各个页面，项目列表为首页
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes of the crops started here; the picks come from the fragments (800, 2100) and
     * ProfileFragment (Crop.REQUEST_PICK, cropped with Crop.REQUEST_CROP).
     */
    public static final int REQUEST_CROP_HOMEPAGE_BG = 801;
    public static final int REQUEST_CROP_PROFILE_BG = 2101;

    private DrawerLayout mDrawer;
    private NavigationView mNavigation;
    /**
     * The drawer toggle must also get onPostCreate, configuration changes and options items, or
     * the home button will not open the drawer.
     */
    private ActionBarDrawerToggle mToggle;
    private ImageView mHomepageBg;
    /**
     * The drawer's header holds the profile cover, avatar and nick, and is painted with the theme
     * colour.
     */
    private View mHeader;
    private ImageView mProfileBg;
    private ImageView mAvatar;
    private TextView mNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so theme and user events reach this
        // activity for its whole life.
        EventBus.getDefault().register(this);
        // init must run before any fragment is shown, because showFragment uses mNavigation.
        init();

        // After a recreation the fragment manager restores the page itself, so a page is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            // A widget being configured (action 500) opens its settings; otherwise the list.
            if (getIntent().getIntExtra("action", 0) == 500) {
                WidgetFragment widgetFragment = new WidgetFragment();
                widgetFragment.setAppWidgetId(getIntent().getIntExtra("id", -1));
                showFragment(widgetFragment, R.id.main_nav_widget);
            } else {
                replaceMainFragment();
            }
        }

        // AUTO_SYNCHRONIZATION defaults to true, so a signed-in user gets a synchronisation on
        // each creation, rotations included, unless the setting was turned off.
        if (BmobUser.getCurrentUser(this, User.class) != null && sp.getBoolean("AUTO_SYNCHRONIZATION", true)) {
            Synchronization.getInstance(this).execute();
        }
    }

    private void init() {
        mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
        mNavigation = (NavigationView) findViewById(R.id.main_navigation);
        mHomepageBg = (ImageView) findViewById(R.id.main_img_homepage_bg);
        mHeader = mNavigation.getHeaderView(0);
        mProfileBg = (ImageView) mHeader.findViewById(R.id.main_header_img_profile_bg);
        mAvatar = (ImageView) mHeader.findViewById(R.id.main_header_img_avatar);
        mNick = (TextView) mHeader.findViewById(R.id.main_header_txt_nick);

        // Built without a toolbar, so it drives the action bar's home button, which is enabled
        // just below.
        mToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close);
        mDrawer.addDrawerListener(mToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mDrawer.closeDrawer(GravityCompat.START);
                // The returned value tells the NavigationView whether to show the item as
                // selected.
                return onDrawerItemSelected(item.getItemId());
            }
        });

        // Theme, images and user are applied here once. Later changes arrive through
        // THEME_CHANGED, the crop results and the user events.
        initTheme(AppConfigure.THEME_COLOR);
        initHomepageBg();
        initProfileBg();
        refreshUser();
    }

    /**
     * @return true when the entry shows a page and stays checked in the drawer
     */
    private boolean onDrawerItemSelected(int id) {
        // For example, choosing the theme entry opens the colour picker and returns false, so the
        // entry checked before stays checked.
        if (id == R.id.main_nav_projects) {
            replaceMainFragment();
        } else if (id == R.id.main_nav_profile) {
            // Signed out, the profile entry asks to sign in first.
            if (BmobUser.getCurrentUser(this, User.class) != null) {
                showFragment(new ProfileFragment(), id);
            } else {
                new SignInDialog(this).show();
                return false;
            }
        } else if (id == R.id.main_nav_settings) {
            showFragment(new SettingsFragment(), id);
        } else if (id == R.id.main_nav_notice) {
            showFragment(new NoticeFragment(), id);
        } else if (id == R.id.main_nav_widget) {
            showFragment(new WidgetFragment(), id);
        } else if (id == R.id.main_nav_theme) {
            showColorPicker();
            return false;
        } else if (id == R.id.main_nav_about) {
            showFragment(new AboutFragment(), id);
        } else {
            return false;
        }
        return true;
    }

    private void showFragment(BaseFragment fragment, int navId) {
        // replace removes the previous page and adds nothing to the back stack, which is why
        // onBackPressed leads back to the list itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        mNavigation.setCheckedItem(navId);
        // The title is read from the drawer menu, so navId must be an item of that menu, or
        // findItem returns null.
        setTitle(mNavigation.getMenu().findItem(navId).getTitle());
    }

    /**
     * Shows the project list, the home page.
     */
    public void replaceMainFragment() {
        showFragment(new ProjectFragment(), R.id.main_nav_projects);
        // Overrides the menu title that showFragment has just set.
        setTitle(R.string.app_name);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void showColorPicker() {
        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this);
        colorPickerDialog.setOnColorSelectedListener(new ColorSelector.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The colour is saved before the in-memory copy is set, so MyApplication loads the
                // same colour on the next start. The event lets open screens recolour, this one
                // included through onEventMainThread.
                spe.putInt("KEY_THEME_COLOR", color).commit();
                AppConfigure.THEME_COLOR = color;
                EventBus.getDefault().post(new Event(Event.THEME_CHANGED, color));
                colorPickerDialog.dismiss();
            }
        });
        colorPickerDialog.show();
    }

    private void initTheme(int color) {
        // Paints only the header, the action bar and, from Lollipop on, the status bar, because
        // setStatusBarColor does not exist on older versions.
        mHeader.setBackgroundColor(color);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Shows the homepage background image, or none when its file does not exist.
     */
    public void initHomepageBg() {
        showImageFile(mHomepageBg, FileUtil.IMAGE_MAIN_BACKGROUND);
    }

    /**
     * Shows the profile cover in the drawer header, or only the theme colour when there is none.
     */
    public void initProfileBg() {
        showImageFile(mProfileBg, FileUtil.IMAGE_PROFILE_BACKGROUND);
    }

    private void showImageFile(ImageView imageView, String path) {
        Bitmap bitmap = null;
        if (new File(path).exists()) {
            // decodeFile gives null for a file it cannot decode, and that case clears the view
            // just like a missing file does.
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Clearing matters after a file is removed, because otherwise the earlier bitmap would
            // stay on screen.
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Shows the signed-in user's nick and avatar in the drawer header, and in ProfileFragment when
     * it is shown.
     */
    public void refreshUser() {
        User user = BmobUser.getCurrentUser(this, User.class);
        if (user != null) {
            // An empty nick falls back to the username.
            mNick.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
            if (!TextUtils.isEmpty(user.getAvater())) {
                Picasso.with(this).load(user.getAvater()).into(mAvatar);
            } else {
                mAvatar.setImageResource(R.mipmap.ic_launcher);
            }
        } else {
            mNick.setText(R.string.main_not_signed_in);
            mAvatar.setImageResource(R.mipmap.ic_launcher);
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).refreshUser();
        }
    }

    /**
     * THEME_CHANGED recolours the header and bars; USER_SIGN_UP, USER_SIGN_IN and USER_SIGN_OUT
     * refresh the header.
     */
    public void onEventMainThread(Event event) {
        switch (event.getCode()) {
            case Event.THEME_CHANGED:
                initTheme(event.getInt());
                break;
            case Event.USER_SIGN_UP:
            // Sign up, sign in and sign out are all handled the same way: the header is redrawn
            // from the current user.
            case Event.USER_SIGN_IN:
            case Event.USER_SIGN_OUT:
                refreshUser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An error from any crop, whatever its request code, ends here; Crop.getError reads it
        // from the result intent.
        if (resultCode == Crop.RESULT_ERROR) {
            showToast(Crop.getError(data).getMessage());
            return;
        }
        if (resultCode != RESULT_OK) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (requestCode) {
            // For example, on a 1080 x 1920 screen the crop keeps a 1080:1920 aspect and is at
            // most 1080 x 1920 pixels.
            case 800:
                // The picked image is cropped to the screen's shape into the homepage file.
                cropInto(data.getData(), new File(FileUtil.IMAGE_MAIN_BACKGROUND))
                        .withAspect(metrics.widthPixels, metrics.heightPixels)
                        .withMaxSize(metrics.widthPixels, metrics.heightPixels)
                        .start(this, REQUEST_CROP_HOMEPAGE_BG);
                break;
            case REQUEST_CROP_HOMEPAGE_BG:
                // The crop wrote to FileUtil.IMAGE_MAIN_BACKGROUND, so reloading that file shows
                // the new image.
                initHomepageBg();
                // The settings page also shows these images, so it is refreshed when it is the
                // current page.
                refreshWallpaper();
                break;
            case 2100:
                // The crop is 16:9 and as wide as the screen. For example, 1080 pixels wide gives
                // at most 1080 x 607, since 1080 * 9 / 16 is 607 in integer division.
                cropInto(data.getData(), new File(FileUtil.IMAGE_PROFILE_BACKGROUND))
                        .withAspect(16, 9)
                        .withMaxSize(metrics.widthPixels, metrics.widthPixels * 9 / 16)
                        .start(this, REQUEST_CROP_PROFILE_BG);
                break;
            case REQUEST_CROP_PROFILE_BG:
                initProfileBg();
                refreshWallpaper();
                break;
            case 900:
                // For request code 900, the result intent travels inside the event to whoever
                // handles PICK_WIDGET_IMAGE. The crop result, 901, carries no data; 1000 and 1001
                // follow the same pattern for the notification image.
                EventBus.getDefault().post(new Event(Event.PICK_WIDGET_IMAGE, data));
                break;
            case 901:
                EventBus.getDefault().post(new Event(Event.CROP_WIDGET_IMAGE));
                break;
            case 1000:
                EventBus.getDefault().post(new Event(Event.PICK_NOTIFY_IMAGE, data));
                break;
            case 1001:
                EventBus.getDefault().post(new Event(Event.CROP_NOTIFY_IMAGE));
                break;
            // Crop.REQUEST_PICK and Crop.REQUEST_CROP are the library's default codes, used by
            // pickImage and by start(Activity) when no code is given.
            case Crop.REQUEST_PICK:
                // The avatar picked in ProfileFragment: a square crop into a new temporary file.
                cropInto(data.getData(), new File(FileUtil.IMAGE_TEMP_PATH, "avatar_" + System.currentTimeMillis() + ".jpg"))
                        .asSquare()
                        .withMaxSize(300, 300)
                        .start(this);
                break;
            case Crop.REQUEST_CROP:
                // Crop.getOutput gives the file Uri the crop wrote to, and that file's path is
                // what gets uploaded.
                uploadAvatar(Crop.getOutput(data).getPath());
                break;
            default:
                break;
        }
    }

    /**
     * Every crop here writes to a local file Uri. The caller adds aspect, size and request code,
     * then starts it.
     */
    private Crop cropInto(Uri source, File file) {
        FileUtil.makePath(file);
        return Crop.of(source, Uri.fromFile(file));
    }

    private void refreshWallpaper() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).refreshWallpaper();
        }
    }

    /**
     * Uploads the cropped avatar, stores its URL on the user and shows it.
     */
    private void uploadAvatar(String path) {
        // The loading dialog stays up until the URL is saved on the user or a step fails; each of
        // these paths calls dismissLoading.
        showLoading();
        Bmob.uploadBatch(this, new String[]{path}, new UploadBatchListener() {
            @Override
            public void onSuccess(List<BmobFile> files, List<String> urls) {
                // Called again as each file of the batch ends; the one file is done when one URL
                // is back.
                if (urls.size() != 1) return;
                User user = BmobUser.getCurrentUser(MainActivity.this, User.class);
                user.setAvater(urls.get(0));
                // The header is refreshed only after the server accepts the update, and
                // refreshUser reads the avatar from the current user.
                user.update(MainActivity.this, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        refreshUser();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        dismissLoading();
                        // Upload and update failures are both reported through
                        // EventLog.BmobToastError, with the code and message the library gives.
                        EventLog.BmobToastError(i, s, MainActivity.this);
                    }
                });
            }

            @Override
            public void onProgress(int i, int i1, int i2, int i3) {
            }

            @Override
            public void onError(int i, String s) {
                dismissLoading();
                EventLog.BmobToastError(i, s, MainActivity.this);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after restore puts the drawer icon in step with whether the drawer is open.
        mToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer; any other item
        // falls to the default handling.
        return mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer first, then returns to the project list, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (!(getCurrentFragment() instanceof ProjectFragment)) {
            replaceMainFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
