// Stand-in for the Realtek DFU SDK's DfuProgressInfo: how much of the image has been sent.
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    /** Percent of the image sent, 0 to 100. */
    public int progress;

    public DfuProgressInfo(int progress) {
        this.progress = progress;
    }
}
