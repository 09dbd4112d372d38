package com.ralravo.android.consumeraccount.domainmodel;

/** The registered device of a consumer session. */
public class Device {
	private String id;

	public String getId() {
		return id;
	}
}
