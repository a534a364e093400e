// Stand-in for the DatePicker library's month view (cn.aigestudio.datepicker), written for this project: a header with
// the month shown (year-month) and prev/next arrows, a solar/lunar switch, and the days of that solar month (in lunar
// mode each day also shows its lunar day). Tapping a day reports the solar date "yyyy-M-d" and the chosen type
// (0 solar, 1 lunar). Built in code; the theme colour paints the header and the selected switch.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.ITimeTheme;
import cn.aigestudio.datepicker.cons.DPMode;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

public class DatePicker extends LinearLayout {

    /**
     * The published DatePicker library's listener gets only the date string; this stub's listener
     * also gets the date type.
     */
    public interface OnDatePickedListener {
        void onDatePicked(String date, int type);
    }

    private final int color;
    private final float density;
    private final TextView title, solarTab, lunarTab;
    private final LinearLayout grid;
    private int year, month, type;
    private DPMode mode = DPMode.SINGLE;
    private OnDatePickedListener listener;

    public DatePicker(Context context, ITimeTheme theme, int dateType) {
        super(context);
        color = theme.getColor();
        density = getResources().getDisplayMetrics().density;
        type = dateType;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(color);
        header.addView(arrow("<", -1));
        title = text(Color.WHITE, 18);
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(arrow(">", 1));
        addView(header);

        LinearLayout tabs = new LinearLayout(context);
        solarTab = tab("公历", 0);
        lunarTab = tab("农历", 1);
        tabs.addView(solarTab, new LayoutParams(0, dp(40), 1));
        tabs.addView(lunarTab, new LayoutParams(0, dp(40), 1));
        addView(tabs);

        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = text(Color.GRAY, 14);
            name.setText("日一二三四五六".substring(i, i + 1));
            week.addView(name, cellParams(32));
        }
        addView(week);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);

        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Shows the given month (1-based). */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        refresh();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        title.setText(year + "-" + month);
        solarTab.setBackgroundColor(type == 0 ? color : Color.TRANSPARENT);
        solarTab.setTextColor(type == 0 ? Color.WHITE : color);
        lunarTab.setBackgroundColor(type == 1 ? color : Color.TRANSPARENT);
        lunarTab.setTextColor(type == 1 ? Color.WHITE : color);

        grid.removeAllViews();
        Calendar c = Calendar.getInstance();
        boolean thisMonth = c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month - 1;
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(year, month - 1, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < (offset + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            TextView cell = text(Color.BLACK, 16);
            final int day = i - offset + 1;
            if (day >= 1 && day <= days) {
                if (thisMonth && day == today) cell.setTextColor(color);
                cell.setText(type == 1 ? withLunarDay(day) : String.valueOf(day));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mode == DPMode.SINGLE && listener != null)
                            listener.onDatePicked(year + "-" + month + "-" + day, type);
                    }
                });
            }
            row.addView(cell, cellParams(48));
        }
    }

    /** "d" over the lunar day (or the lunar month's name on its first day). */
    private CharSequence withLunarDay(int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        String label = lunar.getDay() == 1 ? lunar.getMonthInChinese() + "月" : lunar.getDayInChinese();
        SpannableString text = new SpannableString(day + "\n" + label);
        int start = text.length() - label.length();
        text.setSpan(new RelativeSizeSpan(0.65f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GRAY), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private TextView arrow(String label, final int step) {
        TextView arrow = text(Color.WHITE, 20);
        arrow.setText(label);
        arrow.setPadding(dp(20), dp(12), dp(20), dp(12));
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int m = year * 12 + month - 1 + step;
                setDate(m / 12, m % 12 + 1);
            }
        });
        return arrow;
    }

    private TextView tab(String label, final int tabType) {
        TextView tab = text(color, 15);
        tab.setText(label);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = tabType;
                refresh();
            }
        });
        return tab;
    }

    private TextView text(int textColor, int sp) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(textColor);
        text.setTextSize(sp);
        return text;
    }

    private LayoutParams cellParams(int heightDp) {
        return new LayoutParams(0, dp(heightDp), 1);
    }

    private int dp(int value) {
        return Math.round(value * density);
    }
}
