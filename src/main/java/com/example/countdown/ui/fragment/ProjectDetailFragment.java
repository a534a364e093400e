/*
 * Lets the user set the date, image and repeat cycle of one Project, which the host passes in
 * through setProject before the view is built. init shows a tooltip until it has been tapped once
 * and routes all four rows to one OnClick listener. It then fills the solar fields, lunar fields,
 * dateType and cycleType from the project, or from today's date when there is no project or its id
 * is -1. The click handlers rewrite those same fields from a date picker and list dialogs, and the
 * host reads them back through getDate, getCycleType and getDateType. The fragment is registered
 * on the EventBus from onCreate until onDetach.
 */
package com.example.countdown.ui.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.LunarSolarConverter;
import cn.aigestudio.datepicker.bizs.themes.ITimeTheme;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.ui.dialog.InputCycleTypeDialog;
import com.example.countdown.ui.dialog.ListDialog;
import com.example.countdown.util.TimeUtil;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the date and repeat cycle of one Project. Solar fields (year, month, day) and lunar fields
 * (yearL, monthL, dayL) are both kept. dateType LUNAR means the lunar set is the one saved.
 */
public class ProjectDetailFragment extends BaseFragment {
    /**
     * Cycle code: 0 means no repeat. -1, -2 and -3 stand for the first three entries of items. A
     * positive value is a repeat every that many days, so 7 is shown as "7" followed by the day
     * string.
     */
    private int cycleType = 0;
    /**
     * Decides which field set getDate reads. init takes it from the project, and the picker
     * replaces it with the mode the user picked.
     */
    private int dateType = Project.SOLAR;
    /** True Date */
    private int year, month, day;
    /** Lunar Date */
    private int yearL, monthL, dayL;

    private TextView txtDate, txtCycleType, txtType;
    private LinearLayout linearCycle;
    private Project project;
    private ArrayList<String> mSelectPath;
    private String projectImagePath = "";
    private int projecyType;
    /**
     * Cycle labels. They start as cycleCase and become cycleCase2 once a cycle is set. The label
     * lookups in init and onItemClick index whichever array is current at that moment.
     */
    private String[] items;

