package com.ralravo.android.application.ui.activity;

/** An IMAGE_SLIDER module, shown with its title and items. */
public class ImageSliderActivity extends ModuleListActivity {
}
