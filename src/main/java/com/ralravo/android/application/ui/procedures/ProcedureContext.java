package com.ralravo.android.application.ui.procedures;

/** The procedure opened from the list, and whether the list must be fetched again on return. */
public class ProcedureContext {

	private static ProcedureContext instance;

	public boolean needRefresh;
	private ProcedureObject selectedProcedure;

	public static synchronized ProcedureContext getInstance() {
		if (instance == null) {
			instance = new ProcedureContext();
		}
		return instance;
	}

	public ProcedureObject getSelectedProcedure() {
		return selectedProcedure;
	}

	public void setSelectedProcedure(ProcedureObject selectedProcedure) {
		this.selectedProcedure = selectedProcedure;
	}
}
