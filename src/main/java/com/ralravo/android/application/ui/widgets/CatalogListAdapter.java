/*
 * Shows classifications and catalogs in one list, in the order of items. It tells the two kinds
 * apart by whether an item is contained in the classifications list, not by its type. Each row is
 * inflated fresh and gets its own click listener. A classification starts SubCatalogListActivity
 * with the module id; a catalog first stores every catalog of the list in CatalogsContext under
 * the module id, then starts CatalogDetailsActivity.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.activity.CatalogDetailsActivity;
import com.ralravo.android.application.ui.activity.SubCatalogListActivity;
import com.ralravo.android.catalog.CatalogsContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Classification;
import com.sybetix.android.database.model.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog module's list: its classifications (open the sub-list) followed by its catalog items
 * (open the details, paging through the catalogs this list shows). Rows handle their own taps.
 */
public class CatalogListAdapter extends BaseAdapter {

	private final IController controller;
	private final List<Object> items;
	/**
	 * Starts empty, so until setClassifications is called every item is cast to Catalog.
	 */
	private List<Classification> classifications = new ArrayList<Classification>();

	public CatalogListAdapter(IController controller, List<Object> items) {
		this.controller = controller;
		this.items = items;
	}

	/**
	 * Must hold the same objects, by equals, as the classification entries of items, since getView
	 * uses contains to choose the row kind.
	 */
	public void setClassifications(List<Classification> classifications) {
		this.classifications = classifications;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = controller.getActivity();
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_list_item, parent, false);
		TextView title = (TextView) row.findViewById(R.id.catalogRowTitle);
		TextView subtitle = (TextView) row.findViewById(R.id.catalogRowSubtitle);
		ImageView image = (ImageView) row.findViewById(R.id.catalogRowImage);
		// The controller's module must be a Module; its id goes into both kinds of intent.
		final String moduleId = ((Module) controller.getModule()).getId();
		final Object item = items.get(position);

		if (classifications.contains(item)) {
			final Classification classification = (Classification) item;
			title.setText(classification.getName());
			subtitle.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SubCatalogListActivity.class);
					intent.putExtra("MODULE_ID", moduleId);
					intent.putExtra("CLASSIFICATION", classification);
					activity.startActivity(intent);
				}
			});
		} else {
			final Catalog catalog = (Catalog) item;
			title.setText(catalog.getTitle());
			// Catalog rows hide the arrow that classification rows keep.
			row.findViewById(R.id.catalogRowArrow).setVisibility(View.GONE);
			if (catalog.getSchedule() != null && catalog.getSchedule().getSummary() != null) {
				subtitle.setText(catalog.getSchedule().getSummary());
			} else {
				subtitle.setVisibility(View.GONE);
			}
			if (catalog.getContents() != null && !catalog.getContents().isEmpty()) {
				// Only the first content element is shown as the thumbnail, and a null version is
				// loaded as 0.
				Integer version = catalog.getContents().get(0).getVersion();
				new ImageLoader(activity).displayImage(activity, image,
						InitializationApi.getInstance().getMediaImageUrlFromToken(catalog.getContents().get(0).getId()),
						version == null ? 0 : version, ConsumerAccountContext.getInstance().getSessionToken());
			} else {
				image.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Built at tap time from items in order, skipping classifications. For
					// example, items [classification X, catalog A, catalog B] gives [A, B], the
					// set the details screen pages through.
					List<Catalog> shown = new ArrayList<Catalog>();
					for (Object shownItem : items)
						if (shownItem instanceof Catalog)
							shown.add((Catalog) shownItem);
					// Stored before the activity starts, under the same module id the intent
					// carries.
					CatalogsContext.getInstance().setCatalogList(moduleId, shown);
					Intent intent = new Intent(activity, CatalogDetailsActivity.class);
					intent.putExtra("CATALOG", catalog);
					intent.putExtra("MODULE_ID", moduleId);
					activity.startActivity(intent);
				}
			});
		}
		return row;
	}
}
