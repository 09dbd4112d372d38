/*
 * Wraps the procedure list that a change request returns, held in the data field.
 */
package com.ralravo.android.application.ui.procedures.modify;

import com.ralravo.android.application.ui.procedures.ProcedureObject;
import com.ralravo.android.services.business.rest.RestApiResult;

import java.util.ArrayList;
import java.util.List;

/** Reply of a procedure change: the list after it. */
public class ProcedureModifyRes extends RestApiResult {
	private ArrayList<ProcedureObject> data;

	public List<ProcedureObject> getData() {
		// A reply without data gets an empty list kept in the field, so callers never see null.
		if (data == null) {
			data = new ArrayList<>();
		}
		return data;
	}
}
