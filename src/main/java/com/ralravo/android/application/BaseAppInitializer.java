/*
 * Sets up the app's server settings and runs its startup REST calls. The public static fields hold
 * the server and key settings; the init methods copy them into InitializationApi and CoreSettings,
 * and saveServerConfigInDB keeps them in the database's Server table. Each network method checks
 * connectivity, then calls a REST client with the current location, device info and business id. A
 * "0" response code is the success path, and its result goes into a shared singleton:
 * ConsumerAccountContext, ApplicationContext or ProductCatalogContext. Failures are caught, logged
 * under one tag and shown as dialogs posted with runOnUiThread, so callers get only a boolean or a
 * null result. fetchAppConfig and refreshAppConfig share the cached Application row: its sync
 * count is sent with the request and the returned application replaces it.
 */
package com.ralravo.android.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.rest.AppConfigResult;
import com.ralravo.android.application.gaf.rest.AppInitializationResult;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.BusinessTabActivity;
import com.ralravo.android.application.ui.activity.OpenVpubActivity;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.ConsumerSessionUtils;
import com.ralravo.android.consumeraccount.rest.ConsumerSessionResult;
import com.ralravo.android.consumeraccount.rest.api.ConsumerAccountRestApiClient;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.logging.LogManager;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.product.catalog.ProductCatalogContext;
import com.ralravo.android.product.catalog.rest.GetClassificationsResult;
import com.ralravo.android.product.catalog.rest.api.ProductCatalogRestApiClient;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResponseStatus;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Server;
import com.sybetix.android.database.model.ServerDao;

import java.util.List;

/**
 * The Class BaseAppInitializer.
 * 
 */
public class BaseAppInitializer {

	/** The log_tag. */
	private static final String LOG_TAG = "AppInitialization";
	public static String GCM_SENDER_ID="";
	/**
	 * SECRET_KEY and SESSION_TOKEN are copied into InitializationApi and CoreSettings only when
	 * initServerConfig, initSecretKey or initAppToken runs, so a value assigned afterwards needs
	 * one of those calls again.
	 */
	public static String SECRET_KEY = "";
	public static String SESSION_TOKEN = "SESSION_TOKEN_PLACEHOLDER";
	
	// For Server
	public static String SERVER_URL_PROTOCOL = "https";
	/**
	 * Passed unchanged to InitializationApi by initServerConfig and stored on the Server row by
	 * saveServerConfigInDB.
	 */
	public static int SERVER_URL_PORT = -1;
	public static String SERVER_URL_DOMAIN = "";
	public static String SERVER_URL_APP = "/consumer/api/service";
	public static String VERSION = "";
	
	
	/**
	 * Holds no instance state; every method works on the static fields and on singletons, so
	 * separate instances share the same effects.
	 */
	public BaseAppInitializer() {

	}
	
	/**
	 * Copies the current static server fields into the InitializationApi singleton and the session
	 * token into CoreSettings. The fields must already hold their final values, because they are
	 * read only at this moment.
	 */
	public void initServerConfig() {
		InitializationApi initApi = InitializationApi.getInstance();
		initApi.setServerUrlApp(SERVER_URL_APP);
		initApi.setServerUrlDomain(SERVER_URL_DOMAIN);
		initApi.setServerUrlPort(SERVER_URL_PORT);
		initApi.setServerUrlProtocol(SERVER_URL_PROTOCOL);
		initApi.setVersion(VERSION);
		initApi.setSecretKey(SECRET_KEY);
		// Clears any font set earlier, so initAppFont must run after this method for a font to
		// take effect.
		CoreSettings.FONT_NAME = null;
		CoreSettings.SESSION_TOKEN = SESSION_TOKEN;		
	}
	
	/**
	 * Keeps the server settings in the first Server row. When rows exist, the first loaded row is
	 * reused so that insertOrReplace overwrites it by its key instead of adding a row. On an empty
	 * table a new Server is inserted. Rows after the first are left untouched.
	 */
	public void saveServerConfigInDB() {
		ServerDao serverDao = DatabaseContext.getInstance().getDaoSession().getServerDao();
		List<Server> existingServerList = serverDao.loadAll();
	    Server server;
	    if(existingServerList.size() > 0 ) {
	        server = existingServerList.get(0);
	    }
	    else {
	        server = new Server();
	    }
	    server.setAddress(SERVER_URL_DOMAIN);
	    server.setProtocol(SERVER_URL_PROTOCOL);
	    server.setPort(SERVER_URL_PORT);
	    server.setVersion(VERSION);
	    serverDao.insertOrReplace(server);
	}
	
