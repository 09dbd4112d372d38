/*
 * Works as soon as it is built: the constructor shows the spinner and fetches the consumer's
 * procedures. The ResponseHandler callbacks pass the result, or an empty list on error, to
 * showList, which fills the list with procedure names. A tap calls add, which writes a JSON entry
 * for this dialog's module or item into GlobalSharedPrefs under itemKey, confirms with a toast and
 * dismisses. Each public constructor leaves the other id null.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.procedures.ProcedureObject;
import com.ralravo.android.application.ui.procedures.search.ProcedureSearchResponse;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * "Add to playlist": lists the consumer's procedures and adds a module (String id) or one item
 * (Long id) of the given type to the chosen one. Entries are kept under
 * "mProcedureItemSaveKey_<procedure name>_<type>_<id>", the keys dropped with a deleted procedure.
 */
public class AddToPLDialog extends Dialog implements ResponseHandler {

	private static final String ITEM_KEY_PREFIX = "mProcedureItemSaveKey_";

	private final Activity activity;
	private final String type;
	private final String moduleId;
	private final Long itemId;
	private final ListView listView;
	private final TextView emptyView;
	private final CircularProgressWheel progress;

	public AddToPLDialog(String moduleId, Activity activity, String type) {
		this(activity, type, moduleId, null);
	}

	public AddToPLDialog(Long itemId, Activity activity, String type) {
		this(activity, type, null, itemId);
	}

	private AddToPLDialog(Activity activity, String type, String moduleId, Long itemId) {
		super(activity);
		this.activity = activity;
		this.type = type;
		this.moduleId = moduleId;
		this.itemId = itemId;
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_to_playlist_dialog);
		// Sized after the content is set, so the dialog spans the screen width and wraps its
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = (ListView) findViewById(R.id.playlistList);
		emptyView = (TextView) findViewById(R.id.playlistEmpty);
		progress = (CircularProgressWheel) findViewById(R.id.playlistProgress);
		findViewById(R.id.playlistClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		progress.setVisibility(View.VISIBLE);
		new BusinessRestApiClient().fetchProcedures(LocationSessionUtils.getConsumerLocationInfo(), this, "");
	}

	/** The key this dialog's module or item gets in the given procedure. */
	private String itemKey(ProcedureObject procedure) {
		// The item id is used when set, else the module id. For procedure Morning, type audio and
		// item 42, the key is mProcedureItemSaveKey_Morning_audio_42. Adding the same thing to the
		// same procedure again rewrites that key rather than adding a second entry.
		return ITEM_KEY_PREFIX + procedure.getName() + "_" + type + "_" + (itemId != null ? itemId : moduleId);
	}

	private void add(ProcedureObject procedure) {
		JsonObject entry = new JsonObject();
		entry.addProperty("type", type);
		entry.addProperty("moduleId", moduleId);
		// Both ids are written, and the one left null is added as a JSON null.
		entry.addProperty("itemId", itemId);
		new GlobalSharedPrefs(activity).setData(itemKey(procedure), entry.toString());
		Toast.makeText(activity, activity.getString(R.string.widget_playlist_added, procedure.getName()), Toast.LENGTH_SHORT).show();
		dismiss();
	}

	private void showList(List<ProcedureObject> procedures) {
		progress.setVisibility(View.GONE);
		emptyView.setVisibility(procedures.isEmpty() ? View.VISIBLE : View.GONE);
		final List<String> names = new ArrayList<String>();
		for (ProcedureObject procedure : procedures) {
			names.add(procedure.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions in names match positions in procedures, since names was filled from
				// that list in order.
				add(procedures.get(position));
			}
		});
	}

	@Override
	public void onSuccess(RestApiResult result, JsonObject root) {
		// Only a ProcedureSearchResponse fills the list; other result types change nothing.
		if (result instanceof ProcedureSearchResponse) {
			showList(((ProcedureSearchResponse) result).getProcedures());
		}
	}

	@Override
	public void onError(ResponseBody errorBody, JSONObject parsedBody) {
		// A failed fetch looks the same as having no procedures: the spinner goes and the empty
		// text appears.
		showList(new ArrayList<ProcedureObject>());
	}
}
