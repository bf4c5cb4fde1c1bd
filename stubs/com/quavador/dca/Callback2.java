// Stand-in for the speech platform SDK's Callback2: the outcome of a QA request without a value.
package com.quavador.dca;

public interface Callback2 {
    void onSuccess();

    void onFailure(int errCode, String errMsg);
}
