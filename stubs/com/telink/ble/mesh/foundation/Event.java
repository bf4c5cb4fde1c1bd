// Stand-in for the Telink BLE mesh SDK's Event: something that happened, identified by its type.
package com.telink.ble.mesh.foundation;

public class Event<T> {
    private final T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
