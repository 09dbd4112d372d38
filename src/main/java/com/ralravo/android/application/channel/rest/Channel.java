/*
 * A channel with its id, its name and the Application entries it groups.
 */
package com.ralravo.android.application.channel.rest;

import com.ralravo.android.application.business.rest.domainmodel.Application;

import java.util.ArrayList;
import java.util.List;

/** A channel (group of vPubs) of a business. */
public class Channel {
	private long id;
	private String name;
	private List<Application> applications;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Application> getApplications() {
		// A missing list becomes an empty one that is kept, so callers can iterate or add without
		// a null check.
		if (applications == null) {
			applications = new ArrayList<>();
		}
		return applications;
	}
}
