package com.ralravo.android.application;

/** Whether the app talks to one configured server or lets the user pick one of several. */
public enum AppServerConfigEnum {
	SINGLE_SERVER, MULTIPLE_SERVER
}
