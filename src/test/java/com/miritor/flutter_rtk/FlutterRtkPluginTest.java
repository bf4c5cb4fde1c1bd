/*
 * Robolectric tests of the OTA plugin on the flutter_rtk channel, registered through the registrar
 * path. A fake adapter reports one bonded device that accepts GATT connections, and the tests feed
 * firmware from app assets or from cache files. They then read back the state, progress and error
 * calls sent to Dart, and events() flattens these into one string so each test checks the whole
 * sequence at once.
 */
package com.miritor.flutter_rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.res.AssetManager;

import example.DartHost;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class FlutterRtkPluginTest {
    private static final String ADDR = "00:11:22:33:44:55";
    /**
     * Field initializers run for each test instance, so every test gets a fresh activity and host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DartHost dart = new DartHost();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        FlutterRtkPlugin.registerWith(dart.registrar(activity));
        adapter = BluetoothAdapter.getDefaultAdapter();
        // ADDR is bonded, so a run to it can connect without a scan, unlike the unbonded address
        // in the second test.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(ADDR)));
    }

    /** A device in range that accepts connections. */
    private BluetoothDevice device(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Every GATT connect attempt on this device is answered at once with a connection.
        shadowOf(device).setGattConnectionInterceptor(g -> shadowOf(g).notifyConnection(address));
        return device;
    }

    private DartHost.Reply start(String address, String path, boolean inAssets) {
        return dart.call("flutter_rtk", "Flutter_Rtk_Method_Start_Ota",
                DartHost.args("deviceUUID", address, "filePath", path, "inAssets", inAssets));
    }

    private String file(int size) throws Exception {
        File file = new File(activity.getCacheDir(), "fw" + size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /** States and percents sent to Dart so far; "!" marks completed. */
    private String events() {
        StringBuilder s = new StringBuilder();
        for (MethodCall c : dart.toDart) {
            // A state-change call becomes "s" plus its state, a progress call becomes its percent
            // with "!" added when completed, and any other call prints its errMsg.
            s.append(c.method.endsWith("Change") ? "s" + c.argument("deviceState")
                    : c.method.endsWith("Progress") ? c.argument("percent") + ((Boolean) c.argument("completed") ? "!" : "")
                    : c.argument("errMsg")).append(' ');
        }
        return s.toString().trim();
    }

    private void awaitCompleted() {
        MethodCall c;
        do {
            c = dart.await("Flutter_Rtk_Method_Progress", 10000);
        } while (!(Boolean) c.argument("completed"));
    }

    private String awaitError() {
        return dart.await("Flutter_Rtk_Method_Error", 10000).argument("errMsg");
    }

    @Test
    public void otaFromAssetToBondedDeviceRunsToCompletion() throws Exception {
        File apk = new File(activity.getCacheDir(), "app.apk");
        // The zip is built like an APK, with the image under assets/flutter_assets, and is added
        // as an asset path by reflection, so a start with the bare name "fw.bin" and inAssets
        // finds it there.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/flutter_assets/fw.bin"));
            zip.write(new byte[1024]);
        }
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(activity.getApplicationContext().getAssets(), apk.getPath());

        assertTrue(start(ADDR, "fw.bin", true).answered);
        awaitCompleted();
        // The run reports states 0 and 1, progress of the 1024-byte image in quarters, states 2
        // and 3, and then a final completed 100.
        assertEquals("s0 s1 25 50 75 100 s2 s3 100!", events());
    }

    @Test
    public void secondStartWhileScanningIsRefused() throws Exception {
        String address = "00:11:22:33:44:66";
        String firmware = file(300);
        start(address, firmware, false);
        // While the first run is still waiting for its unbonded device to turn up in a scan, a
        // second start is refused with "Otaing...".
        start(address, firmware, false);
        assertEquals("Otaing...", awaitError());

        // The device comes into range and the first run goes on.
        ScanResult result = new ScanResult(device(address), null, -50, 0);
        // Delivers the scan result to every callback the scanner holds, so the waiting run finds
        // its device.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        awaitCompleted();
        assertEquals("Otaing... s0 s1 85 100 s2 s3 100!", events());
    }

    @Test
    public void failuresEndTheRun() throws Exception {
        // A path to a missing file ends the run with "Ota failed".
        start(ADDR, "/no/such/file", false);
        assertEquals("Ota failed", awaitError());

        BluetoothDevice device = adapter.getRemoteDevice(ADDR);
        // Each connect attempt now reports GATT status 133 with state 0 (disconnected), which ends
        // the run with "Failed with error".
        shadowOf(device).setGattConnectionInterceptor(g -> shadowOf(device).simulateGattConnectionChange(133, 0));
        start(ADDR, file(300), false);
        assertEquals("Failed with error", awaitError());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(ADDR, file(300), false);
        assertEquals("Bluetooth not suppoerted", awaitError());
    }

    @Test
    public void startWithoutAddressOrFileIsRefused() {
        // A null address or a null path is refused at once, as the reply's error code, before any
        // run starts.
        assertEquals("Abnormal parameter", start(null, "fw.bin", false).errorCode);
        assertEquals("Abnormal parameter", start(ADDR, null, true).errorCode);
    }
}
