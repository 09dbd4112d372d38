package com.ralravo.android.application.ui.procedures.modify;

/** One change sent by modifyProcedures: "delete" an id, or "update" its priority. */
public class ProcedureModifyData {
	private String action;
	private Integer id;
	private Integer priority;

	public void setAction(String action) {
		this.action = action;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
