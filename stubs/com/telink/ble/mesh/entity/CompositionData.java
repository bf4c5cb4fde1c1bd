// Stand-in for the Telink BLE mesh SDK's CompositionData: page 0 of a node's composition data
// (company id, product id, version id, ...), of which the app reads pid and vid.
package com.telink.ble.mesh.entity;

public class CompositionData {
    public int cid;
    public int pid;
    public int vid;

    /** Parses the page's little-endian header: cid, pid, vid. */
    public static CompositionData from(byte[] data) {
        CompositionData cps = new CompositionData();
        cps.cid = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
        cps.pid = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
        cps.vid = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
        return cps;
    }
}
