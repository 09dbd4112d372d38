package com.ralravo.android.consumeraccount.domainmodel;

/** A vPub the signed-in consumer is subscribed to. */
public class Subscription {
	private Long appId;
	private String secret;

	public String getSecret() {
		return secret;
	}
}
