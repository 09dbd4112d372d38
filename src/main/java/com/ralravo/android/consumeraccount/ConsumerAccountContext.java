/*
 * Holds the consumer session for the whole process. Token and sign-in flags are read and written
 * straight through CoreContext, while the consumer and the favourites live here. Favourites given
 * to setFavAppIds are copied into BusinessContext at once. They reach SharedPreferences only when
 * saveFavoriteApps is called.
 */
package com.ralravo.android.consumeraccount;

import android.content.Context;

import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.consumeraccount.domainmodel.Consumer;
import com.ralravo.android.core.CoreContext;

import java.util.HashSet;
import java.util.List;

/** The consumer session: token and sign-in state (kept by CoreContext), device, consumer, favourites. */
public class ConsumerAccountContext {
	/**
	 * Name of the private preferences file the favourites are saved to, under the key FAV_APP_IDS.
	 */
	public static final String PREFS = "consumeraccount";
	public static final String FAV_APP_IDS = "favAppIds";
	private static ConsumerAccountContext instance;

	private Consumer consumer;
	private int loginMode;
	private String deviceId;
	private List<String> favAppIds;

	/**
	 * Synchronized so that two threads asking at the same time still get one instance.
	 */
	public static synchronized ConsumerAccountContext getInstance() {
		if (instance == null) {
			instance = new ConsumerAccountContext();
		}
		return instance;
	}

	public boolean isAuthendicated() {
		return CoreContext.getInstance().isAuthendicated();
	}

	public void setAuthendicated(boolean authendicated) {
		CoreContext.getInstance().setAuthendicated(authendicated);
	}

	public boolean isDeviceRegistered() {
		return CoreContext.getInstance().isDeviceRegistered();
	}

	public String getSessionToken() {
		return CoreContext.getInstance().getSessionToken();
	}

	public void setSessionToken(String sessionToken) {
		CoreContext.getInstance().setSessionToken(sessionToken);
	}

	public Consumer getConsumer() {
		return consumer;
	}

	public void setConsumer(Consumer consumer) {
		this.consumer = consumer;
	}

	/** The launched business, or null. */
	public Long getBusinessId() {
		// The launched id is held as text: "42" gives 42, while a non-numeric value such as "abc"
		// gives null, the same as no launch.
		String id = BusinessContext.getInstance().getLaunchedBusinessId();
		try {
			return id == null ? null : Long.valueOf(id);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFavAppIds(List<String> favAppIds) {
		this.favAppIds = favAppIds;
		// Clearing first and then adding makes BusinessContext hold exactly the new favourites,
		// dropping earlier ones.
		BusinessContext.getInstance().getFavAppIds().clear();
		BusinessContext.getInstance().getFavAppIds().addAll(favAppIds);
	}

	public void saveFavoriteApps(Context context) {
		// Nothing is written before setFavAppIds has run. The list is stored as a set, so
		// duplicates collapse and order is lost; apply writes in the background.
		if (favAppIds != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putStringSet(FAV_APP_IDS, new HashSet<>(favAppIds)).apply();
		}
	}
}
