/*
 * Sets up the server connection and session secret at startup, and fetches a preview that can
 * replace that secret. The constructor fills the endpoint map through KRBServerConfigDetails.init,
 * takes its first value as the server domain and copies the push sender id into CoreSettings.
 * initServerConfig pushes the inherited URL, version, secret and token fields into the
 * InitializationApi singleton, so those fields must be set before it runs. fetchPreView stores a
 * secret returned by the server and passes it on through initSecretKey, and reports failures as
 * dialogs on the UI thread.
 */
package com.sybetix.android.krbtechtools;

import android.app.Activity;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.gaf.rest.PreviewResult;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.consumeraccount.ConsumerSessionUtils;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.fs.notification.GCMManager;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResponseStatus;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.krbtechtools.config.KRBServerConfigDetails;

public class AppInitializer extends BaseAppInitializer {
	
	private static final String LOG_TAG= "AppInitialization";
	
	/**
	 * Constructor
	 */
	public AppInitializer()
	{
		VERSION = "01.42.00.001";
		KRBServerConfigDetails.init();
		// KRBServerConfigDetails.init has just cleared the map and put one entry, so this reads
		// that entry's value; iterator().next() would throw NoSuchElementException on an empty
		// map.
		SERVER_URL_DOMAIN = KRBServerConfigDetails.btnEndPointsMap.entrySet().iterator().next().getValue();
		
		
		CoreSettings.GCM_SENDER_ID = GcmListenerService.senderId;
	}
	
	@Override
	public void initServerConfig() {
		
		InitializationApi initApi = InitializationApi.getInstance();
		initApi.setServerUrlApp(SERVER_URL_APP);
		initApi.setServerUrlDomain(SERVER_URL_DOMAIN);
		initApi.setServerUrlPort(SERVER_URL_PORT);
		initApi.setServerUrlProtocol(SERVER_URL_PROTOCOL);
		initApi.setVersion(VERSION);
		initApi.setSecretKey(SECRET_KEY);
		CoreSettings.FONT_NAME = null;
		
		// Copies the session token into CoreSettings, a step initSecretKey repeats after a new
		// secret arrives.
		CoreSettings.SESSION_TOKEN = SESSION_TOKEN;
		
		
		
	}
	

	/**
	 * Refreshes only the secret and session token and leaves the URL and version settings from
	 * initServerConfig unchanged; fetchPreView calls it after storing a new secret.
	 */
	@Override
	public void initSecretKey() {

		InitializationApi initApi = InitializationApi.getInstance();
		CoreSettings.SESSION_TOKEN = SESSION_TOKEN;
		initApi.setSecretKey(SECRET_KEY);
		
	}
	
	

	/**
	 * Logs, then hands off to GCMManager with the listener service's static sender id and returns
	 * whatever that call reports.
	 */
	public boolean registerDeviceForNotification(Activity activity)
	{
		LogManager.info(LOG_TAG, "Device is not yet registered for push Service, calling initializeGCMService");
		return GCMManager.getInstance().initializeGCMService(activity, GcmListenerService.senderId);
	}

	/**
	 * Returns false on a non-zero response code or on any exception, and each of those cases also
	 * shows a dialog. When the network is unavailable nothing is fetched, only a debug log is
	 * written, and the result stays true.
	 */
	public boolean fetchPreView(AppFrameworkRestApiClient apifrmeworkClient, Activity activity, String secret) 
	{		
		// default is success
		boolean isSuccess = true;
		
		try
		{
			if (AppSettings.getInstance().isNetworkAvailable(activity))
			{
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
	
	            PreviewResult previewResult = apifrmeworkClient.fetchPreviewDetails(consumerLocationInfo,
	            		ConsumerSessionUtils.getDeviceInfo(activity), secret);
	            LogManager.info(LOG_TAG, "fetchPreview succeeded.");
				
	            RestApiResponseStatus status = previewResult.getStatus();
				
	            // Response code "0" is success: the returned secret becomes both SECRET_KEY and
	            // SESSION_TOKEN before initSecretKey pushes them out. A null previewResult or
	            // response code throws here and ends in the generic Exception catch.
	            if (status.getResponseCode().equals("0"))
	            {
	            	
	        		SECRET_KEY = previewResult.getSecret();
	        		SESSION_TOKEN = SECRET_KEY;
	            	// initialize the secret key to application ...
	        	    initSecretKey();
	            }
	            else
	            {
	            	// The dialog is posted with runOnUiThread so it is built on the UI thread even
	            	// when this method runs elsewhere; each catch below uses the same pattern.
	            	isSuccess = false;
					
	            	// for application secret key invalid case...
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIUtils.createMessageDialog(activity, status.getResponseTitle(),
									status.getResponseMessage()).show();
						}
					});	    			
	            }
			}// end checkNetwork
			else
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				LogManager.debug(LOG_TAG, String.format("Network Not available while calling %1$s", "fetchPreview"),"");
			}
			
		}// end try
		catch (RestApiInvocationException ex)
		{
			isSuccess = false;
			
			// Each specific exception type supplies its own title and message for the dialog.
			// Exception is caught last so these narrower types reach their own handlers first.
			final RestApiResponseStatus status = ex.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.createErrorDialog(activity, status.getResponseTitle(),
							status.getResponseMessage()).show();
				}
			});
			
			LogManager.error(LOG_TAG, String.format("Failure invoking %1$s", "fetcchPreview"), ex);
		}
		catch (RestParserException e) {
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.createExceptionDialog(activity,
							status.getResponseTitle(),
							status.getResponseMessage()).show();
				}
			});

			LogManager.error(LOG_TAG,
					String.format("Failure invoking %1$s", "fetchPreview"), e);

		} catch (RemoteMethodHttpErrorException e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.createExceptionDialog(activity,
							e.getResponseTitle(),
							e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG,
					String.format("Failure invoking %1$s", "fetchPreview"), e);
		}
		catch (final Exception ex)
		{
			// Anything else, including a NullPointerException from a missing result or status,
			// shows a generic dialog with the exception's message.
			isSuccess = false;
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.createExceptionDialog(activity, "Un Expected Error",
							ex.getMessage()).show();
				}
			});
			
			LogManager.error(LOG_TAG, String.format("Failure invoking %1$s", "fetchPreview"), ex);
		}
		
		return isSuccess;
	}


}
