package com.ralravo.android.application.ui.googlelogin;

/** State of the Google sign-in flow, set by the sign-in screen: a login running, and whether the last one succeeded. */
public class GoogleLoginContext {

	private static GoogleLoginContext instance;

	private boolean loginInProgress;
	private boolean signInSuccess;

	public static synchronized GoogleLoginContext getInstance() {
		if (instance == null) {
			instance = new GoogleLoginContext();
		}
		return instance;
	}

	public boolean isLoginInProgress() {
		return loginInProgress;
	}

	public void setLoginInProgress(boolean loginInProgress) {
		this.loginInProgress = loginInProgress;
	}

	public boolean isSignInSuccess() {
		return signInSuccess;
	}

	public void setSignInSuccess(boolean signInSuccess) {
		this.signInSuccess = signInSuccess;
	}
}
