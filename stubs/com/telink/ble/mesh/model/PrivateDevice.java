// Stand-in for the Telink mesh app's PrivateDevice: the table of products whose composition data
// the app knows without asking the device (private mode). This stand-in knows no product, so
// filter matches no UUID and every device is key-bound.
package com.telink.ble.mesh.model;

public enum PrivateDevice {
    ;

    private byte[] cpsData;

    public static PrivateDevice filter(byte[] deviceUUID) {
        return null;
    }

    public byte[] getCpsData() {
        return cpsData;
    }
}
