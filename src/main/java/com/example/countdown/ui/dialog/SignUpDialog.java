/*
 * Sign-up dialog for the cloud user service. The email and password fields validate as the user
 * types, and confirm checks them again before calling User.signUp. While the request runs the
 * activity shows its loading indicator. On success the dialog closes, the email is saved in
 * preferences and USER_SIGN_UP is posted on the EventBus. On failure the error code and message
 * are shown and the dialog stays open so the user can retry.
 */
package com.example.countdown.ui.dialog;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import com.example.countdown.R;
import com.example.countdown.activity.BaseActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.User;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * 注册对话框
 */
public class SignUpDialog extends BaseDialog {

	private EditText mEmailEditText,password;
	private TextInputLayout mEmailInput,passwordInput;
	private BaseActivity baseActivity;

	public SignUpDialog(final BaseActivity context){
		super(context);
		baseActivity = context;
		View signUpView = getLayoutInflater().inflate(R.layout.dialog_sign_up, null);
		mEmailInput = (TextInputLayout)signUpView.findViewById(R.id.dialog_sign_up_input_email);
		passwordInput = (TextInputLayout)signUpView.findViewById(R.id.dialog_sign_up_input_password);
		mEmailInput.setHint(context.getString(R.string.email));
		passwordInput.setHint(context.getString(R.string.password));
		passwordInput.setCounterEnabled(true);
		// The counter only displays the length against 15; the checks below test for emptiness
		// alone.
		passwordInput.setCounterMaxLength(15);
		mEmailEditText = mEmailInput.getEditText();
		password = passwordInput.getEditText();
		contentView(signUpView);
		title(context.getString(R.string.sign_up_title));
		positiveAction(context.getString(R.string.confirm));
		negativeAction(context.getString(R.string.cancel));
		cancelable(true);
		mEmailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The format error shows on every edit until the text is a valid email; then an
				// empty string clears it.
				if (TextUtils.isEmpty(s) || !StringUtil.isEmail(s))
					mEmailInput.setError(getString(R.string.err_mail_format));
				else
					mEmailInput.setError("");
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty password shows the error, and any non-empty text clears it.
				if (TextUtils.isEmpty(s))
					passwordInput.setError(getString(R.string.err_incorrect_password));
				else
					passwordInput.setError("");
			}
		});
		negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as signing in: email format first, then a non-empty password.
				if (TextUtils.isEmpty(mEmailEditText.getText())
						|| !StringUtil.isEmail(mEmailEditText.getText().toString()))
					mEmailInput.setError(getString(R.string.err_mail_format));
				else if (TextUtils.isEmpty(password.getText())) {
					passwordInput.setError(getString(R.string.err_incorrect_password));
				} else {
					// The loading indicator is shown before the asynchronous call and dismissed in
					// both callbacks.
					baseActivity.showLoading();
					final User user = getUser();
					user.signUp(getContext(), new SaveListener() {
						@Override
						public void onSuccess() {
							// The new user is signed in; the email prefills the next sign-in.
							dismiss();
							baseActivity.dismissLoading();
							spe.putString("KEY_USER_EMAIL", user.getUsername()).commit();
							EventBus.getDefault().post(new Event(Event.USER_SIGN_UP));
						}

						@Override
						public void onFailure(int i, String s) {
							// The dialog is not dismissed, so the entered values remain for a
							// retry.
							EventLog.BmobToastError(i, s, baseActivity);
							baseActivity.dismissLoading();
						}
					});
				}
			}
		});
		layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The username is the email, trimmed and in lower case.
	 */
	private User getUser(){
		User user = new User();
		user.setUsername(mEmailEditText.getText().toString().trim().toLowerCase());
		// The password is taken exactly as typed, without trimming.
		user.setPassword(password.getText().toString());
		user.setEmail(mEmailEditText.getText().toString().trim().toLowerCase());
		return user;
	}

}
