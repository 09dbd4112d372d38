/*
 * Wraps a GestureDetector around itself. The activity forwards its touch events to onTouchEvent,
 * the detector calls back onFling, and onFling reports at most one direction to the listener. The
 * direction comes from the fling's dominant axis.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Turns flings on an activity into swipe directions: 1 up, 2 down, 3 left, 4 right. */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1, SWIPE_DOWN = 2, SWIPE_LEFT = 3, SWIPE_RIGHT = 4;

	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		this.detector = new GestureDetector(activity, this);
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The down event can be missing when the detector did not see the gesture start; no swipe
		// is reported then.
		if (e1 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// A tie, |dx| == |dy|, counts as vertical.
		boolean horizontal = Math.abs(dx) > Math.abs(dy);
		float distance = Math.abs(horizontal ? dx : dy);
		float velocity = Math.abs(horizontal ? velocityX : velocityY);
		// Both limits must be met along the chosen axis. For example, dx -150, dy 40 and velocityX
		// -300 give horizontal, 150 and 300 are both at least 100, so SWIPE_LEFT.
		if (distance < MIN_DISTANCE || velocity < MIN_VELOCITY)
			return false;
		listener.onSwipe(horizontal ? (dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT) : (dy > 0 ? SWIPE_DOWN : SWIPE_UP));
		// Returning true consumes the fling.
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}
}
