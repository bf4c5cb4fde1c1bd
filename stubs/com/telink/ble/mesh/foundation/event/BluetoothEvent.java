// Stand-in for the Telink BLE mesh SDK's BluetoothEvent: the Bluetooth adapter's new state
// (BluetoothAdapter.STATE_*).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class BluetoothEvent extends Event<String> {
    public static final String EVENT_TYPE_BLUETOOTH_STATE_CHANGE = "com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE";

    private final int state;

    public BluetoothEvent(int state) {
        super(EVENT_TYPE_BLUETOOTH_STATE_CHANGE);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
