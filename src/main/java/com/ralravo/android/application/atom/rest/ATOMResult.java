package com.ralravo.android.application.atom.rest;

import com.ralravo.android.services.business.rest.RestApiResult;
import com.sybetix.android.database.model.ATOM;

import java.util.ArrayList;
import java.util.List;

/** Reply with one ATOM item or a module's flat ATOM list. */
public class ATOMResult extends RestApiResult {
	private ATOM atom;
	private ArrayList<ATOM> atoms;

	public ATOM getAtom() {
		return atom;
	}

	public List<ATOM> getAtoms() {
		if (atoms == null) {
			atoms = new ArrayList<>();
		}
		return atoms;
	}
}
