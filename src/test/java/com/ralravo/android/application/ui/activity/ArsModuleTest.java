/*
 * Robolectric tests that open vPub 1001 through VPubTestSupport.openVPub and reach its ARS screen,
 * an ATOMActivity. That screen is the current activity of the group that is itself the dashboard's
 * current activity. Tests expand and search the item tree in llMainList and open an item's
 * ATOMDetailsActivity in the same group. They also check that a detail page left behind stops
 * turning its pictures and that a failed fetch is shown once. Asynchronous changes are polled with
 * await.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.BusinessScreens;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.sybetix.android.database.DatabaseContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The ARS tab's item tree expands, searches and opens item details, then swipes to the next item. */
public class ArsModuleTest extends VPubTestSupport {

	/**
	 * A row shows its title in either tvTitleRowOne or tvTitleRowTwo, so the second is read when
	 * the first is missing.
	 */
	private static String title(LinearLayout row) {
		TextView title = (TextView) row.findViewById(R.id.tvTitleRowOne);
		return (title != null ? title : (TextView) row.findViewById(R.id.tvTitleRowTwo)).getText().toString();
	}

	@Test
	public void itemsExpandOpenAndSwipe() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		ATOMActivity ars = (ATOMActivity) group.getCurrentActivity();
		final LinearLayout list = (LinearLayout) ars.findViewById(R.id.llMainList);
		await(() -> list.getChildCount() == 3);
		assertEquals("Local News", title((LinearLayout) list.getChildAt(0)));

		LinearLayout news = (LinearLayout) list.getChildAt(0);
		// Clicking a top row toggles it. Expanded it has 4 children, with the nested rows inside
		// child 2; collapsed it has 2 again.
		news.performClick();
		assertEquals(4, news.getChildCount());
		LinearLayout festival = (LinearLayout) ((LinearLayout) news.getChildAt(2)).getChildAt(0);
		assertEquals("Harbor Festival", title(festival));
		news.performClick();
		assertEquals(2, news.getChildCount());

		EditText search = (EditText) ars.findViewById(R.id.searchArsB);
		search.setText("reviews");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> list.getChildCount() == 1);
		assertEquals("Book Reviews", title((LinearLayout) list.getChildAt(0)));
		// An empty search restores all three top rows.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> list.getChildCount() == 3);

		news = (LinearLayout) list.getChildAt(0);
		news.performClick();
		((LinearLayout) news.getChildAt(2)).getChildAt(0).performClick();
		await(() -> group.getCurrentActivity() instanceof ATOMDetailsActivity);
		ATOMDetailsActivity details = (ATOMDetailsActivity) group.getCurrentActivity();
		TextView summary = (TextView) details.findViewById(R.id.atom_summary);
		await(() -> "Boats, music and books on the pier".equals(summary.getText().toString()));
		assertEquals("Boats, music and books on the pier", summary.getText().toString());

		// The test waits until item 3011 has been stored with its description. The 20 empty awaits
		// give queued work more turns before onSwipe must move on to the next item.
		await(() -> DatabaseContext.getInstance().getDaoSession().getATOMDao().load(3011L).getDescription() != null);
		for (int i = 0; i < 20; i++)
			await(() -> true);
		details.onSwipe(3);
		await(() -> "Decisions of the week".equals(summary.getText().toString()));
		assertEquals("Decisions of the week", summary.getText().toString());
	}

	@Test
	public void leftDetailsStopTurningPicturesAndAFailedFetchIsNotRepeated() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		final LinearLayout list = (LinearLayout) group.getCurrentActivity().findViewById(R.id.llMainList);
		await(() -> list.getChildCount() == 3);
		LinearLayout news = (LinearLayout) list.getChildAt(0);
		news.performClick();
		((LinearLayout) news.getChildAt(2)).getChildAt(0).performClick();
		ATOMDetailsActivity details = (ATOMDetailsActivity) group.getCurrentActivity();
		ViewPager pictures = (ViewPager) details.findViewById(R.id.atom_slider);
		// The detail page's slider gets two pictures.
		await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
		details.onBackPressed();
		await(() -> list.getChildCount() == 3);
		// The page is captured after leaving, and the 4 s wait is longer than one turn interval.
		// The page must still be unchanged at the end.
		int page = pictures.getCurrentItem();
		long end = System.currentTimeMillis() + 4000; // shown pictures turn every 3.6 s
		await(() -> pictures.getCurrentItem() != page || System.currentTimeMillis() > end);
		assertEquals(page, pictures.getCurrentItem());

		list.getChildAt(2).performClick();
		// The third row's text is fetched after the network goes off, so the fetch fails and a
		// dialog is shown.
		BusinessScreens.offline(); // before the item's text is fetched
		int dialogs = ShadowDialog.getShownDialogs().size();
		await(() -> ShadowDialog.getShownDialogs().size() > dialogs);
		// The 50 empty awaits give a repeated fetch time to show another dialog. Exactly one new
		// dialog must remain.
		for (int i = 0; i < 50; i++)
			await(() -> true);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // one fetch, not one more after each failed one
	}
}
