// Stand-in for the Telink BLE mesh SDK's OnOffStatusMessage: a node's present on/off state.
package com.telink.ble.mesh.core.message.generic;

public class OnOffStatusMessage {
    private final int presentOnOff;

    public OnOffStatusMessage(int presentOnOff) {
        this.presentOnOff = presentOnOff;
    }

    public int getPresentOnOff() {
        return presentOnOff;
    }
}
