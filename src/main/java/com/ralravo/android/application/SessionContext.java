/*
 * Holds one process-wide set of session flags and identifiers behind a singleton. reset returns
 * every instance field to its default, and SessionContextDataService copies the non-static fields
 * out and back in so they survive process death.
 */
package com.ralravo.android.application;

import com.ralravo.android.core.model.IModel;

/** Session flags kept across screens: business mode, launched app, push state, session start. */
public class SessionContext implements IModel {

	private static final SessionContext INSTANCE = new SessionContext();

	private boolean singleBusinessInstance;
	private boolean subscribedForPush;
	private boolean deviceRegisteredForNotification;
	private String appCode;
	private String appType;
	private String secretKey;
	private long startTimeMillis;

	public static SessionContext getInstance() {
		return INSTANCE;
	}

	@Override
	public void reset() {
		// Clearing startTimeMillis to 0 means no session start is recorded.
		singleBusinessInstance = subscribedForPush = deviceRegisteredForNotification = false;
		appCode = appType = secretKey = null;
		startTimeMillis = 0;
	}

	public boolean isSingleBusinessInstance() {
		return singleBusinessInstance;
	}

	public void setSingleBusinessInstance(boolean singleBusinessInstance) {
		this.singleBusinessInstance = singleBusinessInstance;
	}

	public boolean isSubscribedForPush() {
		return subscribedForPush;
	}

	public void setSubscribedForPush(boolean subscribedForPush) {
		this.subscribedForPush = subscribedForPush;
	}

	public void setDeviceRegisteredForNotification(boolean registered) {
		this.deviceRegisteredForNotification = registered;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	/**
	 * The business secret BaseAppInitializer installed; it is also kept here, so a session restored
	 * after the process was killed (SessionContextDataService) still has it.
	 */
	public String getSecretKey() {
		// A non-empty BaseAppInitializer.SECRET_KEY overwrites the stored copy. The field
		// therefore follows the initializer while that value is set, and still answers after a
		// restore when the value is empty or null.
		if (BaseAppInitializer.SECRET_KEY != null && !BaseAppInitializer.SECRET_KEY.isEmpty())
			secretKey = BaseAppInitializer.SECRET_KEY;
		return secretKey != null ? secretKey : BaseAppInitializer.SECRET_KEY;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}
}
