/*
 * Callbacks through which the SDK layer reports to the game: login results, account switches with
 * or without a result, logout, coded results and typed EnumCallback messages.
 */
package com.dorvafen.unisdk;

import com.dorvafen.unisdk.yht.YhtLoginResult;

public interface IUniSDKListener {

    void sendCallback(EnumCallback type,String info);

    void onLoginResult(LoginResult loginResult);

    void onYhtResult(LoginResult loginResult,YhtLoginResult yhtResult);

    void onSwitchAccount(LoginResult loginResult);

    void onSwitchAccount();

    void onLogout();

    void onResult(int code, String msg);
}
