/*
 * Shows the first application found in the loaded channels and a button that launches it through
 * AppItemFragment.launchApp. The app field is set once in onCreate and read later by the click
 * listener. The button label is chosen again on every resume from the consumer account's sign-in
 * state. When a sign-in started for result comes back OK, the current vPub held by Utilities and
 * the consumer's subscription go to Utils.handlePrevPubLunch.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.channel.rest.Channel;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;

/**
 * Start page of a single business with a single vPub that needs sign-in: opens that vPub, signing
 * in first when needed.
 */
public class OpenVpubActivity extends AppCompatActivity {

    private Application app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_open_vpub);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_title);
        findViewById(R.id.openMenu).setVisibility(View.GONE);
        findViewById(R.id.backArrow).setVisibility(View.GONE);
        // Keeps the first application of the first channel whose list is non-empty. The app ==
        // null test stops later channels from overwriting it: channels [A: empty, B: x, y, C: z]
        // give x.
        if (ChannelContext.getInstance().getChannels() != null) {
            for (Channel channel : ChannelContext.getInstance().getChannels()) {
                if (app == null && channel.getApplications() != null && !channel.getApplications().isEmpty()) {
                    app = channel.getApplications().get(0);
                }
            }
        }
        ((TextView) findViewById(R.id.tvOpenVpubName)).setText(app != null ? app.getName() : "");
        Button open = (Button) findViewById(R.id.btnOpenVpub);
        // With no channel applications, app stays null, the name is empty and the button is
        // disabled, so launchApp never gets a null app from a click.
        open.setEnabled(app != null);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppItemFragment.launchApp(app, OpenVpubActivity.this);
            }
        });
    }

    /**
     * The label is set here rather than in onCreate so that coming back from sign-in switches it
     * from the sign-in text to the open text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((Button) findViewById(R.id.btnOpenVpub)).setText(ConsumerAccountContext.getInstance().isAuthendicated()
                ? R.string.open_word : R.string.sign_in_button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the shared sign-in request code goes on; a cancelled
        // sign-in leaves the screen as it is.
        if (requestCode == BaseNavigationActivity.SIGNIN_REQUEST_CODE && resultCode == RESULT_OK) {
            // The subscription is passed as null when no consumer is loaded.
            Utils.handlePrevPubLunch(this, Utilities.getInstance().getmCurrentvPub(),
                    ConsumerAccountContext.getInstance().getConsumer() != null
                            ? ConsumerAccountContext.getInstance().getConsumer().getSubscription() : null, false);
        }
    }
}
