// Stand-in for the Telink BLE mesh SDK's MeshUtils: reads the mesh service data out of a BLE
// advertising record.
package com.telink.ble.mesh.core;

public class MeshUtils {
    /** 16-bit UUIDs of the Mesh Provisioning Service and the Mesh Proxy Service. */
    public static final int UUID_PROVISIONING = 0x1827;
    public static final int UUID_PROXY = 0x1828;

    /**
     * The service data of the provisioning service (provisioning true, sent by unprovisioned
     * devices: UUID and OOB information) or of the proxy service, from the record's AD structures
     * (length, type, data); null if the record has none.
     */
    public static byte[] getMeshServiceData(byte[] scanRecord, boolean provisioning) {
        if (scanRecord == null) {
            return null;
        }
        int uuid = provisioning ? UUID_PROVISIONING : UUID_PROXY;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                return null;
            }
            // type 0x16: service data with a 16-bit service UUID (little endian) first
            if ((scanRecord[i + 1] & 0xFF) == 0x16 && len >= 3
                    && ((scanRecord[i + 2] & 0xFF) | (scanRecord[i + 3] & 0xFF) << 8) == uuid) {
                byte[] data = new byte[len - 3];
                System.arraycopy(scanRecord, i + 4, data, 0, data.length);
                return data;
            }
            i += len + 1;
        }
        return null;
    }
}
