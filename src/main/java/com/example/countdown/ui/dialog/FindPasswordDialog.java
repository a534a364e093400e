/*
 * Asks for an account email and sends a password-reset request to Bmob for that address. The email
 * field is prefilled from the same "countdown" preference key the sign-in dialog writes.
 * Confirming first checks the address with StringUtil.isEmail and shows an inline error if it
 * fails, so no request is sent. On success the dialog closes, an optional callback gets the
 * address, and a toast names it. On failure the Bmob error code goes to EventLog for a toast, and
 * the dialog stays open.
 */
package com.example.countdown.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;

import com.example.countdown.R;
import com.example.countdown.activity.BaseActivity;
import com.example.countdown.util.EventLog;
import com.example.countdown.util.StringUtil;
import com.rey.material.app.Dialog;

/**
 * 找回密码对话框
 */
public class FindPasswordDialog extends Dialog{

    /**
     * Told the address a reset mail was requested for, only after Bmob reports success.
     */
    public interface OnFindPassword{
        void onSuccess(String mail);
    }

    /**
     * Optional; success checks it for null before calling it.
     */
    private OnFindPassword onFindPassword;
    private EditText etxMail;
    private TextView txtErrTips;
    private String mail;

    /**
     * The context must be a BaseActivity, because a successful reset casts it to show a toast.
     */
    public FindPasswordDialog(final Context context) {
        super(context);
        View findPasswordView = getLayoutInflater().inflate(R.layout.dialog_find_password, null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("countdown", Context.MODE_PRIVATE);
        etxMail = (EditText)findPasswordView.findViewById(R.id.find_password_etx_mail);
        txtErrTips = (TextView)findPasswordView.findViewById(R.id.register_txt_err_tip);
        // Prefilled from the stored KEY_USER_EMAIL, or empty if none was saved.
        etxMail.setText(sharedPreferences.getString("KEY_USER_EMAIL",""));
        contentView(findPasswordView);
        title(context.getString(R.string.find_password));
        positiveAction(context.getString(R.string.confirm));
        negativeAction(context.getString(R.string.cancel));
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtil.isEmail(etxMail.getText().toString())){
                    // Clears an earlier format error before the request is sent.
                    txtErrTips.setText("");
                    // The address is read again from the field here, and again in the success
                    // callback, so the reported address is whatever the field holds at that
                    // moment.
                    BmobUser.resetPasswordByEmail(context,etxMail.getText().toString(), new ResetPasswordByEmailListener() {

                        @Override
                        public void onSuccess() {
                            // Closes the dialog before notifying, so the callback and the toast
                            // run with the dialog already gone.
                            dismiss();
                            if (onFindPassword != null)
                                onFindPassword.onSuccess(etxMail.getText().toString());
                            ((BaseActivity) context).showToast(context.getString(R.string.reset_password_1)
                                    + etxMail.getText().toString() + context.getString(R.string.reset_password_2));
                        }

                        @Override
                        public void onFailure(int code, String e) {
                            // The dialog stays open after a failure, so the user can correct the
                            // address and try again.
                            EventLog.BmobToastError(code, context);
                        }
                    });
                }
                else
                    txtErrTips.setText(context.getString(R.string.err_mail_format));
            }
        });
        // Cancel only closes the dialog and sends no request.
        negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnFindPassword(OnFindPassword onFindPassword){
        this.onFindPassword = onFindPassword;
    }

}
