package com.ralravo.android.application.gaf.rest;

import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.model.Application;

/** Reply with an application configuration tree (null application = unchanged). */
public class AppConfigResult extends RestApiResult {
	private Application application;

	public Application getApplication() {
		return application;
	}
}
