// Stand-in for the Telink BLE mesh SDK's OnOffGetMessage: asks nodes for their on/off state.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {
    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        OnOffGetMessage message = new OnOffGetMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.responseMax = rspMax;
        return message;
    }
}
