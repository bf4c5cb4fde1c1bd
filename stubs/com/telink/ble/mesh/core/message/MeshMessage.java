// Stand-in for the Telink BLE mesh SDK's MeshMessage: a message to a unicast, group or all-nodes
// (0xFFFF) address, sent with an app key; reliable messages wait for responseMax status replies.
package com.telink.ble.mesh.core.message;

public class MeshMessage {
    protected int destinationAddress;
    protected int appKeyIndex;
    protected int responseMax;

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getResponseMax() {
        return responseMax;
    }
}
