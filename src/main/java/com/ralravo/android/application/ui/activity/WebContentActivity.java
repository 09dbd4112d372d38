package com.ralravo.android.application.ui.activity;

/** An ICAL or RSS web module ("MODULE_ID", "URL"), shown as a web page. */
public class WebContentActivity extends RalravoWebActivityBase {
}
