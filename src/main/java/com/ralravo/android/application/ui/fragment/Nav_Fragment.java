/*
 * Shows the business list held in BusinessContext as a grid, launches the business the user taps,
 * and reloads the list from a swipe or from a RETRY action on a no-network snackbar. onAttach must
 * run first, because it stores the host activity and the BusinessRefreshHandler that
 * reloadContents calls once reload state is reset. A tap copies the business's secret, id and
 * flags into static and singleton state before BusinessTabActivity starts, and isGridItemClicked
 * blocks repeat taps until onResume clears it. launchFinish, the BusinessAsyncResponse callback,
 * reads selectedBusiness, which only a tap sets.
 */
package com.ralravo.android.application.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.interfaces.BusinessRefreshHandler;
import com.ralravo.android.application.ui.widgets.VPubGridAdapter;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.consumeraccount.rest.api.ConsumerAccountRestApiClient;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;

import java.util.ArrayList;

public class Nav_Fragment extends Fragment implements AdapterView.OnItemClickListener, BusinessLauncherTask.BusinessAsyncResponse{
	private GridView gv;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private VPubGridAdapter adapter;
	private ArrayList<Business> businessDetails;
	private Snackbar snackbar;
	private Activity activity;
	/**
	 * Set by onItemClick and read by launchFinish for the id passed to fetchBrowseAllVpubs; it
	 * stays null until the first accepted tap.
	 */
	private Business selectedBusiness = null;
	/**
	 * Blocks double taps: the first accepted tap sets it, so later taps do nothing until onResume
	 * sets it back to false.
	 */
	private boolean isGridItemClicked = false;
	public static final String SELECTED_BUSINESS_KEY = "selectedBusiness";
	/**
	 * Cast from the host in onAttach, so a host that doesn't implement BusinessRefreshHandler
	 * makes onAttach throw ClassCastException.
	 */
	private BusinessRefreshHandler mBusinessRefreshHandler;
	/**
	 * Created and shown by the registration task, then dismissed by that task or by onDestroy,
	 * whichever finds it still showing.
	 */
	private Dialog progressDialog;



	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public Nav_Fragment(){

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so no layout params from container are applied.
		View v = inflater.inflate(R.layout.screen_nav_fragment, null);
		// The cast assumes BusinessContext returns an ArrayList; any other list type throws
		// ClassCastException here.
		businessDetails = (ArrayList<Business>)BusinessContext.getInstance().getBusinessList();
		if(businessDetails != null && businessDetails.size() > 0){
			businessDetails.trimToSize();
		}

		mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.activity_main_swipe_refresh_layout);
		gv = (GridView)v.findViewById(R.id.gridVPubs);
		// activity is already set, because the framework calls onAttach before onCreateView.
		adapter = new VPubGridAdapter(activity, businessDetails);
		gv.setAdapter(adapter);
		Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade);
		gv.startAnimation(animation1);
		gv.setOnItemClickListener(this);

		// With no network at creation, an indefinite snackbar is built, but it is shown only when
		// there is no business to display, so a cached list stays usable offline.
		if(!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
			snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No network connection", Snackbar.LENGTH_INDEFINITE)
					// Set an action on it, and a handler
					.setAction("RETRY", new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					}).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
						// The action view's click listener is replaced once the snackbar is shown,
						// so a RETRY tap runs this handler; the snackbar is dismissed only after
						// the network is back and the reload has started.
						@Override public void onShown(Snackbar transientBottomBar) {
							super.onShown(transientBottomBar);
							transientBottomBar.getView().findViewById(R.id.snackbar_action)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if(AppSettings.getInstance().isNetworkAvailable(getActivity())) {
												reloadContents();
												snackbar.dismiss();
											}
										}
									});
						}
					});

			if (businessDetails == null || businessDetails.size() <= 0) {
				snackbar.show();
				snackbar.setActionTextColor(Color.GREEN);
			}
		}

		// With a network the list reloads at once; without one, a three-second snackbar offers a
		// RETRY that reloads only if the network has returned. The spinner is stopped at the end
		// of every path.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
					Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No network connection", Snackbar.LENGTH_LONG)
							.setDuration(3000)
							.setAction("RETRY", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if(AppSettings.getInstance().isNetworkAvailable(getActivity())) {
										reloadContents();
											mSwipeRefreshLayout.setRefreshing(false);
									}
								}
							});
					snackbar.show();
					snackbar.setActionTextColor(Color.GREEN);
				} else{
					reloadContents();
					mSwipeRefreshLayout.setRefreshing(false);
				}

				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
		return v;
	}

	/**
	 * Clears the search flag, then either registers the device first when it isn't registered, or
	 * resets the session from the business_secret_key resource. Both paths end by marking the
	 * business list unloaded and asking the host to refresh this fragment.
	 */
	private void reloadContents(){
		BusinessListActivity.allowSearch = false;
		if(!ConsumerAccountContext.getInstance().isDeviceRegistered()){
			// doInBackground runs off the main thread, while onPreExecute and onPostExecute run on
			// it, so the dialog is created, shown and dismissed on the main thread.
			new AsyncTask<Void, Void, ConsumerSessionResult>(){
				BaseAppInitializer initializer;

				@Override
				protected void onPreExecute() {
					initializer = new BaseAppInitializer();
					progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_progress_dialog);
					progressDialog.show();
				}

				@Override
				protected ConsumerSessionResult doInBackground(Void... voids) {
					ConsumerSessionResult result = initializer.deviceRegister(new ConsumerAccountRestApiClient(), getActivity());
					return result;
				}

				@Override
				protected void onPostExecute(ConsumerSessionResult result) {
					Log.e("Result", ""+result);
					// Response code "0" counts as success and also starts GCM registration; both
					// branches then mark push subscription and notification registration as set.
					if(result!= null && result.getStatus().getResponseCode().equals("0")){
						GCMManager.getInstance().registerDeviceForNotificationIfNeeded(activity, true);
						SessionContext.getInstance().setSubscribedForPush(true);
						SessionContext.getInstance().setDeviceRegisteredForNotification(true);
					} else {
						SessionContext.getInstance().setSubscribedForPush(true);
						SessionContext.getInstance().setDeviceRegisteredForNotification(true);
					}
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The flag is cleared before onRefresh, so the refresh sees the business list
					// as not loaded.
					BusinessContext.getInstance().isBusinessLoaded = false;
					mBusinessRefreshHandler.onRefresh(Nav_Fragment.this);
				}
			}.execute();
		}
		else{
			String business_secret_key = getActivity().getResources().getString(R.string.business_secret_key);
			// An empty resource leaves the session as it is. Otherwise the value becomes both the
			// session token and the secret key, and the search text, the feature search list and
			// the contacts, catalogs, atom and location contexts are reset.
			if(business_secret_key != null && !business_secret_key.isEmpty()){
				SessionContext.getInstance().setSingleBusinessInstance(true);
				BaseAppInitializer.SESSION_TOKEN = business_secret_key;
				BaseAppInitializer.SECRET_KEY = business_secret_key;
				new BaseAppInitializer().initSecretKey();
				LocationContext.getInstance().setSearchText("");
				ApplicationContext.getInstance().setFeatureSearchText("");
				ApplicationContext.getInstance().getFeatureSearchList().clear();
				ContactsContext.getInstance().reset();
				CatalogsContext.getInstance().reset();
				AtomContext.getInstance().reset();
				LocationContext.getInstance().reset();
			}
			BusinessContext.getInstance().isBusinessLoaded = false;
			mBusinessRefreshHandler.onRefresh(Nav_Fragment.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		// An offline tap only shows a snackbar and leaves isGridItemClicked false, so the user can
		// tap again once online.
		if(!AppSettings.getInstance().isNetworkAvailable(activity)) {
			Snackbar.make(activity.findViewById(android.R.id.content), "No network connection", Snackbar.LENGTH_LONG)
					.setDuration(3000).show();
		} else if(!isGridItemClicked){
			isGridItemClicked = true;
			selectedBusiness = (Business)parent.getItemAtPosition(position);
			launchBusiness((Business)parent.getItemAtPosition(position),activity);
		}
	}

	/**
	 * The business's secret becomes both the secret key and the session token before initSecretKey
	 * runs. Cached channels, the browse list and the launched app id are cleared and the stored
	 * application id is deleted, so BusinessTabActivity starts with only this business's id, name,
	 * sign-in lock and procedure flag.
	 */
	private void launchBusiness(Business business,Activity act){
		BaseAppInitializer.SECRET_KEY = business.getSecret();
		BaseAppInitializer.SESSION_TOKEN = BaseAppInitializer.SECRET_KEY;
		new BaseAppInitializer().initSecretKey();
		ChannelContext.getInstance().setChannels(null);
		BusinessContext.getInstance().setBrowseAllvPubsList(null);
		BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
		ChannelContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
		BusinessContext.getInstance().setLaunchedBusinessName(String.valueOf(business.getLabel()));
		BusinessContext.getInstance().setLockedOrganization(business.getSigninEnabled());
		BusinessContext.getInstance().setLaunchedAppId(null);
		CoreContext.getInstance();
		CoreContext.clearApplicationIdFromDB();
		BusinessContext.getInstance().procedureEnabled = business.isProcedureEnabled();
		Log.e("BusinessListGrid", "onSuccess: "+BusinessContext.getInstance().procedureEnabled);
		Intent intent = new Intent(activity, BusinessTabActivity.class);
		startActivity(intent);

	}

	@Override
	public void launchFinish() {
		launchAppListPage();
		BusinessRestApiClient businessRestApiClient=new BusinessRestApiClient();
		businessRestApiClient.fetchBrowseAllVpubs(
				LocationSessionUtils.getConsumerLocationInfo(),null,
				null,selectedBusiness.getId());
	}

	private void launchAppListPage() {
		Intent i = new Intent(activity, BusinessTabActivity.class);
		startActivity(i);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
		mBusinessRefreshHandler = (BusinessRefreshHandler)context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a registration still running must not keep its dialog on the destroyed activity
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Allows taps again whenever the fragment resumes, for example on return from
		// BusinessTabActivity.
		isGridItemClicked = false;
	}

	/**
	 * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableScreen clears the flag.
	 */
	private void disableScreen(){
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	private void enableScreen(){
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
