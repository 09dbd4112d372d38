/*
 * Shows the user's favorite applications as list rows, each with a name, an optional description,
 * an icon and a filled star. Tapping a row clears the shared search, contacts, catalog, atom and
 * location state, records the chosen app in SessionContext and BusinessContext, and starts an
 * AppLauncherTask. When that task reports back through processFinish(), a notification prompt
 * appears, and closing it moves into the app's main screen. Tapping the star opens RemoveDialog
 * through the hosting fragment, which is set as the dialog's target so it can be told to refresh
 * afterwards. The adapter keeps a reference to the list it was given rather than copying it.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.activity.ModuleListActivity;
import com.ralravo.android.application.ui.asynccallhandler.UpdatePreferenceAsyncCallHandler;
import com.ralravo.android.application.ui.asynctask.AppLauncherTask;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestParserException;

import java.util.List;

/**
 * Implements AppLauncherTask.AppAsyncResponse so that processFinish() can follow a launch. The
 * prompt it builds uses the activity passed to the constructor, not the activity taken from the
 * tapped row.
 */
public class ApplicationFavoritesListAdapter extends BaseAdapter implements AppLauncherTask.AppAsyncResponse {

    /**
     * May be null. getCount() treats a null list as empty, so isEmpty() is then true and no rows
     * are drawn.
     */
    private List<Application> appList;
    private Activity activity;
    private Fragment fragment;
    private LayoutInflater inflater = null;
    /**
     * Scratch values that are overwritten for each row that has icon content. They only carry the
     * content id and version into the displayImage call of the same getView() pass.
     */
    private long imageId;
    private int version;
    /**
     * A single loader is created per adapter, bound to the constructor's activity.
     */
    private ImageLoader imageLoader;


    /**
     * The fragment must not be null: the star's click handler uses its FragmentManager and makes
     * it the target of RemoveDialog.
     */
    public ApplicationFavoritesListAdapter(Activity activity, Fragment fragment, List<Application> data) {
        this.activity = activity;
        this.fragment = fragment;
        this.appList = data;
        imageLoader = new ImageLoader(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private List<Application> getData(){
        return appList;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return getData()==null ? 0 : getData().size();
    }

    @Override
    public Object getItem(int position) {
        // Depends on callers asking only for positions below getCount(), as a list view does, so
        // the list is non-null whenever this runs.
        return getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Application application = (Application)getItem(position);
        View vi=convertView;
        // Shadows the activity field. The row's own context is used for image loading and for the
        // launch, while processFinish() uses the field.
        final Activity activity = (Activity) parent.getContext();

        RelativeLayout layout = (RelativeLayout) vi;
        // A new row is inflated on every call, so the listeners and image set below always belong
        // to this position.
        RelativeLayout appView = (RelativeLayout)inflater.inflate(R.layout.app_list_item, null);

        // An app with a null name becomes a bare row with its star hidden and no click listener,
        // so it cannot be launched or removed.
        if(application.getName()!=null) {
            TextView name = ((TextView)(appView.findViewById(R.id.label)));
            name.setText(application.getName());



            if (application.getDescription() != null)
                ((TextView)(appView.findViewById(R.id.description))).setText(application.getDescription());
            else  {
                TextView description = ((TextView) (appView.findViewById(R.id.description)));
                // GONE rather than INVISIBLE, so the row collapses instead of leaving a blank
                // line.
                description.setVisibility(View.GONE);
            }

            ImageView icon = ((ImageView)(appView.findViewById(R.id.businessicon)));
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);


            if (application.getIconContent() != null) {
                // The image URL comes from the icon content id alone. The version and the current
                // session token are passed to the loader separately.
                imageId = application.getIconContent().getId();
                version = application.getIconContent().getVersion();
                imageLoader.displayImage(activity ,icon, InitializationApi.getInstance().getBusinessContentImageURLFromToken(imageId), version, ConsumerAccountContext.getInstance().getSessionToken());
            } else {
                // Apps without icon content fall back to the launcher icon.
                icon.setImageResource(R.drawable.ic_launcher);
            }


            final ImageView favView = (ImageView) appView.findViewById(R.id.favButton);
            favView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                            DialogFragment newFragment = new RemoveDialog(application);
                            // Request code 0 with this fragment as target lets RemoveDialog call
                            // getTargetFragment().onResume() once the removal is done.
                            newFragment.setTargetFragment(fragment, 0);
                            newFragment.show(ft, "dialog");
                }
            });

            // The star is always drawn as on. Unlike the general list, this adapter does not check
            // favorite membership.
            favView.setImageResource(R.drawable.ic_menu_favorite_star_on);


