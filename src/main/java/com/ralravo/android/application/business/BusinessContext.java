/*
 * Lazily created singleton holding the business browser's lists, favourite ids and the launched
 * business and vPub. The list setters go through copy, so those fields are never null. The
 * browse-all list is stored as given and may be null. The constructor seeds favourite app ids from
 * the consumer account's shared preferences, and the launched ids are also forwarded to
 * CoreContext.
 */
package com.ralravo.android.application.business;

import android.content.Context;

import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreContext;
import com.ralravo.android.core.RalravoApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** State of the business/vPub browser: lists, favourites, what is launched. */
public class BusinessContext {
	/**
	 * Created on the first getInstance call; the method is synchronized so two threads can't
	 * create two instances.
	 */
	private static BusinessContext instance;

	public boolean businessSearch;
	public boolean isBusinessLoaded;
	public boolean homeButtonClicked;
	public boolean loginStatusUpdate;
	public boolean procedureEnabled;

	private List<Business> businessList = new ArrayList<>();
	private List<Business> searchBusinessList = new ArrayList<>();
	private List<Application> appFavoritesList = new ArrayList<>();
	private List<Application> appList = new ArrayList<>();
	private List<Application> browseAllvPubsList;
	/**
	 * These sets are final, so callers change the returned collections in place instead of
	 * replacing them.
	 */
	private final Collection<String> favAppIds = new HashSet<>();
	private final Collection<String> favBusinessIds = new HashSet<>();
	private String launchedBusinessId;
	private String launchedAppId;
	private String launchedBusinessName;
	private String launchedAppName;
	private boolean lockedOrganization;

	public static synchronized BusinessContext getInstance() {
		if (instance == null) {
			instance = new BusinessContext();
		}
		return instance;
	}

	private BusinessContext() {
		// If the Application instance isn't available yet, favourites start empty. This class
		// never loads them later, because the constructor runs only once.
		Context context = RalravoApplication.getInstance();
		if (context != null) {
			favAppIds.addAll(context.getSharedPreferences(ConsumerAccountContext.PREFS, Context.MODE_PRIVATE)
					.getStringSet(ConsumerAccountContext.FAV_APP_IDS, new HashSet<String>()));
		}
	}

	private static <T> List<T> copy(List<T> list) {
		// null becomes a new empty list. An ArrayList is kept as the same object, so later changes
		// by the caller show here. Any other List is copied into a new ArrayList.
		return list == null ? new ArrayList<T>() : list instanceof ArrayList ? list : new ArrayList<>(list);
	}

	public List<Business> getBusinessList() {
		return businessList;
	}

	public void setBusinessList(List<Business> businessList) {
		this.businessList = copy(businessList);
	}

	public List<Business> getSearchBusinessList() {
		return searchBusinessList;
	}

	public void setSearchBusinessList(List<Business> searchBusinessList) {
		this.searchBusinessList = copy(searchBusinessList);
	}

	public List<Application> getAppFavoritesList() {
		return appFavoritesList;
	}

	public void setAppFavoritesList(List<Application> appFavoritesList) {
		this.appFavoritesList = copy(appFavoritesList);
	}

	public Collection<String> getFavAppIds() {
		return favAppIds;
	}

	public void removeAppFromFavorites(String appId) {
		// Removes every favourite whose numeric id, as text, equals appId, so id 42 matches "42".
		// The iterator's remove avoids a ConcurrentModificationException while looping.
		for (Iterator<Application> it = appFavoritesList.iterator(); it.hasNext();) {
			if (String.valueOf(it.next().getId()).equals(appId)) {
				it.remove();
			}
		}
	}

	public Collection<String> getFavBusinessIds() {
		return favBusinessIds;
	}

	public List getAppList() {
		return appList;
	}

	public void setAppList(List<Application> appList) {
		this.appList = copy(appList);
	}

	public List<Application> getBrowseAllvPubsList() {
		return browseAllvPubsList;
	}

	public void setBrowseAllvPubsList(List<Application> browseAllvPubsList) {
		// Unlike the other list setters, this stores the argument as is, so the getter can return
		// null until it is set.
		this.browseAllvPubsList = browseAllvPubsList;
	}

	public String getLaunchedBusinessId() {
		return launchedBusinessId;
	}

	/** Also recorded in CoreContext, which keeps it across restarts. */
	public void setLaunchedBusinessId(String launchedBusinessId) {
		this.launchedBusinessId = launchedBusinessId;
		CoreContext.getInstance().setLaunchedBusinessId(launchedBusinessId);
	}

	public String getLaunchedAppId() {
		return launchedAppId;
	}

	public void setLaunchedAppId(String launchedAppId) {
		this.launchedAppId = launchedAppId;
		CoreContext.getInstance().setLaunchedApplicationId(launchedAppId);
	}

	public String getLaunchedBusinessName() {
		return launchedBusinessName;
	}

	public void setLaunchedBusinessName(String launchedBusinessName) {
		this.launchedBusinessName = launchedBusinessName;
	}

	public String getLaunchedAppName() {
		return launchedAppName;
	}

	public void setLaunchedAppName(String launchedAppName) {
		this.launchedAppName = launchedAppName;
	}

	public boolean isLockedOrganization() {
		return lockedOrganization;
	}

	public void setLockedOrganization(Boolean lockedOrganization) {
		// A null Boolean counts as false.
		this.lockedOrganization = lockedOrganization != null && lockedOrganization;
	}
}
