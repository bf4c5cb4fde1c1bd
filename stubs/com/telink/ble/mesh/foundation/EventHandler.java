// Stand-in for the Telink BLE mesh SDK's EventHandler: the app object MeshService hands each of
// its events to.
package com.telink.ble.mesh.foundation;

public interface EventHandler {
    void onEventHandle(Event<String> event);
}
