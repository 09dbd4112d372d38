/*
 * Checks the dashboard a vPub opens into: its tab titles and colours, the groups and screens
 * behind the tabs, and the visit records that opening and switching tabs write to the local
 * ActivityData table. Both tests join each record's name and module id into one string and search
 * it, so a record without a module appears as "null". The second test also opens a second vPub,
 * after endBackgroundWork, and checks that both vPubs' records add up.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;

import org.junit.Test;

/** A vPub opened from the business tabs shows its modules as tabs, coloured by its style, and records visits. */
public class DashboardTabsTest extends VPubTestSupport {

	private static String title(TabWidget tabs, int i) {
		// Each tab's view comes from TabWidget.getChildTabViewAt and holds its label in
		// R.id.title.
		return ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void vPubOpensAsModuleTabsWithTheFirstModuleShown() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");

		TabWidget tabs = dashboard.getTabHost().getTabWidget();
		assertEquals(5, tabs.getTabCount());
		assertEquals("Stories", title(tabs, 0));
		assertEquals("Contacts", title(tabs, 3));
		assertEquals("More", title(tabs, 4));
		// Tab 0 uses the style colour unchanged. Tab 1's expected colour comes from
		// DashboardActivity.darker with factor 0.8, the same method the dashboard uses, rather
		// than from a fixed number.
		assertEquals(Color.parseColor("#1E5AA8"), ((ColorDrawable) tabs.getChildTabViewAt(0).getBackground()).getColor());
		assertEquals(DashboardActivity.darker(Color.parseColor("#1E5AA8"), 0.8f),
				((ColorDrawable) tabs.getChildTabViewAt(1).getBackground()).getColor());

		RalravoActivityGroup group = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(group instanceof GenericTabGroupActivity);
		assertTrue(group.getCurrentActivity() instanceof ATOMActivity);
		String visits = "";
		for (ActivityData d : DatabaseContext.getInstance().getDaoSession().getActivityDataDao().loadAll())
			visits += d.getName() + ":" + d.getModuleId() + " ";
		// Opening writes a VISIT_APPLICATION record without a module and a VISIT_MODULE record for
		// module 11. The joined string is passed as the failure message so a failure shows every
		// record.
		assertTrue(visits, visits.contains("VISIT_APPLICATION:null") && visits.contains("VISIT_MODULE:11"));
	}

	/** Each visit of a tab, the first one's return included, is one record and starts at the tab's root screen. */
	@Test
	public void aTabVisitIsOneRecordNamingItsModule() throws Exception {
		DashboardActivity news = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		RalravoActivityGroup first = (RalravoActivityGroup) news.getCurrentActivity();
		Activity shownFirst = first.getCurrentActivity();
		// Leaving tab 0 for tab 4 and coming back rebuilds the first tab's screen: it is again an
		// ATOMActivity, but not the same instance.
		news.getTabHost().setCurrentTab(4);
		news.getTabHost().setCurrentTab(0);
		assertTrue(first.getCurrentActivity() instanceof ATOMActivity);
		assertNotSame(shownFirst, first.getCurrentActivity());
		endBackgroundWork(); // News is left before another vPub opens, so its tab's fetch ends before Journal replaces its modules
		DashboardActivity journal = (DashboardActivity) openVPub(1002, "APP-HARBOR-JOURNAL");
		journal.getTabHost().setCurrentTab(1);
		journal.getTabHost().setCurrentTab(0);
		String visits = "";
		for (ActivityData d : DatabaseContext.getInstance().getDaoSession().getActivityDataDao().loadAll())
			visits += d.getName() + ":" + d.getModuleId() + " ";
		// Journal writes VIEW_MODULE:22 and no VIEW_MODULE record without a module. The first and
		// last index of VISIT_MODULE:22 being equal means exactly one such record.
		assertTrue(visits, visits.contains("VIEW_MODULE:22") && !visits.contains("VIEW_MODULE:null"));
		assertEquals(visits, visits.indexOf("VISIT_MODULE:22"), visits.lastIndexOf("VISIT_MODULE:22"));
		// Splitting on "VISIT_MODULE:11 " with limit -1 gives one more piece than there are
		// matches, so 3 pieces means two visits: News's opening and the return to its tab 0. The
		// trailing space keeps ids such as 111 from matching.
		assertEquals(visits, 2, visits.split("VISIT_MODULE:11 ", -1).length - 1);
	}
}
