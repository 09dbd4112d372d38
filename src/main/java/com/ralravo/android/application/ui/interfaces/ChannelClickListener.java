package com.ralravo.android.application.ui.interfaces;

/** A channel of the business tabs was opened or focused. */
public interface ChannelClickListener {

	void onChannelClick();

	void onChannelFocused(int position);
}
