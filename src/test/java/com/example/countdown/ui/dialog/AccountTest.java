/*
 * Drives the account flows of MainActivity end to end under Robolectric: sign-up, sign-in,
 * password recovery, nickname and avatar editing, and both kinds of log-out. Each test reaches the
 * account dialogs through the drawer's profile entry, fills the TextInputLayout fields, presses a
 * dialog action and idles the main looper so that posted work runs. The test object is registered
 * on the default EventBus, and the Event codes it receives are collected in a list that the tests
 * wait on: 100 after sign-up, 101 after sign-in and 102 after log-out, as the assertions expect.
 * Outcomes are read from the current BmobUser, shared preferences, toasts, the drawer header and
 * the fragment in the main container.
 */
package com.example.countdown.ui.dialog;

import static com.rey.material.app.Dialog.ACTION_NEGATIVE;
import static com.rey.material.app.Dialog.ACTION_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.countdown.AppTestBase;
import com.example.countdown.R;
import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.User;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.fragment.BaseFragment;
import com.example.countdown.ui.fragment.ProfileFragment;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.example.countdown.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobUser;
import de.greenrobot.event.EventBus;

public class AccountTest extends AppTestBase {
    /**
     * The material Dialog's action constants double as view ids here, because click looks them up
     * with findViewById on the dialog.
     */
    private static final int OK = ACTION_POSITIVE, NO = ACTION_NEGATIVE;
    /**
     * The sign-in dialog's username field is the one that takes the email address.
     */
    private static final int IN_MAIL = R.id.dialog_login_input_username, IN_PASS = R.id.dialog_login_input_password;
    /**
     * Kept in lower case: the first test signs up with a mixed-case address and expects this exact
     * form back.
     */
    private static final String MAIL = "ann@mail.example.com";
    /**
     * A fresh list for each test, since JUnit builds a new instance per test method.
     */
    private final List<Integer> events = new ArrayList<>();
    private MainActivity activity;

    /**
     * EventBus finds this subscriber by its method name and delivers on the main thread, so codes
     * only arrive while the main looper runs.
     */
    public void onEventMainThread(Event event) {
        events.add(event.getCode());
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is built, so events posted during activity setup are
        // recorded as well.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Signed out, this shows the sign-in dialog; signed in, it shows ProfileFragment. Pending
     * transactions are executed before idling so the container holds the new fragment when it is
     * read.
     */
    private void openProfile() {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.main_navigation);
        nav.getMenu().performIdentifierAction(R.id.main_nav_profile, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each action that opens a new dialog needs a fresh call here; a reference kept from earlier
     * still points at the old dialog.
     */
    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling lets callbacks posted by the click, such as showing an error or opening the next
        // dialog, run before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static TextInputLayout input(Dialog dialog, int id) {
        return (TextInputLayout) dialog.findViewById(id);
    }

    private static String error(Dialog dialog, int id) {
        // String.valueOf turns an absent error into "null" instead of throwing, so it can be
        // compared with the expected resource string.
        return String.valueOf(input(dialog, id).getError());
    }

    /**
     * Leaves an account registered under MAIL but no current user, which is the state the later
     * sign-in and password tests start from.
     */
    private void signUpAndOut() throws Exception {
        signUp(MAIL, "secret");
        waitFor(() -> events.contains(100));
        BmobUser.logOut(context);
    }

    /**
     * Both fields are written before OK is pressed, so the same open dialog can be submitted again
     * with new values.
     */
    private static void submit(Dialog dialog, int emailId, int passwordId, String email, String password) {
        input(dialog, emailId).getEditText().setText(email);
        input(dialog, passwordId).getEditText().setText(password);
        click(dialog, OK);
    }

    private void signIn(String email, String password) {
        // Works only while signed out, because openProfile shows the sign-in dialog only in that
        // state.
        openProfile();
        submit(latest(), IN_MAIL, IN_PASS, email, password);
    }

    private void signUp(String email, String password) {
        openProfile();
        // Sign-up is reached through the register link of the sign-in dialog; the instanceof check
        // fails at once if the link opened anything else.
        click(latest(), R.id.login_txt_register);
        assertTrue(latest() instanceof SignUpDialog);
        submit(latest(), R.id.dialog_sign_up_input_email, R.id.dialog_sign_up_input_password, email, password);
    }

    /** The text of the fragment's message bar (BaseFragment.showToast). */
    private static String snackText(Object fragment) throws Exception {
        // BaseFragment's private field is read by reflection, so renaming mSnackBar breaks this
        // helper at run time, not at compile time.
        Field field = BaseFragment.class.getDeclaredField("mSnackBar");
        field.setAccessible(true);
        ViewGroup bar = (ViewGroup) field.get(fragment);
        // The first TextView child is taken as the message; a bar with none yields null.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) return ((TextView) bar.getChildAt(i)).getText().toString();
        }
        return null;
    }

