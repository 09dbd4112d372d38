/*
 * Adds an image pager to the module screen. The controller runs the base setup first, then shows
 * the pager and fills it with the images of the module's first page.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.widgets.AtomImagePagerAdapter;

/** An IMAGE_SLIDER module: its title, the images of its first page in a pager, and its items. */
public class ImageSliderActivity extends ModuleListActivity {

	public ImageSliderActivity() {
		super(new SliderController());
	}

	public static class SliderController extends ModuleController {

		public SliderController() {
			super(0);
		}

		@Override
		public void initialize(Activity activity, Bundle savedInstanceState) {
			super.initialize(activity, savedInstanceState);
			// This runs after super.initialize has loaded the module from "MODULE_ID". The module
			// needs at least one page for get(0).
			ViewPager pager = (ViewPager) activity.findViewById(R.id.moduleImagePager);
			pager.setVisibility(View.VISIBLE);
			pager.setAdapter(new AtomImagePagerAdapter(this, module.getPages().get(0).getImages()));
		}
	}
}
