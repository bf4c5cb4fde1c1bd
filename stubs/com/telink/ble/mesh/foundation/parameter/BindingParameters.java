// Stand-in for the Telink BLE mesh SDK's BindingParameters: the node to bind.
package com.telink.ble.mesh.foundation.parameter;

import com.telink.ble.mesh.entity.BindingDevice;

public class BindingParameters {
    private final BindingDevice bindingDevice;

    public BindingParameters(BindingDevice bindingDevice) {
        this.bindingDevice = bindingDevice;
    }

    public BindingDevice getBindingDevice() {
        return bindingDevice;
    }
}
