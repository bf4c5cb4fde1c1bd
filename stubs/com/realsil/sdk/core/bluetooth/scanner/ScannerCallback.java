// Stand-in for the Realtek SDK's ScannerCallback: what ScannerPresenter reports.
package com.realsil.sdk.core.bluetooth.scanner;

public abstract class ScannerCallback {
    public void onNewDevice(ExtendedBluetoothDevice device) {
    }

    /** 1 while scanning, 0 when stopped. */
    public void onScanStateChanged(int state) {
    }
}
