/*
 * Shows the consumer's favorite apps from a list cached in BusinessContext, refreshes that list
 * from the server on resume, and launches a tapped app. The view is built from the cache at once;
 * fetchFavorites reports back through onSuccess, onFailure or onError, and onSuccess stores the
 * new list and rebuilds the view. A tapped app that belongs to the business already launched goes
 * straight to AppItemFragment.launchApp; any other runs BusinessLauncherTask, whose launchFinish
 * callback completes the launch with the app held in mCurrentAPp. Each rebuild also stores the
 * favorite ids in ConsumerAccountContext and saves them.
 */
package com.ralravo.android.application.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.channel.rest.ApplicationsResponse;
import com.ralravo.android.application.config.Utilities;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.widgets.CircularProgressWheel;
import com.ralravo.android.application.ui.widgets.FavoritiesAdapter;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * A fragment showing the list of favorite apps.
 */

public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener, ResponseHandler,BusinessLauncherTask.BusinessAsyncResponse,FavoritiesAdapter.IAdapterCaller {


    private ListView listView;
    /**
     * Written only by launchBusiness when BusinessLauncherTask is idle, and read back in
     * launchFinish once that task reports completion.
     */
    private Application mCurrentAPp;
    private View rootView;
    private FavoritiesAdapter listAdapter;
    private CircularProgressWheel progressBar;
    /**
     * Kept from onAttach and used for the Toasts and for saving favorite ids.
     */
    private Context context;
    private Animation fade;


    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoritesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The progress wheel and the fade animation must be set before initView, which hides the
        // wheel and may start the fade.
        rootView = inflater.inflate(R.layout.screen_fragment_favorites, null);
        progressBar = (CircularProgressWheel) rootView.findViewById(R.id.progress_wheel);

        fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade);
        initView();


        return rootView;
    }


    /**
     * The spinner shows only when the cache is empty, so a cached list stays on screen without a
     * spinner while it refreshes.
     */
    private void getFavData() {

        if(BusinessContext.getInstance().getAppFavoritesList() != null && BusinessContext.getInstance().getAppFavoritesList().size() >0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            new BusinessRestApiClient().fetchFavorites(LocationSessionUtils.getConsumerLocationInfo(), this, 0L);
        }
    }
    private ListView getAppListView() {
        return (ListView) rootView.findViewById(R.id.appListView);
    }
    private void initView(){

        if (getActivity() != null ) {
            ArrayList<Application> list = (ArrayList<Application>) BusinessContext.getInstance().getAppFavoritesList();
            listAdapter = new FavoritiesAdapter(getActivity(), list,this);
            if (listView == null) {
                listView = getAppListView();
            }
            listView.setOnItemClickListener(this);
            // Scroll state is taken before setAdapter and restored after it, because a new adapter
            // resets the list to the top.
            Parcelable state = listView.onSaveInstanceState();
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            listView.onRestoreInstanceState(state);
            if(list.size() > 0) {
                rootView.findViewById(R.id.noFavoritesLayout).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAnimation(fade);
            }else {
                rootView.findViewById(R.id.noFavoritesLayout).setVisibility(View.VISIBLE);
                // In the empty case the "no favorites" layout is shown and the "no favorites
                // found" layout is hidden.
                rootView.findViewById(R.id.noFavoritesFoundLayout).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            // The ids are rebuilt from the list just shown, then saved, so the stored favorites
            // match the screen after every rebuild.
            List<String> ids = new ArrayList<String>();
            for (Application app : list) {
                ids.add(String.valueOf(app.getId()));
            }
            ConsumerAccountContext.getInstance().setFavAppIds(ids);
            ConsumerAccountContext.getInstance().saveFavoriteApps(context);

        }

    }

    @Override
    public void onResume(){
        super.onResume();
       // Refreshes only with a network and an authenticated session; otherwise the list built from
       // the cache in onCreateView stays.
       if (AppSettings.getInstance().isNetworkAvailable(getActivity()) && CoreContext.getInstance().isAuthendicated()) {
            getFavData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long l) {
        if (AppSettings.getInstance().isNetworkAvailable(getActivity())) {
            Application app = (Application) parent.getItemAtPosition(position);
            Utilities.getInstance().setFavSelected(true);
            // Both sides are strings made with String.valueOf, the same format launchApp and
            // launchBusiness store. Example: with launched id "42" and an app whose business id is
            // 42, the app launches directly and BusinessLauncherTask is skipped.
            if(BusinessContext.getInstance().getLaunchedBusinessId() != null && BusinessContext.getInstance().getLaunchedBusinessId().equals(String.valueOf(app.getBusinessId()))) {
                AppItemFragment.launchApp(app, getActivity());
            } else{
                launchBusiness(app, getActivity());
            }
        }else {
            Toast.makeText(getActivity(), R.string.noNetworkMessageText, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * mCurrentAPp, the context resets and the new task happen only when BusinessLauncherTask is
     * idle, so a tap during a launch leaves that launch's app in place. App id and name are
     * written both before and after execute().
     */
    public void launchBusiness(Application application, Activity act) {
        if (!BusinessLauncherTask.isRunning) {
            this.mCurrentAPp = application;
            LocationContext.getInstance().setSearchText("");
            ApplicationContext.getInstance().setFeatureSearchText("");
            ApplicationContext.getInstance().getFeatureSearchList().clear();

            ContactsContext.getInstance().reset();
            LocationContext.getInstance().reset();

            CatalogsContext.getInstance().reset();
            AtomContext.getInstance().reset();
            SessionContext.getInstance().setAppCode(application.getSecret());
            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(application.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(application.getName()));
            new BusinessLauncherTask(act, this).execute();

            // These business fields are written only after the launcher task has been started.
            BusinessContext.getInstance().procedureEnabled = application.getProcedureEnabled();
            BusinessContext.getInstance().setLockedOrganization(application.getSigninEnabled());
            BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(application.getBusinessId()));
            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(application.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(application.getName()));

        }
    }

    @Override
    public void launchFinish() {
        // Completes the launch begun in launchBusiness, passing an empty list where launchApp
        // passes the consumer's subscription.
        Utils.handlePrevPubLunch(getActivity(),mCurrentAPp,new ArrayList<>(),false);

    }

    /**
     * Only an ApplicationsResponse replaces the cache and rebuilds the view (initView also hides
     * the spinner); any other non-null result is ignored, and a null result shows a Toast and
     * hides the spinner.
     */
    @Override
    public void onSuccess(RestApiResult restApiResult,JsonObject response) {
        if (restApiResult != null) {
            if (restApiResult instanceof ApplicationsResponse) {
                BusinessContext.getInstance().setAppFavoritesList(((ApplicationsResponse) restApiResult).getvPubs());
                initView();
            }
        } else {
            Toast.makeText(context, "We are facing some unexpected issues! please re-try after sometimes", Toast.LENGTH_LONG).show();
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(context, "We are facing some unexpected issues! please re-try after sometimes", Toast.LENGTH_LONG).show();

    }

    /**
     * The spinner is hidden before parsing; a null body or a missing "status" or "responseMessage"
     * key ends in the catch, so no Snackbar is shown.
     */
    @Override
        public void onError(ResponseBody restApiResult, JSONObject body) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        try {
            JSONObject jStatus = body.getJSONObject("status");
            String responseCode = jStatus .getString("responseCode");
            String responseTitle = jStatus .getString("responseTitle");
            String errorMsg = jStatus .getString("responseMessage");
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG).setDuration(3000);
            snackbar.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter callback that only handles the list becoming empty; it never shows the list again.
     */
    @Override
    public void doUpdateScreen() {
        if(BusinessContext.getInstance().getAppFavoritesList().size() <= 0) {
            rootView.findViewById(R.id.noFavoritesLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.noFavoritesFoundLayout).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds a new adapter to the current cache and then runs the empty check; unlike initView it
     * neither keeps the scroll position nor saves the favorite ids.
     */
    @Override
    public void doRefreshScreen() {
        ArrayList<Application> list = (ArrayList<Application>) BusinessContext.getInstance().getAppFavoritesList();
        listAdapter = new FavoritiesAdapter(getActivity(),list ,this);
        listView.setAdapter(listAdapter);
        doUpdateScreen();
    }

}