    private User user() {
        return BmobUser.getCurrentUser(context, User.class);
    }

    private static String toast() {
        // A missing toast gives "null", so contains() and equals() can be polled before any toast
        // has appeared.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String headerNick() {
        return ((TextView) activity.findViewById(R.id.main_header_txt_nick)).getText().toString();
    }

    private Object currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private ProfileFragment signedInProfile() throws Exception {
        signUp(MAIL, "secret");
        // Sign-up leaves the user signed in, so once code 100 has arrived the next openProfile
        // shows ProfileFragment instead of a dialog.
        waitFor(() -> events.contains(100));
        openProfile();
        return (ProfileFragment) currentFragment();
    }

    @Test
    public void signUpLogOutSignInOpensProfile() throws Exception {
        signUp("Ann@Mail.example.com", "secret");
        waitFor(() -> events.contains(100));
        // The stored email is the lower-case form of the mixed-case address typed above.
        assertEquals(MAIL, user().getEmail());
        openProfile();
        assertTrue(currentFragment() instanceof ProfileFragment);

        // log out keeping the data
        activity.findViewById(R.id.profile_btn_logout).performClick();
        click(latest(), OK);
        assertNull(BmobUser.getCurrentUser(context));
        assertTrue(events.contains(102));
        // The switch to ProjectFragment is a pending transaction and must be executed before the
        // container is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(currentFragment() instanceof ProjectFragment);

        openProfile();
        Dialog dialog = latest();
        assertTrue(dialog instanceof SignInDialog);
        // After log-out the sign-in dialog is expected to be prefilled with the address used
        // before.
        assertEquals(MAIL, input(dialog, IN_MAIL).getEditText().getText().toString());
        input(dialog, IN_PASS).getEditText().setText("secret");
        click(dialog, OK);
        waitFor(() -> events.contains(101));
        assertEquals(MAIL, sp.getString("KEY_USER_EMAIL", null));
        // With no nickname set, the drawer header is expected to show the email address.
        assertEquals(MAIL, headerNick());
        openProfile();
        assertTrue(currentFragment() instanceof ProfileFragment);
    }

