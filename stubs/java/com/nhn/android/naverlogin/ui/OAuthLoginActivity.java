// Stands for the Naver ID login SDK's login screen: the user types a Naver ID and signs in with it;
// back cancels. The handler given to startOauthLoginActivity is told the result.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * Accepts any non-empty typed ID without a password and sends nothing to Naver, unlike the Naver
 * SDK's login screen, which authenticates the account.
 */
public class OAuthLoginActivity extends Activity {
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res("layout", "naverlogin_activity"));
        ((TextView) findViewById(res("id", "naverlogin_client_name"))).setText(OAuthLogin.getInstance().getClientName());
        final EditText idField = (EditText) findViewById(res("id", "naverlogin_id"));
        findViewById(res("id", "naverlogin_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String naverId = idField.getText().toString().trim();
                if (TextUtils.isEmpty(naverId)) {
                    idField.setError("ID");
                    return;
                }
                OAuthLogin.getInstance().signIn(OAuthLoginActivity.this, naverId);
                finishWith(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean success) {
        if (!done) {
            done = true;
            OAuthLoginHandler handler = OAuthLogin.getInstance().takePendingHandler();
            if (handler != null) {
                handler.sendEmptyMessage(success ? 1 : 0);
            }
        }
        finish();
    }

    private int res(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
