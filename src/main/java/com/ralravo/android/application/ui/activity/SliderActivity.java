/*
 * Each way out (refresh, close, back, or back to business) passes through the overridden finish.
 * That keeps the static isOpen flag true only while this menu is alive. Refresh and close pass
 * their code to setResult before finishing. Back to business starts BusinessTabActivity as the
 * root of a new task instead of answering the caller.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.core.CoreSettings;

/**
 * The vPub's side menu, opened for result (request 0): Refresh answers 7878 (the caller reloads
 * the vPub), Close and back answer 8787; "Back to business" returns to the business tabs.
 */
public class SliderActivity extends Activity {

	/**
	 * Static so other classes can check whether the menu is showing; set in onCreate and cleared
	 * in finish.
	 */
	public static boolean isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOpen = true;
		setContentView(R.layout.screen_slider);
		((TextView) findViewById(R.id.sliderTitle)).setText(
				ApplicationContext.getInstance().getApplication() != null
						? ApplicationContext.getInstance().getApplication().getName() : CoreSettings.APP_NAME);
		findViewById(R.id.sliderRefresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(7878);
			}
		});
		findViewById(R.id.sliderClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(8787);
			}
		});
		findViewById(R.id.sliderBusiness).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SliderActivity.this, BusinessTabActivity.class);
				intent.putExtra("Selection", "1");
				intent.putExtra("fromvPub", true);
				// NEW_TASK with CLEAR_TASK removes the vPub screens behind, so the business tabs
				// become the root of the new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The channel list is left null for the screen being started.
				ChannelContext.getInstance().setChannels(null);
				startActivity(intent);
				finish();
			}
		});
	}

	private void close(int resultCode) {
		// The result is set before finish so the caller's onActivityResult receives it.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back answers the same code as the Close button.
		close(8787);
	}

	@Override
	public void finish() {
		// Clearing the flag here rather than in close() also covers the business path, which calls
		// finish directly.
		isOpen = false;
		super.finish();
	}
}
