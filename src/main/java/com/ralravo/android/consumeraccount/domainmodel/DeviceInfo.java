/*
 * Device description with final fields and no getters; the REST client turns it into JSON with
 * RestApiInvoker.GSON, and platform is always "ANDROID".
 */
package com.ralravo.android.consumeraccount.domainmodel;

/** Describes this device to the server. */
public class DeviceInfo {
	private final String deviceId;
	private final String model;
	private final String osVersion;
	private final String platform = "ANDROID";

	public DeviceInfo(String deviceId, String model, String osVersion) {
		this.deviceId = deviceId;
		this.model = model;
		this.osVersion = osVersion;
	}
}
