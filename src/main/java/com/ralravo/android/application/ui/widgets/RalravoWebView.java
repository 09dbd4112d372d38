/*
 * Configures a WebView for app pages and turns link taps into native screens, file pickers and
 * location prompts handled by the hosting Activity. Each constructor stores its context as an
 * Activity and calls initCustomFont, which applies the settings and installs the chrome client and
 * the view client. Links reach shouldOverrideUrlLoading, which sends "mfp" links to
 * launchCategory, launchItem, launchATOM or launchModule. Those methods look the module up in the
 * local database and, when it is missing, run LoadModuleAsync to fetch it before starting the
 * screen. The host must pass its activity results to onFileChooserResult so a pending page
 * callback gets the chosen file. The launch paths cast getContext() to RalravoActivity, so the
 * view has to live in such an activity.
 */
package com.ralravo.android.application.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.ElementLaunchActivityAction;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.application.gaf.rest.FetchModuleResult;
import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.action.LaunchBusinessUnitActivityAction;
import com.ralravo.android.application.ui.action.LaunchCatalogActivityAction;
import com.ralravo.android.application.ui.action.LaunchModuleActivityAction;
import com.ralravo.android.application.ui.activity.ATOMActivity;
import com.ralravo.android.application.ui.activity.ATOMDetailsActivity;
import com.ralravo.android.application.ui.activity.RalravoWebActivityBase;
import com.ralravo.android.application.ui.activity.BusinessUnitsActivity;
import com.ralravo.android.application.ui.activity.CatalogDetailsActivity;
import com.ralravo.android.application.ui.activity.CatalogsActivity;
import com.ralravo.android.application.ui.activity.ContactsSearchActivity;
import com.ralravo.android.application.ui.activity.DocumentGroupActivity;
import com.ralravo.android.application.ui.activity.FormActivity;
import com.ralravo.android.application.ui.activity.HomeActivity;
import com.ralravo.android.application.ui.activity.HtmlActivity;
import com.ralravo.android.application.ui.activity.ImageSliderActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.activity.SocialMediaActivity;
import com.ralravo.android.application.ui.activity.StoreFinderActivity;
import com.ralravo.android.application.ui.activity.SubCatalogListActivity;
import com.ralravo.android.application.ui.activity.WebContentActivity;
import com.ralravo.android.application.ui.controller.ATOMDetailsController;
import com.ralravo.android.application.ui.controller.CatalogDetailsController;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.UIUtils;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.core.ui.widgets.CustomWebView;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResponseStatus;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ActivityData;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Classification;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.Web;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RalravoWebView extends CustomWebView {
	/**
	 * Receives the single-Uri callback handed to the three openFileChooser overloads.
	 */
	private ValueCallback<Uri> mUploadMessage;
	// The page's callback for the chooser opened last; onFileChooserResult hands it the result.
	private static ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request code passed to every chooser launch; onFileChooserResult only acts on results that
	 * carry this code.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Never null, because setLabel maps a null argument to "".
	 */
	private String label = "";
	/**
	 * The hosting Activity, cast once in each constructor, so constructing with a non-Activity
	 * Context throws ClassCastException. shouldOverrideUrlLoading uses it for the network check
	 * and onScrollChanged tests its type.
	 */
	private Activity context;


	public RalravoWebView(Context context) {
		super(context);
		this.context = (Activity) context;
		initCustomFont();
	}

	public RalravoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		initCustomFont();
	}

	public RalravoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (Activity) context;
		initCustomFont();
	}

	public RalravoWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		this.context = (Activity) context;
		initCustomFont();
	}

	/**
	 * Only read and written through isFromPlayList and setFromPlayList.
	 */
	private boolean isFromPlayList=false;

	/**
	 * Runs from every constructor right after super, so every instance gets the same settings and
	 * both clients, and any earlier clients are replaced.
	 */
	@SuppressLint("NewApi")
	private void initCustomFont() {
		setBackgroundColor(0); // Want transparent background
		// Remote debugging of page content is on only when the app is built debuggable. The switch
		// is static, so it applies to every WebView in the process.
		setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		// LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Together with wide viewport mode below, pages that declare a wide layout are zoomed out
		// to fit the screen width.
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);
		getSettings().setDisplayZoomControls(false);
		getSettings().setAllowContentAccess(true);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowFileAccess(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Compatibility mode lets some HTTP subresources load inside HTTPS pages instead of
		// blocking them all.
		getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// TEXT_AUTOSIZING exists only from KitKat on, so older devices fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
				// Opens a chooser for any openable content
				Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentSelectionIntent.setType("*/*");
				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

				// This has to be stored before the chooser starts, because the result comes back
				// later through the Activity and onFileChooserResult.
				mFilePathCallback = filePath;
				((Activity) getContext()).startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

				return true;
			}

			// These three overloads match the signatures older WebView versions called by name, so
			// they carry no @Override. Each one keeps the callback in mUploadMessage and opens the
			// same any-type chooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			// The user is asked on every prompt. OK grants access and passes retain=true, so
			// WebView remembers the grant for this origin. "Don't Allow" denies without retaining,
			// so the page can ask again later.
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
				adb.setTitle("Location");
				adb.setMessage("Would Like To Use Your Current Location");
				adb.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, true);
					}
				});
				adb.show();
			}
		});

		setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}



			// Every path returns true, so this WebView never follows a link itself. A tap either
			// opens another screen or app or does nothing. When the network is down, only the
			// offline message is shown.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// network check
				if (!AppSettings.getInstance().isNetworkAvailable(context)) {
					OffLineUtils.showOfflineMessage(context);
				} else { // network is available

					if (url.startsWith("mfp")) {
						if (url.contains("classification")) {
							launchCategory(url);
						} else if (url.contains("catalog")) {
							launchItem(url);
						}else if (url.contains("ars")) {
							launchATOM(url);
						}else {
							launchModule(getModuleId(url));
						}
					} else if (url.endsWith(".mp3") || url.endsWith(".mp4") ||url.endsWith(".3gp")) {
						// hand media off to an external player
						 Intent intent=new Intent(Intent.ACTION_VIEW);
					     if(url.endsWith(".mp3"))
					    	intent.setDataAndType(Uri.parse(url), "audio/*"); 
					     else
					    	 intent.setDataAndType(Uri.parse(url), "video/*"); 
					     view.getContext().startActivity(intent);
						return true;
					} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						getContext().startActivity(intent);

					}else {
						// A URL opens in RalravoWebActivityBase, labelled with the current page's
						// title, only when the whole string matches Patterns.WEB_URL. Anything
						// else is dropped without a message.
						Pattern p = Patterns.WEB_URL;
						Matcher m = p.matcher(url);
						if (m.matches()) {
							Activity act = (Activity) getContext();
							Intent intent=new Intent(act,RalravoWebActivityBase.class);
							intent.putExtra(RalravoWebActivityBase.URL,url);
							intent.putExtra(RalravoWebActivityBase.LABEL,view.getTitle());
							act.startActivity(intent);
						}

					}
				}

				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The script covers each iframe with an invisible, absolutely positioned block of
				// the same size inside a link to the iframe's src. A tap on the iframe then
				// becomes a link navigation that shouldOverrideUrlLoading routes. The block is
				// placed using offsetTop and offsetLeft, which are measured from offsetParent, and
				// offsetParent is where the link is appended.
				String javascript = "javascript:"
		                + "var iframes = document.getElementsByTagName('iframe');"
		                + "for (var i = 0, l = iframes.length; i < l; i++) {"
		                + "   var iframe = iframes[i],"
		                + "   a = document.createElement('a');"
		                + "   a.setAttribute('href', iframe.src);"
		                + "   d = document.createElement('div');"
		                + "   d.style.width = iframe.offsetWidth + 'px';"
		                + "   d.style.height = iframe.offsetHeight + 'px';"
		                + "   d.style.top = iframe.offsetTop + 'px';"
		                + "   d.style.left = iframe.offsetLeft + 'px';"
		                + "   d.style.position = 'absolute';"
		                + "   d.style.opacity = '0';"
		                + "   d.style.filter = 'alpha(opacity=0)';"
		                + "   d.style.background = 'black';"
		                + "   a.appendChild(d);"
		                + "   iframe.offsetParent.appendChild(a);"
		                + "}";
				view.loadUrl(javascript);
				
				
				// This local shadows the field and is read fresh from getContext() on each page
				// load.
				Activity context = (Activity) getContext();
				// On ATOM and catalog detail screens, a non-empty search text saved for the module
				// is highlighted in the loaded page. A null or empty text skips highlighting.
				if(context instanceof ATOMDetailsActivity){
					ATOMDetailsController controller = (ATOMDetailsController) ((ATOMDetailsActivity)context).getController();
					String moduleId = controller.getModule().getId();
					String searchText = AtomContext.getInstance().getSearchText(moduleId);
					if(searchText != null && !searchText.equals("")){
						findAllAsync(searchText);
						try {
							// The first declared method named setFindIsUp is made accessible and
							// called with true. If no such method exists the loop ends without a
							// call. Any reflection failure is swallowed, and the matches from
							// findAllAsync stay either way.
							Method[] m = WebView.class.getDeclaredMethods();
							for (int i = 0, l = m.length; i < l; i++) {
								if (m[i].getName().equals("setFindIsUp")) {
									m[i].setAccessible(true);
									m[i].invoke(view, true);
									break;
								}
							}
						} catch (Exception ignored) { }
					}
				}else if(context instanceof CatalogDetailsActivity){
					CatalogDetailsController controller = (CatalogDetailsController) ((CatalogDetailsActivity)context).getController();
					Module module = (Module) controller.getModule();
					String moduleId = module.getId();
					String searchText = CatalogsContext.getInstance().getSearchText(moduleId);
					if(searchText != null && !searchText.equals("")){
						findAllAsync(searchText);
						try {
							Method[] m = WebView.class.getDeclaredMethods();
							for (int i = 0, l = m.length; i < l; i++) {
								if (m[i].getName().equals("setFindIsUp")) {
									m[i].setAccessible(true);
									m[i].invoke(view, true);
									break;
								}
							}
						} catch (Exception ignored) { }
					}
				}

				super.onPageFinished(view, url);

			}

		});

	}

	private String getModuleId(String url) {
		String[] s = url.split("/");
		return s[s.length - 1];
	}
	
	private String getItemId(String url) {
		String[] s = url.split("/");
		return s[s.length - 1];
	}
	
	/**
	 * Three outcomes. If the module is not stored, LoadModuleAsync fetches it with a null intent,
	 * and its onPostExecute calls findAndLaunchModule. If it is stored but disabled, a dialog
	 * explains it is unavailable. Otherwise it launches directly. Long.parseLong runs only in the
	 * fetch branch and throws NumberFormatException for a non-numeric id.
	 */
	private void launchModule(String moduleId) {
		RalravoActivity act = (RalravoActivity)getContext();
		act.getController();
		
		Module module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
		
			//check if module is null
			if(module == null){
				//async call and launch
				new LoadModuleAsync(Long.parseLong(moduleId),act,null).execute();
				return;		
			}else if(!module.getEnabled()){
				// getContext(act) builds the dialog on the parent activity when act has one.
				AlertDialog alert = new AlertDialog.Builder(getContext(act)).create();
				alert.setMessage("The requested app feature is not available or has been disabled. Please try reloading your app.");
				alert.setTitle("Feature Not Available");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					

					public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

					}
				});

				alert.show();
				return;
			} else if (moduleId != null) {
				findAndLaunchModule(module,act);
			}
	}

	/**
	 * Takes the module id from the fourth-to-last segment and the category id from the last. For
	 * "…/12/p/q/34", the module is "12" and the category is "34". URLs with fewer segments throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void launchCategory(String url){
		String[] s = url.split("/");
		String moduleId = s[s.length - 4];
		String categoryId = s[s.length - 1];
		
		RalravoActivity act = (RalravoActivity)getContext();
		act.getController();
		
		Module module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
		
		// When the module is not stored, the list screen gets plain string ids and starts only
		// after LoadModuleAsync has fetched the module.
		if(module == null){
			//async call and launch
			Intent intent = new Intent(act, SubCatalogListActivity.class);
			intent.putExtra("MODULE_ID", moduleId);
			intent.putExtra("CATALOG_ID", categoryId);
			new LoadModuleAsync(Long.parseLong(moduleId),act,intent).execute();
		} else {
			Classification classification = DatabaseContext.getInstance().getDaoSession().getClassificationDao().load(Long.parseLong(categoryId));
			// A classification already stored is passed whole, so no network is needed. Without
			// it, the screen is started with ids and the catalog type only when online and the
			// module has a catalog.
			if (classification != null) {
				Intent intent = new Intent(act, SubCatalogListActivity.class);
				intent.putExtra("MODULE_ID", module.getId());
				intent.putExtra("CLASSIFICATION", classification);
				act.startActivity(intent);
			} else if (!AppSettings.getInstance().isNetworkAvailable(act)) {
				// check for network connection
				AlertDialog alert = new AlertDialog.Builder(getContext(act)).create();
				alert.setMessage("No network connection at the movement. Try again later.");
				alert.setTitle(R.string.noNetworkTitleText);
				alert.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			} else {
				if (module.getCatalog() != null) {
					Intent intent = new Intent(act, SubCatalogListActivity.class);
					intent.putExtra("MODULE_ID", module.getId());
					intent.putExtra("CATALOG_ID", categoryId);
					intent.putExtra("CATALOG_TYPE", module.getCatalog().getCatalogType().getCode());
					act.startActivity(intent);
				} else {
					AlertDialog alert = new AlertDialog.Builder(getContext(act)).create();
					alert.setMessage("The requested app feature is not available or has been disabled. Please try reloading your app.");
					alert.setTitle("Feature Not Available");
					alert.setButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
			}
		}
	}
	
	/**
	 * Takes the module id from the third-to-last segment and the item id from the last. For
	 * "…/12/x/34", the module is "12" and the item is "34".
	 */
	private void launchItem(String url){
		String[] s = url.split("/");
		String moduleId = s[s.length - 3];
		String itemId = s[s.length - 1];
		
		RalravoActivity act = (RalravoActivity)getContext();
		act.getController();
		
		Module module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
		
			//check if module is null
			if(module == null){
				//async call and launch
				Intent intent = new Intent(act, CatalogDetailsActivity.class);
				intent.putExtra("MODULE_ID", moduleId);
				intent.putExtra("CATALOG_ID", itemId);
				new LoadModuleAsync(Long.parseLong(moduleId),act,intent).execute();
				
			}else {
				// Same fallback as launchCategory: a stored catalog is passed as an object.
				// Otherwise, when online, only the ids are sent for the detail screen to load.
				Catalog catalog = DatabaseContext.getInstance().getDaoSession().getCatalogDao().load(Long.parseLong(itemId));
				if (catalog != null) {
					Intent intent = new Intent(act, CatalogDetailsActivity.class);
					intent.putExtra("MODULE_ID", module.getId());
					intent.putExtra("CATALOG", catalog);
					act.startActivity(intent);
				} else if (!AppSettings.getInstance().isNetworkAvailable(act)){
					// check for network connection
					AlertDialog alert = new AlertDialog.Builder(getContext(act))
							.create();
					alert.setMessage("No network connection at the movement. Try again later.");
					alert.setTitle(R.string.noNetworkTitleText);
					alert.setButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				} else {
						Intent intent = new Intent(act, CatalogDetailsActivity.class);
						intent.putExtra("MODULE_ID", module.getId());
						intent.putExtra("CATALOG_ID", itemId);
						act.startActivity(intent);
				}

			}
	}
	
	/**
	 * Uses the same segment positions as launchItem. ATOM_ID is parsed to a long on both branches,
	 * so a non-numeric last segment throws NumberFormatException. No stored item lookup or network
	 * check happens here.
	 */
	private void launchATOM(String url){
		String[] s = url.split("/");
		String moduleId = s[s.length - 3];
		String itemId = s[s.length - 1];
		
		RalravoActivity act = (RalravoActivity)getContext();
		act.getController();
		
		Module module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
		
		if(module == null){
			//async call and launch
			Intent intent = new Intent(act, ATOMDetailsActivity.class);
			intent.putExtra("MODULE_ID", moduleId);
			intent.putExtra("ATOM_ID", Long.parseLong(itemId));
			new LoadModuleAsync(Long.parseLong(moduleId),act,intent).execute();
		} else {
			Intent intent = new Intent(act, ATOMDetailsActivity.class);
			intent.putExtra("MODULE_ID", module.getId());
			intent.putExtra("ATOM_ID", Long.parseLong(itemId));
			act.startActivity(intent);
		}
	}

	@Override
	public void setLabel(String label) {
		if(label!=null)
			this.label=label;
		else
			this.label="";
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * Returns the parent activity when act is embedded in one, else act itself. Every dialog in
	 * this class is built on the result.
	 */
	private Activity getContext(Activity act) {
		if (act.getParent() != null)
			return act.getParent();
		return act;
	}
	 /**
	  * Inserts one VISIT_MODULE row on the calling thread. The row holds the UTC start time, the
	  * launched business and app ids, the module id and whether the consumer is signed in. In this
	  * class it runs only after a web module opens in RalravoWebActivityBase.
	  */
	 protected void updateModuleVisitActivityData(String modId) {

		 
			ActivityData activity= new ActivityData();
			activity.setName("VISIT_MODULE");
		    activity.setStartTime(getGMTTime());
		    activity.setBusinessId(BusinessContext.getInstance().getLaunchedBusinessId());
		    activity.setApplicationId(BusinessContext.getInstance().getLaunchedAppId());
		    activity.setModuleId(modId); 
		    activity.setIsAuthenticated(ConsumerAccountContext.getInstance().isAuthendicated());
		    DatabaseContext.getInstance().getDaoSession().getActivityDataDao().insert(activity);
	    	
}
	
	/**
	 * The 'Z' is a quoted literal, so the text is correct only because the formatter's zone is set
	 * to UTC before formatting. A new formatter is built on each call.
	 */
	private String getGMTTime(){
		 Date date = new Date();
		 DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");	 
		 TimeZone gmtTime = TimeZone.getTimeZone("UTC");
		 gmtFormat.setTimeZone(gmtTime);
		return gmtFormat.format(date);
	}
    
	 /**
	  * Checks run in a fixed order. Unauthorized modules come first, then hidden modules, then an
	  * activity class configured for the module's name, then modules with children, then web
	  * modules, and last a dispatch on module type. The first match wins, so a mapped class
	  * overrides children, web and type.
	  */
	 private void findAndLaunchModule(final Module module, final RalravoActivity activity) {
		
		
			IController controller = activity.getController();
			
			if(ApplicationContext.getInstance().isUnAuthorizedModule(module.getId())){
				// runOnUiThread runs the block at once when already on the UI thread and posts it
				// otherwise. A signed-in user gets only a Cancel button. A signed-out user can
				// choose Sign In, which stores the module for launch after login.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(ConsumerAccountContext.getInstance().isAuthendicated()){
							AlertDialog alert = new AlertDialog.Builder(getContext(activity)).create();
							alert.setMessage("Only signed-in user can access this content.");
							alert.setTitle("Sign In Required");
							alert.setButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							alert.show();
						}else{
							AlertDialog alert = new AlertDialog.Builder(getContext(activity)).create();
							alert.setMessage("Only signed-in user can access this content.");
							alert.setTitle("Sign In Required");
							alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setButton("Sign In", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(module);
									Intent intent = new Intent(activity, Login_New_Activity.class);
									intent.putExtra("forModuleAccess", true);
									// The login screen is started for a result with request code
									// 123456, while the hidden-module branch below uses plain
									// startActivity.
									activity.startActivityForResult(intent, 123456);
								
								}
							});
							alert.show();
						}
					}
				});
			}else if(ApplicationContext.getInstance().isHiddenModule(module.getId())){
				if(ConsumerAccountContext.getInstance().isAuthendicated()){
					AlertDialog alert = new AlertDialog.Builder(getContext(activity)).create();
					alert.setMessage("You do not have permission to access this feature.");
					alert.setTitle(R.string.userNotAuthorized);
					alert.setButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}else{
					AlertDialog alert = new AlertDialog.Builder(getContext(activity)).create();
					alert.setMessage("Only signed-in user can access this content.");
					alert.setTitle("Sign In Required");
					alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setButton("Sign In", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ApplicationContext.getInstance().setRestrictedModuleToBeLaunched(module);
							Intent intent = new Intent(activity, Login_New_Activity.class);
							intent.putExtra("forModuleAccess", true);
							activity.startActivity(intent);
						
						}
					});
					alert.show();
				}
			}else{
				 // Resolves module id to name through ApplicationContext, then name to class. A
				 // missing entry at either step yields null and falls through.
				 Class clazz = ModuleActivityConfig.getModuleActivityClassMap().get(ApplicationContext.getInstance().getIdNameMap().get(module.getId()));
				 if(clazz!=null){
					 new ElementLaunchActivityAction(clazz,false,module).run(activity, controller);
				 }else if(module.getChildren().size() > 0){
					new LaunchModuleActivityAction(module).run(activity, controller);
				} else if (module.getWeb() != null) {
					// check for network connection
					if (!AppSettings.getInstance().isNetworkAvailable(activity)) {
						OffLineUtils.showOfflineMessage(activity);
					} else { // n/w is available
						Intent intent;
						Web web = module.getWeb();
						String cType = web.getContentType();
						String u, token = null;
						// ICAL and RSS content opens in WebContentActivity with the endpoint
						// turned into a URL by InitializationApi. This path records no visit.
						if (cType.equals("ICAL") || cType.equals("RSS")) {
							intent = new Intent(activity, WebContentActivity.class);
							u = InitializationApi.getInstance().getWebUrlFromToken(module.getWeb().getEndpoint());																					
							intent.putExtra("URL", u);
							intent.putExtra("MODULE_ID", module.getId());
							activity.startActivity(intent);
						} else {

							// EXTERNAL endpoints are used as given with no token. INTERNAL
							// endpoints are resolved through InitializationApi and carry the
							// consumer's session token. Any other type uses the raw endpoint, also
							// without a token.
							if (web.getType().equals("EXTERNAL")) {
								u = web.getEndpoint();
							} else if (web.getType().equals("INTERNAL")) {
								u = InitializationApi.getInstance().getWebUrlFromToken(web.getEndpoint());
								token = ConsumerAccountContext.getInstance().getSessionToken();
							} else {
								u = web.getEndpoint();
							}
							intent=new Intent(activity,RalravoWebActivityBase.class);
							intent.putExtra(RalravoWebActivityBase.URL, u);
							intent.putExtra(RalravoWebActivityBase.TOKEN, token);
							intent.putExtra(RalravoWebActivityBase.LABEL,module.getTitle());
							activity.startActivity(intent);
							updateModuleVisitActivityData(module.getId());
						}
					}

				} else {
					int i = 0;

					Intent modIntent = null;

					String type = module.getType();

					// Each matched type starts its screen through a launch action. A type that
					// matches none starts nothing.
					if (type.equals("CATALOG")) {
						 new LaunchCatalogActivityAction(CatalogsActivity.class,false,module).run(activity, controller);
					} else if (type.equals("BUSINESS_UNIT")) {
						new LaunchBusinessUnitActivityAction(BusinessUnitsActivity.class,false,module).run(activity, controller);
					} else if (type.equals("FORM")) {
						 new ElementLaunchActivityAction(FormActivity.class,false,module).run(activity, controller);
					} else if (type.equals("LOCATIONS")) {
						 new ElementLaunchActivityAction(StoreFinderActivity.class,false,module).run(activity, controller);
					} else if (type.equals("ARS")) {
						new ElementLaunchActivityAction(ATOMActivity.class,false,module).run(activity, controller);
					
					} else if (type.equals("DOCUMENT")) {
						new ElementLaunchActivityAction(DocumentGroupActivity.class,false,module).run(activity, controller);
					} else if (type.equals("DOCUMENT_CONDITIONAL")) {
						new ElementLaunchActivityAction(DocumentGroupActivity.class,false,module).run(activity, controller);		
					} else if (type.equals("ARS")) {
						new ElementLaunchActivityAction(ATOMActivity.class,false,module).run(activity, controller);			
					} else if (type.equals("CONTACTS")) {
						new ElementLaunchActivityAction(ContactsSearchActivity.class,false,module).run(activity, controller);			
					}else if (type.equals("CUSTOM")) {
						if(module.getPages().size() > 0 && module.getPages().get(0).getTemplate().equalsIgnoreCase("NAVIGATION_SLIDER")){
							 new ElementLaunchActivityAction(HomeActivity.class,false,module).run(controller.getActivity(), controller);
					    }
						else if(module.getPages().size() > 0 && module.getPages().get(0).getTemplate().equalsIgnoreCase("IMAGE_LIST")){
							 new ElementLaunchActivityAction(SocialMediaActivity.class,false,module).run(controller.getActivity(), controller);
					    }
						else{
							new ElementLaunchActivityAction(HtmlActivity.class,false,module).run(controller.getActivity(), controller);	
						}
					   
								
					}else if (type.equals("IMAGE_SLIDER")) {
						new ElementLaunchActivityAction(ImageSliderActivity.class,false,module).run(controller.getActivity(), controller);	
					   
								
					}
				
					if (i != 0) {
						Bundle bundle = new Bundle();
						bundle.putString("MODULE_ID",
								module.getId());
						modIntent.putExtras(bundle);
						activity.startActivity(modIntent);
					}
				}
			 }
			
		}
	 
	 
	    /**
	     * Fetches one module by id off the UI thread and shows a translucent progress dialog
	     * meanwhile. After the fetch it either starts the prepared intent or, when the intent is
	     * null, sends the fetched module through findAndLaunchModule. As an inner class it uses
	     * the enclosing view's findAndLaunchModule and getContext(Activity).
	     */
	    public class LoadModuleAsync extends AsyncTask<Void, Void, FetchModuleResult> {
		long moduleId;
		Dialog 	progressDialog;
		/**
		 * Set in onPreExecute to the parent activity, or to activity itself when it has none. The
		 * progress dialog and the findAndLaunchModule call both use it.
		 */
		Activity context;
		Activity activity;
		Intent intent;

		public LoadModuleAsync(long moduleId,Activity activity,Intent intent){
			this.moduleId = moduleId;
			this.activity = activity;
			this.intent = intent;
		}
		
		
		@Override
		protected void onPreExecute() {
			if(activity.getParent()==null){
				context = activity;
			}else{
				context = activity.getParent();
			}
			// The dialog is created only for a live activity, so progressDialog can stay null and
			// onPostExecute checks for that.
			if(context != null && !context.isFinishing() && !context.isDestroyed()){
				progressDialog = new Dialog(context, android.R.style.Theme_Translucent);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_progress_dialog);
				progressDialog.show();
			}
			super.onPreExecute();
		}
	
		/**
		 * Returns null without any message when offline. Every failure also returns null, after
		 * posting an error dialog to the UI thread. The more specific exceptions are caught before
		 * the final catch of Exception.
		 */
		@Override
		protected FetchModuleResult doInBackground(Void... params) {
			try {
				if (AppSettings.getInstance().isNetworkAvailable(activity)){
					ConsumerLocationInfo consumerLocationInfo = LocationSessionUtils.getConsumerLocationInfo();
					return (new AppFrameworkRestApiClient()).fetchModule(consumerLocationInfo,String.valueOf(moduleId),new Long(-1));
				}
				
			}catch (RestApiInvocationException fcsie) {	
				final RestApiResponseStatus status = fcsie.getInvocationStatus();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {					
						UIUtils.createErrorDialog(activity, status.getResponseTitle(), status.getResponseMessage()).show();

					}

				});
			} catch (RestParserException pe) {
				
				final RestApiResponseStatus status = pe.getInvocationStatus();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {	

						UIUtils.createExceptionDialog(activity, status.getResponseTitle(), status.getResponseMessage()).show();			

					}

				});

				
			} catch (final RemoteMethodHttpErrorException re ){
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							
						UIUtils.createExceptionDialog(activity, re.getResponseTitle(), re.getResponseMessage()).show();
						
					}
				});
			}
			catch (final Exception tr) {
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							
						UIUtils.createExceptionDialog(activity, "Un Expected Error", tr.getMessage()).show();						
					}
				});

			
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(FetchModuleResult result) {
			// The dialog is dismissed only while it is showing and its activity is still alive.
			if(progressDialog !=null && progressDialog.isShowing() && context != null && !context.isDestroyed() && !context.isFinishing()){
				progressDialog.dismiss();
			}
			// A null result or a result without a module launches nothing. When an intent was
			// prepared, it starts as is, and the fetched module is not attached to it.
			if(result != null){
				if(result.getModule() != null ){
					
					if(intent != null){
						activity.startActivity(intent);
					}else{					
						// Casts the parent-or-self activity chosen in onPreExecute, so that
						// activity must be a RalravoActivity.
						findAndLaunchModule(result.getModule(), (RalravoActivity)context);
					}
				}
			}
		}
	}

	/** Hands the file the user picked (or null when none was) to the page whose chooser asked for it. */
	public static void onFileChooserResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or empty data sends null, which still completes the page's request.
		// Clearing the field afterwards means a second result with this code is ignored.
		if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
					? new Uri[] { data.getData() } : null);
			mFilePathCallback = null;
		}
	}

	public boolean isFromPlayList() {
		return isFromPlayList;
	}

	public void setFromPlayList(boolean fromPlayList) {
		isFromPlayList = fromPlayList;
	}


	/**
	 * Reports every scroll to an ATOMDetailsActivity host. Other hosts get only the default
	 * behaviour.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (context instanceof ATOMDetailsActivity)
			((ATOMDetailsActivity)context).setWebViewScrollHappened(true);
	}

}
