package com.ralravo.android.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Job 15: a web module loads its page with the session token; links in it open modules, items and pages. */
public class WebModuleTest extends VPubTestSupport {

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void webPageLinksOpenModules() throws Exception {
		openVPub(1001, "APP-HARBOR-NEWS");
		Class<?> screen = GenericTabGroupActivity.getScreenClass(ApplicationContext.getInstance().getModuleFromId("162"));
		assertEquals(RalravoWebActivityBase.class, screen);
		RalravoWebActivityBase page = Robolectric.buildActivity(RalravoWebActivityBase.class,
				new Intent().putExtra("MODULE_ID", "162")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webContent);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadedUrl().endsWith("/consumer/api/service/web/members.html"));
		assertEquals(ConsumerAccountContext.getInstance().getSessionToken(), shadow.getLastAdditionalHttpHeaders().get("token"));
		assertEquals("Members Page", page.getTitle().toString());

		next();
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mfp://module/12");
		Intent intent = next();
		assertEquals(CatalogsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("MODULE_ID"));

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mfp://module/11/ars/3011");
		intent = next();
		assertEquals(ATOMDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3011L, intent.getLongExtra("ATOM_ID", 0));

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/harbor");
		intent = next();
		assertEquals(RalravoWebActivityBase.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.example.com/harbor", intent.getStringExtra(RalravoWebActivityBase.URL));
	}
}
