/*
 * Binds the consumer's procedures to RecyclerView rows and keeps their selection and drag order.
 * ProcedureActivity supplies the list through setProceduresList, receives taps and long presses
 * through onCustomIconClick and onCustomIconLongClick, and switches edit mode with isOnEditMode.
 * Selection is held twice: by position for row colouring and the count, and by id for callers.
 * toggleSelection keeps the two in step. During a drag, ItemMoveCallback calls onRowMoved,
 * onRowSelected and onRowClear, and the reordered list is read back through getAllProcedures.
 */
package com.ralravo.android.application.ui.procedures;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.procedures.dragdrop.ItemMoveCallback;
import com.ralravo.android.application.ui.procedures.dragdrop.StartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The consumer's procedures. Outside edit mode a tap opens a row and a long press selects it
 * (selection kept by id and by position); in edit mode rows are dragged by their handle to reorder.
 */
public class ProceduresAdapter extends RecyclerView.Adapter<ProceduresAdapter.ViewHolder>
		implements ItemMoveCallback.ItemTouchHelperContract {

	private final ProcedureActivity activity;
	private final StartDragListener dragListener;
	/**
	 * Never null; it holds a private copy of whatever setProceduresList receives.
	 */
	private List<ProcedureObject> procedures = new ArrayList<ProcedureObject>();
	/**
	 * Maps procedure id to true for each selected row.
	 */
	private SparseBooleanArray selectedIds = new SparseBooleanArray();
	/**
	 * Maps position to true for each selected row; onRowMoved does not shift these keys, so they
	 * describe the list as it was at selection time.
	 */
	private SparseBooleanArray selectedPositions = new SparseBooleanArray();
	/**
	 * Set by isOnEditMode, which does not rebind rows, so drag handles change only on the next
	 * bind.
	 */
	private boolean editMode;

	public ProceduresAdapter(ProcedureActivity activity, StartDragListener dragListener) {
		this.activity = activity;
		this.dragListener = dragListener;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final ImageView dragHandle;

		ViewHolder(View row) {
			super(row);
			name = (TextView) row.findViewById(R.id.procedureName);
			dragHandle = (ImageView) row.findViewById(R.id.procedureDragHandle);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.procedure_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		ProcedureObject procedure = procedures.get(position);
		holder.name.setText(procedure.getName());
		// Procedures without data access are drawn in the disabled text colour but stay clickable.
		holder.name.setTextColor(ContextCompat.getColor(activity,
				procedure.getHasDataAccess() ? R.color.widget_text : R.color.widget_text_disabled));
		holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
				selectedPositions.get(position) ? R.color.widget_row_selected : R.color.widget_row_bg));
		holder.dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Touching the handle starts a drag at once instead of waiting for a long press; returning
		// false lets the touch go on to other handlers.
		holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					dragListener.requestDrag(holder);
				}
				return false;
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition is used instead of the bound position because rows can move
				// after binding. In edit mode taps are ignored.
				if (!editMode) activity.onCustomIconClick(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns true even in edit mode, so a long press never also fires the click.
				if (!editMode) activity.onCustomIconLongClick(holder.getAdapterPosition());
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return procedures.size();
	}

	public void setProceduresList(List<ProcedureObject> list) {
		// Copying keeps later changes to the caller's list out of the adapter, and null gives an
		// empty list. Existing selections are kept as they are.
		procedures = list == null ? new ArrayList<ProcedureObject>() : new ArrayList<ProcedureObject>(list);
		notifyDataSetChanged();
	}

	/** The live list, in the order shown. */
	public List<ProcedureObject> getAllProcedures() {
		return procedures;
	}

	public ProcedureObject onProcedureListClick(int position) {
		return procedures.get(position);
	}

	public void isOnEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void toggleSelection(int position) {
		// The id is read before the change so that both arrays are updated for the same row.
		int id = procedures.get(position).getId();
		// The selection state is decided by position: a selected row is removed from both arrays,
		// and an unselected row is added to both.
		if (selectedPositions.get(position)) {
			selectedPositions.delete(position);
			selectedIds.delete(id);
		} else {
			selectedPositions.put(position, true);
			selectedIds.put(id, true);
		}
		// Redraws only this row so its background follows the new state.
		notifyItemChanged(position);
	}

	public void removeSelection() {
		// Uses new arrays rather than clear(), so arrays returned earlier by the getters keep
		// their old contents.
		selectedIds = new SparseBooleanArray();
		selectedPositions = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		// Counted by position, one entry per selected row.
		return selectedPositions.size();
	}

	/** Keyed by procedure id. */
	public SparseBooleanArray getSelectedIds() {
		return selectedIds;
	}

	/** Keyed by list position. */
	public SparseBooleanArray getSelectedPositions() {
		return selectedPositions;
	}

	@Override
	public void onRowMoved(int fromPosition, int toPosition) {
		// Moves the item one step at a time with swaps, shifting the rows in between: moving 0 to
		// 2 in [A, B, C] gives [B, C, A].
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) Collections.swap(procedures, i, i + 1);
		} else {
			for (int i = fromPosition; i > toPosition; i--) Collections.swap(procedures, i, i - 1);
		}
		// Tells the view about the move so it animates the row instead of rebinding all rows.
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onRowSelected(RecyclerView.ViewHolder viewHolder) {
		// Marks the row being dragged. onRowClear later sets the plain background, which drops any
		// selection colour until the next bind.
		viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.widget_row_dragging));
	}

	@Override
	public void onRowClear(RecyclerView.ViewHolder viewHolder) {
		viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.widget_row_bg));
	}
}