    // #mark - Initializing Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDetach.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_detail, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks views up, so it runs here, after onCreateView has returned the inflated
        // layout.
        init();
    }

    /**
     * Must be called before onActivityCreated. init reads the project only once, so a later call
     * does not change what is shown.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Initializing additional data
     */
    @Override
    public void init() {

        // The tooltip keeps appearing until it is tapped. The tap stores KEY_TIP_MONTH_VIEW as
        // true, so later inits skip this block.
        if (!sp.getBoolean("KEY_TIP_MONTH_VIEW", false)) {
            final ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout);
            toolTipRelativeLayout.setVisibility(View.VISIBLE);
            ToolTip toolTip = new ToolTip()
                    .withText(getString(R.string.tip_change_date))
                    .withTextColor(Color.WHITE)
                    .withColor(getResources().getColor(R.color.material_teal))
                    .withShadow()
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView myToolTipView = toolTipRelativeLayout.showToolTipForView(toolTip, findViewById(R.id.project_detail_ripple_date));
            myToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    spe.putBoolean("KEY_TIP_MONTH_VIEW", true).commit();
                    toolTipRelativeLayout.setVisibility(View.GONE);

                }
            });
        }

        txtDate = (TextView) findViewById(R.id.project_detail_txt_date);
        txtCycleType = (TextView) findViewById(R.id.project_detail_txt_cycle_type);
        txtType = (TextView) findViewById(R.id.project_detail_txt_type);
        linearCycle = (LinearLayout) findViewById(R.id.project_detail_linear_recycle);
        // Loaded before the project branch below because that branch indexes into it.
        items = getResources().getStringArray(R.array.cycleCase);

        // One listener instance serves all four rows and dispatches on the view id.
        OnClick onClick = new OnClick();
        findViewById(R.id.project_detail_ripple_date).setOnClickListener(onClick);
        findViewById(R.id.project_detail_ripple_img).setOnClickListener(onClick);
        findViewById(R.id.project_detail_ripple_type).setOnClickListener(onClick);
        findViewById(R.id.project_detail_ripple_recycle).setOnClickListener(onClick);


        // An id of -1 is handled like having no project: the fields start at today's date.
        if (project != null && project.getId() != -1) {
            dateType = project.getDateType();
            // For a lunar project the stored date is the lunar one. It is also converted to solar
            // so the picker, which opens on the solar year and month, starts at the matching
            // month.
            if (dateType == Project.LUNAR) {
                int[] dateS = TimeUtil.splitDate(project.getDate());
                yearL = dateS[0];
                monthL = dateS[1];
                dayL = dateS[2];
                int[] spiltDate = TimeUtil.splitDate(LunarSolarConverter.LunarToSolar(project.getDate()));

                year = spiltDate[0];
                month = spiltDate[1];
                day = spiltDate[2];

                txtDate.setText(TimeUtil.dateToLunarString(project.getDate()));
            } else {
                int[] dateS = TimeUtil.splitDate(project.getDate());
                year = dateS[0];
                month = dateS[1];
                day = dateS[2];
                txtDate.setText(TimeUtil.dateToString(project.getDate()));
            }
            projectImagePath = project.getImage();

            cycleType = project.getCycleType();
            // The cycle row stays hidden while cycleType is 0. Negative codes show a fixed label,
            // and a positive count such as 30 shows "30" followed by the day string.
            if (cycleType != 0) {
                linearCycle.setVisibility(View.VISIBLE);
                switch (cycleType) {
                    case -1:
                        txtCycleType.setText(items[0]);
                        break;
                    case -2:
                        txtCycleType.setText(items[1]);
                        break;
                    case -3:
                        txtCycleType.setText(items[2]);
                        break;
                    default:
                        txtCycleType.setText(cycleType + getString(R.string.day));
                        break;
                }
            }


        } else {
            // Time.month is zero-based, so the label adds 1. For example, 5 March is shown as
            // year-3-5.
            Time t = new Time();
            t.setToNow();
            year = t.year;
            month = t.month;

            day = t.monthDay;
            txtDate.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

    // #endregion

    // #region - Event methods

    /**
     * Event() from EventBus()
     */
    public void onEvent(Event event) {
    }

    // #endregion

    // #region - Public Methods

    /**
     * get Project Date
     */
    public Date getDate() {
        // Calendar.getInstance starts at the current moment, and set replaces only year, month and
        // day, so the returned Date keeps the current time of day. The month goes to Calendar
        // unchanged, which matches the zero-based month that the display shows as month+1. For a
        // lunar date, the lunar numbers are put into the Gregorian calendar as they are.
        Calendar calendar = Calendar.getInstance();
        if (dateType == Project.LUNAR) {
            calendar.set(yearL, monthL, dayL);
        } else {
            calendar.set(year, month, day);
        }
        return new Date(calendar.getTimeInMillis());

    }

    /**
     * get Cycle Day
     */
    public int getCycleType() {
        // Uses the same encoding as the field: 0, -1 to -3, or a positive day count.
        return cycleType;
    }

    /**
     * @return Type
     */
    public int getDateType() {
        return dateType;
    }

    /**
     * @return Type
     */
    public int getProjecyType() {
        return projecyType;
    }

    // #endregion

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
    }


    // #region - inner Classes

    /**
     * Click event
     */
    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.project_detail_ripple_date:
                    // The dialog is shown first and only later gets the picker as its window
                    // content.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.show();
                    ITimeTheme iTimeTheme = new ITimeTheme(AppConfigure.THEME_COLOR);
                    Logger.i("date type:" + dateType);
                    // The current dateType is passed so the picker opens in the matching solar or
                    // lunar mode.
                    DatePicker picker = new DatePicker(getActivity(), iTimeTheme, dateType);
                    // The stored month is zero-based and the picker is given month+1, so a stored
                    // 2 opens March.
                    picker.setDate(year, month + 1);
                    picker.setMode(DPMode.SINGLE);
                    picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                        @Override
                        public void onDatePicked(String date, int type) {
                            Logger.i("date :" + date + "  type:" + type);
                            // The mode the picker reports replaces dateType, so getDate reads the
                            // matching field set.
                            dateType = type;
                            if (dateType == Project.LUNAR) {
                                // The picked string is parsed as a solar date, and the lunar
                                // fields come from converting it. This keeps both sets in step
                                // whichever mode is saved.
                                Date d = TimeUtil.stringToDate(date);

                                Date lunarDate = LunarSolarConverter.SolarToLunar(d);
                                int[] dateS = TimeUtil.splitDate(d);
                                year = dateS[0];
                                month = dateS[1];
                                day = dateS[2];

                                dateS = TimeUtil.splitDate(lunarDate);
                                yearL = dateS[0];
                                monthL = dateS[1];
                                dayL = dateS[2];
                                txtDate.setText(TimeUtil.dateToLunarString(lunarDate));
                                Logger.i(year + "-" + (month + 1) + "-" + day);
                                Logger.i("date type:" + dateType + "  " + yearL + "-" + (monthL + 1) + "-" + dayL);
                            } else {
                                Date d = TimeUtil.stringToDate(date);
                                int[] dateS = TimeUtil.splitDate(d);
                                year = dateS[0];
                                month = dateS[1];
                                day = dateS[2];
                                txtDate.setText(date);
                                Logger.i("date type:" + dateType + "  " + year + "-" + (month + 1) + "-" + day);

                            }
                            // The dialog closes only after both field sets and the label have been
                            // updated.
                            dialog.dismiss();
                        }
                    });
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setContentView(picker, params);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    break;
                case R.id.project_detail_ripple_img:

                    // Choosing an image needs mounted external storage. The pick itself is left to
                    // whichever subscriber handles CHOOSE_IMAGE.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        EventBus.getDefault().post(new Event(Event.CHOOSE_IMAGE));
                    } else {
                        showToast(getString(R.string.insertSD));
                    }
                    break;
                case R.id.project_detail_ripple_type:

                    break;
                case R.id.project_detail_ripple_recycle:
                    // Once a cycle is set, the list switches to cycleCase2. items keeps that array
                    // afterwards, so later labels are read from it.
                    if (cycleType != 0) {
                        items = getResources().getStringArray(R.array.cycleCase2);
                    }
                    ListDialog listDialog = new ListDialog(getActivity(), getActivity().getString(R.string.period2), items);
                    listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Positions 0 to 2 store the fixed codes -1 to -3. Position 3 asks for
                            // a day count, and position 4 clears the cycle.
                            switch (i) {
                                case 0:
                                    cycleType = -1;
                                    txtCycleType.setText(items[0]);
                                    break;
                                case 1:
                                    cycleType = -2;
                                    txtCycleType.setText(items[1]);
                                    break;
                                case 2:
                                    cycleType = -3;
                                    txtCycleType.setText(items[2]);
                                    break;
                                case 3:
                                    InputCycleTypeDialog inputCycleTypeDialog = new InputCycleTypeDialog(getActivity());
                                    inputCycleTypeDialog.setOnDaySetListener(new InputCycleTypeDialog.OnDaySetListener() {

                                        @Override
                                        public void onDaySet(int day) {
                                            // Entering a count of 0 has the same effect as picking
                                            // "none".
                                            if (day == 0) {
                                                cycleType = 0;
                                                txtCycleType.setText(getString(R.string.none));
                                            } else {
                                                cycleType = day;
                                                txtCycleType.setText(day + getString(R.string.day));
                                            }
                                        }
                                    });
                                    inputCycleTypeDialog.show();
                                    break;
                                case 4:
                                    cycleType = 0;
                                    txtCycleType.setText(getString(R.string.none));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    listDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    // #endregion

}
