package com.ralravo.android.services.business.rest;

/** The reply could not be read; carries a status that can be shown. */
public class RestParserException extends Exception {
	private final RestApiResponseStatus invocationStatus;

	public RestParserException(RestApiResponseStatus invocationStatus, Throwable cause) {
		super(invocationStatus.getResponseMessage(), cause);
		this.invocationStatus = invocationStatus;
	}

	public RestApiResponseStatus getInvocationStatus() {
		return invocationStatus;
	}
}
