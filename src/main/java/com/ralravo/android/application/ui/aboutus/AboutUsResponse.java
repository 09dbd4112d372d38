package com.ralravo.android.application.ui.aboutus;

import com.ralravo.android.services.business.rest.RestApiResult;

/** Reply of the about-us / help request. */
public class AboutUsResponse extends RestApiResult {
	private AboutUsData data;

	public AboutUsData getData() {
		return data;
	}
}
