// Stand-in for the Telink BLE mesh SDK's GattOtaEvent: progress and outcome of a node's firmware
// update over GATT.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class GattOtaEvent extends Event<String> {
    public static final String EVENT_TYPE_OTA_SUCCESS = "com.telink.sig.mesh.OTA_SUCCESS";
    public static final String EVENT_TYPE_OTA_PROGRESS = "com.telink.sig.mesh.OTA_PROGRESS";
    public static final String EVENT_TYPE_OTA_FAIL = "com.telink.sig.mesh.OTA_FAIL";

    private final int meshAddress;
    private final int progress;

    public GattOtaEvent(String type, int meshAddress, int progress) {
        super(type);
        this.meshAddress = meshAddress;
        this.progress = progress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getProgress() {
        return progress;
    }
}
