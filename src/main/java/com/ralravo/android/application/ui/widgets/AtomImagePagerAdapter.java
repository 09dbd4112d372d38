/*
 * Feeds a ViewPager one centre-cropped image view per element. Each page is built and added to the
 * container when the pager asks for it, and removed when the pager drops it. The view itself
 * serves as the page key.
 */
package com.ralravo.android.application.ui.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.model.Element;

import java.util.List;

/** One page per image of an ARS item or an image module's page, loaded from the media URL with the session token. */
public class AtomImagePagerAdapter extends PagerAdapter {

	private final IController controller;
	private final List<Element> images;

	public AtomImagePagerAdapter(IController controller, List<Element> images) {
		this.controller = controller;
		this.images = images;
	}

	@Override
	public int getCount() {
		// The list is read live, so its size must only change together with notifyDataSetChanged.
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageView(controller.getActivity(), images.get(position));
		container.addView(view);
		return view;
	}

	/** A view of the image, loaded by the image loader. */
	public static ImageView imageView(Context context, Element image) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An element with no version is loaded as version 0, which is also the version ImageLoader
		// caches it under.
		new ImageLoader(context).displayImage(view,
				InitializationApi.getInstance().getMediaImageUrlFromToken(image.getId()),
				image.getVersion() == null ? 0 : image.getVersion(),
				ConsumerAccountContext.getInstance().getSessionToken());
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the view that instantiateItem returned for that page.
		return view == object;
	}
}
