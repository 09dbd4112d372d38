package com.ralravo.android.application.ui.procedures;

/** A procedure of the consumer, as the server sends it and as it is saved offline (Gson). */
public class ProcedureObject {

	private Integer id;
	private String name;
	private boolean hasDataAccess;
	private int priority;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getHasDataAccess() {
		return hasDataAccess;
	}
}
