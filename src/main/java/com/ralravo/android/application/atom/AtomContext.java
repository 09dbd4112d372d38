package com.ralravo.android.application.atom;

import com.ralravo.android.core.model.IModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance that holds one search text per module id. Both reset and clearSearch
 * empty the whole map.
 */
public class AtomContext implements IModel {
    private final static AtomContext ATOM_CONTEXT = new AtomContext();
    private Map<String, String> atomSearchTextMap = new HashMap<>();

    @Override
    public void reset() {
        atomSearchTextMap.clear();
    }

    public void clearSearch() {
        atomSearchTextMap.clear();
    }

    /**
     * Provides the atom context instance.
     *
     * @return Atom context instance
     */
    public static AtomContext getInstance() {
        return ATOM_CONTEXT;
    }

    /**
     * Sets the search text for the given module id.
     *
     * @param moduleId   Module id
     * @param searchText Search text
     */
    public void setSearchText(String moduleId, String searchText) {
        atomSearchTextMap.put(moduleId, searchText);
    }

    /**
     * Gets the search text of the given module id.
     *
     * @param moduleId Module id
     * @return Search text
     */
    public String getSearchText(String moduleId) {
        // An unknown module id yields an empty string rather than null. A null stored for a known
        // id is still returned as null.
        if (atomSearchTextMap.containsKey(moduleId)) {
            return atomSearchTextMap.get(moduleId);
        }
        return "";
    }
}
