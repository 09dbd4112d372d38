/*
 * Holds the about-us and help HTML strings read by their getters.
 */
package com.ralravo.android.application.ui.aboutus;

/** About-us or help HTML. */
public class AboutUsData {
	private String aboutUs;
	private String help;

	public String getAboutUs() {
		return aboutUs;
	}

	public String getHelp() {
		return help;
	}
}
