/*
 * setContentView wraps each subclass layout inside the navigation drawer layout and wires up the
 * toolbar and the drawer items, so a subclass gets the drawer only through setContentView. A
 * drawer item opens its screen, asks for sign-in first through Login_New_Activity with its own
 * request code, or signs out. A successful sign-in result for favourites or procedures sets
 * pendingScreen, and onResume opens that screen once and clears it. refreshDrawer keeps the
 * procedures item's visibility and the sign-in label in step with BusinessContext and CoreContext;
 * it runs at setup, when the drawer opens, after results and on resume.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.ui.procedures.ProcedureActivity;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreContext;

import retrofit2.Call;

/**
 * Base of the business screens: the toolbar and the navigation drawer that leads to favourites,
 * procedures, about, help and sign-in. Back only closes the drawer or resets the screen; the
 * subclasses decide whether to finish.
 */
public abstract class BaseNavigationActivity extends AppCompatActivity {

    /**
     * Request codes for Login_New_Activity; onActivityResult maps only the favourites and
     * procedures codes to a follow-up screen.
     */
    public static final int SIGNIN_REQUEST_CODE = 4101;
    public static final int SIGNIN_REQUEST_CODE_BASE = 4102;
    public static final int PLAYLIST_SIGNIN_REQUEST_CODE_BASE = 4103;
    public static final int PROCEDURES_SIGNIN_REQUEST_CODE_BASE = 4104;
    public static final int FAVORITE_SIGNIN_REQUEST_CODE_BASE = 4105;
    public static final int ATTACHMENT_SIGNIN_REQUEST_CODE_BASE = 4106;
    public static final int ATTACHMENT_SIGNIN_REQUEST_CODE_BASE_QA = 4107;

    /**
     * Null until setContentView runs; refreshDrawer and onBackPressed check for that.
     */
    protected DrawerLayout appDrawer;
    private Activity activity;
    /** Screen to open on the next resume; set by a sign-in result, which may arrive twice. */
    private Class<?> pendingScreen;

    /**
     * Used by onBackPressed: with the drawer closed, back calls doReset only when no grid is
     * active, and does nothing when one is.
     */
    abstract boolean isGridActive();

    abstract void doReset();

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The default lets the toolbar back arrow finish the screen; a subclass that returns false
     * makes the arrow pop the fragment back stack instead.
     */
    protected boolean canFinish() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The drawer layout is inflated with no parent, then the subclass layout is inflated into
        // its navContent container and attached there.
        appDrawer = (DrawerLayout) getLayoutInflater().inflate(R.layout.screen_navigation_drawer, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) appDrawer.findViewById(R.id.navContent), true);
        super.setContentView(appDrawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.findViewById(R.id.openMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshed before opening so the sign-in label and the procedures item match
                    // the state at that moment.
                    refreshDrawer();
                    appDrawer.openDrawer(GravityCompat.START);
                }
            });
            View back = toolbar.findViewById(R.id.backArrow);
            // At the task root there is no screen beneath this one, so the back arrow is hidden;
            // its listener is set either way.
            if (isTaskRoot()) {
                back.setVisibility(View.GONE);
            }
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canFinish()) {
                        finish();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }
        // Favourites and procedures need sign-in (nonzero code); about and help pass 0 and open
        // directly; the sign-in item has no target.
        onDrawerItem(R.id.navFavorites, FavoriteActivity.class, FAVORITE_SIGNIN_REQUEST_CODE_BASE);
        onDrawerItem(R.id.navProcedures, ProcedureActivity.class, PROCEDURES_SIGNIN_REQUEST_CODE_BASE);
        onDrawerItem(R.id.navAbout, AboutActivity.class, 0);
        onDrawerItem(R.id.navHelp, HelpActivity.class, 0);
        onDrawerItem(R.id.navSignIn, null, SIGNIN_REQUEST_CODE_BASE);
        refreshDrawer();
    }

    /** Opens target, first asking for sign-in when signInCode is set and nobody is signed in. */
    private void onDrawerItem(int id, final Class<?> target, final int signInCode) {
        appDrawer.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDrawer.closeDrawer(GravityCompat.START);
                boolean signedIn = CoreContext.getInstance().isAuthendicated();
                // No target while signed in means sign out: the consumer, the auth flags and the
                // Google sign-in flag are cleared, and loginStatusUpdate marks the change in
                // BusinessContext.
                if (target == null && signedIn) {
                    ConsumerAccountContext.getInstance().setConsumer(null);
                    ConsumerAccountContext.getInstance().setAuthendicated(false);
                    GoogleLoginContext.getInstance().setSignInSuccess(false);
                    BusinessContext.getInstance().loginStatusUpdate = true;
                    refreshDrawer();
                } else if (target == null || (signInCode != 0 && !signedIn)) {
                    startActivityForResult(new Intent(BaseNavigationActivity.this, Login_New_Activity.class), signInCode);
                } else {
                    startActivity(new Intent(BaseNavigationActivity.this, target));
                }
            }
        });
    }

    private void refreshDrawer() {
        // Called before setContentView has built the drawer, this does nothing.
        if (appDrawer == null) {
            return;
        }
        appDrawer.findViewById(R.id.navProcedures)
                .setVisibility(BusinessContext.getInstance().procedureEnabled ? View.VISIBLE : View.GONE);
        ((TextView) appDrawer.findViewById(R.id.navSignIn)).setText(
                CoreContext.getInstance().isAuthendicated() ? R.string.nav_sign_out : R.string.nav_sign_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in leaves pendingScreen untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == FAVORITE_SIGNIN_REQUEST_CODE_BASE) {
            // The screen is not started here but on the next onResume; a repeated OK result only
            // sets the same class again, so the screen still opens once.
            pendingScreen = FavoriteActivity.class;
        } else if (requestCode == PROCEDURES_SIGNIN_REQUEST_CODE_BASE) {
            pendingScreen = ProcedureActivity.class;
        }
        refreshDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrawer();
        if (pendingScreen != null) {
            Class<?> screen = pendingScreen;
            // Cleared before starting, so a later resume, such as returning from that screen, does
            // not open it again.
            pendingScreen = null;
            startActivity(new Intent(this, screen));
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it.
        if (appDrawer != null && appDrawer.isDrawerOpen(GravityCompat.START)) {
            appDrawer.closeDrawer(GravityCompat.START);
        } else if (!isGridActive()) {
            doReset();
        }
    }

    /**
     * A failed retrofit call only shows a fixed toast; nothing is retried here.
     */
    public void onFailure(Call call, Throwable t) {
        Toast.makeText(this, "We are facing some unexpected issues! please re-try after sometimes", Toast.LENGTH_LONG).show();
    }
}
