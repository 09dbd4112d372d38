package com.ralravo.android.application.ui.interfaces;

/** Tells the business tabs whether the business has channels to switch between. */
public interface ChannelInterchangeListener {

	void noChannels();

	void isChannels();
}
