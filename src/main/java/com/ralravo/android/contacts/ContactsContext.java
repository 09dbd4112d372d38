package com.ralravo.android.contacts;

/** Per-app contacts search state, cleared whenever another app or business is launched. */
public class ContactsContext {

	private static ContactsContext instance;
	private String searchText = "";

	public static synchronized ContactsContext getInstance() {
		if (instance == null) {
			instance = new ContactsContext();
		}
		return instance;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void reset() {
		searchText = "";
	}
}