            appView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    launchApp(application, activity);
                }
            });

        } else {
            ImageView favView = (ImageView) appView.findViewById(R.id.favButton);
            favView.setVisibility(View.GONE);
        }
        return appView;
    }


    private void launchApp(Application application, Activity act) {
        // While a launch is running, a tap is silently ignored, so one tap cannot start a second
        // AppLauncherTask.
        if(!AppLauncherTask.isRunning) {
            SessionContext.getInstance().setAppCode(application.getSecret());
            LocationContext.getInstance().setSearchText("");
            ApplicationContext.getInstance().setFeatureSearchText("");
            ApplicationContext.getInstance().getFeatureSearchList().clear();
            ContactsContext.getInstance().reset();

            // The global app name comes from getLabel(), whereas the row shows getName().
            CoreSettings.APP_NAME = application.getLabel();
            LocationContext.getInstance().reset();
            CatalogsContext.getInstance().reset();
            AtomContext.getInstance().reset();

            // Ids are stored as strings, so an id of 42 becomes "42", matching how the favorite
            // ids are compared elsewhere.
            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(application.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(application.getLabel()));
            AppLauncherTask appLauncherTask = new AppLauncherTask(act, application);
            appLauncherTask.execute();
        }

    }


    /**
     * Runs when AppLauncherTask finishes. Navigation waits until the dialog is closed, by either
     * answer or Back. The Yes/No choice only sets notification registration.
     */
    @Override
    public void processFinish() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Would you like to subscribe " + BusinessContext.getInstance().getLaunchedBusinessName() + " to receive push notification?");
        builder.setTitle("Subscribe");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //register for notifications.
                GCMManager.getInstance().registerDeviceForNotificationIfNeeded(activity, true);
                // The session flag records the same choice that was passed to GCMManager, so later
                // screens can tell whether the user opted in.
                SessionContext.getInstance().setDeviceRegisteredForNotification(true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                GCMManager.getInstance().registerDeviceForNotificationIfNeeded(activity, false);
                SessionContext.getInstance().setDeviceRegisteredForNotification(false);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no network, or no application loaded by the launch task, closing the prompt
                // just leaves the user on this list.
                if (!AppSettings.getInstance().isNetworkAvailable(activity))
                    return;
                if (ApplicationContext.getInstance().getApplication() == null)
                    return;


                // The comparison ignores case, so "tab" and "Tab" also open the dashboard. Any
                // other navigation type opens the module list.
                if (ApplicationContext.getInstance().getApplication().getNavigationType().equalsIgnoreCase("TAB")) {
                    Intent dashBoard = new Intent(activity, DashboardActivity.class);
                    // NEW_TASK together with CLEAR_TASK, plus finish(), removes the favorites
                    // screen from the back stack, so Back does not return to it.
                    dashBoard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(dashBoard);
                    activity.finish();
                } else {
                    new LaunchActivityAction(ModuleListActivity.class, true).run(this, activity);
                }
            }
        });
                // runOnUiThread shows the prompt at once when already on the UI thread, and
                // otherwise queues it there, so the callback may arrive from any thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        builder.create().show();
                    }
                });

    }

    /**
     * Removal asks first. The id is dropped from the local favorites and the business context
     * before the server update. Request exceptions are only logged, so the local removal stays
     * even if the update fails. The target fragment's onResume() then lets the hosting fragment
     * rebuild the list. The app travels in the arguments, so the dialog can be recreated.
     */
    public static class RemoveDialog extends DialogFragment {
        Application app;
        /**
         * The framework needs this empty constructor when it recreates the dialog. The app is then
         * recovered from the arguments in onCreateDialog.
         */
        public RemoveDialog() {
        }
        public RemoveDialog(Application application) {
            setArguments(new Bundle());
            getArguments().putSerializable("app", application);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here rather than kept from the constructor, so a recreated dialog still finds
            // the app.
            app = (Application) getArguments().getSerializable("app");
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Remove Favorite")
                    .setMessage("Would you like to remove " + app.getName() + " from your favorite list?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessContext.getInstance().getFavAppIds().remove(String.valueOf(app.getId()));
                            BusinessContext.getInstance().removeAppFromFavorites(String.valueOf(app.getId()));
                            try {
                                // false marks this as a removal of the app, identified by its
                                // secret and string id, sent along with the consumer's location
                                // info. The result is handled by UpdatePreferenceAsyncCallHandler.
                                new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(getActivity()), LocationSessionUtils.getConsumerLocationInfo(), false, app.getSecret(), String.valueOf(app.getId()));
                            } catch (RestApiInvocationException e) {
                                e.printStackTrace();
                            } catch (RestParserException e) {
                                e.printStackTrace();
                            } catch (RemoteMethodHttpErrorException e) {
                                e.printStackTrace();
                            }
                            // Runs after the request is started, whether or not it threw, so the
                            // list is refreshed from the already-updated local state.
                            getTargetFragment().onResume();
                        }
                    })
                    .create();
        }
    }
}
