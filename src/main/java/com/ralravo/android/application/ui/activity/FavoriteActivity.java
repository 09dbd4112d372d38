/*
 * Hosts the favorites list in a toolbar screen whose side drawer is locked closed and whose menu
 * icon is hidden. On a fresh create, a FavoritesFragment is added into the frame container. On
 * stop, the shared SessionContext singleton is saved through SessionContextDataService. When a
 * sign-in request returns RESULT_OK, the signed-in consumer's subscriptions and the current
 * publication from Utilities are handed to Utils.handlePrevPubLunch. Back presses are ignored
 * while the static AppLauncherTask.isRunning flag is set.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.dataservices.SessionContextDataService;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.application.ui.fragment.FavoritesFragment;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Subscription;

import java.util.List;

public class FavoriteActivity extends BaseNavigationActivity {

    private FrameLayout container;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class receives this activity before its own onCreate runs, so keep setActivity
        // ahead of super.onCreate when changing setup.
        super.setActivity(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.screen_favorite_activity);

        // appDrawer comes from the base class; locking it closed means a swipe from the edge
        // cannot open the drawer on this screen.
        appDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //get the handle to FrameLayout container to replace with Fragments
        container = (FrameLayout) findViewById(R.id.frameContainer);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        // getText returns a CharSequence, and concatenating "" turns it into the String that
        // alignText takes, which drops any styling in the resource.
        toolbarTitle.setText(alignText(getResources().getText(R.string.app_title)+""));

        ImageView openMenu = (ImageView) mToolbar.findViewById(R.id.openMenu);
        openMenu.setVisibility(View.GONE);

        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // here would stack a second FavoritesFragment in the container.
        if(savedInstanceState == null){
            //start a fragment
            Fragment fm = new FavoritesFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(container.getId(), fm).commit();
        }
    }

    /**
     * Right-pads the title with spaces to at least 11 characters and leaves longer text unchanged;
     * for example, a 9-character title gains 2 spaces. Null or empty input returns "".
     */
    private String alignText(String txt){
        if(txt == null || txt.isEmpty()){
            txt = "";
        }else{
            StringBuffer buffer = new StringBuffer(txt);
            if(txt.length()<11){
                for(int i=txt.length(); i<11; i++){
                    buffer.append(" ");
                }
                txt=buffer.toString();
            }
        }
        return txt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The toolbar home (up) button closes this screen and consumes the event.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    boolean isGridActive() {
        // This screen reports no active grid to the base navigation class.
        return false;
    }

    @Override
    void doReset() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // SessionContext is a process-wide singleton, so every stop writes its current state
        // through a new data service instance.
        SessionContext sessionContext = SessionContext.getInstance();
        SessionContextDataService sessionContextDataService = new SessionContextDataService();
        sessionContextDataService.save(this,sessionContext);
    }

    @Override
    public void onBackPressed() {
        // While an app launch task is in flight the press is dropped, so neither the back handling
        // nor finish runs.
        if(!AppLauncherTask.isRunning) {
            super.onBackPressed();
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // SIGNIN_REQUEST_CODE is inherited; any other request code or a cancelled sign-in does
        // nothing here.
        if(requestCode==SIGNIN_REQUEST_CODE && resultCode==RESULT_OK){
            Application app = null;
            List<Subscription> subscriptions = null;
            // With no consumer signed in, subscriptions stays null and null is passed on.
            if (ConsumerAccountContext.getInstance().getConsumer() != null) {
                //Update the Subscription list after signin
                subscriptions = ConsumerAccountContext.getInstance().getConsumer()
                        .getSubscription();
            }
            app = Utilities.getInstance().getmCurrentvPub();
            Utils.handlePrevPubLunch(this, app, subscriptions, false);
        }
    }

}
