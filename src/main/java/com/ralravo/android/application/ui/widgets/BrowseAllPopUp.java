/*
 * The constructor builds the dialog, then either shows the list already held by BusinessContext or
 * fetches it. It fetches when that list is null and a launched business id exists, showing the
 * spinner meanwhile. The fetch answers through onSuccess, which re-reads the list from
 * BusinessContext, or onError, which passes null. Every path ends in showList, so a null list with
 * no business id goes straight to the empty state.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * "Browse all vPubs" of the launched business. The list comes from BusinessContext, fetched here
 * when not loaded yet; tapping a vPub closes the popup and launches it.
 */
public class BrowseAllPopUp extends Dialog implements ResponseHandler {

	private final Activity activity;
	private final ListView listView;
	private final TextView emptyView;
	private final CircularProgressWheel progress;
	private final ImageLoader imageLoader;

	public BrowseAllPopUp(Activity activity) {
		super(activity);
		this.activity = activity;
		// The title feature must be dropped before setContentView, or Android refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse_all_popup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageLoader = new ImageLoader(activity);
		listView = (ListView) findViewById(R.id.browseAllList);
		emptyView = (TextView) findViewById(R.id.browseAllEmpty);
		progress = (CircularProgressWheel) findViewById(R.id.browseAllProgress);
		findViewById(R.id.browseAllClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the launch, and the tapped Application comes from
				// the adapter set in showList.
				dismiss();
				AppItemFragment.launchApp((Application) parent.getItemAtPosition(position), BrowseAllPopUp.this.activity);
			}
		});

		List<Application> vPubs = BusinessContext.getInstance().getBrowseAllvPubsList();
		String businessId = BusinessContext.getInstance().getLaunchedBusinessId();
		if (vPubs == null && businessId != null) {
			progress.setVisibility(View.VISIBLE);
			// The business id is held as a string and parsed here; a non-numeric id throws
			// NumberFormatException.
			new BusinessRestApiClient().fetchBrowseAllVpubs(LocationSessionUtils.getConsumerLocationInfo(), this, null,
					Long.parseLong(businessId));
		} else {
			showList(vPubs);
		}
	}

	private void showList(List<Application> vPubs) {
		progress.setVisibility(View.GONE);
		// Null and empty are treated alike: the empty text shows, the list is hidden, and no
		// adapter is set.
		boolean empty = vPubs == null || vPubs.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (empty) {
			return;
		}
		listView.setAdapter(new ArrayAdapter<Application>(activity, R.layout.app_list_item, vPubs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Application app = getItem(position);
				// Every row is inflated anew and convertView is not reused. The description and
				// star of the shared row layout are hidden.
				View row = activity.getLayoutInflater().inflate(R.layout.app_list_item, parent, false);
				((TextView) row.findViewById(R.id.label)).setText(app.getName());
				row.findViewById(R.id.description).setVisibility(View.GONE);
				row.findViewById(R.id.favButton).setVisibility(View.GONE);
				ImageView icon = (ImageView) row.findViewById(R.id.businessicon);
				// Apps without icon content fall back to the launcher icon.
				if (app.getIconContent() != null) {
					imageLoader.displayImage(activity, icon,
							InitializationApi.getInstance().getBusinessContentImageURLFromToken(app.getIconContent().getId()),
							app.getIconContent().getVersion(), ConsumerAccountContext.getInstance().getSessionToken());
				} else {
					icon.setImageResource(R.drawable.ic_launcher);
				}
				return row;
			}
		});
	}

	@Override
	public void onSuccess(RestApiResult result, JsonObject root) {
		// The result object is not read. The list is taken again from BusinessContext, so it shows
		// whatever that context holds once the fetch has answered.
		showList(BusinessContext.getInstance().getBrowseAllvPubsList());
	}

	@Override
	public void onError(ResponseBody errorBody, JSONObject parsedBody) {
		showList(null);
	}
}
