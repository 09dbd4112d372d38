/*
 * Binds each favourite vPub to a row with its name, its description when present, an icon and a
 * star that is always on. Tapping the star opens a confirmation dialog. Confirming removes the app
 * id from BusinessContext's favourites, sends the change to the server and calls doRefreshScreen.
 * The adapter never edits appList itself, so what the list shows after a removal depends on the
 * caller's refresh.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestParserException;

import java.util.ArrayList;

/**
 * The favourites screen's list: every star is on, and tapping it asks before removing the vPub
 * from the favourites (locally, then on the server). Row taps are handled by the hosting fragment.
 */
public class FavoritiesAdapter extends BaseAdapter {

	/** The screen showing the list. */
	public interface IAdapterCaller {
		void doUpdateScreen();

		void doRefreshScreen();
	}

	private final Activity activity;
	private final ArrayList<Application> appList;
	private final IAdapterCaller caller;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	public FavoritiesAdapter(Activity activity, ArrayList<Application> appList, IAdapterCaller caller) {
		this.activity = activity;
		this.appList = appList;
		this.caller = caller;
		inflater = LayoutInflater.from(activity);
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Application application = appList.get(position);
		// Each call inflates a fresh row; convertView is not reused.
		View view = inflater.inflate(R.layout.app_list_item, parent, false);
		((TextView) view.findViewById(R.id.label)).setText(application.getName());
		TextView description = (TextView) view.findViewById(R.id.description);
		if (application.getDescription() != null) {
			description.setText(application.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}

		ImageView icon = (ImageView) view.findViewById(R.id.businessicon);
		// Icons are centre-cropped, and apps without icon content get the launcher icon.
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (application.getIconContent() != null) {
			imageLoader.displayImage(activity, icon,
					InitializationApi.getInstance().getBusinessContentImageURLFromToken(application.getIconContent().getId()),
					application.getIconContent().getVersion(), ConsumerAccountContext.getInstance().getSessionToken());
		} else {
			icon.setImageResource(R.drawable.ic_launcher);
		}

		ImageView favView = (ImageView) view.findViewById(R.id.favButton);
		// Every row here is a favourite, so the star is shown on without checking.
		favView.setImageResource(R.drawable.ic_menu_favorite_star_on);
		favView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRemove(application);
			}
		});
		return view;
	}

	/**
	 * Cancel only closes the dialog; Remove runs remove for the app captured from the row.
	 */
	private void confirmRemove(final Application app) {
		new AlertDialog.Builder(activity)
				.setTitle("Remove Favorite")
				.setMessage("Would you like to remove " + app.getName() + " from your favorite list?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remove(app);
					}
				})
				.create().show();
	}

	private void remove(Application app) {
		// The id is turned into a string, and that form is used for both local removals and the
		// server call.
		String appId = String.valueOf(app.getId());
		// Local state is updated before the server call, so the app is gone locally even if the
		// call cannot be made.
		BusinessContext.getInstance().getFavAppIds().remove(appId);
		BusinessContext.getInstance().removeAppFromFavorites(appId);
		// Call errors are printed and swallowed; the local removal stands and the screen is still
		// refreshed.
		try {
			new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(activity),
					LocationSessionUtils.getConsumerLocationInfo(), false, app.getSecret(), appId);
		} catch (RestApiInvocationException e) {
			e.printStackTrace();
		} catch (RestParserException e) {
			e.printStackTrace();
		} catch (RemoteMethodHttpErrorException e) {
			e.printStackTrace();
		}
		// Runs as soon as updatePreferenceAsync returns or throws.
		caller.doRefreshScreen();
	}
}
