package com.ralravo.android.application.ui.activity;

/** A CUSTOM module whose first page is an IMAGE_LIST (or a social module), shown with its title and items. */
public class SocialMediaActivity extends ModuleListActivity {
}
