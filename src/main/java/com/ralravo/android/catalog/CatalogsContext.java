/*
 * Keeps, for each module id, the text last searched for and the catalog list last set, in one
 * shared instance reached through getInstance. Ending a search works through every module that had
 * non-empty search text: it marks the stored Module record as not fetched and resets a positive
 * sync count, then forgets all search text.
 */
package com.ralravo.android.catalog;

import com.ralravo.android.core.model.IModel;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Catalog;
import com.sybetix.android.database.model.Module;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogsContext implements IModel {

	private static final CatalogsContext	CATALOGS_CONTEXT	= new CatalogsContext();
	
	private Map<String, String>				moduleSearchTextMap	= new HashMap<String, String>();
	private Map<String, List<Catalog>>		moduleCatalogListMap	= new HashMap<String, List<Catalog>>();
	
	@Override
	public void reset() {
		moduleSearchTextMap.clear();
		moduleCatalogListMap.clear();
	}
	
	/**
	 * Example: with texts {m1:"shoe", m2:""}, only m1 is loaded. A sync count of 5 becomes -1, a
	 * count of 0 is left as is, and the record is written back. Ids with no stored Module are
	 * skipped. Catalog lists are kept, and only the search texts are cleared after the loop.
	 */
	public void clearSearch() {
		Set<String> moduleIds = moduleSearchTextMap.keySet();
		for(Iterator<String> moduleIdItr = moduleIds.iterator(); moduleIdItr.hasNext();) {
			String key = String.valueOf(moduleIdItr.next());
			String searchText = moduleSearchTextMap.get(key);
			if( null != searchText && !searchText.isEmpty() ) {
				Module curModule = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(key);
				if( null != curModule ) {
					curModule.setIsFetched( false );
					if( curModule.getSyncCount() > 0 ) {
						curModule.setSyncCount( new Long(-1) );
					}
					DatabaseContext.getInstance().getDaoSession().getModuleDao().insertOrReplace( curModule );
				}
			}
		}
		moduleSearchTextMap.clear();
	}

	public static CatalogsContext getInstance() {
		return CATALOGS_CONTEXT;
	}

	public void setSearchText(final String moduleId, final String searchText) {
		moduleSearchTextMap.put(moduleId, searchText);
	}

	public void setCatalogList(final String moduleId, final List<Catalog> catalogList) {
		moduleCatalogListMap.put(moduleId, catalogList);
	}

	public String getSearchText(final String moduleId) {
		// Returns "" for an unknown id, but null if null was stored for that id.
		return ( moduleSearchTextMap.containsKey( moduleId ) ? moduleSearchTextMap.get(moduleId) : "");
	}

	public List<Catalog> getCatalogList(final String moduleId) {
		// Null when no list was stored for this id.
		return moduleCatalogListMap.get(moduleId);
	}
	
}
