// Stand-in for the Facebook Android SDK's LoginManager: starts the sign-in screen (FacebookActivity)
// and, on its result, stores the account and reports success or cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(token.getUserId(), data.getStringExtra("first_name")));
            callback.onSuccess(new LoginResult(token));
        });
    }

    /**
     * The permissions are ignored here; the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
