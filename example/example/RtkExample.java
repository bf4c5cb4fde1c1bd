// flutter_rtk as Dart drives it (v1 registration): an OTA to a bonded device from a firmware file,
// one to a device found by scanning (with a second start while it runs: "Otaing..."), one from a
// Flutter asset, and a start without filePath ("Abnormal parameter"). Robolectric's Bluetooth
// shadows play the radio: the devices accept connections, the second one advertises.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.res.AssetManager;

import com.miritor.flutter_rtk.FlutterRtkPlugin;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RtkExample {
    static final String CH = "flutter_rtk";
    static final String START = "Flutter_Rtk_Method_Start_Ota";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartHost dart = new DartHost();
        // v1 registration: registerWith gets DartHost's registrar, whose messenger is the host
        // itself, so host.call reaches the handler the plugin set.
        FlutterRtkPlugin.registerWith(dart.registrar(activity));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bonded = device(adapter, "00:11:22:33:44:55");
        BluetoothDevice nearby = device(adapter, "66:77:88:99:AA:BB");
        // Only the first address is reported as bonded; the plugin can learn the second one only
        // from the scan result delivered further down.
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));

        // A Random seeded with 1 yields the same 2000 bytes on every run, so the firmware file and
        // the asset cut from it are reproducible.
        byte[] image = new byte[2000];
        new Random(1).nextBytes(image);
        File firmware = new File(activity.getCacheDir(), "firmware.bin");
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(image);
        }
        // The app's packaged Flutter asset (as the APK holds it), 1 KB.
        File apk = new File(activity.getCacheDir(), "app.apk");
        // The entry sits under assets/flutter_assets/, the prefix lookupKeyForAsset adds, so the
        // filePath firmware/app.bin with inAssets true resolves to it; only the first 1024 bytes
        // of image go in.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/flutter_assets/firmware/app.bin"));
            zip.write(image, 0, 1024);
        }
        // addAssetPath is reached by reflection; it makes the application's AssetManager also read
        // assets from the zip written above.
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(activity.getApplicationContext().getAssets(), apk.getPath());

        System.out.println("== bonded device, firmware file");
        dart.call(CH, START, DartHost.args("deviceUUID", bonded.getAddress(), "filePath", firmware.getPath(), "inAssets", false));
        awaitCompleted(dart);

        System.out.println("== device found by scanning; a second start while it runs");
        dart.call(CH, START, DartHost.args("deviceUUID", nearby.getAddress(), "filePath", firmware.getPath(), "inAssets", false));
        // The same start again, sent before the scan result below lets the first one reach its
        // device, so it arrives while that OTA is still running.
        dart.call(CH, START, DartHost.args("deviceUUID", nearby.getAddress(), "filePath", firmware.getPath(), "inAssets", false));
        // Robolectric delivers no scan results on its own: every scan callback the plugin
        // registered is handed an advertisement from nearby at -60 dBm.
        ScanResult advertisement = new ScanResult(nearby, null, -60, System.nanoTime());
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        awaitCompleted(dart);

        System.out.println("== bonded device, Flutter asset");
        dart.call(CH, START, DartHost.args("deviceUUID", bonded.getAddress(), "filePath", "firmware/app.bin", "inAssets", true));
        awaitCompleted(dart);

        System.out.println("== no filePath");
        // No awaitCompleted follows; only the reply to this call is printed.
        dart.call(CH, START, DartHost.args("deviceUUID", bonded.getAddress(), "inAssets", false));
    }

    /** A device that accepts GATT connections. */
    static BluetoothDevice device(BluetoothAdapter adapter, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // When a GATT connection to this device is opened, the interceptor reports it connected at
        // once, so the plugin's connect step goes through.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).notifyConnection(address));
        return device;
    }

    /**
     * Takes progress callbacks until one has completed true; if 10 s pass without a new progress
     * call, await returns null and the loop ends instead of waiting forever.
     */
    static void awaitCompleted(DartHost dart) {
        MethodCall progress;
        do {
            progress = dart.await("Flutter_Rtk_Method_Progress", 10000);
        } while (progress != null && !(Boolean) progress.argument("completed"));
    }
}
