// Stand-in for the speech platform account SDK's OAuthCodeListener: the outcome of requestAuthCode.
package com.quavador.dui.account;

public interface OAuthCodeListener {
    void onSuccess(String authCode);

    void onError(String errMsg);
}
