package com.ralravo.android.application.gaf.rest;

import com.ralravo.android.services.business.rest.RestApiResult;

/** Reply of a preview (secret) check: the working business secret. */
public class PreviewResult extends RestApiResult {
	private String secret;

	public String getSecret() {
		return secret;
	}
}
