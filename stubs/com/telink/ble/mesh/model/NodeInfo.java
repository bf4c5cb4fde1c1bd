// Stand-in for the Telink mesh app's NodeInfo: one node of the stored mesh (addresses, UUID, keys,
// composition data, the app's add state and its last known on/off: -1 unknown, 0 off, 1 on).
package com.telink.ble.mesh.model;

import com.telink.ble.mesh.entity.CompositionData;

public class NodeInfo {
    public int meshAddress;
    public byte[] deviceUUID;
    public String macAddress;
    public int elementCnt;
    public byte[] deviceKey;
    public CompositionData compositionData;
    public int state;
    public String stateDesc;
    public int lum;
    public int temp;
    private int onOff = -1;
    private boolean defaultBind;

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setDefaultBind(boolean defaultBind) {
        this.defaultBind = defaultBind;
    }

    public String getStateDesc() {
        return stateDesc;
    }
}
