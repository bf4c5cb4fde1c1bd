// Stand-in for the Telink BLE mesh SDK's MeshConfiguration: the stored network MeshService works
// on, here its nodes.
package com.telink.ble.mesh.foundation;

import java.util.Map;
import java.util.TreeMap;

public class MeshConfiguration {
    /** Unicast address of each node -> its Bluetooth address (null if unknown). */
    public final Map<Integer, String> nodes = new TreeMap<>();
}
