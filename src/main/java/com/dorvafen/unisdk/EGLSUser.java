/*
 * User plugin that starts the EGLS SDK as soon as it is constructed, and forwards login, logout,
 * account switching, extra data and exit to the EGLSSDK singleton. The remaining IUser calls have
 * empty bodies.
 */
package com.dorvafen.unisdk;

import android.app.Activity;

public class EGLSUser implements IUser {

    public EGLSUser(Activity context) {
        initSDK();
    }

    /**
     * Loads the SDK settings from UniSDK and then registers EGLSHelper with UniHelper. An
     * exception is printed and swallowed, so a failed init also skips the helper registration.
     */
    public void initSDK()
    {
        try{
            EGLSSDK.getInstance().initSDK(UniSDK.getInstance().getSDKParams());
            UniHelper.getInstance().setPugin(new EGLSHelper());
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void switchLogin() {
        // logout only resets local state to StateInited, so the login that follows passes the init
        // check and starts a new platform login.
        EGLSSDK.getInstance().logout();
        EGLSSDK.getInstance().login();
    }

    @Override
    public void login() {
        EGLSSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String type) {

    }

    @Override
    public void loginFacebook() {

    }

    @Override
    public void logout() {
        EGLSSDK.getInstance().logout();
    }

    @Override
    public void register() {

    }

    @Override
    public boolean isSupport(int functionCode) {
        // Only FT_LOGIN, FT_LOGOUT and FT_SWITCH_ACCOUNT return true; for example, FT_EXIT (6)
        // returns false even though exit() forwards to EGLSSDK.
        boolean ret = false;
        switch (functionCode)
        {
            case FT_LOGIN:
                ret = true;
                break;
            case FT_LOGOUT:
                ret = true;
                break;
            case FT_SWITCH_ACCOUNT:
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void enterUserCenter() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void submitExtraData(UserExtraData data) {
        EGLSSDK.getInstance().submitExtraData(data);
    }

    @Override
    public void exit() {
        EGLSSDK.getInstance().exitSDK();
    }

    @Override
    public int childChannelId() {
        return 0;
    }

}
