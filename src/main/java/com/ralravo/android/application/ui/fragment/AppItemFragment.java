/*
 * Shows up to three apps from a list in fixed slots on one page, loading each icon from the server
 * or falling back to the launcher icon, and starts an app when its slot is tapped. The list and a
 * position arrive through the arguments bundle that newInstance builds and onCreate reads back. A
 * tap on a sign-in-enabled app while the consumer is not authenticated opens a dialog instead of
 * launching; otherwise the static launchApp resets the shared context singletons and hands the app
 * to Utils. Per-slot flags keep repeated taps from acting until the current one is done.
 */
package com.ralravo.android.application.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.config.Utils;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.application.ui.widgets.ImageLoader;
import com.ralravo.android.application.ui.widgets.OpenVPubDialog;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.services.business.api.InitializationApi;

import java.util.ArrayList;

public class AppItemFragment extends Fragment {
	private ArrayList<Application> mApps = new ArrayList<Application>();
	private TextView title1, title2, title3;
	private int mPostion = 0;
	private LinearLayout item1, item2, item3;
	private ImageView icon1, icon2, icon3;
	private TextView name1, name2, name3;
	private static final String APP_ENTITY = "mAppEntity";
	private static final String POSITION = "mPosition";
	private OpenVPubDialog mDialog;
	/**
	 * One flag per slot that blocks repeat taps while that slot is being handled. The sign-in
	 * dialog's dismiss listener clears a flag; a direct launch or a failed tap clears it at once.
	 */
	private boolean onFirstItemClick = false,onSecondItemClick =false,onThirdItemClick = false;

	public AppItemFragment() {


	}

