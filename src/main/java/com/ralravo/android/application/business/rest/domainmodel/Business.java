/*
 * Read-only business from the search reply, with its sign-in and procedure flags, its channel id,
 * an optional application id and a summary of its channels.
 */
package com.ralravo.android.application.business.rest.domainmodel;

import com.ralravo.android.application.channel.rest.Channel;

import java.util.ArrayList;
import java.util.List;

/** A business (organisation) with its default vPub and channel summary. */
public class Business {
	private long id;
	private String label;
	private String name;
	private String secret;
	private boolean signinEnabled;
	private boolean procedureEnabled;
	private long channelId;
	/**
	 * Boxed, so it can be null, unlike channelId, which defaults to 0.
	 */
	private Long applicationId;
	private String appCode;
	private String appType;
	private Boolean applicationLock;
	private List<Channel> channelSummary;

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getSecret() {
		return secret;
	}

	public boolean getSigninEnabled() {
		return signinEnabled;
	}

	public boolean isProcedureEnabled() {
		return procedureEnabled;
	}

	public long getChannelId() {
		return channelId;
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getAppType() {
		return appType;
	}

	public Boolean getApplicationLock() {
		return applicationLock;
	}

	public List<Channel> getChannelSummary() {
		// A missing summary becomes an empty list that is kept, so repeated calls return the same
		// list object.
		if (channelSummary == null) {
			channelSummary = new ArrayList<>();
		}
		return channelSummary;
	}
}
