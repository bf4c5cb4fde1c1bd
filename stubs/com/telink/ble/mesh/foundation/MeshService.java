// Stand-in for the Telink BLE mesh SDK's MeshService: the app's link to the mesh network. It plays
// the network: each command is answered, on the network's own thread and after a short delay,
// with the events a network of simple on/off lights would send, handed to the app's EventHandler.
// Devices are found with Android's BLE scan (advertising mesh provisioning service data); the
// Bluetooth adapter's state changes come from Android's ACTION_STATE_CHANGED broadcast.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ReliableMessageProcessEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MeshService {
    private static final String EVENT_TYPE_AUTO_CONNECT_LOGIN = "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN";
    private static final String EVENT_TYPE_MESH_EMPTY = "com.telink.ble.mesh.MESH_EMPTY";
    private static final String EVENT_TYPE_DISCONNECTED = "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED";
    /**
     * What every device of this network reports: one element, and composition data page 0 of a
     * Telink (cid 0x0211) product 1 at firmware version 1.
     */
    private static final byte ELEMENT_COUNT = 1;
    private static final byte[] COMPOSITION = {0x11, 0x02, 0x01, 0x00, 0x01, 0x00};
    /** Bytes of firmware sent per OTA packet. */
    private static final int OTA_PACKET = 16;

    private static final MeshService instance = new MeshService();

    private Context context;
    private EventHandler handler;
    private ScheduledExecutorService network;
    /** Bumped by idle: actions started before (scan, provisioning, binding, OTA, connect) are dropped. */
    private int session;
    /** The network's nodes by unicast address. */
    private final Map<Integer, Node> nodes = new TreeMap<>();
    /** The node this phone is connected to (0 if none). */
    private int direct;
    private boolean provisioning;
    private BluetoothLeScanner scanner;
    private ScheduledFuture<?> scanTimeout;

    private static class Node {
        final String mac;
        int onOff;

        Node(String mac) {
            this.mac = mac;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            if (MeshUtils.getMeshServiceData(record, true) != null) {
                emit(new ScanEvent(ScanEvent.EVENT_TYPE_DEVICE_FOUND,
                        new AdvertisingDevice(result.getDevice(), result.getRssi(), record)));
            }
        }
    };

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            emit(new BluetoothEvent(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
        }
    };

    public static MeshService getInstance() {
        return instance;
    }

    /** Starts the service afresh for this app; its events go to handler. */
    public synchronized void init(Context context, EventHandler handler) {
        if (network != null) {
            network.shutdownNow();
            try {
                this.context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered with that context
            }
        }
        network = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "mesh-network");
            thread.setDaemon(true);
            return thread;
        });
        this.context = context;
        this.handler = handler;
        session++;
        nodes.clear();
        direct = 0;
        provisioning = false;
        scanner = null;
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** Takes the network's nodes from the stored mesh. */
    public synchronized void setupMeshNetwork(MeshConfiguration configuration) {
        nodes.clear();
        for (Map.Entry<Integer, String> node : configuration.nodes.entrySet()) {
            nodes.put(node.getKey(), new Node(node.getValue()));
        }
    }

    /** Scans until stopped or the scan timeout, which reports SCAN_TIMEOUT. */
    public synchronized void startScan(ScanParameters parameters) {
        stopScan();
        if (isBluetoothOn()) {
            scanner = adapter().getBluetoothLeScanner();
            scanner.startScan(scanCallback);
        }
        scanTimeout = later(parameters.getScanTimeout(), true, () -> {
            stopScan();
            emit(new ScanEvent(ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, null));
        });
    }

    public synchronized void stopScan() {
        if (scanTimeout != null) {
            scanTimeout.cancel(false);
            scanTimeout = null;
        }
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /** Stops the current action; with disconnect, also drops the connection to the mesh. */
    public synchronized void idle(boolean disconnect) {
        session++;
        provisioning = false;
        stopScan();
        if (disconnect && direct != 0) {
            direct = 0;
            emit(new Event<>(EVENT_TYPE_DISCONNECTED));
        }
    }

    /** False while another device is being provisioned. */
    public synchronized boolean startProvisioning(ProvisioningParameters parameters) {
        if (provisioning) {
            return false;
        }
        provisioning = true;
        final ProvisioningDevice device = parameters.getProvisioningDevice();
        later(100, true, () -> {
            provisioning = false;
            if (!isBluetoothOn()) {
                emit(new ProvisioningEvent(ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device));
                return;
            }
            ProvisioningDevice.DeviceCapability capability = new ProvisioningDevice.DeviceCapability();
            capability.eleNum = ELEMENT_COUNT;
            device.setDeviceCapability(capability);
            byte[] deviceKey = new byte[16];
            new SecureRandom().nextBytes(deviceKey);
            device.setDeviceKey(deviceKey);
            nodes.put(device.getUnicastAddress(), new Node(device.getBluetoothDevice().getAddress()));
            direct = device.getUnicastAddress();
            emit(new ProvisioningEvent(ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, device));
        });
        return true;
    }

    /** Binds the app key to a node and reads its composition data (unless default-bound). */
    public synchronized void startBinding(BindingParameters parameters) {
        final BindingDevice device = parameters.getBindingDevice();
        later(100, true, () -> {
            if (!isBluetoothOn() || !nodes.containsKey(device.getMeshAddress())) {
                emit(new BindingEvent(BindingEvent.EVENT_TYPE_BIND_FAIL, device,
                        isBluetoothOn() ? "node not found" : "bluetooth off"));
                return;
            }
            if (!device.isDefaultBound()) {
                device.setCompositionData(CompositionData.from(COMPOSITION));
            }
            direct = device.getMeshAddress();
            emit(new BindingEvent(BindingEvent.EVENT_TYPE_BIND_SUCCESS, device, null));
        });
    }

    /** Connects to the mesh through the node with the given Bluetooth address, or the first node. */
    public synchronized void autoConnect(AutoConnectParameters parameters) {
        final String mac = parameters.getMeshAddress();
        later(100, true, () -> {
            if (nodes.isEmpty()) {
                emit(new Event<>(EVENT_TYPE_MESH_EMPTY));
                return;
            }
            direct = nodes.keySet().iterator().next();
            for (Map.Entry<Integer, Node> node : nodes.entrySet()) {
                if (mac != null && mac.equals(node.getValue().mac)) {
                    direct = node.getKey();
                }
            }
            emit(new Event<>(EVENT_TYPE_AUTO_CONNECT_LOGIN));
        });
    }

    /** False when the message can't be sent: Bluetooth off or not connected to the mesh. */
    public synchronized boolean sendMeshMessage(final MeshMessage message) {
        if (!isBluetoothOn() || direct == 0) {
            return false;
        }
        later(50, false, () -> deliver(message));
        return true;
    }

    /**
     * Each addressed node acts on the message and answers with its status; a reliable message
     * then completes, successfully when it got responseMax answers.
     */
    private void deliver(MeshMessage message) {
        int dst = message.getDestinationAddress();
        boolean reliable = !(message instanceof OnOffSetMessage) || ((OnOffSetMessage) message).isAck();
        List<Integer> targets = new ArrayList<>();
        for (int address : nodes.keySet()) {
            if (dst == 0xFFFF || dst == address) {
                targets.add(address);
            }
        }
        for (int address : targets) {
            Object status;
            if (message instanceof NodeResetMessage) {
                nodes.remove(address);
                status = new NodeResetStatusMessage();
            } else {
                Node node = nodes.get(address);
                if (message instanceof OnOffSetMessage) {
                    node.onOff = ((OnOffSetMessage) message).getOnOff();
                }
                status = new OnOffStatusMessage(node.onOff);
            }
            if (reliable) {
                emit(new StatusNotificationEvent(address, status));
            }
        }
        if (reliable) {
            emit(new ReliableMessageProcessEvent(message, targets.size() >= message.getResponseMax()));
        }
        // a node that leaves the network drops the connection through it
        if (message instanceof NodeResetMessage && targets.contains(direct)) {
            direct = 0;
            emit(new Event<>(EVENT_TYPE_DISCONNECTED));
        }
    }

    public synchronized int getDirectConnectedNodeAddress() {
        return direct;
    }

    /** Forgets a node (after it was reset). */
    public synchronized void removeDevice(int meshAddress) {
        nodes.remove(meshAddress);
    }

    /**
     * Sends the firmware to the node in packets, reporting the share sent as OTA_PROGRESS, then
     * OTA_SUCCESS; OTA_FAIL when the node can't be reached or the firmware is empty.
     */
    public synchronized void startGattOta(GattOtaParameters parameters) {
        final int address = parameters.getMeshAddress();
        final byte[] firmware = parameters.getFirmware();
        if (!isBluetoothOn() || !nodes.containsKey(address) || firmware == null || firmware.length == 0) {
            later(0, true, () -> emit(new GattOtaEvent(GattOtaEvent.EVENT_TYPE_OTA_FAIL, address, 0)));
            return;
        }
        direct = address;
        sendOtaPacket(address, firmware, 0, 0);
    }

    private void sendOtaPacket(final int address, final byte[] firmware, final int offset, final int lastProgress) {
        later(5, true, () -> {
            int sent = Math.min(offset + OTA_PACKET, firmware.length);
            int progress = (int) (sent * 100L / firmware.length);
            if (progress != lastProgress) {
                emit(new GattOtaEvent(GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, address, progress));
            }
            if (sent < firmware.length) {
                sendOtaPacket(address, firmware, sent, progress);
            } else {
                emit(new GattOtaEvent(GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, address, 100));
            }
        });
    }

    /** Turns the Bluetooth adapter on and reports its new state. */
    public synchronized void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        int before = adapter.getState();
        adapter.enable();
        if (adapter.getState() != before) {
            emit(new BluetoothEvent(adapter.getState()));
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private boolean isBluetoothOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    private void emit(Event<String> event) {
        handler.onEventHandle(event);
    }

    /** Runs work on the network's thread after ms; gated work is dropped if idle came first. */
    private ScheduledFuture<?> later(long ms, final boolean gated, final Runnable work) {
        final int started = session;
        return network.schedule(() -> {
            synchronized (MeshService.this) {
                if (!gated || started == session) {
                    work.run();
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
