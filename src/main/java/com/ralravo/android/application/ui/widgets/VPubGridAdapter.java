/*
 * Adapts a list of businesses to a grid with one tile per business, showing its label; a null list
 * gives an empty grid.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Business;

import java.util.ArrayList;

/** Grid of businesses (icon and label tiles); taps are handled by the hosting fragment. */
public class VPubGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<Business> businessList;

	public VPubGridAdapter(Activity activity, ArrayList<Business> businessList) {
		this.businessList = businessList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Null counts as empty, so getView and getItem are never asked for any position.
		return businessList == null ? 0 : businessList.size();
	}

	@Override
	public Object getItem(int position) {
		return businessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the business.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled tile when the grid offers one; only the label is rewritten, so the
		// rest of the tile stays as inflated.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.vpub_grid_item, parent, false);
		Business business = businessList.get(position);
		((TextView) view.findViewById(R.id.vpubGridLabel)).setText(business.getLabel());
		return view;
	}
}
