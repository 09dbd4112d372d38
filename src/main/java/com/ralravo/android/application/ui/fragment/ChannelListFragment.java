/*
 * Shows the channels of the launched business and opens a channel's vPubs on tap. onCreateView
 * wires the browse-all button and takes channels from launchedChannels. When none are known and
 * the network is up, it asks for all organizations with an empty search text. show() runs at once
 * and again from each callback. launchedChannels and find look in ChannelContext first, then in
 * BusinessContext's business list and search list, matching by launched id or by secret key in a
 * single-business session. onSuccess records the business it settles on in both contexts, and
 * isGrid picks the view and the Transformer callback.
 */
package com.ralravo.android.application.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.BusinessListResult;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.channel.rest.Channel;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.interfaces.ChannelClickListener;
import com.ralravo.android.application.ui.interfaces.ChannelInterchangeListener;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.interfaces.Transformer;
import com.ralravo.android.application.ui.widgets.ActCommunicator;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Channels of the launched business as a list (ChannelFragment shows them as a grid). Tapping a
 * channel opens its vPubs through the host's onChannelClick.
 */
public class ChannelListFragment extends Fragment implements ResponseHandler, AdapterView.OnItemClickListener {

    /**
     * Inflated layout; show() returns early while it is null.
     */
    private View root;
    /**
     * Channels read by the adapter; while null, ChannelAdapter reports zero rows.
     */
    private List<Channel> channels;

    /**
     * ChannelFragment overrides this to return true; it decides the view id and whether onGridLoad
     * or onListLoad is sent.
     */
    boolean isGrid() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.screen_channels, container, false);
        root.findViewById(R.id.btnBrowseAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ActCommunicator) {
                    ((ActCommunicator) getActivity()).onBrowseAllvPubs();
                }
            }
        });
        channels = launchedChannels();
        // Only a null list triggers the request; an empty list counts as known and shows the
        // no-channels text. Without a network nothing is fetched, and show() reports no channels.
        if (channels == null && AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            new BusinessRestApiClient().fetchOrganizations(LocationSessionUtils.getConsumerLocationInfo(), this, "");
        }
        // Runs before any reply so the screen reflects the cached state; the callbacks call show()
        // again when the reply lands.
        show();
        return root;
    }

    /** The channels kept for the launched business, else those in the business it was picked from. */
    static List<Channel> launchedChannels() {
        // ChannelContext is checked first, and a non-null list there wins even if it is empty.
        List<Channel> channels = ChannelContext.getInstance().getChannels();
        if (channels == null) {
            // The main business list is searched before the search results, so a business present
            // in both resolves to the main list's entry.
            Business business = find(BusinessContext.getInstance().getBusinessList());
            if (business == null) {
                business = find(BusinessContext.getInstance().getSearchBusinessList());
            }
            if (business != null) {
                channels = business.getChannelSummary();
                // Cached so the next call returns from ChannelContext without searching.
                ChannelContext.getInstance().setChannels(channels);
            }
        }
        return channels;
    }

    static Business find(List<Business> businesses) {
        // A business matches on its id as a string, or on its secret when the session is
        // single-business; the first match in list order wins. For launched id "42", a business
        // with id 42 matches because String.valueOf(42) equals "42".
        String id = BusinessContext.getInstance().getLaunchedBusinessId();
        String secret = SessionContext.getInstance().isSingleBusinessInstance() ? SessionContext.getInstance().getSecretKey() : null;
        if (businesses != null) {
            for (Business business : businesses) {
                if (String.valueOf(business.getId()).equals(id) || (secret != null && secret.equals(business.getSecret()))) {
                    return business;
                }
            }
        }
        return null;
    }

    /**
     * Can run several times; each call tells the host the layout and channel state, then sets a
     * new adapter over the current channels field.
     */
    private void show() {
        Activity host = getActivity();
        // Callbacks can arrive after the fragment is detached, and then nothing is touched.
        if (root == null || host == null) {
            return;
        }
        if (host instanceof Transformer) {
            if (isGrid()) {
                ((Transformer) host).onGridLoad();
            } else {
                ((Transformer) host).onListLoad();
            }
        }
        // Null and empty channel lists are treated alike here.
        boolean any = channels != null && !channels.isEmpty();
        if (host instanceof ChannelInterchangeListener) {
            if (any) {
                ((ChannelInterchangeListener) host).isChannels();
            } else {
                ((ChannelInterchangeListener) host).noChannels();
            }
        }
        root.findViewById(R.id.tvNoChannels).setVisibility(any ? View.GONE : View.VISIBLE);
        // Only the chosen view is made visible; the other keeps its layout visibility.
        AbsListView view = (AbsListView) root.findViewById(isGrid() ? R.id.gvChannels : R.id.lvChannels);
        view.setVisibility(View.VISIBLE);
        view.setAdapter(new ChannelAdapter());
        view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The channel is handed over through the static setter before the host is told, so
        // BusinessDetailsFragment finds it when its view is created.
        BusinessDetailsFragment.setChannel(channels.get(position));
        if (getActivity() instanceof ChannelClickListener) {
            ((ChannelClickListener) getActivity()).onChannelClick();
        }
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject rootObj) {
        // Other result types leave the screen as it is, without calling show().
        if (restApiResult instanceof BusinessListResult) {
            List<Business> list = ((BusinessListResult) restApiResult).getBusinessList();
            // When neither the id nor the secret matches, a reply with exactly one business is
            // taken as the launched one. With several businesses and no match, channels stay as
            // they were.
            Business business = find(list);
            if (business == null && list != null && list.size() == 1) {
                business = list.get(0);
            }
            if (business != null) {
                // Written to both contexts so that BusinessContext and ChannelContext agree on the
                // launched id.
                BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
                BusinessContext.getInstance().setLaunchedBusinessName(business.getLabel());
                ChannelContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
                ChannelContext.getInstance().setChannels(business.getChannelSummary());
                channels = business.getChannelSummary();
                if (getActivity() instanceof BusinessTabActivity) {
                    ((BusinessTabActivity) getActivity()).setBusiessName(business.getLabel());
                }
            }
            // Runs whether or not a business was found, so a miss still reports its channel state.
            show();
        }
    }

    @Override
    public void onError(ResponseBody body, JSONObject rootObj) {
        // Errors and failures only redraw with the channels already known.
        show();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        show();
    }

    /**
     * Reads the fragment's channels field directly, so a new list appears only after a new adapter
     * is set or this one is notified.
     */
    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is handed back; otherwise it inflates channel_item.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
            Channel channel = channels.get(position);
            ((TextView) row.findViewById(R.id.tvChannelName)).setText(channel.getName());
            StringBuilder names = new StringBuilder();
            if (channel.getApplications() != null) {
                for (Application app : channel.getApplications()) {
                    // Joins application names with ", ": applications A and B give "A, B", and no
                    // applications give an empty line.
                    names.append(names.length() > 0 ? ", " : "").append(app.getName());
                }
            }
            ((TextView) row.findViewById(R.id.tvChannelApps)).setText(names);
            return row;
        }
    }
}
