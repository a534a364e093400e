/*
 * Declares a callback that receives a picked year, month, day and dialog id.
 */
package com.example.countdown.ui.datepicker;

/**
 * 日期选择监听
 */
public interface OnDateSelectListener {

	void onButtonClickListener(int year,int month,int day,int DialogId);
}
