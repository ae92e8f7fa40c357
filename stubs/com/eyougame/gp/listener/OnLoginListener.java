// Stand-in for the publisher's game SDK: the login callback.
package com.eyougame.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String sdkUid);

    void onLoginFailed(String msg);
}
