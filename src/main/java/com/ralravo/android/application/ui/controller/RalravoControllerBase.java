/*
 * Base controller whose model is the shared SessionContext. initialize resolves the navigation
 * mode, the action bar and the banner views. Subclasses set the module field and may override
 * getModule. rebindFieldsToUI puts the title of whatever getModule returns on the banner, when
 * that object is a Module.
 */
package com.ralravo.android.application.ui.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.SessionContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.model.IModel;
import com.ralravo.android.core.ui.controller.ControllerBase;
import com.sybetix.android.database.model.Application;
import com.sybetix.android.database.model.Module;

/**
 * Controller of a module screen: its module, the navigation mode, the action bar (the dashboard's
 * when the screen is a tab child without one of its own) and the banner the base activity styles.
 */
public class RalravoControllerBase extends ControllerBase {

	protected Module module;
	protected ActionBar actionBar1;
	/**
	 * Starts empty so the TAB comparison in initialize never runs on null.
	 */
	protected String navigationMode = "";

	private View bannerLayout;
	private TextView bannerTitleView;
	private String subModuleId;

	@Override
	protected IModel createModel() {
		return SessionContext.getInstance();
	}

	@Override
	public void initialize(Activity activity, Bundle savedInstanceState) {
		super.initialize(activity, savedInstanceState);
		Application app = ApplicationContext.getInstance().getApplication();
		// The application's navigation type wins, then CoreSettings; if neither is set the mode
		// stays empty.
		if (app != null && app.getNavigationType() != null)
			navigationMode = app.getNavigationType();
		else if (CoreSettings.NAVIGATION_MODE != null)
			navigationMode = CoreSettings.NAVIGATION_MODE;
		actionBar1 = activity.getActionBar();
		// A tab child without its own action bar borrows the dashboard's, and only in TAB mode
		// with a running dashboard; otherwise it may stay null.
		if (actionBar1 == null && navigationMode.equalsIgnoreCase("TAB") && DashboardActivity.getINSTANCE() != null)
			actionBar1 = DashboardActivity.getINSTANCE().getActionBar();
		// Either banner view is null when the layout lacks it.
		bannerLayout = activity.findViewById(R.id.bannerLayout);
		bannerTitleView = (TextView) activity.findViewById(R.id.bannerTitle);
	}

	@Override
	public Object getModule() {
		return module;
	}

	/** Titles the banner with the module's title. */
	@Override
	public void rebindFieldsToUI() {
		super.rebindFieldsToUI();
		// Goes through getModule so subclass overrides apply; a non-Module result or a missing
		// banner title view leaves the banner untouched.
		Object m = getModule();
		if (bannerTitleView != null && m instanceof Module)
			bannerTitleView.setText(((Module) m).getTitle());
	}

	public ActionBar getActionBar() {
		return actionBar1;
	}

	public View getBannerLayout() {
		return bannerLayout;
	}

	public TextView getBannerTitleView() {
		return bannerTitleView;
	}

	public String getSubModuleId() {
		return subModuleId;
	}

	public void setSubModuleId(String subModuleId) {
		this.subModuleId = subModuleId;
	}
}
