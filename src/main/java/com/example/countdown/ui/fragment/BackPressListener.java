/*
 * Single-method callback for code that reacts to a back press.
 */
package com.example.countdown.ui.fragment;

public interface BackPressListener {
    void onBackPress();
}
