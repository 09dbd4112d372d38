/*
 * Builds the map markers and the list rows in one pass over the locations, so each row and its
 * marker come from the same location. Each location gets one LatLng, or null when either
 * coordinate is missing. Such a location still gets a row, but no marker and no tap-to-centre.
 * Afterwards, the number of markers placed picks the starting camera.
 */
package com.ralravo.android.application.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.action.InvokeCallAction;
import com.ralravo.android.core.ui.controller.IController;
import com.sybetix.android.database.model.BusinessLocationData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Once a catalog item's map is ready: a marker per location, the camera over them, and one row
 * per location (name, address, phone) in the list below, in the body text colour. A row centres
 * the map on its location; its phone number opens the dialer.
 */
public class MapCallBack implements OnMapReadyCallback {

	private final IController controller;
	private final List<BusinessLocationData> locations;
	private final LinearLayout listLayout;
	private final int bodyColor;

	public MapCallBack(IController controller, List<BusinessLocationData> locations, LinearLayout listLayout, int bodyColor) {
		this.controller = controller;
		this.locations = locations;
		this.listLayout = listLayout;
		this.bodyColor = bodyColor;
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// Counts the markers placed; this count and last decide between a fixed zoom on one point
		// and fitting a bounds.
		int marked = 0;
		LatLng last = null;
		LayoutInflater inflater = LayoutInflater.from(listLayout.getContext());
		// Clears rows left by an earlier call, so a second onMapReady does not list each location
		// twice.
		listLayout.removeAllViews();

		for (final BusinessLocationData location : locations) {
			final LatLng point = location.getLatitude() == null || location.getLongitude() == null ? null
					: new LatLng(location.getLatitude(), location.getLongitude());
			if (point != null) {
				map.addMarker(new MarkerOptions().position(point).title(location.getName()).snippet(location.getAddress()));
				bounds.include(point);
				last = point;
				marked++;
			}

			// Inflated against listLayout for its layout params but not attached; addView at the
			// end of the loop attaches it once its texts and listeners are set.
			View row = inflater.inflate(R.layout.catalog_location_row, listLayout, false);
			setText(row, R.id.locationName, location.getName());
			setText(row, R.id.locationAddress, location.getAddress());
			TextView phone = setText(row, R.id.locationPhone, location.getPhoneNumber());
			// A null number gets no listener; an empty one is hidden by setText.
			if (location.getPhoneNumber() != null) {
				phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new InvokeCallAction(location.getPhoneNumber()).run(controller, controller);
					}
				});
			}
			if (point != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Zoom 15 is one step closer than the zoom of 14 used to start on a single
						// marker.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
					}
				});
			}
			listLayout.addView(row);
		}

		// LatLngBounds.Builder.build throws when nothing was included, so with no markers the
		// camera stays where it is. One marker, e.g. at (48.2, 16.4), is shown at zoom 14; two or
		// more are fitted with 48 pixels of padding.
		if (marked == 1) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 14));
		} else if (marked > 1) {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 48));
		}
	}

	/**
	 * Applies the body colour and hides the view when the text is null or empty, leaving its
	 * layout text in place; the view is returned either way so the caller can attach a listener.
	 */
	private TextView setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		view.setTextColor(bodyColor);
		if (text == null || text.isEmpty()) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
		return view;
	}
}
