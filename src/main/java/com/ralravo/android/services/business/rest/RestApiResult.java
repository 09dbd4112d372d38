package com.ralravo.android.services.business.rest;

/** Base of all REST replies: the status envelope. */
public class RestApiResult {
	private RestApiResponseStatus status;

	public RestApiResponseStatus getStatus() {
		return status;
	}
}
