/*
 * Runs a business search from the keyboard's search action and lists the matches. onCreateView
 * inflates the shared app-list layout, wires the editor action and replays any query still held in
 * the preferences, so reopening the tab repeats the last search. search() checks the network and
 * shows the progress bar before asking BusinessRestApiClient for organizations, passing itself as
 * the ResponseHandler. The callbacks then hide the progress bar and show either the list or the
 * empty text. The found list is also stored in BusinessContext as the search list, where
 * ChannelListFragment looks for the launched business.
 */
package com.ralravo.android.application.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.BusinessListResult;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.widgets.BusinessListAdapter;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Search tab of the business tabs: finds businesses by text or passkey; a business found opens
 * its vPubs (ApplicationsFragment). The query is kept in the "mSearchText" preference while the
 * business tabs are open.
 */
public class AppSearchFragment extends Fragment implements ResponseHandler {

    /**
     * Preference key for the last query; read back in onCreateView to run it again.
     */
    private static final String SEARCH_TEXT = "mSearchText";
    /**
     * Inflated layout, kept so the asynchronous callbacks can reach the progress bar, list and
     * empty text; null until onCreateView runs.
     */
    private View root;
    private GlobalSharedPrefs prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.screen_app_list, container, false);
        prefs = new GlobalSharedPrefs(getActivity());
        final EditText search = (EditText) root.findViewById(R.id.etSearchApps);
        search.setVisibility(View.VISIBLE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query; returning false for any other action leaves
                // it to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The trimmed text is stored first, and the search then runs with the value read
                // back from the preferences rather than with the field's text.
                prefs.setData(SEARCH_TEXT, search.getText().toString().trim());
                search(prefs.getData(SEARCH_TEXT));
                return true;
            }
        });
        // A null or empty saved query leaves the field blank and sends no request.
        String saved = prefs.getData(SEARCH_TEXT);
        if (saved != null && saved.length() > 0) {
            search.setText(saved);
            search(saved);
        }
        return root;
    }

    /**
     * Without a network only a toast is shown, and an empty text sends nothing and leaves the
     * progress bar hidden. Otherwise the progress bar stays visible until a callback hides it.
     */
    private void search(String text) {
        if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noNetworkMessageText, Toast.LENGTH_SHORT).show();
        } else if (text.length() > 0) {
            root.findViewById(R.id.pbApps).setVisibility(View.VISIBLE);
            // This fragment is the handler, so the reply arrives in onSuccess, onError or
            // onFailure.
            new BusinessRestApiClient().fetchOrganizations(LocationSessionUtils.getConsumerLocationInfo(), this, text);
        }
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject rootObj) {
        // The reply can arrive after the view or activity is gone; the result is then dropped,
        // including the BusinessContext update below.
        if (root == null || getActivity() == null) {
            return;
        }
        root.findViewById(R.id.pbApps).setVisibility(View.GONE);
        // Results of any other type only hide the progress bar.
        if (restApiResult instanceof BusinessListResult) {
            List<Business> list = ((BusinessListResult) restApiResult).getBusinessList();
            // Stored so that ChannelListFragment can find the launched business among the search
            // results.
            BusinessContext.getInstance().setSearchBusinessList(list);
            ((ListView) root.findViewById(R.id.lvApps)).setAdapter(new BusinessListAdapter(getActivity(), this, list));
            // Both a null list and an empty list show the empty text.
            root.findViewById(R.id.tvAppsEmpty).setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(ResponseBody body, JSONObject rootObj) {
        // Server errors are shown the same way as a failed call: progress bar hidden, empty text
        // shown.
        onFailure(null, null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Guards against a callback that arrives before onCreateView has set root.
        if (root != null) {
            root.findViewById(R.id.pbApps).setVisibility(View.GONE);
            root.findViewById(R.id.tvAppsEmpty).setVisibility(View.VISIBLE);
        }
    }
}
