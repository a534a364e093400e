/*
 * Asks for a number of days in a titled dialog and hands the value to a listener when Confirm is
 * pressed. The listener is called with no null check, so setOnDaySetListener must be called before
 * the dialog is confirmed. Cancel only closes the dialog.
 */
package com.example.countdown.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.example.countdown.R;
import com.rey.material.app.Dialog;

/**
 * 输入周期天数的对话框
 */
public class InputCycleTypeDialog extends Dialog {

    /**
     * Receives the entered day count; blank input arrives as 0.
     */
    public interface OnDaySetListener{
        void onDaySet(int days);
    }

    private OnDaySetListener onDaySetListener;

    private EditText day;

    public InputCycleTypeDialog(final Context context) {
        super(context);
        title(context.getString(R.string.period2));
        positiveAction(context.getString(R.string.confirm));
        negativeAction(context.getString(R.string.cancel));
        View main = getLayoutInflater().inflate(R.layout.dialog_input_cycle_type, null);
        day = (EditText)main.findViewById(R.id.input_cycle_type_txt_day);
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before parsing, so it is already gone if parsing the text
                // fails.
                dismiss();
                // Blank or whitespace-only input reports 0. Any other text goes to
                // Integer.parseInt trimmed, so it must be digits only; for example, " 7" reports
                // 7.
                if (day.getText().toString().trim().length() == 0)
                    onDaySetListener.onDaySet(0);
                else
                    onDaySetListener.onDaySet(Integer.parseInt(day.getText().toString().trim()));
            }
        });
        // The content view is attached after the confirm handler is set up; the handler reads the
        // day field only when clicked.
        contentView(main);
        negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnDaySetListener(OnDaySetListener onDaySetListener){
        this.onDaySetListener = onDaySetListener;
    }
}
