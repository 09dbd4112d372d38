package com.ralravo.android.application.ui.procedures.dragdrop;

import android.support.v7.widget.RecyclerView;

/** Starts dragging a row, called when its drag handle is touched. */
public interface StartDragListener {

	void requestDrag(RecyclerView.ViewHolder viewHolder);
}
