package com.ralravo.android.application.ui.activity;

/** A CONTACTS module, shown with its title and its contact. */
public class ContactsSearchActivity extends ModuleListActivity {
}
