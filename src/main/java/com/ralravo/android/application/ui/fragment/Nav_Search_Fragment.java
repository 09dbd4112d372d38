/*
 * Shows a grid of businesses, either the search results or the full list depending on
 * BusinessContext.businessSearch, and launches the business tabs for the one tapped. A tap resets
 * the launch state in BaseAppInitializer, ChannelContext, BusinessContext and CoreContext before
 * starting BusinessTabActivity, so the tabs load channels and vPubs for the new business rather
 * than the last one. A swipe marks the business list as not loaded and passes the refresh to a
 * host that implements BusinessRefreshHandler. isGridItemClicked blocks repeat launches until the
 * fragment resumes.
 */
package com.ralravo.android.application.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.interfaces.BusinessRefreshHandler;
import com.ralravo.android.application.ui.widgets.VPubGridAdapter;
import com.ralravo.android.core.CoreContext;

import java.util.ArrayList;

/**
 * Businesses found by the business list's search box, shown like Nav_Fragment's grid; tapping one
 * opens its business tabs, swiping clears the search through the host.
 */
public class Nav_Search_Fragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set on the first launching tap and cleared in onResume, so a double tap starts only one
     * activity.
     */
    private boolean isGridItemClicked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_nav_fragment, container, false);
        // The stored list must be an ArrayList or null, since anything else fails the cast with
        // ClassCastException.
        ArrayList<Business> businesses = (ArrayList<Business>) (BusinessContext.getInstance().businessSearch
                ? BusinessContext.getInstance().getSearchBusinessList() : BusinessContext.getInstance().getBusinessList());
        GridView grid = (GridView) v.findViewById(R.id.gridVPubs);
        grid.setAdapter(new VPubGridAdapter(getActivity(), businesses));
        grid.setOnItemClickListener(this);
        // Null and empty lists both show the no-business text.
        v.findViewById(R.id.tvNoBusiness).setVisibility(businesses == null || businesses.isEmpty() ? View.VISIBLE : View.GONE);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, because the host does the reload.
                refresh.setRefreshing(false);
                if (getActivity() instanceof BusinessRefreshHandler) {
                    // Cleared only when a host can handle the refresh.
                    BusinessContext.getInstance().isBusinessLoaded = false;
                    ((BusinessRefreshHandler) getActivity()).onRefresh(Nav_Search_Fragment.this);
                }
            }
        });
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network the tap only shows a snackbar and leaves isGridItemClicked unset, so a
        // later tap can still launch.
        if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "No network connection", Snackbar.LENGTH_LONG).show();
        } else if (!isGridItemClicked) {
            isGridItemClicked = true;
            Business business = (Business) parent.getItemAtPosition(position);
            // The business's secret becomes both the secret key and the session token before
            // initSecretKey runs, so the initializer sees the new values.
            BaseAppInitializer.SECRET_KEY = business.getSecret();
            BaseAppInitializer.SESSION_TOKEN = BaseAppInitializer.SECRET_KEY;
            new BaseAppInitializer().initSecretKey();
            // Cleared so that ChannelListFragment.launchedChannels looks the channels up again for
            // the new business instead of reusing the previous business's channels.
            ChannelContext.getInstance().setChannels(null);
            BusinessContext.getInstance().setBrowseAllvPubsList(null);
            BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
            ChannelContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
            BusinessContext.getInstance().setLaunchedBusinessName(String.valueOf(business.getLabel()));
            BusinessContext.getInstance().setLockedOrganization(business.getSigninEnabled());
            // No vPub is launched yet, and any application id stored for the previous business is
            // cleared as well.
            BusinessContext.getInstance().setLaunchedAppId(null);
            CoreContext.clearApplicationIdFromDB();
            BusinessContext.getInstance().procedureEnabled = business.isProcedureEnabled();
            startActivity(new Intent(getActivity(), BusinessTabActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables tapping when the user returns from the business tabs.
        isGridItemClicked = false;
    }
}
