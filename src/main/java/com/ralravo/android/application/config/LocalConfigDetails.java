/*
 * Fills two static maps from module name to activity class when the class loads.
 * ModuleActivityConfig uses them as its default maps.
 */
package com.ralravo.android.application.config;

import com.ralravo.android.application.ui.activity.HtmlActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.activity.LoyaltyCardActivity;
import com.ralravo.android.application.ui.activity.LunchMenuActivity;
import com.ralravo.android.application.ui.activity.SocialMediaActivity;
import com.ralravo.android.application.ui.activity.TodayActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's screens for the named modules (names from ApplicationContext.getIdNameMap()). Named
 * modules open only through these maps; tab groups fall back to GenericTabGroupActivity.
 */
public class LocalConfigDetails {

	/**
	 * Public and mutable, so entries can be added or replaced at run time; both loyalty names map
	 * to LoyaltyCardActivity.
	 */
	public static Map<String, Class<?>> moduleActivityConfigDetails = new HashMap<String, Class<?>>();

	/**
	 * No entries are put into the group map here, so it starts empty.
	 */
	public static Map<String, Class<?>> moduleActivityGroupConfigDetails = new HashMap<String, Class<?>>();

	static {
		// Keys must match module names exactly, and a name not listed here has no screen in this
		// map.
		moduleActivityConfigDetails.put("card-loyalty", LoyaltyCardActivity.class);
		moduleActivityConfigDetails.put("service-loyalty", LoyaltyCardActivity.class);
		moduleActivityConfigDetails.put("service-promotion", LunchMenuActivity.class);
		moduleActivityConfigDetails.put("catalog-homework", TodayActivity.class);
		moduleActivityConfigDetails.put("core-account", Login_New_Activity.class);
		moduleActivityConfigDetails.put("parant-information", HtmlActivity.class);
		moduleActivityConfigDetails.put("custom-social", SocialMediaActivity.class);
	}
}
