package com.ralravo.android.application.ui.widgets;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralravo.android.application.ui.controller.ATOMDetailsController;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.model.Element;

import java.util.List;

/** One page per image of an ARS item, loaded from the media URL with the session token. */
public class AtomImagePagerAdapter extends PagerAdapter {

	private final ATOMDetailsController controller;
	private final List<Element> images;

	public AtomImagePagerAdapter(ATOMDetailsController controller, List<Element> images) {
		this.controller = controller;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Element image = images.get(position);
		ImageView view = new ImageView(container.getContext());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		new ImageLoader(controller.getActivity()).displayImage(view,
				InitializationApi.getInstance().getMediaImageUrlFromToken(image.getId()),
				image.getVersion() == null ? 0 : image.getVersion(),
				ConsumerAccountContext.getInstance().getSessionToken());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
