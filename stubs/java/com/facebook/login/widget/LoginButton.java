// Stand-in for the Facebook login button as the app's screens use it: a tap logs in, or logs out
// when an account is signed in; facebookLogin()/facebookLogout() do the same from code.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(v -> {
            if (AccessToken.getCurrentAccessToken() != null) {
                // Logs out at once; the SDK's button first asks the user to confirm the log out.
                facebookLogout();
            } else {
                facebookLogin();
            }
        });
    }

    public void facebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Collections.singletonList("public_profile"));
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
        showState();
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
    }
}
