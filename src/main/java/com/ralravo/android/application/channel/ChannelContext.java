/*
 * Lazily created singleton holding a channel list, two channel-related flags and the business id
 * that the channels belong to.
 */
package com.ralravo.android.application.channel;

import com.ralravo.android.application.channel.rest.Channel;

import java.util.List;

/** The channels of the launched business. */
public class ChannelContext {
	/**
	 * getInstance is synchronized so concurrent first calls share one instance.
	 */
	private static ChannelContext instance;
	private List<Channel> channels;
	private boolean fromChannelSummary;
	private boolean channelHidden;
	private String launchedBusinessId;

	public static synchronized ChannelContext getInstance() {
		if (instance == null) {
			instance = new ChannelContext();
		}
		return instance;
	}

	public List<Channel> getChannels() {
		// Null until setChannels is called, and holds the list exactly as passed, with no copy.
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public boolean isFromChannelSummary() {
		return fromChannelSummary;
	}

	public void setFromChannelSummary(boolean fromChannelSummary) {
		this.fromChannelSummary = fromChannelSummary;
	}

	public void setChannelHidden(boolean channelHidden) {
		this.channelHidden = channelHidden;
	}

	public String getLaunchedBusinessId() {
		return launchedBusinessId;
	}

	public void setLaunchedBusinessId(String launchedBusinessId) {
		this.launchedBusinessId = launchedBusinessId;
	}
}
