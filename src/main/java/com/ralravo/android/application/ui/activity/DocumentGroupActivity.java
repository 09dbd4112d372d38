/*
 * Lists a module's pending documents after its base rows and opens a tapped one in the web screen.
 * Both methods filter ApplicationContext's pending documents by this module's id. A tapped row is
 * matched back to its document by title.
 */
package com.ralravo.android.application.ui.activity;

import android.content.Intent;

import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.document.rest.PendingDocumentsResult.Document;

import java.util.List;

/** A DOCUMENT or DOCUMENT_CONDITIONAL module: its title and its pending documents, each opening its page. */
public class DocumentGroupActivity extends ModuleListActivity {

	public DocumentGroupActivity() {
		super(new DocumentsController());
	}

	public static class DocumentsController extends ModuleController {

		public DocumentsController() {
			super(0);
		}

		@Override
		protected List<String> getItems() {
			// Starts from the base rows (description, contact, stored catalogs, web endpoint) and
			// appends the matching document titles.
			List<String> items = super.getItems();
			for (Document document : ApplicationContext.getInstance().getPendingDocuments())
				if (module.getId().equals(document.getModuleId()))
					items.add(document.getTitle());
			return items;
		}

		/** The document's page, as internal web content is opened. */
		@Override
		protected void openItem(Object item) {
			// Matching is by title, so every document of this module with that title is opened.
			// The page URL is resolved from the document's url through InitializationApi, and the
			// session token goes along.
			for (Document document : ApplicationContext.getInstance().getPendingDocuments())
				if (module.getId().equals(document.getModuleId()) && document.getTitle().equals(item))
					getActivity().startActivity(new Intent(getActivity(), RalravoWebActivityBase.class)
							.putExtra(RalravoWebActivityBase.URL, InitializationApi.getInstance().getWebUrlFromToken(document.getUrl()))
							.putExtra(RalravoWebActivityBase.LABEL, document.getTitle())
							.putExtra(RalravoWebActivityBase.TOKEN, ConsumerAccountContext.getInstance().getSessionToken()));
		}
	}
}
