/*
 * An ActionMode.Callback for the procedure list's selection mode. The context must be a
 * ProcedureActivity, because the delete action and the teardown both cast to it. Delete is passed
 * to the activity. Ending the mode clears the adapter's selection and tells the activity its mode
 * is gone.
 */
package com.ralravo.android.application.ui.attachments;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.procedures.ProcedureActivity;
import com.ralravo.android.application.ui.procedures.ProcedureObject;
import com.ralravo.android.application.ui.procedures.ProceduresAdapter;

import java.util.List;

/** Contextual bar over the selected procedures: delete them; closing it clears the selection. */
public class ToolbarActionModeCallback implements ActionMode.Callback {

	private final Context context;
	private final ProceduresAdapter adapter;

	public ToolbarActionModeCallback(Context context, ProceduresAdapter adapter, List<ProcedureObject> selectable) {
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_procedures_selection, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False reports that the menu was not changed when preparing.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only the delete item is handled; true tells the mode the click was consumed, and any
		// other item returns false.
		if (item.getItemId() == R.id.action_delete_procedures) {
			((ProcedureActivity) context).deleteProcedures();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing the selection and then dropping the activity's reference lets the activity
		// start a fresh action mode next time.
		adapter.removeSelection();
		((ProcedureActivity) context).setNullToActionMode();
	}
}
