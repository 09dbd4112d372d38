package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ralravo.android.application.R;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.application.ui.controller.ATOMDetailsController;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;

/**
 * One ATOM item ("MODULE_ID", long "ATOM_ID"): summary, images and HTML body. A left swipe shows
 * the next item and a right swipe the previous one (when the module allows navigation), unless
 * the gesture scrolled the web content.
 */
public class ATOMDetailsActivity extends RalravoActivityBase {

	private boolean webViewScrollHappened;

	public ATOMDetailsActivity() {
		super(new ATOMDetailsController());
		ACTIVITY_TYPE = AnalyticsConstants.VIEW_ITEM;
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		setContentView(R.layout.screen_atom_details);
		super.onSetContentView(savedInstanceState);
	}

	public void setWebViewScrollHappened(boolean webViewScrollHappened) {
		this.webViewScrollHappened = webViewScrollHappened;
	}

	/** Each gesture starts unscrolled; the web view reports its scrolling while the gesture goes on. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			webViewScrollHappened = false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSwipe(int direction) {
		ATOMDetailsController controller = (ATOMDetailsController) getController();
		if (webViewScrollHappened)
			return;
		if (direction == SimpleGestureFilter.SWIPE_LEFT)
			controller.onSwipeLeft();
		else if (direction == SimpleGestureFilter.SWIPE_RIGHT && controller.isNavigationEnabled())
			controller.onSwipeRight();
		else
			super.onSwipe(direction);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE && resultCode == RESULT_OK)
			((ATOMDetailsController) getController()).addToPlaylist();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
