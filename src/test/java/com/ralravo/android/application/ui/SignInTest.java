/*
 * Robolectric tests of Login_New_Activity, run on their own and from the two paths that require
 * sign-in: launching a vPub with signinEnabled and opening favourites from the drawer. Each path
 * checks that the host starts the login screen for a result with the expected request code. The
 * test then signs in on a login screen built from that same intent and hands the result back to
 * the host. The host must then start the screen it was asked for. Sign-in state is read from the
 * ConsumerAccountContext and ApplicationContext singletons.
 */
package com.ralravo.android.application.ui;

import static com.ralravo.android.application.ui.BusinessScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.domainmodel.Application;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.activity.BaseNavigationActivity;
import com.ralravo.android.application.ui.activity.BusinessListActivity;
import com.ralravo.android.application.ui.activity.ChannelDetailsActivity;
import com.ralravo.android.application.ui.activity.Login_New_Activity;
import com.ralravo.android.application.ui.fragment.AppItemFragment;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.google.gson.Gson;
import com.ralravo.android.application.ui.activity.VPubTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in for restricted modules and vPubs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Lets the background work of each test end within it. */
    @After
    public void endBackgroundWork() throws InterruptedException {
        VPubTestSupport.endBackgroundWork();
    }

    @Before
    public void setUp() throws Exception {
        BusinessScreens.setUp(true);
    }

    /**
     * Fills in both fields and taps login. Callers check the outcome through the error view, the
     * result code and the shared contexts.
     */
    private static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etLoginUser)).setText(user);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void moduleAccessSignInRefusesBadInputThenMarksTheModuleToLaunch() {
        Activity login = Robolectric.buildActivity(Login_New_Activity.class,
                new Intent().putExtra("forModuleAccess", true)).setup().get();
        // A wrong password must show tvLoginError and leave the consumer signed out.
        signIn(login, "member@example.com", "no");
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvLoginError).getVisibility());
        assertFalse(ConsumerAccountContext.getInstance().isAuthendicated());
        // The right password must return RESULT_OK, sign the consumer in and flag a restricted
        // module to launch, because the intent carried forModuleAccess.
        signIn(login, "member@example.com", "member1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(ConsumerAccountContext.getInstance().isAuthendicated());
        assertTrue(ApplicationContext.getInstance().isNeedToLaunchRestrictedModule());
    }

    @Test
    public void aSignInVPubAsksForSignInAndThenOpens() throws Exception {
        Activity host = Robolectric.buildActivity(ChannelDetailsActivity.class).setup().get();
        Application clinic = new Gson().fromJson("{\"id\":1004,\"secret\":\"APP-CLINIC\",\"name\":\"clinic-members\","
                + "\"appType\":\"VPUB\",\"signinEnabled\":true,\"businessId\":102}", Application.class);
        // The vPub has signinEnabled, so launching it must first request sign-in with
        // SIGNIN_REQUEST_CODE instead of opening it.
        AppItemFragment.launchApp(clinic, host);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BaseNavigationActivity.SIGNIN_REQUEST_CODE, request.requestCode);
        Activity login = Robolectric.buildActivity(Login_New_Activity.class, request.intent).setup().get();
        signIn(login, "member@example.com", "member1");
        // The login screen's own result code is handed back to the host, which must then start
        // DashboardActivity.
        shadowOf(host).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
        assertNotNull(started("DashboardActivity"));
    }

    @Test
    public void drawerFavouritesAskForSignInFirstAndOpenAfterIt() throws Exception {
        // The controller is kept so the activity can be paused and resumed around the result.
        // Android delivers onActivityResult while the activity is paused and calls onResume after
        // it.
        ActivityController<BusinessListActivity> controller = Robolectric.buildActivity(BusinessListActivity.class).setup();
        BusinessListActivity list = controller.get();
        list.findViewById(R.id.navFavorites).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The drawer's favourites entry must ask for sign-in with
        // FAVORITE_SIGNIN_REQUEST_CODE_BASE as its request code.
        assertEquals(BaseNavigationActivity.FAVORITE_SIGNIN_REQUEST_CODE_BASE, request.requestCode);
        signIn(Robolectric.buildActivity(Login_New_Activity.class, request.intent).setup().get(), "member@example.com", "member1");
        controller.pause();
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.resume();
        // Once resumed after RESULT_OK, the list must go on to start FavoriteActivity.
        assertNotNull(started("FavoriteActivity"));
    }
}
