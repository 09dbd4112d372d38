package com.ralravo.android.application.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralravo.android.application.ui.widgets.AtomImagePagerAdapter;
import com.sybetix.android.database.model.Element;

/** A CUSTOM module whose first page is an IMAGE_LIST (or a social module): its title and the page's images in a list. */
public class SocialMediaActivity extends ModuleListActivity {

	public SocialMediaActivity() {
		super(new ImageListController());
	}

	public static class ImageListController extends ModuleController {

		public ImageListController() {
			super(0);
		}

		@Override
		public void rebindFieldsToUI() {
			super.rebindFieldsToUI();
			listView.setAdapter(new ArrayAdapter<Element>(getActivity(), 0, module.getPages().get(0).getImages()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return AtomImagePagerAdapter.imageView(getContext(), getItem(position));
				}
			});
		}
	}
}
