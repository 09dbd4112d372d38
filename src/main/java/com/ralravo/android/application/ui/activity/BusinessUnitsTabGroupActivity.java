package com.ralravo.android.application.ui.activity;

/** Dashboard tab content for an unnamed BUSINESS_UNIT module; see GenericTabGroupActivity. */
public class BusinessUnitsTabGroupActivity extends GenericTabGroupActivity {
}
