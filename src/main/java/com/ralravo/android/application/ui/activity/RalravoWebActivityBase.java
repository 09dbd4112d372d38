/*
 * The activity gives RalravoActivityBase its layout and web view id, and records a module visit on
 * create. All loading is done by the nested WebController. It resolves the url, label and header
 * token from intent extras first and module data second, then loads the web view inside
 * initialize. rebindFieldsToUI only copies the label into the activity title and the action bar.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralravo.android.application.R;
import com.ralravo.android.core.AnalyticsConstants;
import com.ralravo.android.application.ui.controller.RalravoControllerBase;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Web;

import java.util.HashMap;
import java.util.Map;

/**
 * Web page screen: loads URL (sending TOKEN as the "token" header when given) under the title
 * LABEL. Opened for a web module ("MODULE_ID" only) it takes both from the module's web settings;
 * for another module (HtmlActivity) it shows the HTML of the module's first page.
 */
public class RalravoWebActivityBase extends RalravoActivityBase {

	public static final String URL = "URL";
	public static final String LABEL = "LABEL";
	public static final String TOKEN = "TOKEN";

	public RalravoWebActivityBase() {
		super(new WebController());
		// Tags this screen's analytics type as a module view.
		ACTIVITY_TYPE = AnalyticsConstants.VIEW_MODULE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateModuleVisitActivityData();
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		setContentView(R.layout.screen_web_content);
		// The layout is set before the base step runs, so that step works against this screen's
		// views, such as the one getWebViewId names.
		super.onSetContentView(savedInstanceState);
	}

	@Override
	protected int getWebViewId() {
		return R.id.webContent;
	}

	/** Loads the page once; the title is set on every rebind. */
	public static class WebController extends RalravoControllerBase {

		private String url;
		private String label;
		private String token;

		@Override
		public void initialize(Activity activity, Bundle savedInstanceState) {
			super.initialize(activity, savedInstanceState);
			// Extras take precedence; module values below only fill whichever of these is still
			// null.
			url = activity.getIntent().getStringExtra(URL);
			label = activity.getIntent().getStringExtra(LABEL);
			token = activity.getIntent().getStringExtra(TOKEN);
			String moduleId = activity.getIntent().getStringExtra("MODULE_ID");
			if (moduleId != null)
				module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
			// An explicit LABEL extra wins over the module title.
			if (module != null && label == null)
				label = module.getTitle();
			if (url == null && module != null && module.getWeb() != null) {
				Web web = module.getWeb();
				// Feed content (ICAL or RSS) and INTERNAL pages are resolved through
				// getWebUrlFromToken; anything else loads the raw endpoint. For example, content
				// type RSS with type EXTERNAL is resolved, while HTML with EXTERNAL is not.
				boolean feed = "ICAL".equals(web.getContentType()) || "RSS".equals(web.getContentType());
				url = feed || "INTERNAL".equals(web.getType())
						? InitializationApi.getInstance().getWebUrlFromToken(web.getEndpoint()) : web.getEndpoint();
				// Reached only when no URL extra was given; for an INTERNAL page the session token
				// replaces any TOKEN extra.
				if ("INTERNAL".equals(web.getType()))
					token = ConsumerAccountContext.getInstance().getSessionToken();
			}
			// Without a token the headers map stays empty and the page loads with no extra
			// headers.
			Map<String, String> headers = new HashMap<String, String>();
			if (token != null)
				headers.put("token", token);
			WebView webView = (WebView) activity.findViewById(R.id.webContent);
			// Order of choice: the url; else the first page's HTML with a null base URL; else
			// nothing is loaded and the view stays blank.
			if (url != null)
				webView.loadUrl(url, headers);
			else if (module != null && module.getPages().size() > 0)
				webView.loadDataWithBaseURL(null, module.getPages().get(0).getHtml(), "text/html", "UTF-8", null);
		}

		@Override
		public Object getModule() {
			return module;
		}

		@Override
		public void rebindFieldsToUI() {
			super.rebindFieldsToUI();
			if (label != null) {
				getActivity().setTitle(label);
				// actionBar1 can be null when neither this activity nor the dashboard supplied
				// one.
				if (actionBar1 != null)
					actionBar1.setTitle(label);
			}
		}
	}
}
