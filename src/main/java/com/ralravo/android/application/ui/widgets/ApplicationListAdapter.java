/*
 * Lists applications, which may belong to different businesses, as rows with a name, an optional
 * description, an icon and a star. The star's colour shows whether the app's id is in
 * BusinessContext's favorite ids. The star opens AddDialog or RemoveDialog, which change those
 * ids, send the preference change to the server and recolour the star. Tapping a row launches the
 * app directly when its business is already the launched one. Otherwise the tap switches the
 * process-wide secret key and resets the shared contexts, then runs BusinessLauncherTask, whose
 * launchFinish() callback starts AppLauncherTask for the app stored in BusinessContext.
 * processFinish() then asks about push notifications, and launchMainPage() opens the dashboard or
 * the module list.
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
import com.ralravo.android.application.BaseAppInitializer;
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
import com.ralravo.android.application.ui.asynctask.BusinessLauncherTask;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.contacts.ContactsContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.actions.LaunchActivityAction;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.ralravo.android.services.business.rest.RestParserException;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Serves as the callback for both launch tasks. The ResponseHandler methods are present but empty.
 */
public class ApplicationListAdapter extends BaseAdapter implements BusinessLauncherTask.BusinessAsyncResponse, AppLauncherTask.AppAsyncResponse, ResponseHandler {

    /**
     * May be null. getCount() then reports zero rows.
     */
    private List<Application> appList;
    private Activity activity;
    private Fragment fragment;
    private LayoutInflater inflater = null;
    /**
     * Scratch values that are overwritten for each row with icon content. They are used only
     * within that row's displayImage call.
     */
    private long imageId;
    private int version;
    private ImageLoader imageLoader;

