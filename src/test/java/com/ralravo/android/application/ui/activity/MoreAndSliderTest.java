/*
 * Opens the News dashboard's More tab, index 4, and checks its two listed modules and the lock
 * shown on Members Corner. It then drives SliderActivity from the More screen's options menu.
 * Every started activity is taken off the application's queue with next(), so the order of calls
 * matters: the queue is drained before the slider opens, and each later next() returns the intent
 * from the step just before it. The refresh result is passed to the More group by hand, and the
 * second slider's business button is checked last.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The More tab lists the other modules; the slider refreshes the vPub or returns to the business. */
public class MoreAndSliderTest extends VPubTestSupport {

	private static Intent next() {
		// getNextStartedActivity removes the intent it returns, so each call moves one step
		// through the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void moreListsTheRestAndSliderRefreshesOrLeaves() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(4);
		MoreTabGroupActivity group = (MoreTabGroupActivity) dashboard.getCurrentActivity();
		MoreActivity more = (MoreActivity) group.getCurrentActivity();
		ListView list = (ListView) more.findViewById(R.id.moduleListView);
		assertEquals(2, list.getAdapter().getCount());
		View members = list.getAdapter().getView(1, null, list);
		assertEquals("Members Corner", ((TextView) members.findViewById(R.id.menuNameText)).getText().toString());
		assertEquals(View.VISIBLE, members.findViewById(R.id.ivModuleListLock).getVisibility());

		// Drops any intent left over from opening the vPub, so the following next() returns the
		// slider's.
		next();
		more.onOptionsItemSelected(new RoboMenuItem(R.id.sliderTitle));
		Intent open = next();
		assertEquals(SliderActivity.class.getName(), open.getComponent().getClassName());
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, open).setup().get();
		assertTrue(SliderActivity.isOpen);
		// The refresh button finishes the slider with result code 7878 and clears the static
		// isOpen flag.
		slider.findViewById(R.id.sliderRefresh).performClick();
		assertEquals(7878, shadowOf(slider).getResultCode());
		assertFalse(SliderActivity.isOpen);

		// The More group receives the refresh result directly. It restarts DashboardActivity
		// flagged FROM_REFRESH, with tabState 4, the tab it was on.
		group.onActivityResult(0, 7878, null);
		// peekNextStartedActivity leaves the intent in place, so next() can still take it
		// afterwards.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent refreshed = next();
		assertEquals(DashboardActivity.class.getName(), refreshed.getComponent().getClassName());
		assertTrue(refreshed.getBooleanExtra(DashboardActivity.FROM_REFRESH, false));
		assertEquals(4, refreshed.getIntExtra("tabState", 0));

		// A fresh slider is built from the same intent. Its business button leaves for
		// BusinessTabActivity, marked fromvPub.
		slider = Robolectric.buildActivity(SliderActivity.class, open).setup().get();
		slider.findViewById(R.id.sliderBusiness).performClick();
		Intent business = next();
		assertEquals(BusinessTabActivity.class.getName(), business.getComponent().getClassName());
		assertTrue(business.getBooleanExtra("fromvPub", false));
	}
}
