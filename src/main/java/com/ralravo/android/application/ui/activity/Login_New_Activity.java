package com.ralravo.android.application.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralravo.android.application.R;
import com.ralravo.android.application.business.BusinessContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.consumeraccount.domainmodel.Consumer;
import com.ralravo.android.core.model.IModel;
import com.ralravo.android.core.ui.controller.ControllerBase;

/**
 * Consumer sign-in. Ends with RESULT_OK once signed in, so every caller's result handler goes on
 * with what needed the sign-in; with forModuleAccess the pending restricted module is launched.
 * The sign-in service itself is a plain stand-in (SignInService below), not a real one.
 */
public class Login_New_Activity extends RalravoActivityBase {

    public Login_New_Activity() {
        super(new LoginController());
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        super.onSetContentView(savedInstanceState);
        setContentView(R.layout.screen_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText user = (EditText) findViewById(R.id.etLoginUser);
        final EditText password = (EditText) findViewById(R.id.etLoginPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SignInService.signIn(user.getText().toString().trim(), password.getText().toString())) {
                    onSignedIn();
                } else {
                    findViewById(R.id.tvLoginError).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.btnLoginCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void onSignedIn() {
        ConsumerAccountContext.getInstance().setConsumer(new Consumer());
        ConsumerAccountContext.getInstance().setAuthendicated(true);
        GoogleLoginContext.getInstance().setSignInSuccess(true);
        BusinessContext.getInstance().loginStatusUpdate = true;
        if (getIntent().getBooleanExtra("forModuleAccess", false)) {
            ApplicationContext.getInstance().setNeedToLaunchRestrictedModule(true);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stand-in for the consumer sign-in service, which is not served: an e-mail address with a
     * password of four or more characters signs in.
     */
    static final class SignInService {
        static boolean signIn(String user, String password) {
            return user.indexOf('@') > 0 && password.length() >= 4;
        }
    }

    static final class LoginController extends ControllerBase {
        @Override
        protected IModel createModel() {
            return null;
        }

        @Override
        public void fetchData() {
        }

        @Override
        public void fetchAllData() {
        }

        @Override
        public Object getModule() {
            return null;
        }
    }
}
