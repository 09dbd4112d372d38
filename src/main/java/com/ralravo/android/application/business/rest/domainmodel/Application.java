/*
 * Serializable listing entry for a vPub with its flags, icon, owning business and authors.
 * Identity rests on the numeric id alone, so lists and sets treat two instances with the same id
 * as one vPub.
 */
package com.ralravo.android.application.business.rest.domainmodel;

import com.sybetix.android.database.model.ImageContent;

import java.io.Serializable;
import java.util.List;

/** A vPub as listed by the business screens (not the stored configuration tree). */
public class Application implements Serializable {
	private long id;
	private String secret;
	private String label;
	private String name;
	private String appType;
	/**
	 * These boxed Booleans can be null, and Utils' launch path treats only Boolean.TRUE as locked
	 * or needing sign-in.
	 */
	private Boolean lock;
	private Boolean signinEnabled;
	private boolean procedureEnabled;
	private String description;
	private ImageContent iconContent;
	private long businessId;
	private String businessSecret;
	private List<String> authors;

	public long getId() {
		return id;
	}

	public void setId(Long id) {
		// A null id is stored as 0.
		this.id = id == null ? 0 : id;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public Boolean getLock() {
		return lock;
	}

	public void setLock(Boolean lock) {
		this.lock = lock;
	}

	public Boolean getSigninEnabled() {
		return signinEnabled;
	}

	public void setSigninEnabled(Boolean signinEnabled) {
		this.signinEnabled = signinEnabled;
	}

	public boolean getProcedureEnabled() {
		return procedureEnabled;
	}

	public String getDescription() {
		return description;
	}

	public ImageContent getIconContent() {
		return iconContent;
	}

	public long getBusinessId() {
		return businessId;
	}

	public String getBusinessSecret() {
		return businessSecret;
	}

	/** The authors' "First Last" names; may be null. */
	public List<String> getAuthors() {
		return authors;
	}

	@Override
	public boolean equals(Object o) {
		// Other fields are ignored, so two listings with id 7 and different labels are equal.
		return o instanceof Application && ((Application) o).id == id;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, to match equals.
		return Long.hashCode(id);
	}
}
