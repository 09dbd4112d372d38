/*
 * Caches the session token, an authentication flag and the launched business and application ids
 * in one shared instance. Token data goes to the first row of the Token table and the launch ids
 * to the first LaunchInfo row. Setters change the cached field and then update that first row, or
 * insert a row when the table is empty. Getters return the cached value and read the row only when
 * the field is null. The launch id getters do not cache what they read, so each call with an empty
 * field queries the database again.
 */
package com.ralravo.android.core;

import android.text.TextUtils;

import com.ralravo.android.core.model.IModel;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.LaunchInfo;
import com.sybetix.android.database.model.Token;

import java.util.List;

public class CoreContext implements IModel {

    private static final CoreContext CORE_CONTEXT             = new CoreContext();
    private String                   sessionToken;
    private String                   launchedBusinessId;
    private String                   launchedApplicationId;
    /**
     * Read and written only through the accessors below. isNetworkAvailable in CoreSettings sets
     * it to false when it finds a network.
     */
    private boolean				     isOffLineMode;
    /**
     * The last authentication flag seen. isAuthendicated returns it when the token table has no
     * row.
     */
    private boolean					 authendicated;

    public boolean isOffLineMode() {
        return isOffLineMode;
    }

    public void setOffLineMode(final boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public void setSessionToken(final String sessionToken) {
        // Null or unchanged tokens are ignored. The comparison is against the cached field, so the
        // first call after start writes to the database even when the stored value already
        // matches.
        if (sessionToken != null && !sessionToken.equals(this.sessionToken)) {
            this.sessionToken = sessionToken;
            List<Token> tokenList = DatabaseContext.getInstance().getDaoSession().getTokenDao().loadAll();
            if (tokenList.size() > 0) {
                Token token = tokenList.get(0);
                token.setValue(sessionToken);
                DatabaseContext.getInstance().getDaoSession().getTokenDao().update(token);
            } else {
                Token token = new Token();
                token.setValue(sessionToken);
                // With no row present, isAuthendicated returns the cached flag, which is false
                // unless setAuthendicated ran earlier.
                token.setAuthendicated(isAuthendicated());
                DatabaseContext.getInstance().getDaoSession().insertOrReplace(token);
            }
        }
    }

    public String getSessionToken() {
        // Falls back to the stored token value, or to the default token string when the table is
        // empty. The result is not cached.
        return (sessionToken == null ? CoreSettings.getNewSessionToken() : sessionToken);
    }

    public static CoreContext getInstance() {
        return CORE_CONTEXT;
    }

    public boolean isDeviceRegistered() {
        // Loads the cached token from the first Token row on first use. With an empty table it
        // stays null and the result is false.
        if (sessionToken == null) {
            List<Token> tokenList = DatabaseContext.getInstance().getDaoSession().getTokenDao().loadAll();
            if (tokenList.size() > 0) {
                Token token = tokenList.get(0);
                sessionToken = token.getValue();
            }
        }
        // the default (unregistered) token does not count as a registration
        return (!TextUtils.isEmpty(sessionToken) && !sessionToken.equals("DEFAULT_SESSION_TOKEN_PLACEHOLDER"));
    }

    @Override
    public void reset() {
    }

    public void setLaunchedBusinessId(final String businessId) {
        if (businessId != null && !businessId.equals(launchedBusinessId)) {
            launchedBusinessId = businessId;
            saveBusinessIdInDB();
        }
    }

    public void setLaunchedApplicationId(final String appId) {
        if (appId != null) {
            if (!appId.equals(launchedApplicationId)) {
                launchedApplicationId = appId;
                saveAppIdInDB();
            }
        } else {
            launchedApplicationId = null;
            clearApplicationIdFromDB();
        }
    }

    /**
     * An insert creates a row that holds only the business id. saveAppIdInDB then updates that
     * same first row.
     */
    public void saveBusinessIdInDB() {
        List<LaunchInfo> infoList = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().loadAll();
        if (infoList.size() > 0) {
            LaunchInfo launchInfo = infoList.get(0);
            launchInfo.setLaunchBusinessId(launchedBusinessId);
            DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().update(launchInfo);
        } else {
            LaunchInfo launchInfo = new LaunchInfo();
            launchInfo.setLaunchBusinessId(launchedBusinessId);
            DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().insert(launchInfo);
        }
    }

    public void saveAppIdInDB() {
        List<LaunchInfo> infoList = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().loadAll();
        if (infoList.size() > 0) {
            LaunchInfo launchInfo = infoList.get(0);
            launchInfo.setLaunchAppId(launchedApplicationId);
            DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().update(launchInfo);
        } else {
            LaunchInfo launchInfo = new LaunchInfo();
            launchInfo.setLaunchAppId(launchedApplicationId);
            DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().insert(launchInfo);
        }
    }

    public String getLaunchedBusinessId() {
        return launchedBusinessId == null ? getBusinessIdFromDB() : launchedBusinessId;
    }

    public String getLaunchedApplicationId() {
        return launchedApplicationId == null ? getApplicationIdFromDB() : launchedApplicationId;
    }

    public static String getBusinessIdFromDB() {
        String bid = null;
        List<LaunchInfo> infoList = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().loadAll();
        if (infoList.size() > 0) {
            LaunchInfo launchInfo = infoList.get(0);
            bid = launchInfo.getLaunchBusinessId();
        }
        return bid;
    }

    public static String getApplicationIdFromDB() {
        String appId = null;
        List<LaunchInfo> infoList = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().loadAll();
        if (infoList.size() > 0) {
            LaunchInfo launchInfo = infoList.get(0);
            appId = launchInfo.getLaunchAppId();
        }
        return appId;
    }

    /**
     * Sets the app id on the first LaunchInfo row to null and leaves an empty table alone.
     */
    public static String clearApplicationIdFromDB() {
        String appId = null;
        List<LaunchInfo> infoList = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().loadAll();
        if (infoList.size() > 0) {
            LaunchInfo launchInfo = infoList.get(0);
            launchInfo.setLaunchAppId(null);
            DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao().update(launchInfo);
        }
        return appId;
    }
    
	public boolean isAuthendicated() {
		// Refreshes the cached flag from the first Token row on each call.
		List<Token> tokenList = DatabaseContext.getInstance().getDaoSession().getTokenDao().loadAll();
		if (tokenList.size() > 0) {
			Token token = tokenList.get(0);
			authendicated = token.getAuthendicated();
			return  authendicated;
		}
		return authendicated;
	}
	
	public void setAuthendicated(boolean isAuthendicated) {
		List<Token> tokenList = DatabaseContext.getInstance().getDaoSession().getTokenDao().loadAll();
		if (tokenList.size() > 0) {
			Token token = tokenList.get(0);
			token.setAuthendicated(isAuthendicated);
			DatabaseContext.getInstance().getDaoSession().getTokenDao().update(token);
		}else {
			// Example: with an empty table and no cached token, getSessionToken yields the default
			// token string, so the new row stores that value together with the flag.
			// isDeviceRegistered still reports false afterwards.
			Token token = new Token();
			token.setValue(getSessionToken());
			token.setAuthendicated(isAuthendicated);
			DatabaseContext.getInstance().getDaoSession().insertOrReplace(token);
		}
		authendicated = isAuthendicated;
	}
}
