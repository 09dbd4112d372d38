package com.ralravo.android.core;

/** Names of the timed analytics records; NONE marks a screen that is not timed. */
public interface AnalyticsConstants {
    String NONE = "NONE";
    String VIEW_MODULE = "VIEW_MODULE";
    String VIEW_ITEM = "VIEW_ITEM";
}
