// Stand-in for the Telink BLE mesh SDK's OnOffSetMessage: switches nodes on (1) or off (0);
// acknowledged sets are answered with the nodes' status.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffSetMessage extends MeshMessage {
    private int onOff;
    private boolean ack;

    public static OnOffSetMessage getSimple(int destinationAddress, int appKeyIndex, int onOff, boolean ack, int rspMax) {
        OnOffSetMessage message = new OnOffSetMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.onOff = onOff;
        message.ack = ack;
        message.responseMax = rspMax;
        return message;
    }

    public int getOnOff() {
        return onOff;
    }

    public boolean isAck() {
        return ack;
    }
}
