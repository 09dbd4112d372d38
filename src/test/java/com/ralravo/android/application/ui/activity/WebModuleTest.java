/*
 * Checks the web-based modules end to end on top of VPubTestSupport, using Robolectric shadows to
 * read what each WebView was asked to load and to push link clicks through its WebViewClient. The
 * web-module test builds RalravoWebActivityBase directly for module "162". It then follows each
 * link kind by popping intents from the application's started-activity queue. The HTML, slider and
 * list tests reach their screens by tapping through the "More" group, so their links and screens
 * stay inside that group.
 */
package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.ui.RalravoActivityGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web module loads its page with the session token; links in it open modules, items and pages. An HTML
 * module shows its page's HTML with module links; image-slider and image-list modules show their page's images.
 */
public class WebModuleTest extends VPubTestSupport {

	/**
	 * Pops one intent from the application-wide queue of started activities, so each call returns
	 * the next launch in start order, or null when none is pending.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the first count images the view shows are loaded. */
	private static boolean loaded(ViewGroup images, int count) {
		// A missing child counts as not loaded, so asking for more images than the view has
		// created returns false instead of throwing.
		for (int i = 0; i < count; i++)
			if (images.getChildAt(i) == null || ((ImageView) images.getChildAt(i)).getDrawable() == null)
				return false;
		return true;
	}

	@Test
	public void webPageLinksOpenModules() throws Exception {
		// The module lookup on the next line reads the app data that openVPub loads, so it must
		// run first.
		openVPub(1001, "APP-HARBOR-NEWS");
		Class<?> screen = GenericTabGroupActivity.getScreenClass(ApplicationContext.getInstance().getModuleFromId("162"));
		assertEquals(RalravoWebActivityBase.class, screen);
		// MODULE_ID is the only extra this screen gets; setup() runs the full create, start and
		// resume sequence, so the page load has already been issued.
		RalravoWebActivityBase page = Robolectric.buildActivity(RalravoWebActivityBase.class,
				new Intent().putExtra("MODULE_ID", "162")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webContent);
		ShadowWebView shadow = shadowOf(web);
		// The shadow records the last loadUrl call, so the URL and its extra headers show what the
		// screen really requested, with the current session token in a "token" header.
		assertTrue(shadow.getLastLoadedUrl().endsWith("/consumer/api/service/web/members.html"));
		assertEquals(ConsumerAccountContext.getInstance().getSessionToken(), shadow.getLastAdditionalHttpHeaders().get("token"));
		assertEquals("Members Page", page.getTitle().toString());

		// Drops one launch that is still queued from before the link tests, so the next call
		// returns only the intent fired by the first link.
		next();
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mfp://module/12");
		Intent intent = next();
		assertEquals(CatalogsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("MODULE_ID"));

		// The module/<id>/ars/<id> form opens the item detail screen; getLongExtra defaults to 0,
		// so a missing ATOM_ID fails the check.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mfp://module/11/ars/3011");
		intent = next();
		assertEquals(ATOMDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3011L, intent.getLongExtra("ATOM_ID", 0));

		// A plain web link opens another web screen with the address passed in its URL extra.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/harbor");
		intent = next();
		assertEquals(RalravoWebActivityBase.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.example.com/harbor", intent.getStringExtra(RalravoWebActivityBase.URL));

		// A file input's chooser hands the picked file back to the page.
		Uri[][] picked = new Uri[1][];
		// The one-element array lets the lambda store the picked URIs; the call must return true,
		// meaning the screen took over the chooser, and it gets no chooser params.
		assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
		// Feeds a RESULT_OK with a content URI back to whatever the chooser started for a result,
		// the way the system picker would.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/photo/7")));
		assertEquals(Uri.parse("content://media/photo/7"), picked[0][0]);
	}

	@Test
	public void htmlModuleShowsItsHtmlWithModuleLinks() throws Exception {
		RalravoActivityGroup more = openMore();
		tapModule(more, "Extras");
		// "About Harbor" is reached through the "Extras" entry, so the two taps must happen in
		// this order.
		Activity html = tapModule(more, "About Harbor");
		assertTrue(html instanceof HtmlActivity);
		WebView web = (WebView) html.findViewById(R.id.webContent);
		ShadowWebView shadow = shadowOf(web);
		// An HTML module is shown with loadDataWithBaseURL, so the check reads the data string and
		// not a loaded URL.
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("A bookshop by the water since 1987."));
		// Unlike the standalone web screen, a module link here opens inside the "More" group,
		// which is why the group's current activity is checked instead of the intent queue.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mfp://module/12");
		assertTrue(more.getCurrentActivity() instanceof CatalogsActivity);
		assertEquals("12", more.getCurrentActivity().getIntent().getStringExtra("MODULE_ID"));
	}

	@Test
	public void imageSliderShowsItsImagesInAPager() throws Exception {
		RalravoActivityGroup more = openMore();
		tapModule(more, "Extras");
		Activity slider = tapModule(more, "Photos");
		assertTrue(slider instanceof ImageSliderActivity);
		ViewPager pager = (ViewPager) slider.findViewById(R.id.moduleImagePager);
		// The adapter reports all three images even though a ViewPager keeps only a few pages
		// built at once.
		assertEquals(3, pager.getAdapter().getCount());
		// Only the first two pages are checked because those are the pages the pager builds first;
		// the assertTrue after await fails the test if they never load.
		await(() -> loaded(pager, 2));
		assertTrue(loaded(pager, 2));
	}

	@Test
	public void imageListShowsItsImagesInAList() throws Exception {
		RalravoActivityGroup more = openMore();
		tapModule(more, "Extras");
		Activity gallery = tapModule(more, "Gallery");
		assertTrue(gallery instanceof SocialMediaActivity);
		ListView list = (ListView) gallery.findViewById(R.id.moduleListView);
		assertEquals(3, list.getAdapter().getCount());
		// A list view creates children only for visible rows, and all three of its images are
		// expected to be loaded.
		await(() -> loaded(list, 3));
		assertTrue(loaded(list, 3));
	}
}
