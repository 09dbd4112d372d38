/*
 * Adds an image input to the module's form and fills it with the chosen picture. A picked image
 * arrives as request 100 and a camera shot as request 200. onActivityResult turns either into a
 * bitmap and gives it to FormBuilder under the view id carried in the result intent.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.gaf.ui.FormBuilder;

import java.io.FileNotFoundException;

/**
 * A FORM module: its title and items, and the form FormBuilder builds (an image input, picked
 * with request 100 or taken with the camera, request 200).
 */
public class FormActivity extends ModuleListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The input is keyed by the module id plus "_image". The moduleForm container must exist
		// once super.onCreate has set the layout.
		FormBuilder.addImageInput(this, (ViewGroup) findViewById(R.id.moduleForm),
				getIntent().getStringExtra("MODULE_ID") + "_image");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((requestCode == 100 || requestCode == 200) && resultCode == RESULT_OK && intent != null) {
			try {
				// The camera (200) returns its bitmap in the "data" extra. A picked image (100)
				// comes as a content URI and is decoded from a stream.
				Bitmap bitmap = requestCode == 200 ? (Bitmap) intent.getExtras().get("data")
						: BitmapFactory.decodeStream(getContentResolver().openInputStream(intent.getData()));
				FormBuilder.setInputBitMap(intent.getStringExtra("LOAD_IMAGE_VIEW_ID"), bitmap);
			} catch (FileNotFoundException e) {
				// If the URI cannot be opened, the message is shown and no bitmap is set.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			setNeedReloading(false);
		} else {
			// Other requests, non-OK results and null intents go to the base class.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