	/**
	 * Refreshes only the secret key and session token, without touching the URL parts or the font
	 * that initServerConfig also sets.
	 */
	public void initSecretKey() {
		InitializationApi initApi = InitializationApi.getInstance();
		CoreSettings.SESSION_TOKEN = SESSION_TOKEN;
		initApi.setSecretKey(SECRET_KEY);
	}
	
	public void initAppToken() {		
		CoreSettings.SESSION_TOKEN = SESSION_TOKEN;
	}
	
	public void initAppFont(String fontName) {
		CoreSettings.FONT_NAME = fontName;
	}
	
	/**
	 * Consumer AccountRegister.
	 * 
	 * @param consumerAccountRestApiClient
	 *            the ConsumerAccountsRestApiClient reference
	 * @param activity
	 *            the activity
	 * @return the session result, or null if device register failed
	 */
	public ConsumerSessionResult deviceRegister(
			ConsumerAccountRestApiClient consumerAccountRestApiClient,
			final Activity activity) {
		
		// Stays null without a network and in every catch block, and is set back to null on a
		// non-"0" code. A non-null return therefore means the session token and device id were
		// stored.
		ConsumerSessionResult result = null;
		try {
			if (AppSettings.getInstance().isNetworkAvailable(activity)) {
			
				// Location and device info are read fresh at call time, so the request reflects
				// the current state of LocationSessionUtils.
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
				
				// getNewSessionToken is called once for each of the two token arguments. The
				// database name comes from the app's db_name string resource.
				result  = consumerAccountRestApiClient
						.deviceRegister(consumerLocationInfo,
								ConsumerSessionUtils.getDeviceInfo(activity), activity
								.getApplicationContext().getResources().getString(R.string.db_name),
								CoreSettings.getNewSessionToken(), CoreSettings
								.getNewSessionToken(), ConsumerAccountContext
								.getInstance()
								.getBusinessId());

				// 4 = anonymous login mode
				ConsumerAccountContext.getInstance().setLoginMode(4);
				
				// The login mode is set before the response code is checked, so it also stays set
				// when the server answers with an error code.
				LogManager.info(LOG_TAG,
						"createMobileAccount succeeded.");
				
				// A null result from the client would throw here and end in the generic Exception
				// handler, which shows an error dialog and returns null.
				final RestApiResponseStatus status = result.getStatus();
				
				// Only code "0" stores the returned session token and device id in
				// ConsumerAccountContext, where later requests read the business id and session
				// data.
				if (status.getResponseCode().equals("0")) {
					
					ConsumerAccountContext.getInstance().setSessionToken(result.getSession().getToken());
					ConsumerAccountContext.getInstance().setDeviceId(result.getSession().getDevice().getId());
				
				} else {
					// The dialog must be built on the UI thread because this method may run on a
					// worker thread; the final status captured here supplies the title and
					// message.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							UIUtils
									.createMessageDialog(
											activity,
											status.getResponseTitle(),
											status.getResponseMessage())
									.show();
						}
					});
					// Cleared so callers cannot mistake a response carrying an error code for a
					// usable session.
					result = null;
				}
			}
			else
			{
				activity.runOnUiThread(new Runnable() {
					 public void run() {
					 }
				});
					
				// Without a network no request is made and null is returned; only a debug line is
				// logged.
				LogManager.debug(LOG_TAG,String.format(
						 "Network Not available while calling %1$s",
						 "deviceRegister"), "");
			}
		} catch (RestApiInvocationException e) {
			// The exception carries a RestApiResponseStatus, so the server's own title and message
			// are shown. This handler alone uses createMessageDialogAndFinish.
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createMessageDialogAndFinish(activity, status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "deviceRegister"), e);
		} catch (RestParserException e) {
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "deviceRegister"), e);
		} catch (RemoteMethodHttpErrorException e) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,e.getResponseTitle(), e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "deviceRegister"), e);
		} catch (final Exception e) {
			// Catches anything the specific handlers above miss, including runtime errors such as
			// a null response. Java requires this supertype catch to come after its subtypes.
			// getMessage may be null.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,
							"Un Expected Error", e.getMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "deviceRegister"), e);
		}

		return result;
	}
	
	/**
	 * Consumer AppInitialize.
	 * 
	 * @param appFrameworkRestApiClient
	 *            the AppFrameworkRestApiClient reference
	 * @param activity
	 *            the activity
	 * @param appCode
	 *            the app code
	 * @return true, if app initialization is successful else return false
	 */
	public boolean appInitialize(
			AppFrameworkRestApiClient appFrameworkRestApiClient,
			final Activity activity, String appCode) {
		
		// Starts true and is cleared on every path except a "0" response, so true means the
		// application was stored in ApplicationContext.
		boolean isSuccess = true;
		try {
			if (AppSettings.getInstance().isNetworkAvailable(activity)) {
				
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
				
					
				// Unlike the other requests, this one sends the current CoreContext session token
				// in both token slots instead of new tokens from CoreSettings.
				AppInitializationResult result = appFrameworkRestApiClient
						.appInitialization(consumerLocationInfo,
								ConsumerSessionUtils.getDeviceInfo(activity), CoreContext
								.getInstance().getSessionToken(), CoreContext
										.getInstance()
										.getSessionToken(), ConsumerAccountContext
										.getInstance()
										.getBusinessId(),appCode);

				final RestApiResponseStatus status = result.getStatus();
				if (status.getResponseCode().equals("0")) {

					// Stores the application from the response in ApplicationContext for the rest
					// of the app. Nothing is written to the database here, unlike fetchAppConfig.
					ApplicationContext.getInstance()
							.setApplication(result.getApplication());

					LogManager.info(LOG_TAG,
							"appInitialize succeeded.");

				} else {
					isSuccess = false;
					activity.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
			else
			{
				isSuccess = false;
				activity.runOnUiThread(new Runnable() {
					 public void run() {
					 }
				});
					
				// Without a network the method returns false after only a debug log.
				LogManager.debug(LOG_TAG,String.format(
						 "Network Not available while calling %1$s",
						 "appInitialize"), "");
			}
		} catch (RestApiInvocationException e) {
			// Service and parse errors in this method use createErrorDialog; only the final
			// generic handler uses createExceptionDialog.
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createErrorDialog(activity, status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "appInitialize"), e);
		} catch (RestParserException e) {
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createErrorDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "appInitialize"), e);
		} catch (RemoteMethodHttpErrorException e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createErrorDialog(activity,e.getResponseTitle(), e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "appInitialize"), e);
		} catch (final Exception e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,
							"Un Expected Error", e.getMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "appInitialize"), e);
		}

		return isSuccess;
	}
	
	/**
	 * Consumer getApplication.
	 * 
	 * @param appFrameworkRestApiClient
	 *            the AppFrameworkRestApiClient reference
	 * @param activity
	 *            the activity
	 * @param appCode
	 *            the app code
	 * @return true, if fetching the app config is successful else return false
	 */
	public boolean fetchAppConfig(
			AppFrameworkRestApiClient appFrameworkRestApiClient,
			final Activity activity, String appCode) {
		
		Boolean isSuccess = true;
		try {
			if (AppSettings.getInstance().isNetworkAvailable(activity)) {
				// -1 is sent when no cached application matches. For example, a cached row with
				// code "A", fetched true and sync count 12 sends 12 for appCode "A", but -1 for
				// "B".
				long syncCount = -1;
				List<Application> lApplications = DatabaseContext.getInstance()
						.getDaoSession().getApplicationDao()
						.loadAll();
				// Only the first loaded row is considered. It is reloaded by id so the DAO returns
				// that entity by its key.
				if (lApplications.size() > 0) {
					Application application = DatabaseContext.getInstance()
							.getDaoSession().getApplicationDao()
							.load(lApplications.get(0).getId());
					// appCode must be non-null: a null value throws here and ends in the generic
					// handler with an error dialog and false. refreshAppConfig guards against
					// this.
					if(appCode.equals(application.getCode())){
						// getIsFetched returns a Boolean, so the null check avoids an unboxing
						// NullPointerException for rows never marked fetched.
						if (application.getIsFetched()!=null && application.getIsFetched()) {
							syncCount = application.getSyncCount();
							// The cached application goes into the context before the request. It
							// stays there if the request fails or returns no application.
							ApplicationContext.getInstance().setApplication(application);						
						}
					}
				
					
				}	
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
				
					
				AppConfigResult result = appFrameworkRestApiClient
						.fetchAppConfig(consumerLocationInfo,
								ConsumerSessionUtils.getDeviceInfo(activity), CoreSettings
								.getNewSessionToken(), CoreSettings
								.getNewSessionToken(), ConsumerAccountContext
								.getInstance()
								.getBusinessId(),appCode, syncCount);

				final RestApiResponseStatus status = result.getStatus();
				// A "0" code with a null application still counts as success; the context then
				// keeps whatever cached application was set above.
				if (status.getResponseCode().equals("0")) {
					Application mApplication = result.getApplication();
					if(mApplication != null){
						// Enabled Module Check
						if(ApplicationContext.getInstance().getEnabledModules(mApplication.getChildren()).size() <=0){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Activity act = activity;
									// For an activity embedded in another, getParent is non-null,
									// and the dialog is built on that parent activity.
									if(activity.getParent()!= null){
										act=activity.getParent();
									}
									AlertDialog.Builder builder2 = new AlertDialog.Builder(act);		  
									final AlertDialog alert2 = builder2.create();
									alert2.setIcon(android.R.drawable.ic_dialog_alert);
									alert2.setTitle("No Modules");
			    					alert2.setMessage("No visible modules found.");
									alert2.setCancelable(true); 
									alert2.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
			    						    new DialogInterface.OnClickListener() {
			    						    	public void onClick(DialogInterface dlg, int sumthin) {
			    						    	alert2.dismiss();
			    						    	}
			    						    });
									alert2.show();
								}
							});
							// This returns from inside the try block, so isSuccess is bypassed;
							// the dialog is already queued on the UI thread.
							return false;
						}
						
						// The flag is set before the write so the stored row passes the isFetched
						// check on the next call, and its sync count is reused then.
						mApplication.setIsFetched(true);
						ApplicationContext.getInstance().setApplication(mApplication);
						DatabaseContext
						.getInstance()
						.getDaoSession()
						.getApplicationDao()
						.insertOrReplace(mApplication);
					}
							
							
					LogManager.info(LOG_TAG,
							"fetchAppConfig succeeded.");

				} else {
					isSuccess = false;
					activity.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
			else
			{
				// Without a network the method returns false; nothing is logged and no request is
				// made.
				isSuccess = false;
			}
		} catch (RestApiInvocationException e) {
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// 1006: the store requires the consumer to sign in
					if(status.getResponseCode().equals("1006")){
						// The launched application id must parse as a long. This code runs later
						// on the UI thread, outside this method's try block.
						String launchedApplicationId = CoreContext.getInstance().getLaunchedApplicationId();
						if(launchedApplicationId!=null)
						{
							Application application = DatabaseContext.getInstance().getDaoSession().getApplicationDao().load(Long.parseLong(launchedApplicationId));
							if(application!= null){
								// update needs an existing row, which the null check ensures. The
								// sign-in flag is written to that row, not to the cached first row
								// used for the sync count.
								application.setSigninEnabled(true);
								DatabaseContext.getInstance().getDaoSession().getApplicationDao().update(application);
							}
						}
						Activity act = activity;
						if(activity.getParent()!= null){
							act=activity.getParent();
						}
						AlertDialog alert = new AlertDialog.Builder(act)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(status.getResponseTitle())
						.setMessage(status.getResponseMessage())
						.setCancelable(true)
						.setNeutralButton(
								activity.getText(
										com.ralravo.android.core.R.string.unexpectedExceptionDialogDismissButtonText)
										.toString(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										
										// Flags the navigation as a return home, then picks the
										// home screen from shared preferences. The
										// single-business, single-vpub setting opens
										// OpenVpubActivity. The multi-vpub setting opens
										// BusinessTabActivity with Selection "1". Otherwise
										// BusinessListActivity opens.
										BusinessContext.getInstance().homeButtonClicked = true;
										GlobalSharedPrefs prefs = new GlobalSharedPrefs(activity);
										Intent intent=null;
										if(prefs.getBooleanData("singleBusinessWIthSingleVpub")){
											intent = new Intent(activity, OpenVpubActivity.class);
										}
										else if(prefs.getBooleanData("singleBusinessWIthMultiVpub")){
											intent = new Intent(activity, BusinessTabActivity.class);
											intent.putExtra("Selection", "1");
										}
										else {
											intent = new Intent(activity, BusinessListActivity.class);
										}
										// NEW_TASK with CLEAR_TASK drops the existing back stack,
										// so the chosen screen becomes the task root. The current
										// activity is then finished as well.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										activity
												.startActivity(intent);
										activity.finish();
									}
								}).create();
						alert.show();
					}
					else {
						// Every other service error code gets a plain error dialog, and none of
						// the sign-in handling above runs.
						UIUtils.createErrorDialog(activity, status.getResponseTitle(), status.getResponseMessage()).show();
					}
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (RestParserException e) {
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Parse failures also carry a status, so the same title and message fields are
					// shown.
					UIUtils.createExceptionDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (RemoteMethodHttpErrorException e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,e.getResponseTitle(), e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (final Exception e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,
							"Un Expected Error", e.getMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		}

		return isSuccess;
	}
	
	/**
	 * Consumer getApplication.
	 * 
	 * @param appFrameworkRestApiClient
	 *            the AppFrameworkRestApiClient reference
	 * @param activity
	 *            the activity
	 * @param appCode
	 *            the app code
	 * @return the app config result, or null if refreshing failed
	 */
	public AppConfigResult refreshAppConfig(
			AppFrameworkRestApiClient appFrameworkRestApiClient,
			final Activity activity, String appCode) {
		
		// Unlike fetchAppConfig, the whole AppConfigResult is returned. It is null without a
		// network, on a non-"0" code and in every catch block. The no-network case returns null
		// with no log or dialog.
		AppConfigResult result = null;
		try {
			if (AppSettings.getInstance().isNetworkAvailable(activity)) {
				long syncCount = -1;
				List<Application> lApplications = DatabaseContext.getInstance()
						.getDaoSession().getApplicationDao()
						.loadAll();
				if (lApplications.size() > 0) {
					Application application = DatabaseContext.getInstance()
							.getDaoSession().getApplicationDao()
							.load(lApplications.get(0).getId());
					
					// As in fetchAppConfig, the cached sync count is reused only for the same app
					// code; unlike it, the cached app is not put into the context, and no
					// enabled-module check is made.
					if (appCode != null && appCode.equals(application.getCode()) && application.getIsFetched()!=null && application.getIsFetched()) {
						syncCount = application.getSyncCount();
						
					}
					
				}	
				
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
				
					
				// The request matches fetchAppConfig's, so the server receives the same sync count
				// and appCode rules.
				result  = appFrameworkRestApiClient
						.fetchAppConfig(consumerLocationInfo,
								ConsumerSessionUtils.getDeviceInfo(activity), CoreSettings
								.getNewSessionToken(), CoreSettings
								.getNewSessionToken(), ConsumerAccountContext
								.getInstance()
								.getBusinessId(),appCode, syncCount);
				final RestApiResponseStatus status = result.getStatus();			
				if (status.getResponseCode().equals("0")) {
					// No enabled-module check is made here, so a "0" result is stored and returned
					// even when no module is enabled.
					if(result.getApplication()!= null){
						Application mApplication = result.getApplication();
						// Marked fetched before saving, so the next fetchAppConfig or
						// refreshAppConfig call with the same code sends this row's sync count.
						mApplication.setIsFetched(true);
						ApplicationContext.getInstance().setApplication(mApplication);
						DatabaseContext
						.getInstance()
						.getDaoSession()
						.getApplicationDao()
						.insertOrReplace(mApplication);
					}
					LogManager.info(LOG_TAG,
							"fetchAppConfig succeeded.");

				} else {
					// Dropped so callers get null for any non-"0" code, the same as for
					// exceptions.
					result = null;
					activity.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
			
		} catch (RestApiInvocationException e) {
			result = null;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// 1006: the store requires the consumer to sign in
					if(status.getResponseCode().equals("1006")){
						String launchedApplicationId = CoreContext.getInstance().getLaunchedApplicationId();						
						if(launchedApplicationId!=null)
						{
							Application mApp = DatabaseContext.getInstance().getDaoSession().getApplicationDao().load(Long.parseLong(launchedApplicationId));
							if(mApp!= null){
								mApp.setSigninEnabled(true);
								DatabaseContext.getInstance().getDaoSession().getApplicationDao().update(mApp);
							}
						}
						
						Activity act = activity;
						if(activity.getParent()!= null){
							act=activity.getParent();
						}
						AlertDialog alert = new AlertDialog.Builder(act)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(status.getResponseTitle())
						.setMessage(status.getResponseMessage())
						.setCancelable(true)
						.setNeutralButton(
								activity.getText(
										com.ralravo.android.core.R.string.unexpectedExceptionDialogDismissButtonText)
										.toString(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										
										// Picks the home screen from the same shared preference
										// flags as fetchAppConfig, clears the task and finishes
										// the current activity.
										BusinessContext.getInstance().homeButtonClicked = true;
										GlobalSharedPrefs prefs = new GlobalSharedPrefs(activity);
										Intent intent=null;
										if(prefs.getBooleanData("singleBusinessWIthSingleVpub")){
											intent = new Intent(activity, OpenVpubActivity.class);
										}
										else if(prefs.getBooleanData("singleBusinessWIthMultiVpub")){
											intent = new Intent(activity, BusinessTabActivity.class);
											intent.putExtra("Selection", "1");
										}
										else {
											intent = new Intent(activity, BusinessListActivity.class);
										}
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										activity
												.startActivity(intent);
										activity.finish();
									}
								}).create();
						alert.show();
					}
					else {
						UIUtils.createErrorDialog(activity, status.getResponseTitle(), status.getResponseMessage()).show();

					}
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (RestParserException e) {
			result = null;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (RemoteMethodHttpErrorException e) {
			result = null;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,e.getResponseTitle(), e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		} catch (final Exception e) {
			result = null;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,
							"Un Expected Error", e.getMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchAppConfig"), e);
		}

		return result;
	}
	
	
	
	/**
	 * Consumer fetchProductCatalogClassifications.
	 * 
	 * @param productCatalogRestApiClient
	 *            the ProductCatalogRestApiClient reference
	 * @param activity
	 *            the activity
	 * @return true, if fetchProductCatalogClassifications is successful else return false
	 */
	public boolean fetchProductCatalogClassifications(ProductCatalogRestApiClient productCatalogRestApiClient,
			final Activity activity) {
		
		// Starts true and is cleared only when there is no network or an exception is caught.
		boolean isSuccess = true;
		try {
			if (AppSettings.getInstance().isNetworkAvailable(activity)) {
				
				ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
				
					
				// No response status is checked here. Whatever classifications the result holds
				// are stored, and only an exception marks failure.
				GetClassificationsResult result = productCatalogRestApiClient
						.fetchProductCatalogClassifications(consumerLocationInfo,
								ConsumerSessionUtils.getDeviceInfo(activity), CoreSettings
								.getNewSessionToken(), CoreSettings
								.getNewSessionToken(), ConsumerAccountContext
								.getInstance()
								.getBusinessId());
				// A null result would throw here and be reported by the generic handler as an
				// unexpected error.
				ProductCatalogContext.getInstance()
				.setProductClassifications(result.getProductClassifications());

					LogManager.info(LOG_TAG,
							"fetchProductCatalogClassifications succeeded.");

				
			}
			else
			{
				// This is the only method that shows a dialog for a missing network, using the
				// app's own string resources for its title and message.
				isSuccess = false;
				activity.runOnUiThread(new Runnable() {
					 public void run() {
						 UIUtils.NetworkMessageDialog(activity,R.string.noNetworkTitleText,R.string.networkEnableMessage).show();
					 }
				});
					
				LogManager.debug(LOG_TAG,String.format(
						 "Network Not available while calling %1$s",
						 "fetchProductCatalogClassifications"), "");
			}
		} catch (RestApiInvocationException e) {
			// All failures in this method, including service errors, are shown with
			// createExceptionDialog and logged with the method name.
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchProductCatalogClassifications"), e);
		} catch (RestParserException e) {
			isSuccess = false;
			final RestApiResponseStatus status = e.getInvocationStatus();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,status.getResponseTitle(), status.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchProductCatalogClassifications"), e);
		} catch (RemoteMethodHttpErrorException e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,e.getResponseTitle(), e.getResponseMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchProductCatalogClassifications"), e);
		} catch (final Exception e) {
			isSuccess = false;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UIUtils.createExceptionDialog(activity,
							"Un Expected Error", e.getMessage()).show();
				}
			});
			LogManager.error(LOG_TAG, String.format(
					"Failure invoking %1$s", "fetchProductCatalogClassifications"), e);
		}

		return isSuccess;
	}
}
