package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.core.ui.RalravoActivityGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 16: store finder and contacts tabs list what their modules hold; a form module takes a photo. */
public class ModuleScreensTest extends VPubTestSupport {

	private static List<String> items(Activity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.moduleListView)).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		return items;
	}

	@Test
	public void storesContactsAndForm() throws Exception {
		DashboardActivity dashboard = (DashboardActivity) openVPub(1001, "APP-HARBOR-NEWS");
		dashboard.getTabHost().setCurrentTab(2);
		RalravoActivityGroup stores = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(stores instanceof StoreFinderTabGroupActivity);
		Activity finder = stores.getCurrentActivity();
		assertTrue(finder instanceof StoreFinderActivity);
		await(() -> items(finder).contains("Harbor Books Airport, Terminal B, Boston"));
		assertTrue(items(finder).contains("Harbor Books Downtown, 12 Wharf St, Boston"));

		dashboard.getTabHost().setCurrentTab(3);
		RalravoActivityGroup contacts = (RalravoActivityGroup) dashboard.getCurrentActivity();
		assertTrue(contacts instanceof ContactsTabGroupActivity);
		assertTrue(contacts.getCurrentActivity() instanceof ContactsSearchActivity);
		assertTrue(items(contacts.getCurrentActivity()).contains("Harbor Front Desk"));

		new ElementLaunchActivityAction(FormActivity.class, false, ApplicationContext.getInstance().getModuleFromId("151"))
				.run(contacts.getCurrentActivity(), null);
		FormActivity form = (FormActivity) contacts.getCurrentActivity();
		assertEquals(2, contacts.getActivityIdList().size());
		ImageView photo = (ImageView) ((ViewGroup) form.findViewById(R.id.moduleForm)).getChildAt(0);
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		((GenericTabGroupActivity) contacts).onActivityResult(200, Activity.RESULT_OK,
				new Intent().putExtra("data", picture).putExtra("LOAD_IMAGE_VIEW_ID", "151_image"));
		assertSame(picture, ((BitmapDrawable) photo.getDrawable()).getBitmap());
	}
}
