// Stand-in for the Telink BLE mesh SDK's NodeResetMessage: tells a node to leave the network.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {
    public NodeResetMessage(int destinationAddress) {
        this.destinationAddress = destinationAddress;
        this.responseMax = 1;
    }
}
