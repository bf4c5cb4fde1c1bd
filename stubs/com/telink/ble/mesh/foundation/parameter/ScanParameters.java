// Stand-in for the Telink BLE mesh SDK's ScanParameters: how long one scan runs before it reports
// SCAN_TIMEOUT.
package com.telink.ble.mesh.foundation.parameter;

public class ScanParameters {
    private long scanTimeout = 10 * 1000;

    /** The flags (limit to unprovisioned devices, stop at the first) are not used by this stand-in. */
    public static ScanParameters getDefault(boolean limit, boolean single) {
        return new ScanParameters();
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }
}
