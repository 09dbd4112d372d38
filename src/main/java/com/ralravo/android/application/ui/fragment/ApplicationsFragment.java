/*
 * Lists all vPubs of the business whose id BusinessContext holds as launched. onCreateView starts
 * the browse-all request with this fragment as handler and the progress bar visible. Without an id
 * or a network, it goes straight to onFailure, which shows the empty text. onSuccess fills the
 * list through ApplicationListAdapter when the reply is an ApplicationsResponse, and onError
 * routes to onFailure so that every failure looks the same.
 */
package com.ralravo.android.application.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.widgets.ApplicationListAdapter;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * All vPubs of the business just launched from the search tab.
 */
public class ApplicationsFragment extends Fragment implements ResponseHandler {

    /**
     * Inflated layout used by the callbacks; null before onCreateView.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.screen_app_list, container, false);
        // Set by whichever screen launched the business, such as Nav_Search_Fragment or
        // ChannelListFragment.onSuccess.
        String businessId = BusinessContext.getInstance().getLaunchedBusinessId();
        if (businessId != null && AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            root.findViewById(R.id.pbApps).setVisibility(View.VISIBLE);
            // The id is stored as a string; Long.parseLong throws NumberFormatException unless it
            // is a whole decimal number, so "42" works and "42a" does not.
            new BusinessRestApiClient().fetchBrowseAllVpubs(LocationSessionUtils.getConsumerLocationInfo(), this, null, Long.parseLong(businessId));
        } else {
            // Called while root is already set, so the empty text shows at once.
            onFailure(null, null);
        }
        return root;
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject rootObj) {
        // Drops a reply that arrives after the fragment has left its activity.
        if (root == null || getActivity() == null) {
            return;
        }
        root.findViewById(R.id.pbApps).setVisibility(View.GONE);
        // Other result types only hide the progress bar.
        if (restApiResult instanceof ApplicationsResponse) {
            List<Application> apps = ((ApplicationsResponse) restApiResult).getvPubs();
            ((ListView) root.findViewById(R.id.lvApps)).setAdapter(new ApplicationListAdapter(getActivity(), this, apps));
            // The empty text shows for both a null and an empty vPub list.
            root.findViewById(R.id.tvAppsEmpty).setVisibility(apps == null || apps.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(ResponseBody body, JSONObject rootObj) {
        // Server errors are treated exactly like failed calls.
        onFailure(null, null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (root != null) {
            root.findViewById(R.id.pbApps).setVisibility(View.GONE);
            root.findViewById(R.id.tvAppsEmpty).setVisibility(View.VISIBLE);
        }
    }
}
