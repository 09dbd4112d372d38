package com.ralravo.android.application.ui.activity;

/** Dashboard tab content for an unnamed FORM module; see GenericTabGroupActivity. */
public class FormTabGroupActivity extends GenericTabGroupActivity {
}
