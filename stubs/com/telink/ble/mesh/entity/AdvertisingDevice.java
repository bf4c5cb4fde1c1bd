// Stand-in for the Telink BLE mesh SDK's AdvertisingDevice: a device seen by the BLE scan, with
// its advertising record.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class AdvertisingDevice {
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public AdvertisingDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
