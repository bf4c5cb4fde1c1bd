// Stand-in for the Realtek DFU SDK's Throughput: the bytes a finished process sent and its time.
package com.realsil.sdk.dfu.model;

public class Throughput {
    public final long bytes;
    public final long millis;

    public Throughput(long bytes, long millis) {
        this.bytes = bytes;
        this.millis = millis;
    }
}
