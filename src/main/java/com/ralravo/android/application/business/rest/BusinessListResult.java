/*
 * Business search reply carrying the matching businesses and two passkey-match flags.
 */
package com.ralravo.android.application.business.rest;

import com.ralravo.android.application.business.rest.domainmodel.Business;
import com.ralravo.android.services.business.rest.RestApiResult;

import java.util.ArrayList;
import java.util.List;

/** Reply of the business search. */
public class BusinessListResult extends RestApiResult {
	private boolean passkeyMatched;
	private boolean channelPasskeyMatched;
	private ArrayList<Business> businessList;

	public boolean isPasskeyMatched() {
		return passkeyMatched;
	}

	public boolean isChannelPasskeyMatched() {
		return channelPasskeyMatched;
	}

	public List<Business> getBusinessList() {
		// Lazily replaces a missing list with an empty one that is kept, so callers can iterate
		// without a null check.
		if (businessList == null) {
			businessList = new ArrayList<>();
		}
		return businessList;
	}
}
