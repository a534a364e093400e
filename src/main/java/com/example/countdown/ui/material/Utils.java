/*
 * Converts dp to whole pixels using the display metrics. It also sums a view's top or left offsets
 * up its parents to place it within the content view.
 */
package com.example.countdown.ui.material;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

	public static int dpToPx(float dp, Resources r) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	/**
	 * The content view must be an ancestor. Otherwise the walk passes the top view and the parent
	 * cast fails.
	 */
	public static int getRelativeTop(View myView) {
		if (myView.getId() == android.R.id.content)
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	public static int getRelativeLeft(View myView) {
		if (myView.getId() == android.R.id.content)
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

}
