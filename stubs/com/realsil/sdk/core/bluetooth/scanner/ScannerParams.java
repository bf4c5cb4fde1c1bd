// Stand-in for the Realtek SDK's ScannerParams: how long a scan runs.
package com.realsil.sdk.core.bluetooth.scanner;

public class ScannerParams {
    private long scanPeriod = 10000;

    public ScannerParams(int scanMechanism) {
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }
}
