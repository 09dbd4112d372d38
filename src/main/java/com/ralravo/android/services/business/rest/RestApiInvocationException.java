/*
 * Checked exception carrying the server's status object. Its message joins code and text, as in
 * "12: Not allowed"; the status must not be null.
 */
package com.ralravo.android.services.business.rest;

/** The server answered with an error status. */
public class RestApiInvocationException extends Exception {
	private final RestApiResponseStatus invocationStatus;

	public RestApiInvocationException(RestApiResponseStatus invocationStatus) {
		super(invocationStatus.getResponseCode() + ": " + invocationStatus.getResponseMessage());
		this.invocationStatus = invocationStatus;
	}

	public RestApiResponseStatus getInvocationStatus() {
		return invocationStatus;
	}
}
