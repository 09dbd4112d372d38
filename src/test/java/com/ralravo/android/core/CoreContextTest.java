/*
 * Checks how CoreContext and CoreSettings keep the session token, the authenticated flag and the
 * launch ids in the first Token and LaunchInfo rows of the DAO session. setUp clears every
 * instance field of the CoreContext singleton by reflection so no cached value leaks between
 * tests. The tests then write through CoreContext and read back both through its getters and
 * straight from the DAOs. This shows which value wins when cache and table disagree.
 */
package com.ralravo.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.LaunchInfo;
import com.sybetix.android.database.model.LaunchInfoDao;
import com.sybetix.android.database.model.Token;
import com.sybetix.android.database.model.TokenDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/** CoreContext's and CoreSettings' rules on the first Token and LaunchInfo rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RalravoApplication.class)
public class CoreContextTest {
    /**
     * The value CoreSettings and CoreContext return when no token has been stored.
     */
    private static final String PLACEHOLDER = "DEFAULT_SESSION_TOKEN_PLACEHOLDER";
    private CoreContext core;
    private TokenDao tokens;
    private LaunchInfoDao launches;

    @Before
    public void setUp() throws Exception {
        core = CoreContext.getInstance();
        // The singleton outlives a test; start each one with nothing cached.
        for (Field field : CoreContext.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(core, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        tokens = DatabaseContext.getInstance().getDaoSession().getTokenDao();
        launches = DatabaseContext.getInstance().getDaoSession().getLaunchInfoDao();
    }

    @Test
    public void emptyTokenTableGivesThePlaceholderAndNoRegistration() {
        // Reading the token with an empty table returns the placeholder but inserts no row, and
        // the device does not count as registered.
        assertEquals(PLACEHOLDER, CoreSettings.getNewSessionToken());
        assertEquals(PLACEHOLDER, core.getSessionToken());
        assertFalse(core.isDeviceRegistered());
        assertEquals(0, tokens.count());
    }

    @Test
    public void sessionTokenGoesToTheFirstRowAndNullIsIgnored() {
        core.setSessionToken("tok-1");
        // A null token is skipped, so the stored value stays "tok-1" until "tok-2" replaces it in
        // the same row.
        core.setSessionToken(null);
        core.setSessionToken("tok-2");
        List<Token> rows = tokens.loadAll();
        assertEquals(1, rows.size());
        assertEquals("tok-2", rows.get(0).getValue());
        // A newly created token row starts not authenticated.
        assertFalse(rows.get(0).getAuthendicated());
        assertEquals("tok-2", CoreSettings.getNewSessionToken());
        assertTrue(core.isDeviceRegistered());
    }

    @Test
    public void unchangedTokenIsNotRewritten() {
        // After this call CoreContext holds "tok-1", so the repeated call below writes nothing and
        // the value changed straight in the table survives.
        core.setSessionToken("tok-1");
        Token row = tokens.loadAll().get(0);
        row.setValue("changed-elsewhere");
        tokens.update(row);
        core.setSessionToken("tok-1");
        assertEquals("changed-elsewhere", CoreSettings.getNewSessionToken());
    }

    @Test
    public void storedTokenRegistersTheDeviceAfterRestart() {
        // The row is inserted through the DAO, not through CoreContext, so registration and the
        // token must be read from the table.
        Token row = new Token();
        row.setValue("stored-token");
        tokens.insert(row);
        assertTrue(core.isDeviceRegistered());
        assertEquals("stored-token", core.getSessionToken());
    }

    @Test
    public void authenticatedFlagLivesInTheTokenRow() {
        // Setting the flag first creates the token row holding the placeholder value, and a
        // placeholder row does not register the device.
        core.setAuthendicated(true);
        Token row = tokens.loadAll().get(0);
        assertEquals(PLACEHOLDER, row.getValue());
        assertTrue(row.getAuthendicated());
        assertFalse(core.isDeviceRegistered());

        // A stored row wins over the cached flag, and a new token keeps the stored flag.
        row.setAuthendicated(false);
        // The table now says false while CoreContext last set true; the getter follows the table.
        tokens.update(row);
        assertFalse(core.isAuthendicated());
        core.setAuthendicated(true);
        // The new token is written into the existing row, so there is still one row and it keeps
        // the authenticated flag set just before.
        core.setSessionToken("tok-3");
        assertEquals(1, tokens.count());
        assertTrue(tokens.loadAll().get(0).getAuthendicated());
        assertEquals("tok-3", tokens.loadAll().get(0).getValue());
    }

    @Test
    public void businessAndApplicationIdsShareOneRow() {
        // Each setter writes into the one LaunchInfo row, whichever is called first.
        core.setLaunchedApplicationId("42");
        core.setLaunchedBusinessId("7");
        List<LaunchInfo> rows = launches.loadAll();
        assertEquals(1, rows.size());
        assertEquals("7", rows.get(0).getLaunchBusinessId());
        assertEquals("42", rows.get(0).getLaunchAppId());

        // Null does not remove the row. The business id stays "7", while the application id reads
        // back as null both from the table and from CoreContext.
        core.setLaunchedBusinessId(null);
        core.setLaunchedApplicationId(null);
        assertEquals(1, launches.count());
        assertEquals("7", CoreContext.getBusinessIdFromDB());
        assertNull(CoreContext.getApplicationIdFromDB());
        assertNull(core.getLaunchedApplicationId());
        assertEquals("7", core.getLaunchedBusinessId());
    }
}
