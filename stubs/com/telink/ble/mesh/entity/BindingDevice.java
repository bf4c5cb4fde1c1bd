// Stand-in for the Telink BLE mesh SDK's BindingDevice: a node to bind the app key to; the
// binding fills in the composition data the node reports (unless it is default-bound).
package com.telink.ble.mesh.entity;

import com.telink.ble.mesh.core.access.BindingBearer;

public class BindingDevice {
    private final int meshAddress;
    private final byte[] deviceUUID;
    private final int appKeyIndex;
    private BindingBearer bearer = BindingBearer.Any;
    private boolean defaultBound;
    private CompositionData compositionData;

    public BindingDevice(int meshAddress, byte[] deviceUUID, int appKeyIndex) {
        this.meshAddress = meshAddress;
        this.deviceUUID = deviceUUID;
        this.appKeyIndex = appKeyIndex;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public void setBearer(BindingBearer bearer) {
        this.bearer = bearer;
    }

    public boolean isDefaultBound() {
        return defaultBound;
    }

    public void setDefaultBound(boolean defaultBound) {
        this.defaultBound = defaultBound;
    }

    public CompositionData getCompositionData() {
        return compositionData;
    }

    public void setCompositionData(CompositionData compositionData) {
        this.compositionData = compositionData;
    }
}
