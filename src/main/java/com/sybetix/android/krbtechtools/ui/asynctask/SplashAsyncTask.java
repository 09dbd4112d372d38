/*
 * Runs the splash-screen startup work off the UI thread, then decides which screen follows.
 * doInBackground fills the module activity maps, resets development settings on development
 * devices, picks the server domain from the endpoint map, applies and saves the server config,
 * seeds the search location, and registers the device when it is not yet registered. The
 * registration result, null when no registration ran, goes to onPostExecute, which launches a
 * single business, the search page or offline handling. The steps share state through singletons
 * such as CoreContext, SessionContext and LocationContext rather than passing it between them.
 */
package com.sybetix.android.krbtechtools.ui.asynctask;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.config.LocalConfigDetails;
import com.ralravo.android.application.config.ServerConfigDetails;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.asynctask.BaseSplashAsynkTask;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.consumeraccount.rest.api.ConsumerAccountRestApiClient;
import com.ralravo.android.core.RalravoApplication;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.development.DevelopmentUtils;
import com.ralravo.android.core.io.IOUtils;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.location.LocationContext;
import com.ralravo.android.location.LocationManager;
import com.ralravo.android.location.MapViewContext;
import com.ralravo.android.services.domainmodel.ISearchLocation;
import com.ralravo.android.services.domainmodel.TemporaryLocation;
import com.sybetix.android.krbtechtools.AppInitializer;
import com.sybetix.android.krbtechtools.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Iterator;

public class SplashAsyncTask extends BaseSplashAsynkTask
{
	
	private static final String LOG_TAG = "SplasRedirAsy";
	/**
	 * Snapshot of CoreContext's registration flag, taken at the start of doInBackground.
	 */
	private boolean isDeviceRegistered;
	private IController controller;
	/**
	 * Request code passed to the Play services error dialog so the activity can match the result
	 * it gets back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Created per task in the constructor. Its constructor runs KRBServerConfigDetails.init, so
	 * the endpoint map is reset before doInBackground reads it.
	 */
	private AppInitializer appInitializer;
	
