/*
 * Keeps one preference row per application, keyed by the application id; saving builds a new row
 * with that key and reading loads it by the same key.
 */
package com.sybetix.android.database.utis;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ApplicationPreference;

/** Push-subscription preference per application: null when never saved. */
public class ApplicationPreferenceDBUtils {

    public static Boolean isSubscribed(Long appId) {
        ApplicationPreference preference = DatabaseContext.getInstance().getDaoSession()
                .getApplicationPreferenceDao().load(appId);
        // A Boolean object is returned so that a missing row differs from a stored false.
        return preference == null ? null : preference.getSubscribed();
    }

    public static void saveSubscribePreference(Long appId, boolean subscribed) {
        ApplicationPreference preference = new ApplicationPreference();
        preference.setId(appId);
        preference.setSubscribed(subscribed);
        // The write overwrites any row with this id, so saving twice leaves one row holding the
        // last value.
        DatabaseContext.getInstance().getDaoSession().getApplicationPreferenceDao().insertOrReplace(preference);
    }
}
