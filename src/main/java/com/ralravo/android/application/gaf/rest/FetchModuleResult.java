/*
 * Carries the single module that AppFrameworkRestApiClient.fetchModule reads back and stores when
 * it is not null.
 */
package com.ralravo.android.application.gaf.rest;

import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.model.Module;

/** Reply with one module. */
public class FetchModuleResult extends RestApiResult {
	private Module module;

	public Module getModule() {
		return module;
	}
}
