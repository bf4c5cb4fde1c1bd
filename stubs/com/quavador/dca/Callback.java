// Stand-in for the speech platform SDK's Callback: the outcome of a QA request that yields a value.
package com.quavador.dca;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(int errCode, String errMsg);
}
