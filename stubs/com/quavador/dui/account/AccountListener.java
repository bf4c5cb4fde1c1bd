// Stand-in for the speech platform account SDK's AccountListener: the outcome of linkAccount.
package com.quavador.dui.account;

public interface AccountListener {
    void onSuccess();

    void onError(int code, String msg);
}
