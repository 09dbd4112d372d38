/*
 * Device-registration reply: the RestApiResult fields plus the issued session, which holds the
 * token and the registered device.
 */
package com.ralravo.android.consumeraccount.rest;

import com.ralravo.android.consumeraccount.domainmodel.ConsumerSession;
import com.ralravo.android.services.business.rest.RestApiResult;

/** Reply of device registration. */
public class ConsumerSessionResult extends RestApiResult {
	private ConsumerSession session;

	public ConsumerSession getSession() {
		return session;
	}
}
