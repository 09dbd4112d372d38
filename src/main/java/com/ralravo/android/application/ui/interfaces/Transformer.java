package com.ralravo.android.application.ui.interfaces;

/** The channel view switched between grid and list. */
public interface Transformer {

	void onGridLoad();

	void onListLoad();
}
