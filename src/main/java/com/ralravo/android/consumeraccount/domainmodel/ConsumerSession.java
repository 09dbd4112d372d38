package com.ralravo.android.consumeraccount.domainmodel;

/** The session the server issues on device registration. */
public class ConsumerSession {
	private String token;
	private Device device;

	public String getToken() {
		return token;
	}

	public Device getDevice() {
		return device;
	}
}
