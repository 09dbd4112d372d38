/*
 * Holds the code, title and message of a reply's status. isError treats every code other than the
 * exact string "0" as an error, and that includes a null or absent code.
 */
package com.ralravo.android.services.business.rest;

/** The "status" envelope of every reply; "0" = success. */
public class RestApiResponseStatus {
	private String responseCode;
	private String responseTitle;
	private String responseMessage;

	public RestApiResponseStatus() {
	}

	public RestApiResponseStatus(String responseCode, String responseTitle, String responseMessage) {
		this.responseCode = responseCode;
		this.responseTitle = responseTitle;
		this.responseMessage = responseMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseTitle() {
		return responseTitle;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * The "0" literal is the receiver of equals, so a null responseCode returns true instead of
	 * throwing.
	 */
	public boolean isError() {
		return !"0".equals(responseCode);
	}
}
