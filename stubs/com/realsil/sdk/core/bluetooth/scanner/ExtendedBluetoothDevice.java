// Stand-in for the Realtek SDK's ExtendedBluetoothDevice: a device found by a scan.
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