    @Test
    public void signInRefusesBadInputAndWrongPassword() throws Exception {
        signUpAndOut();

        // malformed email: field error, nothing sent
        signIn("ann@mail", "secret");
        Dialog dialog = latest();
        // No waitFor is needed here, because the format check fails locally before anything is
        // sent.
        assertEquals(activity.getString(R.string.err_mail_format), error(dialog, IN_MAIL));
        // empty password: its own error, not the server's wrong-login one
        submit(dialog, IN_MAIL, IN_PASS, MAIL, "");
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.err_incorrect_password), error(dialog, IN_PASS));
        assertNull(BmobUser.getCurrentUser(context));

        // wrong password: code 101 on the password field
        submit(dialog, IN_MAIL, IN_PASS, MAIL, "wrong");
        // The server's reply arrives asynchronously, so the error text is polled rather than
        // asserted at once.
        waitFor(() -> activity.getString(R.string.err_incorrect_email_or_password).equals(error(dialog, IN_PASS)));
        assertNull(BmobUser.getCurrentUser(context));
        // A refused sign-in must post no sign-in event.
        assertFalse(events.contains(101));

        // the same email again cannot sign up: the stand-in's error through EventLog
        signUp(MAIL, "other");
        // The refusal reaches the user only as a toast, so the test polls for the text "already
        // taken" in the latest one.
        waitFor(() -> toast().contains("already taken"));
        assertNull(BmobUser.getCurrentUser(context));
    }

    @Test
    public void findPassword() throws Exception {
        signUpAndOut();

        openProfile();
        click(latest(), R.id.login_txt_forget_password);
        Dialog dialog = latest();
        assertTrue(dialog instanceof FindPasswordDialog);
        EditText mail = (EditText) dialog.findViewById(R.id.find_password_etx_mail);
        // prefilled with the address stored at sign-up
        assertEquals(MAIL, mail.getText().toString());
        // A one-element array lets the lambda store the address, since local variables captured by
        // lambdas must be effectively final.
        final String[] told = {null};
        ((FindPasswordDialog) dialog).setOnFindPassword(address -> told[0] = address);
        click(dialog, OK);
        // The expected toast is the address placed between two resource strings.
        waitFor(() -> (activity.getString(R.string.reset_password_1) + MAIL
                + activity.getString(R.string.reset_password_2)).equals(toast()));
        assertEquals(MAIL, told[0]);

        TextView tip = (TextView) dialog.findViewById(R.id.register_txt_err_tip);
        mail.setText("nobody@mail");
        click(dialog, OK);
        // The malformed address is rejected locally and shown in the tip view, so it is asserted
        // without waiting.
        assertEquals(activity.getString(R.string.err_mail_format), tip.getText().toString());

        mail.setText("nobody@mail.example.com");
        click(dialog, OK);
        // An address with no account is expected to bring a toast that contains the code 205.
        waitFor(() -> toast().contains("205"));
    }

    @Test
    public void profileNickAndAvatar() throws Exception {
        ProfileFragment profile = signedInProfile();
        TextView nick = (TextView) profile.getView().findViewById(R.id.profile_txt_nick);
        nick.performClick();
        Dialog dialog = latest();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit_nick_etx_nick);
        edit.setText("");
        click(dialog, OK);
        // An empty nickname is refused with the snack-bar message, and the user's nickname stays
        // the empty string it had after sign-up.
        assertEquals(activity.getString(R.string.error_nick_null), snackText(profile));
        assertEquals("", user().getNick());

        // The same dialog's field is reused for the second attempt.
        edit.setText("Annie");
        click(dialog, OK);
        // The nickname view updates only after the save completes, hence the wait.
        waitFor(() -> "Annie".equals(nick.getText().toString()));
        assertEquals("Annie", headerNick());

        // avatar: pick -> MainActivity crops -> upload -> the user's avatar is the uploaded copy
        profile.getView().findViewById(R.id.profile_img_avatar).performClick();
        // ShadowActivity records each startActivityForResult call; getNextStartedActivityForResult
        // hands them back in order, the pick first and then the crop.
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An empty file stands at the path the pick result will report, so the crop step receives
        // a file that exists.
        File picked = new File(FileUtil.IMAGE_TEMP_PATH, "picked.jpg");
        FileUtil.makePath(picked);
        assertTrue(picked.createNewFile());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output file is created if the app did not create it, so the crop result points
        // at a real file.
        assertTrue(new File(output.getPath()).exists() || new File(output.getPath()).createNewFile());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        waitFor(() -> user().getAvater().startsWith("file://"));
        assertTrue(new File(Uri.parse(user().getAvater()).getPath()).exists());
    }

    @Test
    public void logOutDiscardingData() throws Exception {
        ProfileFragment profile = signedInProfile();
        storeProject(1, "one", 3);
        storeProject(2, "two", 5);
        File image = new File(FileUtil.getImagePath(1));
        FileUtil.makePath(image);
        assertTrue(image.createNewFile());
        // A non-zero sync time makes its reset visible; the default -1 in the check below
        // separates a value reset to 0 from a removed key.
        sp.edit().putLong("SYNCHRONIZATION_TIME", 12345L).commit();

        profile.getView().findViewById(R.id.profile_btn_logout).performClick();
        // The negative action is the variant that discards local data as well as logging out.
        click(latest(), NO);
        assertNull(BmobUser.getCurrentUser(context));
        assertEquals(0, ProjectManager.getInstance().getProjects().size());
        // The whole temporary image directory is expected to be gone, not only project 1's file.
        assertFalse(new File(FileUtil.IMAGE_TEMP_PATH).exists());
        assertEquals(0L, sp.getLong("SYNCHRONIZATION_TIME", -1));
        assertTrue(events.contains(102));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(currentFragment() instanceof ProjectFragment);
        // Signed out, the header falls back to the not-signed-in text.
        assertEquals(activity.getString(R.string.main_not_signed_in),
                headerNick());
    }
}
