package com.ralravo.android.fs.notification.domainmodel;

import java.io.Serializable;

/** A push message: its title and text, the module it opens (type = module id) and an optional catalog item (event). */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String title;
	private String alert;
	private Long eventId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}
}
