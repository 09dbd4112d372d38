package com.ralravo.android.application.ui.activity;

/** A DOCUMENT or DOCUMENT_CONDITIONAL module, shown with its title and items. */
public class DocumentGroupActivity extends ModuleListActivity {
}
