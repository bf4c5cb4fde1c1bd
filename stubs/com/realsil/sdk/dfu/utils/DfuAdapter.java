// Stand-in for the Realtek DFU SDK's DfuAdapter and its DfuHelperCallback, through which the
// helper reports raw state codes, progress and errors.
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public abstract class DfuAdapter {
    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onError(int errorCode, int subCode) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }
    }
}
