// Stands for the Naver ID login SDK's OAuthLoginState: where the login stands on this device.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    NEED_REFRESH_TOKEN,
    OK
}
