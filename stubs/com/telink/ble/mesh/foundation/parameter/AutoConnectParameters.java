// Stand-in for the Telink BLE mesh SDK's AutoConnectParameters: which node to connect to the mesh
// through (by Bluetooth address); any node when not set.
package com.telink.ble.mesh.foundation.parameter;

public class AutoConnectParameters {
    private String meshAddress;

    public String getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(String meshAddress) {
        this.meshAddress = meshAddress;
    }
}
