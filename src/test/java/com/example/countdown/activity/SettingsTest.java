/*
 * Tests the settings, theme and about screens reached from the navigation drawer. Choosing a
 * homepage background is checked through the pick and crop results; then clearing it and sharing
 * the app are checked. A theme colour is checked from a preset swatch and from the custom
 * selector, including after the application is created again. The about screen must start a view
 * intent for its link. Each test starts MainActivity, moves to a screen with nav(), and checks
 * labels, stored preferences, the static AppConfigure colour, and the views that show the colour.
 */
package com.example.countdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.countdown.AppConfigure;
import com.example.countdown.AppTestBase;
import com.example.countdown.MyApplication;
import com.example.countdown.R;
import com.example.countdown.ui.ColorList;
import com.example.countdown.ui.dialog.ColorPickerDialog;
import com.example.countdown.ui.fragment.AboutFragment;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.example.countdown.ui.fragment.SettingsFragment;
import com.example.countdown.ui.material.ColorSelector;
import com.example.countdown.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTestBase {

    /**
     * Both background files are deleted before each test, so every test starts with the "none"
     * labels and no stored image.
     */
    @Before
    public void clearFiles() {
        new File(FileUtil.IMAGE_MAIN_BACKGROUND).delete();
        new File(FileUtil.IMAGE_PROFILE_BACKGROUND).delete();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Selects the drawer item, then waits until main_container holds a fragment of the given
     * class; the switch does not happen at once.
     */
    private void nav(MainActivity activity, int id, Class<?> shown) throws Exception {
        NavigationView nav = activity.findViewById(R.id.main_navigation);
        nav.getMenu().performIdentifierAction(id, 0);
        waitFor(() -> shown.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)));
    }

    private String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int headerColor(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.main_navigation);
        // The cast requires the header background to be a ColorDrawable; any other drawable throws
        // here.
        return ((ColorDrawable) nav.getHeaderView(0).getBackground()).getColor();
    }

    private int fabTint(MainActivity activity) {
        return activity.findViewById(R.id.fab).getBackgroundTintList().getDefaultColor();
    }

    @Test
    public void homepageBackgroundPickCropClearAndShare() throws Exception {
        MainActivity activity = start();
        nav(activity, R.id.main_nav_settings, SettingsFragment.class);
        ImageView homepage = activity.findViewById(R.id.main_img_homepage_bg);
        assertEquals(activity.getString(R.string.none), label(activity, R.id.settings_txt_homepage_wallpaper));

        activity.findViewById(R.id.settings_homepage_bg).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The pick is expected to be started for a result with request code 800.
        assertEquals(800, pick.requestCode);
        // The pick result hands back a content URI, and the activity answers it by starting a
        // crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        // the crop goes into the homepage file; the crop screen writes it and answers
        Intent crop = shadow.getNextStartedActivity();
        // The crop screen is told to write its result into the homepage background file.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FileUtil.IMAGE_MAIN_BACKGROUND, output.getPath());
        // An 8 × 8 PNG is written to that file, standing in for what the crop screen would save.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        // Once the crop result arrives, the homepage image shows the file and the label switches
        // to the long-press hint.
        assertNotNull(homepage.getDrawable());
        assertEquals(activity.getString(R.string.long_press_to_clear_bg), label(activity, R.id.settings_txt_homepage_wallpaper));

        // A long press deletes the file and clears both the image and the label.
        activity.findViewById(R.id.settings_homepage_bg).performLongClick();
        assertFalse(new File(FileUtil.IMAGE_MAIN_BACKGROUND).exists());
        assertNull(homepage.getDrawable());
        assertEquals(activity.getString(R.string.none), label(activity, R.id.settings_txt_homepage_wallpaper));

        activity.findViewById(R.id.settings_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text only has to start with the shareApp string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.shareApp)));
    }

    @Test
    public void clearWithoutFileLeavesLabels() throws Exception {
        MainActivity activity = start();
        nav(activity, R.id.main_nav_settings, SettingsFragment.class);
        // The long presses must be consumed (return true) even when no background file exists, and
        // they must leave the labels at "none" without starting any activity.
        assertTrue(activity.findViewById(R.id.settings_homepage_bg).performLongClick());
        assertTrue(activity.findViewById(R.id.settings_cover_bg).performLongClick());
        assertEquals(activity.getString(R.string.none), label(activity, R.id.settings_txt_homepage_wallpaper));
        assertEquals(activity.getString(R.string.none), label(activity, R.id.settings_txt_profile_wallpaper));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void themeColourPresetCustomAndRestart() throws Exception {
        MainActivity activity = start();
        // The theme item opens the colour picker dialog and leaves the project list in place.
        nav(activity, R.id.main_nav_theme, ProjectFragment.class);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        picker.findViewById(R.id.color_picker_img_2).performClick();
        // The colour the second swatch is expected to set.
        int red = 0xFFF44336;
        // The choice is stored in the shared preferences and in the static
        // AppConfigure.THEME_COLOR.
        assertEquals(red, sp.getInt("KEY_THEME_COLOR", 0));
        assertEquals(red, AppConfigure.THEME_COLOR);
        Dialog first = picker;
        // The header and FAB are checked only after the picker closes.
        waitFor(() -> !first.isShowing());
        assertEquals(red, headerColor(activity));
        assertEquals(red, fabTint(activity));

        // ninth swatch: the custom selector; drag on its colour bar, then confirm
        nav(activity, R.id.main_nav_theme, ProjectFragment.class);
        picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.color_picker_img_9).performClick();
        Dialog second = picker;
        // The ninth swatch closes the picker and opens the ColorSelector dialog.
        waitFor(() -> !second.isShowing());
        Dialog selector = ShadowDialog.getLatestDialog();
        assertTrue(selector instanceof ColorSelector);
        ColorList bar = findColorList(selector.getWindow().getDecorView());
        // The touch height scales with the display height; for example, with 1708 pixels, 1708 ×
        // 20 / 854 + 2 = 42.
        int y = bar.getResources().getDisplayMetrics().heightPixels * 20 / 854 + 2;
        drag(bar, bar.getRectRight() / 2f, y);
        // The colour the bar picked is read back from the bar, not assumed, and then must differ
        // from the preset.
        int custom = bar.getColor();
        assertNotEquals(red, custom);
        selector.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals(custom, sp.getInt("KEY_THEME_COLOR", 0));
        assertEquals(custom, AppConfigure.THEME_COLOR);
        assertEquals(custom, fabTint(activity));

        // restart: the application reads the stored colour again, a new MainActivity shows it
        AppConfigure.THEME_COLOR = 0;
        ((MyApplication) context).onCreate();
        assertEquals(custom, AppConfigure.THEME_COLOR);
        MainActivity again = start();
        assertEquals(custom, headerColor(again));
        assertEquals(custom, fabTint(again));
    }

    /** Two moves with a frame drawn between, as a finger's drag delivers them. */
    private static void drag(ColorList bar, float x, float y) {
        // Both moves share one timestamp. Each move is followed by a draw into a bitmap as wide as
        // the display and 200 pixels high.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getResources().getDisplayMetrics().widthPixels, 200, Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Depth-first search returning the first ColorList, or null if there is none.
     */
    private static ColorList findColorList(View view) {
        if (view instanceof ColorList) return (ColorList) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorList found = findColorList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutItemStartsItsIntent() throws Exception {
        MainActivity activity = start();
        nav(activity, R.id.main_nav_about, AboutFragment.class);
        // The link is found by its visible text, and its parent row is clicked, since the click is
        // expected to be handled by the row.
        View title = findText(activity.findViewById(R.id.main_container), activity.getString(R.string.github_url));
        ((View) title.getParent()).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent must carry exactly the address shown on the screen.
        assertEquals("https://github.com/example-dev", view.getDataString());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; returns null
     * if there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
