/*
 * Pages the vPubs of the channel given to setChannel in a ViewPager, three per page. The channel
 * is a static field that ChannelListFragment.onItemClick writes before the host opens this screen,
 * so setChannel must be called first. A null channel or a null application list gives an empty
 * title, the empty text and no pages.
 */
package com.ralravo.android.application.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.rest.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The vPubs of the chosen channel, three to a page (AppItemFragment pages).
 */
public class BusinessDetailsFragment extends Fragment {

    /**
     * Static so it survives the hand-off between fragments; it is shared by every instance and
     * kept until it is replaced.
     */
    private static Channel channel;

    public static void setChannel(Channel selected) {
        channel = selected;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.screen_business_details, container, false);
        // A null list is replaced by an empty one so the paging arithmetic below can rely on
        // size().
        final List<Application> apps = channel == null || channel.getApplications() == null
                ? new ArrayList<Application>() : channel.getApplications();
        ((TextView) root.findViewById(R.id.tvDetailsChannel)).setText(channel == null ? "" : channel.getName());
        root.findViewById(R.id.tvDetailsEmpty).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vpDetailsApps);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a copy of its slice, since subList is only a view of apps. With 7
                // apps, page 2 covers index 6 up to min(7, 9), which is one app.
                return AppItemFragment.newInstance(new ArrayList<Application>(
                        apps.subList(position * 3, Math.min(apps.size(), position * 3 + 3))), position);
            }

            @Override
            public int getCount() {
                // Ceiling of size / 3: 7 apps give (7 + 2) / 3 = 3 pages, 6 apps give 2, and 0
                // apps give none.
                return (apps.size() + 2) / 3;
            }
        });
        return root;
    }
}
