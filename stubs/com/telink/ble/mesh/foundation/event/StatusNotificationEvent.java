// Stand-in for the Telink BLE mesh SDK's StatusNotificationEvent: a status message a node sent;
// its type is the message's class name.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class StatusNotificationEvent extends Event<String> {
    private final int src;
    private final Object message;

    public StatusNotificationEvent(int src, Object message) {
        super(message.getClass().getName());
        this.src = src;
        this.message = message;
    }

    public int getSrc() {
        return src;
    }

    public Object getMessage() {
        return message;
    }
}
