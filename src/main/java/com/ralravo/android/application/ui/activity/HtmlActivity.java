package com.ralravo.android.application.ui.activity;

/** A CUSTOM (or information) module: the HTML of its first page in the web screen, its links opening modules. */
public class HtmlActivity extends RalravoWebActivityBase {
}