    /**
     * Leaves fragment unset. The star's click handler and RemoveDialog both use fragment, so those
     * paths need the three-argument constructor.
     */
    public ApplicationListAdapter(IController controller, List<Application> data) {
        this.activity = controller.getActivity();
        this.appList = data;
        imageLoader = new ImageLoader(controller.getActivity());
        inflater = (LayoutInflater) controller.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public ApplicationListAdapter(Activity activity, Fragment fragment, List<Application> data) {
        this.appList = data;
        this.activity = activity;
        this.fragment = fragment;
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
        // A null list counts as zero rows.
        return getData()==null ? 0 : getData().size();
    }

    @Override
    public Object getItem(int position) {
        // Depends on callers staying below getCount(), so a null list is never indexed through a
        // list view.
        return getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    /**
     * The adapter, the app and the row's star view are held in fields set by the constructor.
     * Nothing is stored in the fragment arguments.
     */
    public static class RemoveDialog extends DialogFragment {
        Application app;
        ImageView favView;
        ApplicationListAdapter adapter;
        public RemoveDialog(ApplicationListAdapter listAdapter, Application application, ImageView imageView) {
            adapter = listAdapter;
            app=application;
            favView = imageView;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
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
                            // The id is removed as its string form, the same form used by the
                            // membership checks in getView().
                            BusinessContext.getInstance().getFavAppIds().remove(String.valueOf(app.getId()));
                            try {
                                // Uses the adapter's activity for the result handler. false means
                                // the app is being taken out of the favorites.
                                new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(adapter.activity), LocationSessionUtils.getConsumerLocationInfo(), false, app.getSecret(), String.valueOf(app.getId()));
                            } catch (RestApiInvocationException e) {
                                e.printStackTrace();
                            } catch (RestParserException e) {
                                e.printStackTrace();
                            } catch (RemoteMethodHttpErrorException e) {
                                e.printStackTrace();
                            }
                            // The star turns grey immediately, without waiting for the server
                            // reply, and stays grey even if the request threw.
                            favView.setImageResource(R.drawable.ic_menu_fav_grey);
                            BusinessContext.getInstance().removeAppFromFavorites(String.valueOf(app.getId()));
                            // Asks the hosting fragment to refresh through onResume(). This relies
                            // on the adapter having been built with a fragment.
                            adapter.fragment.onResume();
                        }
                    })
                    .create();
        }
    }

    /**
     * The counterpart of RemoveDialog: it adds the string id, sends true, turns the star green,
     * and redraws the rows through the adapter instead of the fragment.
     */
    public static class AddDialog extends DialogFragment {
        Application app;
        ImageView favView;
        ApplicationListAdapter adapter;
        public AddDialog(ApplicationListAdapter listAdapter, Application application, ImageView imageView) {
            adapter = listAdapter;
            app = application;
            favView=imageView;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Add Favorite")
                    .setMessage("Would you like to add " + app.getName() + " to your favorite list?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessContext.getInstance().getFavAppIds().add(String.valueOf(app.getId()));
                            try {
                                // true marks an addition. Exceptions are only printed, so the
                                // local id stays added even if this request fails.
                                new AppFrameworkRestApiClient().updatePreferenceAsync(new UpdatePreferenceAsyncCallHandler(adapter.activity), LocationSessionUtils.getConsumerLocationInfo(), true, app.getSecret(), String.valueOf(app.getId()));
                            } catch (RestApiInvocationException e) {
                                e.printStackTrace();
                            } catch (RestParserException e) {
                                e.printStackTrace();
                            } catch (RemoteMethodHttpErrorException e) {
                                e.printStackTrace();
                            }
                            favView.setImageResource(R.drawable.ic_menu_fav_green);
                            // Redraws every row, and getView() then reads the updated favorite ids
                            // to choose each star's colour.
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .create();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Application app = (Application)getItem(position);
        View vi=convertView;
        final Activity activity = (Activity) parent.getContext();

        RelativeLayout layout = (RelativeLayout) vi;
        // A new row is inflated on every call, so each row gets listeners for its own app.
        RelativeLayout appView = (RelativeLayout)inflater.inflate(R.layout.app_list_item, null);

        // An app with a null name gets a row that keeps the layout's defaults and has no click
        // listeners.
        if(app.getName()!=null) {
            TextView name = ((TextView)(appView.findViewById(R.id.label)));
            name.setText(app.getName());

            if (app.getDescription() != null)
                ((TextView)(appView.findViewById(R.id.description))).setText(app.getDescription());
            else  {
                TextView description = ((TextView) (appView.findViewById(R.id.description)));
                description.setVisibility(View.GONE);
            }

            // Apps without icon content show the launcher icon. Otherwise the URL is built from
            // the content id, and the version and session token are passed to the loader.
            ImageView icon = ((ImageView)(appView.findViewById(R.id.businessicon)));
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (app.getIconContent() != null) {
                imageId = app.getIconContent().getId();
                version = app.getIconContent().getVersion();
                imageLoader.displayImage(activity ,icon, InitializationApi.getInstance().getBusinessContentImageURLFromToken(imageId), version, ConsumerAccountContext.getInstance().getSessionToken());
            } else {
                icon.setImageResource(R.drawable.ic_launcher);
            }

            final ImageView favView = (ImageView) appView.findViewById(R.id.favButton);
            favView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Membership is tested on the string id, so an app with id 42 matches the
                    // entry "42". The result is checked at click time, so it reflects any changes
                    // made since the row was drawn.
                    if(BusinessContext.getInstance().getFavAppIds().contains(String.valueOf(app.getId()))) {
                        // Both dialogs are shown through the hosting fragment's FragmentManager,
                        // so fragment must be set.
                        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                        DialogFragment newFragment = new RemoveDialog(ApplicationListAdapter.this, app, favView);
                        newFragment.show(ft, "dialog");
                    }
                    else {
                        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                        DialogFragment newFragment = new AddDialog(ApplicationListAdapter.this, app, favView);
                        newFragment.show(ft, "dialog");
                    }
                }
            });

            // The same test chooses the star's colour, so green means the next tap offers removal
            // and grey means it offers addition.
            if(BusinessContext.getInstance().getFavAppIds().contains(String.valueOf(app.getId())))
                favView.setImageResource(R.drawable.ic_menu_fav_green);
            else
                favView.setImageResource(R.drawable.ic_menu_fav_grey);

            appView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apps of the already launched business start directly, others launch their business first
                    if(BusinessContext.getInstance().getLaunchedBusinessId().equals(String.valueOf(app.getBusinessId())))
                        launchApp(app, activity);
                    else
                        launchBusiness(app, activity);
                }
            });

        }
        return appView;
    }

    /**
     * Ignored while an AppLauncherTask is running. It clears search text and resets the shared
     * contexts before the launch so that no state from the previous app carries over.
     */
    private void launchApp(Application app, final Activity act) {

        if(!AppLauncherTask.isRunning) {
            SessionContext.getInstance().setAppCode(app.getSecret());

            LocationContext.getInstance().setSearchText("");
            ApplicationContext.getInstance().setFeatureSearchText("");
            ApplicationContext.getInstance().getFeatureSearchList().clear();
            ContactsContext.getInstance().reset();
            CatalogsContext.getInstance().reset();
            AtomContext.getInstance().reset();

            // The global app name comes from getName() here, which is also what the row displays.
            CoreSettings.APP_NAME = app.getName();
            LocationContext.getInstance().reset();

            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));


            // Starts the launch with the row's activity. Completion reaches processFinish().
            AppLauncherTask appLauncherTask = new AppLauncherTask(act, app);
            appLauncherTask.execute();
        }

    }

    /**
     * Ignored while a BusinessLauncherTask is running. It moves the whole process over to the
     * app's business before anything about the app itself is launched.
     */
    private void launchBusiness(Application app, final Activity act) {
        if(!BusinessLauncherTask.isRunning) {
            BaseAppInitializer.SECRET_KEY = app.getBusinessSecret();
            // Both static fields receive the business secret, then a fresh BaseAppInitializer
            // applies it through initSecretKey(). Because these fields are static, the change
            // affects every later call in the process.
            BaseAppInitializer.SESSION_TOKEN = BaseAppInitializer.SECRET_KEY;
            new BaseAppInitializer().initSecretKey();

            LocationContext.getInstance().setSearchText("");
            ApplicationContext.getInstance().setFeatureSearchText("");
            ApplicationContext.getInstance().getFeatureSearchList().clear();
            ContactsContext.getInstance().reset();
            CatalogsContext.getInstance().reset();
            AtomContext.getInstance().reset();
            LocationContext.getInstance().reset();

            // A one-element list, so launchFinish() can read index 0 back as the app to launch
            // once the business is ready.
            List<Application> list = new ArrayList<>();
            list.add(app);
            BusinessContext.getInstance().setAppList(list);

            // Passes this adapter as the callback, so launchFinish() runs when the business launch
            // completes.
            BusinessLauncherTask businessLauncherTask = new BusinessLauncherTask(act, this);
            businessLauncherTask.execute();

            // The business id, app id and app name are recorded after the task is started.
            // launchFinish() sets the app id and name again from the stored list.
            BusinessContext.getInstance().setLaunchedBusinessId(String.valueOf(app.getBusinessId()));
            BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
            BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));

        }
    }

    /**
     * Responses arriving through ResponseHandler are ignored.
     */
    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject serviceResponse) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    @Override
    public void onError(ResponseBody bodyResult, JSONObject serviceResponse) {

    }

    @Override
    public void processFinish() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Uses the app name recorded by launchApp(), launchBusiness() or launchFinish().
        builder.setMessage("Would you like to subscribe " + BusinessContext.getInstance().getLaunchedAppName() + " to receive push notification?");
        builder.setTitle("Subscribe");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //register for notifications and proceed with launching tab page.
                GCMManager.getInstance().registerDeviceForNotificationIfNeeded(activity, true);
                SessionContext.getInstance().setDeviceRegisteredForNotification(true);
                dialog.dismiss();
                // Navigation follows only the Yes or No buttons. Closing the prompt with Back
                // leaves the user on the list, because no dismiss listener is set here.
                launchMainPage();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //proceed with launching tab page.
                GCMManager.getInstance().registerDeviceForNotificationIfNeeded(activity, false);
                SessionContext.getInstance().setDeviceRegisteredForNotification(false);
                dialog.dismiss();
                launchMainPage();
            }
        });

                // runOnUiThread shows the prompt immediately on the UI thread, and otherwise posts
                // it there.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        builder.create().show();
                    }
                });

    }

    /**
     * Returns quietly when there is no network or no application was loaded, so the user stays on
     * the list.
     */
    private void launchMainPage() {
        if (!AppSettings.getInstance().isNetworkAvailable(activity))
            return;

        if (ApplicationContext.getInstance().getApplication() == null)
            return;

        if (AppSettings.getInstance().isNetworkAvailable(activity)) {
            if (ApplicationContext.getInstance().getApplication() == null)
                return;
            // The match ignores case: "TAB" opens the dashboard as a new task, and any other
            // navigation type opens the module list.
            if (ApplicationContext.getInstance().getApplication().getNavigationType().equalsIgnoreCase("TAB")) {
                Intent dashBoard = new Intent(activity, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK, plus finish(), clears the back stack, so Back
                // does not return to this list.
                dashBoard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(dashBoard);
                activity.finish();
            } else {
                new LaunchActivityAction(ModuleListActivity.class, true).run(this, activity);
            }
        }

    }

    @Override
    public void launchFinish() {
        // Reads back the single app that launchBusiness() stored, and relies on that list being
        // non-empty.
        Application app = (Application) BusinessContext.getInstance().getAppList().get(0);
        SessionContext.getInstance().setAppCode(app.getSecret());

        BusinessContext.getInstance().setLaunchedAppId(String.valueOf(app.getId()));
        BusinessContext.getInstance().setLaunchedAppName(String.valueOf(app.getName()));

        // Launches with the adapter's activity field rather than the tapped row's activity.
        // Completion again reaches processFinish().
        AppLauncherTask appLauncherTask = new AppLauncherTask(activity, app);
        appLauncherTask.execute();
    }
}
