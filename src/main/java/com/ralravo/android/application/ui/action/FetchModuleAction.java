package com.ralravo.android.application.ui.action;

import android.app.Activity;

import com.ralravo.android.application.gaf.rest.api.AppFrameworkRestApiClient;
import com.ralravo.android.application.ui.controller.RalravoControllerBase;
import com.ralravo.android.location.LocationSessionUtils;
import com.sybetix.android.database.model.Module;

/**
 * Refetches a module's configuration (the client stores it), then lets the controller fetch its
 * data. Offline, the controller shows what is stored.
 */
public class FetchModuleAction extends FetchAction<Module, RalravoControllerBase> {

	private final Module module;

	public FetchModuleAction(Module module) {
		super(RalravoControllerBase.class, 0);
		this.module = module;
	}

	@Override
	protected Module fetch() throws Exception {
		return new AppFrameworkRestApiClient().fetchModule(LocationSessionUtils.getConsumerLocationInfo(),
				module.getId(), Long.valueOf(-1)).getModule();
	}

	@Override
	protected void deliver(RalravoControllerBase controller, Module result) {
		controller.fetchAllData();
	}

	@Override
	protected void offline(RalravoControllerBase controller, Activity act) {
		controller.rebindFieldsToUI();
	}
}
