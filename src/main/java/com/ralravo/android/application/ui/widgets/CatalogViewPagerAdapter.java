/*
 * Supplies ViewPager pages for a list of catalogs, one page per catalog. instantiateItem reloads
 * each catalog from the local database by id, then fills its image, prices, schedule, link
 * buttons, contact rows, location map and HTML description. Colours and the HTML wrapper come from
 * the loaded application's global style, or from CoreSettings when no application is loaded. Each
 * page holds a MapView whose create and resume calls are forwarded in instantiateItem and whose
 * pause and destroy calls are forwarded in destroyItem. The last description web view built is
 * kept so that onBackPressed can pass Back presses to it.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.action.LaunchEmailAction;
import com.ralravo.android.application.ui.action.InvokeCallAction;
import com.ralravo.android.application.ui.activity.RalravoWebActivityBase;
import com.ralravo.android.application.ui.activity.WebContentActivity;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.core.ui.widgets.VideoEnabledWebChromeClient;
import com.ralravo.android.core.util.WebUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.BusinessLocationData;
import com.sybetix.android.database.model.BusinessLocationDataDao;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.ImageContent;
import com.sybetix.android.database.model.Module;
import com.sybetix.android.database.model.Price;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CatalogViewPagerAdapter extends PagerAdapter {


    /**
     * Replaced by the constructors and setCatalogs; getCount calls size() on it directly, so it
     * has to be non-null.
     */
    private List<Catalog> catalogs = new ArrayList<Catalog>();
    /**
     * Reassigned from the container's context on every instantiateItem, and read by the click
     * listeners and the fullscreen callback.
     */
    private Activity activity;
    /**
     * Overwritten by every page that has a description, so it refers to the most recently built
     * one and not necessarily the page on screen.
     */
    private RalravoWebView descView;
    private VideoEnabledWebChromeClient webChromeClient;
    private String searchValue;
    /**
     * Provides the activity for map initialisation, the current module for styling and RSS links,
     * and the target of the email and call actions.
     */
    private IController controller;


    public CatalogViewPagerAdapter(IController ctr, List<Catalog> bdata) {
        controller = ctr;
        catalogs = bdata;
    }

    public CatalogViewPagerAdapter(IController ctr, List<Catalog> bdata, String searchContext) {
        controller = ctr;
        catalogs = bdata;
        searchValue = searchContext;
    }

    /**
     * The page is removed from the pager before its map is paused and destroyed; a page view
     * without a mapview child would fail here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        MapView mapView = (MapView) ((View) object).findViewById(R.id.mapview);
        mapView.onPause();
        mapView.onDestroy();
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    private List<Catalog> getData() {
        return catalogs;
    }

    /**
     * Swaps in a new list; getCount and getItem read it directly from then on.
     */
    public void setCatalogs(List<Catalog> cats) {
        catalogs = cats;
    }

    public Object getItem(int i) {
        return getData().get(i);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int catalogPosition) {

        // The activity is taken from the pager container, so the listeners below use the activity
        // of the page's current host.
        activity = (Activity) container.getContext();
        if (container.getChildAt(catalogPosition) != null) {
            View curcatView = container.getChildAt(catalogPosition);
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.snippet_catalog_viewpager, container, false);

        MapView mapView = (MapView) mainView.findViewById(R.id.mapview);
        // A MapView inside a page gets no lifecycle callbacks of its own, so create and resume are
        // forwarded here (without them the map does not draw), and pause and destroy in destroyItem.
        mapView.onCreate(null);
        mapView.onResume();

        // If map initialisation throws, the error is only printed and the page is still built.
        try {
            MapsInitializer.initialize(controller.getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainView.setClickable(true);

        // A null entry produces a page with its content layout hidden, but the page is still added
        // to the container.
        if (getItem(catalogPosition) != null) {
            // The catalog is reloaded from the DAO by id so that its contents, prices, schedule,
            // contact and locations come from the stored entity rather than the object in the
            // list.
            final Catalog catalog = DatabaseContext.getInstance().getDaoSession().getCatalogDao().load(((Catalog) getItem(catalogPosition)).getId());

            mainView.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);

            // Only the first content item is shown; its URL is built from the item id, and the
            // item version and the session token are passed to the loader.
            if (catalog.getContents() != null && catalog.getContents().size() > 0) {
                ImageView imgView = (ImageView) mainView.findViewById(R.id.catalog_image);
                imgView.setVisibility(View.VISIBLE);

                WindowManager wm = (WindowManager) activity.getSystemService(
                        Activity.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();  // deprecated
                int height = display.getHeight();
                // Both minimums are half the screen width, so a display 1080 pixels wide gives the
                // image at least 540 by 540.
                imgView.setMinimumHeight(width / 2);
                imgView.setMinimumWidth(width / 2);

                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader imgLoader = new ImageLoader(activity);
                imgLoader.displayImage(imgView, InitializationApi.getInstance().getMediaImageUrlFromToken(catalog.getContents().get(0).getId()), catalog.getContents().get(0).getVersion(), ConsumerAccountContext.getInstance().getSessionToken());


            } else {
                mainView.findViewById(R.id.catalog_image).setVisibility(View.GONE);

            }

            LinearLayout priceLayout = (LinearLayout) mainView.findViewById(R.id.priceLayout);
            // The price container is cleared before rows are added, so inflated layout contents
            // never stack with the new rows.
            priceLayout.removeAllViews();
            addPrices(activity, catalog.getPrices(), priceLayout);


            // A stored summary is shown as it is; otherwise the start date is parsed as yyyy-MM-dd
            // and shown in the device's default date format, and a parse failure leaves the text
            // unset.
            if (catalog.getSchedule() == null) {

                mainView.findViewById(R.id.scheduleLayout).setVisibility(View.GONE);

            } else {
                mainView.findViewById(R.id.scheduleLayout).setVisibility(View.VISIBLE);

                TextView schView = (TextView) mainView.findViewById(R.id.catalog_schedule);

                String schSummary = catalog.getSchedule().getSummary();

                if (schSummary != null) {
                    schView.setText(schSummary);

                } else {
                    DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    try {
                        Date date = simpleDate.parse(catalog.getSchedule().getStartDateAndTime());
                        schView.setText(DateFormat.getDateInstance().format(date));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            String titleBackgroundColor;
            String htmlWrapper;
            String buttonColor;
            ImageContent content = null;
            int bodyColor;

            // With no application loaded, the CoreSettings colours and wrapper are used and no
            // background content is chosen.
            if (ApplicationContext.getInstance().getApplication() == null) {
                titleBackgroundColor = CoreSettings.TOP_BAR_BG_COLOR;
                htmlWrapper = CoreSettings.HTML_WRAPPER;
                bodyColor = Color.parseColor(CoreSettings.BODY_TEXT_COLOR);
                buttonColor = CoreSettings.BUTTON_BG_COLOR;

            } else {
                Application app = ApplicationContext.getInstance().getApplication();
                titleBackgroundColor = app.getGlobalStyle().getTopBarBackgroundColor();
                htmlWrapper = app.getGlobalStyle().getHtmlWrapper();
                bodyColor = Color.parseColor(app.getGlobalStyle().getBodyTextColor());
                buttonColor = app.getGlobalStyle().getButtonBackgroundColor();

                // The module is reloaded from the DAO; its body background takes precedence over
                // the global style's, and any chosen background stops the section headers below
                // from being coloured.
                Module module = (Module) controller.getModule();
                if (module != null) {
                    module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(module.getId());
                }

                if (module != null && module.getBodyBackgroundContent() != null) {
                    content = module.getBodyBackgroundContent();
                } else if (app.getGlobalStyle().getBodyBackgroundContent() != null) {
                    content = app.getGlobalStyle().getBodyBackgroundContent();
                }


            }

            Button moreInfoButton = (Button) mainView.findViewById(R.id.moreInfoButton);

            // The button shows only for a non-empty URL, styled with the button colour, a corner
            // radius of 10 and a one-pixel stroke in the body text colour.
            if (catalog.getUrl() != null && !catalog.getUrl().equals("")) {


                moreInfoButton.setVisibility(View.VISIBLE);

                if (moreInfoButton != null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor(buttonColor));
                    gd.setCornerRadius(10);
                    gd.setStroke(1, bodyColor);
                    moreInfoButton.setBackgroundDrawable(gd);
                }

                moreInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the URL in the web activity with the catalog title and the current
                        // session token.
                        Intent i = new Intent(activity, RalravoWebActivityBase.class);
                        i.putExtra(RalravoWebActivityBase.URL, catalog.getUrl());
                        i.putExtra(RalravoWebActivityBase.LABEL, catalog.getTitle());
                        i.putExtra(RalravoWebActivityBase.TOKEN, ConsumerAccountContext.getInstance().getSessionToken());
                        activity.startActivity(i);

                    }
                });
            } else {
                moreInfoButton.setVisibility(View.GONE);
            }

            Button rssFeedButton = (Button) mainView.findViewById(R.id.rssFeedButton);

            // The RSS button follows the same visibility and styling rule as the more-info button.
            if (catalog.getRssFeed() != null && !catalog.getRssFeed().equals("")) {

                rssFeedButton.setVisibility(View.VISIBLE);

                if (rssFeedButton != null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor(buttonColor));
                    gd.setCornerRadius(10);
                    gd.setStroke(1, bodyColor);
                    rssFeedButton.setBackgroundDrawable(gd);
                }


                rssFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The feed value is converted into a web URL, and the module id is added
                        // only when the controller has a module.
                        Intent i = new Intent(activity, WebContentActivity.class);
                        i.putExtra("URL", InitializationApi.getInstance().getWebUrlFromToken(catalog.getRssFeed()));
                        i.putExtra("LABEL", catalog.getTitle());

                        Module module = (Module) controller.getModule();
                        if (module != null)
                            i.putExtra("MODULE_ID", module.getId());

                        i.putExtra(RalravoWebActivityBase.TOKEN, ConsumerAccountContext.getInstance().getSessionToken());

                        activity.startActivity(i);

                    }
                });
            } else {
                rssFeedButton.setVisibility(View.GONE);
            }

            // Each contact row is shown only when its field is non-null; the contact section is
            // hidden entirely when there is no contact.
            if (catalog.getContact() != null) {
                mainView.findViewById(R.id.contactLayout).setVisibility(View.VISIBLE);

                // Section headers get the top-bar colour only when no background content was
                // chosen.
                if (content == null) {
                    TextView header = (TextView) mainView.findViewById(R.id.contact_header);
                    header.setBackgroundColor(Color.parseColor(titleBackgroundColor));
                }

                // The check is on the first name, but the full name is what gets shown.
                if (catalog.getContact().getFirstName() != null) {

                    ImageView personButton = (ImageView) mainView.findViewById(R.id.contact_person_button);
                    personButton.setColorFilter(bodyColor);

                    TextView pNameView = (TextView) mainView.findViewById(R.id.catalog_contact_personName);
                    pNameView.setText(catalog.getContact().getFullName());

                    mainView.findViewById(R.id.personContainer).setVisibility(View.VISIBLE);
                }

                if (catalog.getContact().getEmailAddress() != null) {
                    mainView.findViewById(R.id.emailContainer).setVisibility(View.VISIBLE);

                    ImageView emailButton = (ImageView) mainView.findViewById(R.id.contact_email_button);
                    emailButton.setColorFilter(bodyColor);

                    TextView emailView = (TextView) mainView.findViewById(R.id.contact_email);
                    emailView.setText(catalog.getContact().getEmailAddress());

                    mainView.findViewById(R.id.emailContainer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the email row runs the email action against the controller,
                            // passed in both argument positions.
                            LaunchEmailAction lAction = new LaunchEmailAction(catalog.getContact().getEmailAddress());
                            lAction.run(controller, controller);
                        }
                    });
                } else {
                    mainView.findViewById(R.id.emailContainer).setVisibility(View.GONE);
                }

                if (catalog.getContact().getPhoneNumber() != null) {
                    mainView.findViewById(R.id.phoneContainer).setVisibility(View.VISIBLE);

                    ImageView phoneButton = (ImageView) mainView.findViewById(R.id.contact_phone_button);
                    phoneButton.setColorFilter(bodyColor);

                    TextView phoneView = (TextView) mainView.findViewById(R.id.contact_phone);
                    phoneView.setText(catalog.getContact().getPhoneNumber());

                    mainView.findViewById(R.id.phoneContainer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the phone row starts a call action for the contact's number
                            // through the controller.
                            InvokeCallAction callAction = new InvokeCallAction(catalog.getContact().getPhoneNumber());
                            callAction.run(controller, controller);
                        }
                    });
                } else {
                    mainView.findViewById(R.id.phoneContainer).setVisibility(View.GONE);
                }


            } else {
                mainView.findViewById(R.id.contactLayout).setVisibility(View.GONE);
            }


            // The location list is cleared first; the location rows themselves are filled later by
            // the map callback.
            LinearLayout listlayout = (LinearLayout) mainView.findViewById(R.id.locationListLayout);
            listlayout.removeAllViews();

            // getLocations must be non-null; its size decides whether the locations section shows,
            // while the rows come from BusinessLocationData queried by catalog id.
            if (catalog.getLocations().size() > 0) {
                mainView.findViewById(R.id.locationHeaderLayout).setVisibility(View.VISIBLE);

                if (content == null) {
                    TextView header = (TextView) mainView.findViewById(R.id.location_header);
                    header.setBackgroundColor(Color.parseColor(titleBackgroundColor));
                }

                List<BusinessLocationData> businessLocations = DatabaseContext.getInstance().getDaoSession().getBusinessLocationDataDao().queryBuilder().where(
                        BusinessLocationDataDao.Properties.CatalogId.eq(catalog.getId())).list();

                addLocations(activity, businessLocations, listlayout, bodyColor, mapView);
            } else {
                mainView.findViewById(R.id.locationHeaderLayout).setVisibility(View.GONE);
            }

            if (catalog.getDescription() != null && !catalog.getDescription().equals("")) {

                descView = (RalravoWebView) mainView.findViewById(R.id.catalog_description);
                descView.setLabel(catalog.getTitle());
                descView.setVisibility(View.VISIBLE);

                View nonVideoLayout = mainView.findViewById(R.id.contentLayout);
                ViewGroup videoLayout = (ViewGroup) mainView.findViewById(R.id.videoLayout);
                //noinspection all
                View loadingView = activity.getLayoutInflater().inflate(R.layout.view_loading_video, null);
                // The chrome client moves the web view between the content and video layouts;
                // progress updates are ignored by the empty override.
                webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, descView)
                {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                    }
                };

                webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        // Entering fullscreen sets the fullscreen and keep-screen-on window flags
                        // and dims system bars on API 14+; leaving clears both flags and restores
                        // the bars.
                        if (fullscreen) {
                            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            activity.getWindow().setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= 14) {
                                //noinspection all
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                        } else {
                            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            activity.getWindow().setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= 14) {
                                //noinspection all
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                        }

                    }
                });
                descView.setWebChromeClient(webChromeClient);

                descView.setLabel(catalog.getTitle());

                // The linkified description replaces {{content}} in the wrapper and the result is
                // URL-encoded as UTF-8; plus signs become %20 so that spaces display as spaces,
                // for example "a b" becomes "a+b" and then "a%20b".
                if (htmlWrapper != null) {
                    try {
                        if (searchValue != null && !searchValue.equals("")) {
                            descView.loadData(URLEncoder.encode(htmlWrapper.replace("{{content}}", WebUtils.linkifyHtml(catalog.getDescription())), "utf-8").replaceAll("\\+", "%20"), "text/html; charset=utf-8", "UTF-8");
                        } else {
                            descView.loadData(URLEncoder.encode(htmlWrapper.replace("{{content}}", WebUtils.linkifyHtml(catalog.getDescription())), "utf-8").replaceAll("\\+", "%20"), "text/html; charset=utf-8", "UTF-8");
                        }
                    } catch (UnsupportedEncodingException uee) {
                        // An encoding failure is logged and leaves the description unloaded.
                        Log.e("webview", "", uee);
                    }
                } else {
                    // Without a wrapper, the linkified description is loaded as HTML with no
                    // surrounding template.
                    if (searchValue != null && !searchValue.equals("")) {

                        descView.loadData(WebUtils.linkifyHtml(catalog.getDescription()).toString(), "text/html; charset=utf-8", "UTF-8");

                    } else {
                        descView.loadData(WebUtils.linkifyHtml(catalog.getDescription()).toString(), "text/html; charset=utf-8", "UTF-8");

                    }
                }
            } else {
                mainView.findViewById(R.id.catalog_description).setVisibility(View.GONE);
            }


        } else {
            mainView.findViewById(R.id.contentLayout).setVisibility(View.GONE);
        }

        // The page view is added to the container and returned as its key, which is what
        // isViewFromObject compares against.
        container.addView(mainView);
        return mainView;


    }

    @Override
    public boolean isViewFromObject(View mainView, Object obj) {

        return mainView.equals(obj);

    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, and restoreState does nothing.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    private void addLocations(Activity activity, List<BusinessLocationData> locations, LinearLayout listlayout, int bodyColor, MapView mapView) {
        // The map is filled once it is ready, when MapCallBack receives the locations, the list
        // container and the body colour.
        mapView.getMapAsync(new MapCallBack(controller, locations, listlayout, bodyColor));

    }

    /**
     * One row is inflated per price showing its formatted unit value; an empty list adds nothing.
     */
    private void addPrices(Activity activity, List<Price> prices, LinearLayout priceLayout) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout mainView;

        for (Price price : prices) {
            mainView = (RelativeLayout) inflater.inflate(R.layout.snippet_catalog_price, null);
            TextView priceText = (TextView) mainView.findViewById(R.id.catalog_price);

            priceText.setText(price.getUnitValueFormatted());
            priceLayout.addView(mainView);
        }

    }

    /**
     * This delegates to the last description web view built. It is set only when some page had a
     * non-empty description; until then the press is not used.
     */
    public boolean onBackPressed() {

        return descView != null && descView.onBackPressed();
    }
}
