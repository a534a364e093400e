/*
 * Signs a user in with email and password through Bmob. It validates both fields live as the user
 * types and checks them again on confirm. The email field is prefilled from the "countdown"
 * KEY_USER_EMAIL preference. On a successful login the lowercased username goes back into that
 * key, a USER_SIGN_IN event goes out on EventBus, and synchronization starts. Links in the layout
 * swap this dialog for FindPasswordDialog or SignUpDialog. The host BaseActivity shows and hides a
 * loading indicator around the request.
 */
package com.example.countdown.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.example.countdown.service.Synchronization;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 登陆对话框
 */
public class SignInDialog extends BaseDialog {

	/**
	 * Both edit texts are taken from their TextInputLayout wrappers, so errors are shown on the
	 * wrappers.
	 */
	private EditText mEmailEditText,password;
	private TextInputLayout mEmailInput,passwordInput;
	/**
	 * Used for the loading indicator, strings and error toasts, and passed to the dialogs that
	 * replace this one.
	 */
	private BaseActivity baseActivity;

	public SignInDialog(final BaseActivity context){
		super(context);
		baseActivity = context;
		View loginView = getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
		SharedPreferences sharedPreferences = context.getSharedPreferences("countdown", Context.MODE_PRIVATE);
		mEmailInput = (TextInputLayout)loginView.findViewById(R.id.dialog_login_input_username);
		passwordInput = (TextInputLayout)loginView.findViewById(R.id.dialog_login_input_password);
		mEmailInput.setHint(context.getString(R.string.email));
		passwordInput.setHint(context.getString(R.string.password));
		// Shows a length counter against 15 characters, but input length is not enforced here.
		passwordInput.setCounterEnabled(true);
		passwordInput.setCounterMaxLength(15);
		mEmailEditText = mEmailInput.getEditText();
		password = passwordInput.getEditText();
		mEmailEditText.setText(sharedPreferences.getString("KEY_USER_EMAIL",""));
		positiveAction(context.getString(R.string.confirm));
		title(context.getString(R.string.sign_in));
		negativeAction(context.getString(R.string.cancel));
		cancelable(true);
		loginView.findViewById(R.id.login_txt_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes sign-in before opening the reset dialog, which prefills from the same
				// stored email.
				dismiss();
				new FindPasswordDialog(baseActivity).show();
			}
		});
		contentView(loginView);
		loginView.findViewById(R.id.login_txt_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes sign-in so that only the registration dialog is showing.
				dismiss();
				new SignUpDialog(baseActivity).show();
			}
		});
		mEmailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Revalidates after every edit; an empty or malformed address shows the format
				// error, and any other address clears it.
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
				// Only emptiness is checked as the user types; a wrong password shows up only
				// through the login failure code.
				if (TextUtils.isEmpty(s))
					passwordInput.setError(baseActivity.getString(R.string.err_incorrect_password));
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
				// The email is checked first, so the password error appears only once the address
				// is valid. Login starts only when both checks pass.
				if (TextUtils.isEmpty(mEmailEditText.getText())
						|| !StringUtil.isEmail(mEmailEditText.getText().toString()))
					mEmailInput.setError(getString(R.string.err_mail_format));
				else if (TextUtils.isEmpty(password.getText())) {
					passwordInput.setError(context.getString(R.string.err_incorrect_password));
				} else {
					// The loading indicator stays up until one of the two login callbacks
					// dismisses it.
					baseActivity.showLoading();
					// The entered credentials are read once here, and the success path stores this
					// user's normalized name.
					final User user = getUser();
					user.login(getContext(), new SaveListener() {
						@Override
						public void onSuccess() {
							dismiss();
							baseActivity.dismissLoading();
							MobclickAgent.onEvent(getContext(), "UserLogin");
							// Writes the trimmed, lowercased address, so the next sign-in or reset
							// dialog prefills it in that form.
							spe.putString("KEY_USER_EMAIL", user.getUsername()).commit();
							// Posts USER_SIGN_IN on EventBus, then starts synchronization.
							EventBus.getDefault().post(new Event(Event.USER_SIGN_IN));
                            Synchronization.getInstance(getActivity()).execute();
						}

						@Override
						public void onFailure(int i, String s) {
							// Code 101 shows an inline wrong email or password message. Every
							// other code goes to EventLog as a toast.
							switch (i){
								case 101:
									passwordInput.setError(baseActivity.getString(R.string.err_incorrect_email_or_password));
									break;
								default:
									EventLog.BmobToastError(i, s,baseActivity);
									break;
							}
							// Runs after either error branch, so the loading indicator never stays
							// up after a failed login.
							baseActivity.dismissLoading();
						}
					});
				}
			}
		});
		// Makes the dialog as wide as its parent and as tall as its content.
		layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public User getUser(){
		User user = new User();
		user.setUsername(mEmailEditText.getText().toString().trim().toLowerCase());
		user.setPassword(password.getText().toString());
		user.setEmail(mEmailEditText.getText().toString().trim().toLowerCase());
		return user;
	}

}
