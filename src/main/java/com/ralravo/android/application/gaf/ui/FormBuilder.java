package com.ralravo.android.application.gaf.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Form inputs FormActivity builds. An image input picks a picture (request 100, from the tab group
 * when there is one); the group hands the result back through setInputBitMap.
 */
public class FormBuilder {

	private static final Map<String, ImageView> imageInputs = new HashMap<String, ImageView>();
	private static String pendingImageInput;

	public static ImageView addImageInput(final Activity act, ViewGroup form, final String viewId) {
		ImageView input = new ImageView(act);
		input.setMinimumHeight(160);
		input.setImageResource(android.R.drawable.ic_menu_gallery);
		input.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pendingImageInput = viewId;
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				pick.putExtra("LOAD_IMAGE_VIEW_ID", viewId);
				(act.getParent() != null ? act.getParent() : act).startActivityForResult(pick, 100);
			}
		});
		imageInputs.put(viewId, input);
		form.addView(input);
		return input;
	}

	/** Puts a picked or captured image on its input; pickers that drop the id mean the last one asked. */
	public static void setInputBitMap(String viewId, Bitmap bmp) {
		ImageView input = imageInputs.get(viewId != null ? viewId : pendingImageInput);
		if (input != null)
			input.setImageBitmap(bmp);
	}
}
