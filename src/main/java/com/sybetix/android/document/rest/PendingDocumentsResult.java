package com.sybetix.android.document.rest;

import com.ralravo.android.services.business.rest.RestApiResult;

import java.util.ArrayList;
import java.util.List;

/** Reply with the launched app's pending documents, each of its DOCUMENT module, with its content URL. */
public class PendingDocumentsResult extends RestApiResult {
	private ArrayList<Document> documents;

	public List<Document> getDocuments() {
		if (documents == null) {
			documents = new ArrayList<>();
		}
		return documents;
	}

	public static class Document {
		private String moduleId;
		private String title;
		private String url;

		public String getModuleId() {
			return moduleId;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
