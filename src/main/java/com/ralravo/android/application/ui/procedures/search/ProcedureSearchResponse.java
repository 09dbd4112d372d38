/*
 * Wraps the procedure list that a search returns, held in the procedures field.
 */
package com.ralravo.android.application.ui.procedures.search;

import com.ralravo.android.application.ui.procedures.ProcedureObject;
import com.ralravo.android.services.business.rest.RestApiResult;

import java.util.ArrayList;
import java.util.List;

/** Reply of the procedure search. */
public class ProcedureSearchResponse extends RestApiResult {
	private ArrayList<ProcedureObject> procedures;

	public List<ProcedureObject> getProcedures() {
		// A reply without procedures gets an empty list kept in the field, so callers never see
		// null.
		if (procedures == null) {
			procedures = new ArrayList<>();
		}
		return procedures;
	}
}
