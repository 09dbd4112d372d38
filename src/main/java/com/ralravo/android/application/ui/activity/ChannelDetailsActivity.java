/*
 * Shows a channel found among the businesses already held in BusinessContext. onCreate looks the
 * channel up by the "CHANNEL_ID" extra and hands it to BusinessDetailsFragment through a static
 * setter. It then titles the toolbar and adds the fragment on first creation. After a sign-in
 * started from this screen returns OK, the pending vPub launch is resumed with the signed-in
 * consumer's subscription.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.channel.rest.Channel;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.ui.fragment.BusinessDetailsFragment;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The vPubs of the channel whose passkey was typed in the business list ("CHANNEL_ID").
 */
public class ChannelDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_channel_details);
        // The extra defaults to 0 when absent. With no match findChannel returns null, and the
        // toolbar falls back to the app title.
        Channel channel = findChannel(getIntent().getLongExtra("CHANNEL_ID", 0L));
        // The channel goes through a static setter rather than fragment arguments. So it is set on
        // every creation, including after a restore, when the fragment is not added again.
        BusinessDetailsFragment.setChannel(channel);
        ((TextView) findViewById(R.id.toolbar_title)).setText(channel != null ? channel.getName() : getText(R.string.app_title));
        // This screen has no menu, and the back arrow only closes it.
        findViewById(R.id.openMenu).setVisibility(View.GONE);
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation. After a restore the fragment manager
        // re-creates it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.channelDetailsContent, new BusinessDetailsFragment()).commit();
        }
    }

    /**
     * Search results are scanned before the full business list, so a channel in both is taken from
     * the search results. The first id match wins, and businesses without a channel summary are
     * skipped.
     */
    private static Channel findChannel(long channelId) {
        List<Business> businesses = new ArrayList<>();
        if (BusinessContext.getInstance().getSearchBusinessList() != null) {
            businesses.addAll(BusinessContext.getInstance().getSearchBusinessList());
        }
        if (BusinessContext.getInstance().getBusinessList() != null) {
            businesses.addAll(BusinessContext.getInstance().getBusinessList());
        }
        for (Business business : businesses) {
            if (business.getChannelSummary() != null) {
                for (Channel channel : business.getChannelSummary()) {
                    if (channel.getId() == channelId) {
                        return channel;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in resumes the launch. The subscription passed is null when no
        // consumer is set.
        if (requestCode == BaseNavigationActivity.SIGNIN_REQUEST_CODE && resultCode == RESULT_OK) {
            Utils.handlePrevPubLunch(this, Utilities.getInstance().getmCurrentvPub(),
                    ConsumerAccountContext.getInstance().getConsumer() != null
                            ? ConsumerAccountContext.getInstance().getConsumer().getSubscription() : null, false);
        }
    }
}