	public SplashAsyncTask (IController controller)
	{
		super(controller.getActivity());
		this.controller = controller;
		appInitializer = new AppInitializer();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected ConsumerSessionResult doInBackground(Void... params)
	{
		ModuleActivityConfig.setModuleActivityClassMap(LocalConfigDetails.moduleActivityConfigDetails);
		ModuleActivityConfig.setModuleActivityGroupClassMap(LocalConfigDetails.moduleActivityGroupConfigDetails);
		
		isDeviceRegistered = CoreContext.getInstance().isDeviceRegistered();

		initializeDevDeviceIfNeeded ();
		
		// The last configured server ends up as the domain in use
		Iterator<String> entries = ServerConfigDetails.btnEndPointsMap.keySet().iterator();
		// With the single entry that KRBServerConfigDetails.init leaves, this loop yields the same
		// domain the AppInitializer constructor already chose; with several entries, the choice
		// depends on the map's iteration order.
		while (entries.hasNext()) 
		{
			String key = entries.next();
			String map_entry = ServerConfigDetails.btnEndPointsMap.get(key);
			
			appInitializer.SERVER_URL_DOMAIN = map_entry;
		}
		// initServerConfig copies SERVER_URL_DOMAIN into InitializationApi, so the loop above must
		// finish first; the config is saved only after it is applied.
		appInitializer.initServerConfig();
		appInitializer.saveServerConfigInDB();
		
		initializeLocations();
		
		ConsumerAccountRestApiClient apiClient = new ConsumerAccountRestApiClient();
		ConsumerSessionResult result = registerDeviceIfNeeded(apiClient);
		return result;
	}
		
	/**
	 * Calls deviceRegister only when ConsumerAccountContext reports no registration; otherwise it
	 * returns null, so a null result in onPostExecute means no registration was attempted.
	 */
	private ConsumerSessionResult registerDeviceIfNeeded(ConsumerAccountRestApiClient apiClient)
	{
		ConsumerSessionResult result = null;

		if (!ConsumerAccountContext.getInstance().isDeviceRegistered())
		{
			LogManager.info(LOG_TAG, "Device is not yet registered, calling createMobileAccount");
			result = appInitializer.deviceRegister(apiClient, getActivity());
		}

		return result;	
	}

	
	/**
	 * On development devices only, removes external files and sets the "usedevelopmentsettings"
	 * flag back to false. commit writes synchronously, which does not block the UI here because
	 * this runs in the background.
	 */
	private void initializeDevDeviceIfNeeded()
	{	
		if (DevelopmentUtils.IS_DEVELOPMENT_DEVICE)
		{
			LogManager.info(LOG_TAG, "Device has been determined to be a development device, initializing development device");
			
			//Delete all files in the external storage (ensures we are capturing all saved development files)		
			IOUtils.deleteExternalFiles(getActivity());
			
			//Reset the development config to default values
			SharedPreferences developmentConfig = RalravoApplication.getInstance().getSharedPreferences("developmentconfig", Context.MODE_PRIVATE);
            Editor configEditor = developmentConfig.edit();
            configEditor.putBoolean("usedevelopmentsettings", false);
            configEditor.commit();
		}
	}
	
	
	
	/**
	 * Chooses the starting search location in priority order: the previous search location, then
	 * the network provider's last fix, then GPS, then a fixed default. A coordinate of exactly 0
	 * in either latitude or longitude counts as missing, so a point at latitude 0 is rejected.
	 */
	private void initializeLocations()
	{
		LocationManager locationManager = LocationContext.getInstance().getLocationManager();
		
		//Get the last search location and clear it from the location manager (will need to set below either way)
		ISearchLocation lastSearchLocation = locationManager.getSearchLocation();
				
		// Clearing first lets the final null check detect that no candidate below was accepted.
		locationManager.setSearchLocation(null);
		
		//Get active view mode and initialize it (needs to be initialized centered and not expanded by default)
		MapViewContext mapViewContext = LocationContext.getInstance().getLocationManager().getMapViewContext();
		mapViewContext.setIsCentered(true);
		mapViewContext.setIsExpanded(false);
		
		 if (lastSearchLocation != null && lastSearchLocation.getLatitude() != 0 && lastSearchLocation.getLongitude() != 0)
		{
			//If we have a last search location set it as the search location
			LogManager.info(LOG_TAG, "Using last search location as search location- Lat: %1$s, Long: %2$s", lastSearchLocation.getLatitude(), lastSearchLocation.getLongitude());
			locationManager.setSearchLocation(new TemporaryLocation(lastSearchLocation.getLatitude(), lastSearchLocation.getLongitude()));
		}
		else
		{
			//Try to populate with the last location as reported by the GPS unless we don't have permissions
			android.location.LocationManager locManager = (android.location.LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
			
			// Only fine-location permission is checked; without it the device's last fixes are
			// skipped and the fixed default is used.
			int accessFineLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			
			if (accessFineLocationPermission == PackageManager.PERMISSION_GRANTED)
			{
				//Try to get the last location from the network if that fails get it from GPS
				Location lastLocation = locManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER) ;
				
				// GPS is asked only when the network fix is absent or has a zero coordinate; for
				// example, a network fix with latitude 0.0 falls through to GPS.
				if (lastLocation == null || lastLocation.getLatitude() == 0 || lastLocation.getLongitude() == 0)
				{
					lastLocation = locManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
				}
				
				if (lastLocation != null && lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0)
				{
					//Set the search location based on what's reported by location services
					LogManager.info(LOG_TAG, "Using last known location as search location- Lat: %1$s, Long: %2$s", lastLocation.getLatitude(), lastLocation.getLongitude());
					locationManager.setSearchLocation(new TemporaryLocation(lastLocation.getLatitude(), lastLocation.getLongitude()));
				}
			}
		}
		
		if(locationManager.getSearchLocation() == null)
		{
			//Just set to the coordinates for Boston if we couldn't find a search location
			LogManager.info(LOG_TAG, "Using default Boston, MA as search location- Lat: 42.37, Long: -71.03");
			locationManager.setSearchLocation(new TemporaryLocation(42.37, -71.03));
		}
	}

	@Override
	protected void onPostExecute(ConsumerSessionResult result)
	{
		super.onPostExecute(result);
		
		if ((result != null) || !AppSettings.getInstance().isNetworkAvailable(getActivity()) || CoreContext.getInstance().isDeviceRegistered())
		{
			if (AppSettings.getInstance().isNetworkAvailable(getActivity()))
			{
				String business_secret_key = getActivity().getResources().getString(R.string.business_secret_key);
				
				// A non-empty business_secret_key resource puts the app in single-business mode
				// and launches that business, whatever the registration result.
				if (business_secret_key!=null && !business_secret_key.isEmpty())
				{
					SessionContext.getInstance().setSingleBusinessInstance(true);
					launchBusiness(business_secret_key, false);
				}
				else if(result!=null && result.getStatus().getResponseCode().equals("0"))
				{
					// Push registration is requested only after a registration result with code
					// "0"; the fallback branch below goes to the search page without it.
					GCMManager.getInstance().registerDeviceForNotificationIfNeeded(getActivity(), true);
					SessionContext.getInstance().setSubscribedForPush(true);
					
					launchSearchPage();
					SessionContext.getInstance().setDeviceRegisteredForNotification(true);
				}
				else
				{
					SessionContext.getInstance().setSubscribedForPush(true);
					launchSearchPage();
					SessionContext.getInstance().setDeviceRegisteredForNotification(true);
				}
			}
			else
			{
				// With no network, OffLineUtils takes over and no screen is launched here.
				OffLineUtils.handleOffLine(getActivity());
			}
			
		}
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it shows the resolution
	 * dialog for user-resolvable errors, or a toast for the rest, and returns false.
	 */
	private boolean checkPlayServices()
	{
		boolean playServiceResult = false;
		
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());

	    if (resultCode != ConnectionResult.SUCCESS)
	    {
	        if (apiAvailability.isUserResolvableError(resultCode))
	        {
	            apiAvailability.getErrorDialog(getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } 
	        else 
	        {
	        	//Error cannot be resolved by the user
	            Toast.makeText(getActivity(), "This device is not supported for Push Messaging", Toast.LENGTH_SHORT).show();
	        }
	    }
	    else
	    {
	    	playServiceResult = true;
	    }
	    
	    return playServiceResult;
	}
}