	/**
	 * List order decides the slots: index 0 fills the first slot, 1 the second, 2 the third. The
	 * Bundle is sized for its two entries.
	 */
	public static final AppItemFragment newInstance(ArrayList<Application> apps,
			int position) {
		AppItemFragment f = new AppItemFragment();
		Bundle bdl = new Bundle(2);
		bdl.putSerializable(APP_ENTITY, apps);
		bdl.putInt(POSITION, position);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments that newInstance sets; with no arguments, getArguments() returns
		// null and this line throws.
		mApps = (ArrayList<Application>) getArguments().getSerializable(
				APP_ENTITY);
		mPostion = getArguments().getInt(POSITION);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.app_pager_fragment, null);
		if (view != null) {
			initFields(view);
		}
		return view;
	}

	/**
	 * Collects icons, titles and names into three parallel lists, so index i of mApps always lands
	 * in slot i. Slots past the end of the list keep their layout defaults, and each click
	 * listener reads its fixed index of mApps when the tap happens.
	 */
	private void initFields(View view) {
		ArrayList<ImageView> ivs = new ArrayList<ImageView>();
		ArrayList<TextView> titles = new ArrayList<TextView>();
		ArrayList<TextView> names = new ArrayList<TextView>();
		item1 = (LinearLayout) view.findViewById(R.id.layoutFirstApp);
		item2 = (LinearLayout) view.findViewById(R.id.layoutSecondApp);
		item3 = (LinearLayout) view.findViewById(R.id.layoutThirdApp);
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {

					if (!onFirstItemClick) {
						onFirstItemClick = true;
						// With fewer apps than slots, get() throws here. The catch below swallows
						// it and clears the flag again.
						Application clickedApp = mApps.get(0);

						// getSigninEnabled is a nullable Boolean, so null is checked before
						// unboxing; null counts as "no sign-in needed" and the app launches
						// directly.
						if (clickedApp.getSigninEnabled() != null
								&& clickedApp.getSigninEnabled() && !ConsumerAccountContext
								.getInstance().isAuthendicated()) {
							OpenVPubDialog mDialog = new OpenVPubDialog(getActivity(), mApps.get(0));
							mDialog.show();
							// The flag is cleared only when the dialog is dismissed, so the slot
							// stays blocked for as long as the dialog is up.
							mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									onFirstItemClick = false;
								}
							});


						} else {
							launchApp(clickedApp, getActivity());
							// The flag is cleared even when launchApp returned without doing
							// anything because AppLauncherTask was already running.
							onFirstItemClick = false;
						}

					}

				} catch (Exception e) {
					onFirstItemClick = false;
				}
			}
		});
		// Same steps as the first slot, using index 1 and its own flag.
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					if (!onSecondItemClick) {
						onSecondItemClick = true;
						Application clickedApp = mApps.get(1);
						if (clickedApp.getSigninEnabled() != null
								&& clickedApp.getSigninEnabled() &&

								!ConsumerAccountContext.getInstance()
										.isAuthendicated()) {
							OpenVPubDialog mDialog = new OpenVPubDialog(getActivity(), mApps.get(1));
							mDialog.show();
							mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									onSecondItemClick = false;
								}
							});
						} else {
							launchApp(clickedApp, getActivity());
							onSecondItemClick = false;
						}
					}

				} catch (Exception e) {
					onSecondItemClick = false;
				}
			}
		});
		// Same steps as the first slot, using index 2 and its own flag.
		item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					if (!onThirdItemClick) {
						onThirdItemClick = true;
						Application clickedApp = mApps.get(2);
						if (clickedApp.getSigninEnabled() != null
								&& clickedApp.getSigninEnabled() &&

								!ConsumerAccountContext.getInstance()
										.isAuthendicated()) {
							OpenVPubDialog mDialog = new OpenVPubDialog(getActivity(), mApps.get(2));
							mDialog.show();
							mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									onThirdItemClick = false;
								}
							});
						} else {
							launchApp(clickedApp, getActivity());
							onThirdItemClick = false;
						}
					}

				} catch (Exception e) {
					onThirdItemClick = false;
				}
			}
		});
		icon1 = (ImageView) view.findViewById(R.id.icPagerAppImage1);
		ivs.add(icon1);
		icon2 = (ImageView) view.findViewById(R.id.icPagerAppImage2);
		ivs.add(icon2);
		icon3 = (ImageView) view.findViewById(R.id.icPagerAppImage3);
		ivs.add(icon3);
		title1 = (TextView) view.findViewById(R.id.tvPagerTitle1);
		titles.add(title1);
		title2 = (TextView) view.findViewById(R.id.tvPagerTitle2);
		titles.add(title2);
		title3 = (TextView) view.findViewById(R.id.tvPagerTitle3);
		titles.add(title3);
		
		name1 = (TextView) view.findViewById(R.id.tvPagerName1);
		names.add(name1);
		name2 = (TextView) view.findViewById(R.id.tvPagerName2);
		names.add(name2);
		name3 = (TextView) view.findViewById(R.id.tvPagerName3);
		names.add(name3);

		// Loops over the list, not the three slots, so a fourth app would have no view and
		// ivs.get(3) would throw.
		for (int i = 0; i < mApps.size(); i++) {
			Application app = mApps.get(i);
			// The remote image is keyed by the icon's id and version, and the request carries the
			// consumer's session token.
			if (app.getIconContent() != null) {
				long imageId = app.getIconContent().getId();
				int version = app.getIconContent().getVersion();
				new ImageLoader(getActivity()).displayImage(getActivity(),
						ivs.get(i), InitializationApi.getInstance()
								.getContentImageUrlFromToken(imageId), version,
						ConsumerAccountContext.getInstance().getSessionToken());

			} else {
				ivs.get(i).setImageResource(R.drawable.ic_launcher);
			}

			titles.get(i).setText(app.getName());
			// Every filled slot gets the same fixed subtitle, whatever the app is.
			names.get(i).setText("vPub\u2122 Smart Manual");
			

		}
	}

	/**
	 * Static so that FavoritesFragment can start a launch the same way. Returns without effect
	 * while AppLauncherTask.isRunning is true. The app code, search state and context resets come
	 * first, then the launched app's fields are written to BusinessContext, and only then is
	 * Utils.handlePrevPubLunch called.
	 */
	public static void launchApp(Application app, Activity act) {
		if (!AppLauncherTask.isRunning) {
			SessionContext.getInstance().setAppCode(app.getSecret());
			LocationContext.getInstance().setSearchText("");
			ApplicationContext.getInstance().setFeatureSearchText("");
			ApplicationContext.getInstance().getFeatureSearchList().clear();

			ContactsContext.getInstance().reset();
			// Sets a process-wide static, so the name stays until the next launch overwrites it.
			CoreSettings.APP_NAME = app.getName();
			LocationContext.getInstance().reset();

			CatalogsContext.getInstance().reset();
			AtomContext.getInstance().reset();
			BusinessContext.getInstance().setLockedOrganization(app.getSigninEnabled());
			BusinessContext.getInstance().procedureEnabled = app.getProcedureEnabled();
			BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(app.getBusinessId()));
			BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
			BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));
			// The subscription is passed only when a consumer object exists; otherwise null is
			// passed.
			Utils.handlePrevPubLunch(act,app,ConsumerAccountContext.getInstance().getConsumer() != null  ? ConsumerAccountContext.getInstance()
					.getConsumer().getSubscription() : null,false);

		}
	}


}
