// Stand-in for the Telink BLE mesh SDK's ProvisioningDevice: an unprovisioned device, the unicast
// address it is to get and how it authenticates; provisioning fills in its capability (element
// count) and the device key.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class ProvisioningDevice {
    private final BluetoothDevice bluetoothDevice;
    private final byte[] deviceUUID;
    private final int unicastAddress;
    private byte[] authValue;
    private boolean autoUseNoOOB;
    private DeviceCapability deviceCapability;
    private byte[] deviceKey;

    public ProvisioningDevice(BluetoothDevice bluetoothDevice, byte[] deviceUUID, int unicastAddress) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public void setAuthValue(byte[] authValue) {
        this.authValue = authValue;
    }

    public void setAutoUseNoOOB(boolean autoUseNoOOB) {
        this.autoUseNoOOB = autoUseNoOOB;
    }

    public DeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(DeviceCapability deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }

    /** What the device reported about itself during provisioning. */
    public static class DeviceCapability {
        public byte eleNum;
    }
}
