/*
 * Reply holding a list of vPub Application entries.
 */
package com.ralravo.android.application.channel.rest;

import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.services.business.rest.RestApiResult;

import java.util.ArrayList;
import java.util.List;

/** Reply listing vPubs (favourites, browse all). */
public class ApplicationsResponse extends RestApiResult {
	private ArrayList<Application> vPubs;

	/**
	 * Never returns null: a missing list becomes an empty one that is kept for later calls.
	 */
	public List<Application> getvPubs() {
		if (vPubs == null) {
			vPubs = new ArrayList<>();
		}
		return vPubs;
	}
}
