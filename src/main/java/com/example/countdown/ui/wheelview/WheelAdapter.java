package com.example.countdown.ui.wheelview;

/**
 * Items are addressed by index from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

    // Count of items
    int getItemsCount();

    // Return a string for item
    String getItem(int index);

    int getMaximumLength();
}
