/*
 * Shows a list of businesses as rows with a label and a favourite star, and switches the app over
 * to a business when its row is tapped. getView builds each row and attaches the tap handler,
 * which calls launchBusiness. launchBusiness installs the business's secret as the app key, clears
 * search text and the per-business contexts, and starts a BusinessLauncherTask with this adapter
 * as its callback. When the task calls launchFinish, the adapter replaces the current fragment
 * with the applications page, provided the network is available.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.fragment.ApplicationsFragment;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.location.LocationContext;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter implements BusinessLauncherTask.BusinessAsyncResponse {

    /**
     * Context used for the network check before navigating after a launch.
     */
    private Activity activity;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private int version;
    private long imageId;
    private List<Business> businessList;
    /**
     * Set only by the three-argument constructor; its fragment manager performs the switch to the
     * applications page.
     */
    private Fragment fragment;

    /**
     * The business list is kept as given, and the fragment is left unset here.
     */
    public BusinessListAdapter(IController context, List<Business> bList) {
        activity = context.getActivity();
        businessList = bList;
        imageLoader = new ImageLoader(context.getActivity());
        inflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BusinessListAdapter(Activity activity, Fragment fragment, List<Business> businessList) {
        this.businessList = businessList;
        this.activity = activity;
        this.fragment = fragment;
        imageLoader = new ImageLoader(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private List<Business> getData() {
        return businessList;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so isEmpty also reports true for it.
        return (getData() == null) ? 0 : getData().size();
    }

    @Override
    public Object getItem(int i) {
        return getData().get(i);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final Business business = (Business) getItem(position);

        // The activity comes from the parent's context and is captured for the launcher task
        // started on tap.
        final Activity act = (Activity) parent.getContext();


        RelativeLayout view = (RelativeLayout) convertView;
        // Each call inflates a fresh row rather than reusing convertView.
        view = (RelativeLayout) inflater.inflate(R.layout.business_list_item, null);

        // A row whose label is null or empty keeps the layout defaults and gets no click handler,
        // so it cannot launch anything.
        if (business.getLabel() != null && !business.getLabel().isEmpty()) {
            TextView labelView = (TextView) view.findViewById(R.id.label);
            labelView.setText(business.getLabel());

            ImageView favButton = (ImageView) view.findViewById(R.id.favButton);
            // Favourite ids are stored as strings, so the numeric id is converted before the
            // lookup; for example, id 42 matches the entry "42".
            if (BusinessContext.getInstance().getFavBusinessIds().contains(String.valueOf(business.getId()))) {
                favButton.setImageResource(R.drawable.ic_menu_favorite_star_on);
            } else {
                favButton.setImageResource(R.drawable.ic_menu_favorite_star_off);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchBusiness(business, act);
                }
            });
        }

        return view;
    }

    private void launchBusiness(Business business, Activity act) {
        // Taps are ignored while a launcher task is already running, so a double tap cannot start
        // two launches.
        if (BusinessLauncherTask.isRunning) {
            return;
        }
        // The business secret becomes both the static key and the session token, and it must be in
        // place before initSecretKey runs.
        BaseAppInitializer.SECRET_KEY = business.getSecret();
        BaseAppInitializer.SESSION_TOKEN = BaseAppInitializer.SECRET_KEY;
        new BaseAppInitializer().initSecretKey();

        // Search text, feature search results and the contacts, catalogs, atom and location
        // contexts are cleared so that data from the previously launched business does not carry
        // over.
        LocationContext.getInstance().setSearchText("");
        ApplicationContext.getInstance().setFeatureSearchText("");
        ApplicationContext.getInstance().getFeatureSearchList().clear();

        ContactsContext.getInstance().reset();
        CatalogsContext.getInstance().reset();
        AtomContext.getInstance().reset();
        LocationContext.getInstance().reset();

        // Passing this adapter as the response target is what leads to launchFinish being called.
        BusinessLauncherTask launcherTask = new BusinessLauncherTask(act, this);
        launcherTask.execute();

        // String.valueOf turns a null label into the text "null", but labelled rows are the only
        // ones that can reach here.
        BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(business.getId()));
        BusinessContext.getInstance().setLaunchedBusinessName(String.valueOf(business.getLabel()));

    }

    @Override
    public void launchFinish() {
        launchAppListPage();
    }

    private void launchAppListPage() {
        // With no network, the launch finishes without any navigation.
        if (AppSettings.getInstance().isNetworkAvailable(activity)) {

            ApplicationsFragment nextFrag = new ApplicationsFragment();
            // The new page replaces whatever is in realtabcontent, and it is pushed on the back
            // stack under "APP" so that Back returns to the business list.
            this.fragment.getFragmentManager().beginTransaction()
                    .replace(R.id.realtabcontent, nextFrag, "APP").addToBackStack("APP")
                    .commit();


        }
    }


}
