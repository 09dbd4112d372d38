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

	public boolean isDeviceRegisteredForNotification() {
		return deviceRegisteredForNotification;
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

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	/** The business secret; the one BaseAppInitializer installed unless a restored one was set. */
	public String getSecretKey() {
		return secretKey != null ? secretKey : BaseAppInitializer.SECRET_KEY;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}
}
