/*
 * Connects RecyclerView's ItemTouchHelper to an adapter. Rows can only be dragged up or down, and
 * a drag starts only when code asks the helper to start one. Every move, pick-up and release is
 * passed to the adapter contract.
 */
package com.ralravo.android.application.ui.procedures.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Vertical drag from the handle only (no long press, no swipe); moves go to the adapter. */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

	/** What the adapter does while a row is dragged. */
	public interface ItemTouchHelperContract {
		void onRowMoved(int fromPosition, int toPosition);

		void onRowSelected(RecyclerView.ViewHolder viewHolder);

		void onRowClear(RecyclerView.ViewHolder viewHolder);
	}

	private final ItemTouchHelperContract adapter;

	public ItemMoveCallback(ItemTouchHelperContract adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// The helper may call this several times in one drag, each time with the row now under the
		// dragged one. Returning true tells it the adapter has applied the move.
		adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// When a drag ends, the helper reports the idle state with no holder, so only real
		// pick-ups reach the adapter.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			adapter.onRowSelected(viewHolder);
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		adapter.onRowClear(viewHolder);
	}
}
