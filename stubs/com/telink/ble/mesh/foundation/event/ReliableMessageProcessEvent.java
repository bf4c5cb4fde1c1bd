// Stand-in for the Telink BLE mesh SDK's ReliableMessageProcessEvent: a reliable message is done,
// successful when it got the status replies it waited for.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.Event;

public class ReliableMessageProcessEvent extends Event<String> {
    public static final String EVENT_TYPE_CMD_COMPLETE = "com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE";

    private final MeshMessage meshMessage;
    private final boolean success;

    public ReliableMessageProcessEvent(MeshMessage meshMessage, boolean success) {
        super(EVENT_TYPE_CMD_COMPLETE);
        this.meshMessage = meshMessage;
        this.success = success;
    }

    public MeshMessage getMeshMessage() {
        return meshMessage;
    }

    public boolean isSuccess() {
        return success;
    }
}
