package com.ralravo.android.application.ui.activity;

/** Dashboard tab content for an unnamed CONTACTS module; see GenericTabGroupActivity. */
public class ContactsTabGroupActivity extends GenericTabGroupActivity {
}
