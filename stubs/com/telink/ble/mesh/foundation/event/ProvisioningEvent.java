// Stand-in for the Telink BLE mesh SDK's ProvisioningEvent: the outcome of provisioning a device.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;

public class ProvisioningEvent extends Event<String> {
    public static final String EVENT_TYPE_PROVISION_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS";
    public static final String EVENT_TYPE_PROVISION_FAIL = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL";

    private final ProvisioningDevice provisioningDevice;
    public ProvisioningEvent(String type, ProvisioningDevice provisioningDevice) {
        super(type);
        this.provisioningDevice = provisioningDevice;
    }

    public ProvisioningDevice getProvisioningDevice() {
        return provisioningDevice;
    }
}
