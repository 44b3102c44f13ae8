/*
 * A RelativeLayout that drops every touch event while the static canTouch flag is false. SlideMenu
 * clears the flag when its menu opens and sets it again when the menu slides back.
 */
package com.ellalix.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MainLayout extends RelativeLayout {

	public static boolean canTouch = true;

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without dispatching means neither this layout nor its children see the
		// event.
		if (!canTouch) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
