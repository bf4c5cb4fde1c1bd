// Stand-in for the Telink BLE mesh SDK's EventListener: receives the events of the types it was
// registered for.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
