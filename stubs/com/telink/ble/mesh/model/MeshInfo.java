// Stand-in for the Telink mesh app's MeshInfo: the mesh network the app keeps (its nodes, the next
// unicast address to give out, the app key index and known OOB values), saved as JSON under the
// app's files and loaded again when the app starts.
package com.telink.ble.mesh.model;

import android.content.Context;

import com.google.gson.Gson;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.util.Arrays;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class MeshInfo {
    private static final String FILE_NAME = "telink_mesh.json";

    public List<NodeInfo> nodes = new ArrayList<>();
    /** Next unicast address to give out (address 1 is this phone); -1 when none is left. */
    public int provisionIndex = 2;
    public int appKeyIndex = 0;
    /** Static OOB values: device UUID -> auth value. */
    public List<byte[][]> oobPairs = new ArrayList<>();

    public static MeshInfo load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                return new Gson().fromJson(reader, MeshInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new MeshInfo();
    }

    public void saveOrUpdate(Context context) {
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME))) {
            new Gson().toJson(this, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getDefaultAppKeyIndex() {
        return appKeyIndex;
    }

    public void insertDevice(NodeInfo node) {
        removeDeviceByMeshAddress(node.meshAddress);
        nodes.add(node);
    }

    public void removeDeviceByMeshAddress(int meshAddress) {
        nodes.remove(getDeviceByMeshAddress(meshAddress));
    }

    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo node : nodes) {
            if (node.meshAddress == meshAddress) {
                return node;
            }
        }
        return null;
    }

    /** Nodes whose on/off state is known. */
    public int getOnlineCountInAll() {
        int count = 0;
        for (NodeInfo node : nodes) {
            if (node.getOnOff() != -1) {
                count++;
            }
        }
        return count;
    }

    public byte[] getOOBByDeviceUUID(byte[] deviceUUID) {
        for (byte[][] pair : oobPairs) {
            if (Arrays.equals(pair[0], deviceUUID)) {
                return pair[1];
            }
        }
        return null;
    }

    public MeshConfiguration convertToConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        for (NodeInfo node : nodes) {
            configuration.nodes.put(node.meshAddress, node.macAddress);
        }
        return configuration;
    }
}
