/*
 * Robolectric tests that drive the mesh plugin through a simulated Dart host on the
 * flutter_plugin_telink channel, with a fake Bluetooth adapter whose scanner returns advertising
 * devices. Before each test, setUp enables the adapter, attaches the plugin and calls initialize.
 * The helpers build on one another: advertise feeds scan results, addTwo runs one add-device
 * session that provisions and key-binds two devices, node reads the plugin's node list, and
 * connect sets up a connection so on/off states become known. Replies and mesh events come through
 * the main looper, so waitUntil idles it while polling.
 */
package com.lorladex.realitythird;

import static example.DartHost.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.telink.ble.mesh.TelinkMeshApplication;

import example.DartHost;
import example.DartHost.Reply;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = TelinkMeshApplication.class)
public class FlutterPluginTelinkPluginTest {
    private final DartHost host = new DartHost();
    private final FlutterPluginTelinkPlugin plugin = new FlutterPluginTelinkPlugin();
    private Activity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // Scanning, provisioning and connecting all need an enabled adapter, and tests that want
        // it off disable it themselves.
        adapter.enable();
        host.print = false;
        host.attach(plugin, activity);
        // Because initialize already runs here, any initialize call inside a test is a second
        // call.
        call("initialize", null);
    }

    private Reply call(String method, Object arguments) {
        return host.call("flutter_plugin_telink", method, arguments);
    }

    /** Calls and waits for the reply the plugin gives once the mesh has answered. */
    private Reply answer(String method, Object arguments) {
        Reply reply = call(method, arguments);
        waitUntil(() -> reply.answered);
        return reply;
    }

    private void waitUntil(BooleanSupplier done) {
        // Polls for up to 10 s of real time: each round idles the main looper so posted replies
        // and events run, then sleeps 10 ms so background work can go on.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Devices in radio range that advertise mesh provisioning service data (UUID ending in id). */
    private void advertise(int... ids) {
        for (int id : ids) {
            // Only the id byte differs between records, so each device gets its own UUID. The MAC
            // address is built as 00:0 followed by the id, so only single-digit ids give a valid
            // address.
            byte[] record = {21, 0x16, 0x27, 0x18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) id, 0, 0};
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                    adapter.getRemoteDevice("A4:C1:38:00:00:0" + id), ScanRecord.parseFromBytes(record), -50, 0));
        }
    }

    /** Adds two devices (mesh addresses 2 and 3) and stops the session once both are key-bound. */
    private void addTwo() {
        advertise(1, 2);
        call("startAddDevice", null);
        // Two key-bind events mean both devices are finished before stopAddDevice takes the plugin
        // out of add-device mode.
        assertNotNull(host.await("addDeviceKeyBind", 5000));
        assertNotNull(host.await("addDeviceKeyBind", 5000));
        call("stopAddDevice", null);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> node(int address) {
        // Returns null when no node in the plugin's list has that unicast address, as the delete
        // test relies on.
        for (Map<String, Object> node : (List<Map<String, Object>>) call("getCurrentNodes", null).value) {
            if (node.get("unicastAddress").equals(address)) {
                return node;
            }
        }
        return null;
    }

    /** Connects through node 2 and waits until the nodes' on/off states are known. */
    private void connect() {
        call("setAutoConnect", 2);
        // Waits until node 2's onOffState leaves -1, the value it holds until a status report has
        // arrived.
        waitUntil(() -> !node(2).get("onOffState").equals(-1));
    }

    private String firmware(int size) throws IOException {
        File file = new File(activity.getFilesDir(), "fw.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is all zero bytes, and its size is the only thing that varies between
            // calls.
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    @Test
    public void platformVersionInitializeAndNodes() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);
        // initialize already ran in setUp, and a second call is still answered.
        assertTrue(call("initialize", null).answered);
        assertEquals(Collections.emptyList(), call("getCurrentNodes", null).value);
    }

    @Test
    public void addDeviceProvisionsAndBindsEachFoundDeviceThenFinishes() throws InterruptedException {
        long start = System.currentTimeMillis();
        advertise(1, 2);
        assertTrue(call("startAddDevice", null).answered);
        String uuid = null;
        // Provisioning hands out addresses 2 and then 3, one per advertised device, and each
        // provisioning event is followed by that device's key-bind event with pid 1.
        for (int address = 2; address <= 3; address++) {
            MethodCall provisioned = host.await("addDeviceProvisionSuccess", 5000);
            assertEquals(address, provisioned.<Object>argument("address"));
            uuid = provisioned.argument("uuid");
            assertTrue(uuid, uuid.matches("0{31}[12]"));
            MethodCall bound = host.await("addDeviceKeyBind", 5000);
            assertEquals(uuid, bound.argument("uuid"));
            assertEquals(true, bound.argument("isSuccess"));
            assertEquals(1, bound.<Object>argument("pid"));
        }
        // the session ends when its 60 s window is over, on the main thread in turn with the
        // mesh events: until that runs, the plugin is still busy
        Thread.sleep(start + 61000 - System.currentTimeMillis());
        assertEquals("busy", call("refreshOnOffStatus", null).errorCode);
        assertNotNull(host.await("addDeviceFinish", 5000));
        assertEquals(uuid, node(3).get("UUID"));
        assertEquals(2, node(3).get("state"));
        assertEquals(1, node(3).get("vid"));
        assertTrue(node(2).get("macAddress").toString().startsWith("A4:C1:38:00:00:0"));
    }

    @Test
    public void longOperationsAreBusyUntilAddingStops() {
        call("startAddDevice", null);
        // Each of these methods is refused with busy even with null arguments, which shows the
        // busy check runs before any argument check.
        for (String method : new String[] {"startAddDevice", "keyBind", "startOta", "deleteDevice",
                "controlOnOff", "setAutoConnect", "refreshOnOffStatus"}) {
            assertEquals(method, "busy", call(method, null).errorCode);
        }
        assertTrue(call("stopAddDevice", null).answered);
        // Once adding stops the plugin is free again, and refreshOnOffStatus answers true at once.
        assertEquals(true, call("refreshOnOffStatus", null).value);
    }

    @Test
    public void keyBindReportsTheNode() {
        addTwo();
        call("keyBind", args("address", 2, "deviceUUID", node(2).get("UUID")));
        MethodCall bound = host.await("keyBind", 5000);
        assertEquals(2, bound.<Object>argument("address"));
        assertEquals(true, bound.argument("isSuccess"));
    }

    @Test
    public void keyBindAndSwitchRules() {
        addTwo();
        // A call without deviceUUID is refused as invalid arguments, and address 9 is refused
        // because no node has it.
        assertEquals("invalidateArguments", call("keyBind", args("address", 2)).errorCode);
        assertEquals(false, call("controlOnOff", 2).value); // on/off state unknown
        assertEquals("invalidateArguments", call("controlOnOff", 9).errorCode);
        // With Bluetooth off the key bind reports failure, and node 2 is then treated as not
        // key-bound, so switching it is refused.
        adapter.disable();
        call("keyBind", args("address", 2, "deviceUUID", "uuid"));
        assertEquals(false, host.await("keyBind", 5000).argument("isSuccess"));
        assertEquals("deviceNotKeyBound", call("controlOnOff", 2).errorCode);
    }

    @Test
    public void controlOnOffTogglesAndRefreshAsksAll() {
        addTwo();
        connect();
        // The connected node starts off (0), and each controlOnOff flips it and answers true once
        // the mesh has replied.
        assertEquals(0, node(2).get("onOffState"));
        assertEquals(true, answer("controlOnOff", 2).value);
        assertEquals(1, node(2).get("onOffState"));
        assertEquals(true, answer("controlOnOff", 2).value);
        assertEquals(0, node(2).get("onOffState"));
        assertEquals(true, answer("refreshOnOffStatus", null).value);
        assertNotNull(host.await("needToUpdate", 5000));
    }

    @Test
    public void deleteDeviceFinishesOnResetStatusOrOnDisconnectOfTheDirectNode() {
        addTwo();
        connect();
        // the main looper's clock stands still, so the reset status finishes before the 3 s timeout
        assertEquals(true, answer("deleteDevice", 3).value);
        assertNull(node(3));
        // node 2 carries the connection: its disconnect finishes before any timeout
        assertEquals(true, answer("deleteDevice", 2).value);
        assertEquals(Collections.emptyList(), call("getCurrentNodes", null).value);
    }

    @Test
    public void startOtaReportsProgressAndStoresTheVersion() throws IOException {
        addTwo();
        assertTrue(call("startOta", args("filePath", firmware(100), "address", 2, "version", 7)).answered);
        assertEquals(16, host.await("otaProgress", 5000).<Integer>argument("progress").intValue());
        // otaSuccess carries the node's address, and the version given to startOta becomes that
        // node's vid.
        assertEquals(2, host.await("otaSuccess", 5000).arguments);
        assertEquals(7, node(2).get("vid"));
    }

    @Test
    public void otaWithMissingFileIsRefusedAndStopOtaEndsIt() throws IOException {
        addTwo();
        // A missing file and a 4-byte file are both refused as invalid arguments before any update
        // starts.
        assertEquals("invalidateArguments",
                call("startOta", args("filePath", "/no/such.bin", "address", 2, "version", 7)).errorCode);
        assertEquals("invalidateArguments",
                call("startOta", args("filePath", firmware(4), "address", 2, "version", 7)).errorCode);
        call("startOta", args("filePath", firmware(4000), "address", 2, "version", 7));
        // stopOta ends the run of the 4000-byte image: no success arrives within 2 s, and the
        // plugin is free again for other calls.
        assertTrue(call("stopOta", null).answered);
        assertNull(host.await("otaSuccess", 2000));
        assertEquals(true, call("refreshOnOffStatus", null).value);
    }

    @Test
    public void autoConnectStopWorkAndEnableBluetooth() {
        adapter.disable();
        call("enableBluetooth", null);
        // 4 is the Dart code for STATE_ON, as the mapping in the last test shows.
        assertEquals(4, host.await("bluetoothStateChanged", 5000).arguments);
        assertTrue(adapter.isEnabled());
        // setAutoConnect with no address is still answered, and a needToUpdate event follows.
        assertTrue(call("setAutoConnect", null).answered);
        assertNotNull(host.await("needToUpdate", 5000));
        assertTrue(call("stopWorkNormal", null).answered);
    }

    @Test
    public void meshEventsAfterDetachReachNoPlugin() {
        // After detach, a Bluetooth state broadcast must bring no call to Dart within 500 ms.
        plugin.onDetachedFromEngine(null);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertNull(host.await("bluetoothStateChanged", 500));
    }

    @Test
    public void bluetoothStatesAreMappedForDart() {
        // The pairs are the Android state and the Dart code: OFF gives 6, TURNING_ON 3, ON 4 and
        // TURNING_OFF 5, and an unknown value such as 15 passes through unchanged.
        int[][] states = {{BluetoothAdapter.STATE_OFF, 6}, {BluetoothAdapter.STATE_TURNING_ON, 3},
                {BluetoothAdapter.STATE_ON, 4}, {BluetoothAdapter.STATE_TURNING_OFF, 5}, {15, 15}};
        for (int[] state : states) {
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state[0]));
            assertEquals(state[1], host.await("bluetoothStateChanged", 5000).arguments);
        }
    }
}
