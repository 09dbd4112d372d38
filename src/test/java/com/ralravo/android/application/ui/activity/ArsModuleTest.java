package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.core.ui.RalravoActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12: the ARS tab's item tree expands, searches and opens item details, then swipes to the next item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VPubTestSupport.RealParentActivity.class, VPubTestSupport.RealActivityGroup.class,
		VPubTestSupport.RealTabActivity.class, VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
public class ArsModuleTest {

	@Before
	public void setUp() throws Exception {
		VPubTestSupport.setUp();
	}

	private static String title(LinearLayout row) {
		return ((TextView) row.findViewById(R.id.tvTitleRowOne) != null ? (TextView) row.findViewById(R.id.tvTitleRowOne)
				: (TextView) row.findViewById(R.id.tvTitleRowTwo)).getText().toString();
	}

	@Test
	public void itemsExpandOpenAndSwipe() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) VPubTestSupport.openVPub(1001, "APP-HARBOR-NEWS");
		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		ATOMActivity ars = (ATOMActivity) group.getCurrentActivity();
		final LinearLayout list = (LinearLayout) ars.findViewById(R.id.llMainList);
		VPubTestSupport.await(() -> list.getChildCount() == 3);
		assertEquals("Local News", title((LinearLayout) list.getChildAt(0)));

		LinearLayout news = (LinearLayout) list.getChildAt(0);
		news.performClick();
		assertEquals(4, news.getChildCount());
		LinearLayout festival = (LinearLayout) ((LinearLayout) news.getChildAt(2)).getChildAt(0);
		assertEquals("Harbor Festival", title(festival));
		news.performClick();
		assertEquals(2, news.getChildCount());

		EditText search = (EditText) ars.findViewById(R.id.searchArsB);
		search.setText("reviews");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		VPubTestSupport.await(() -> list.getChildCount() == 1);
		assertEquals("Book Reviews", title((LinearLayout) list.getChildAt(0)));
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		VPubTestSupport.await(() -> list.getChildCount() == 3);

		news = (LinearLayout) list.getChildAt(0);
		news.performClick();
		((LinearLayout) news.getChildAt(2)).getChildAt(0).performClick();
		VPubTestSupport.await(() -> group.getCurrentActivity() instanceof ATOMDetailsActivity);
		ATOMDetailsActivity details = (ATOMDetailsActivity) group.getCurrentActivity();
		TextView summary = (TextView) details.findViewById(R.id.atom_summary);
		VPubTestSupport.await(() -> "Boats, music and books on the pier".equals(summary.getText().toString()));
		assertEquals("Boats, music and books on the pier", summary.getText().toString());

		details.onSwipe(3);
		VPubTestSupport.await(() -> "Decisions of the week".equals(summary.getText().toString()));
		assertEquals("Decisions of the week", summary.getText().toString());
	}
}
