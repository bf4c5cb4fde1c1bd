// The host's part for the Telink mesh plugin: the app (TelinkMeshApplication) and an Activity under
// Robolectric, two mesh lights in radio range (Robolectric's Bluetooth shadows), and Dart's calls
// on channel flutter_plugin_telink. Run with: mvn -q test -Dtest=TelinkExample
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.lorladex.realitythird.FlutterPluginTelinkPlugin;
import com.telink.ble.mesh.TelinkMeshApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * The Config annotation makes Robolectric create TelinkMeshApplication as the application before
 * the activity below is built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TelinkMeshApplication.class)
public class TelinkExample {
    private static final String CH = "flutter_plugin_telink";
    /**
     * One DartHost for the whole run: answer and pause use it, and its position of already-taken
     * calls carries from one await to the next.
     */
    private final DartHost host = new DartHost();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.attach(new FlutterPluginTelinkPlugin(), activity);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // Bluetooth is switched off first so that enableBluetooth has something to turn on; the
        // await below gives the plugin up to 5 s to report bluetoothStateChanged.
        adapter.disable();

        host.call(CH, "getPlatformVersion", null);
        host.call(CH, "initialize", null);
        host.call(CH, "enableBluetooth", null);
        host.await("bluetoothStateChanged", 5000);

        // two unprovisioned lights advertise mesh provisioning service data (UUID ... 01 / ... 02)
        for (int id = 1; id <= 2; id++) {
            // The two records differ only in the id byte, and each goes to its own device address;
            // both are added to the shadow scanner before startAddDevice runs.
            byte[] record = {21, 0x16, 0x27, 0x18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) id, 0, 0};
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                    adapter.getRemoteDevice("A4:C1:38:00:00:0" + id), ScanRecord.parseFromBytes(record), -50, 0));
        }
        host.call(CH, "startAddDevice", null);
        host.call(CH, "controlOnOff", 2);
        System.out.println("   (the add session lasts 60 s)");
        // The 70 s timeout leaves 10 s beyond the 60 s session for addDeviceFinish to arrive.
        host.await("addDeviceFinish", 70000);
        // Needs the add session to have left at least one node in the reply's list; with an empty
        // list get(0) throws.
        Map<?, ?> node = (Map<?, ?>) ((List<?>) host.call(CH, "getCurrentNodes", null).value).get(0);
        // key-binds a node again, naming it by the UUID text that getCurrentNodes gave
        host.call(CH, "keyBind", DartHost.args("address", node.get("unicastAddress"), "deviceUUID", node.get("UUID")));
        host.await("keyBind", 5000);

        host.call(CH, "setAutoConnect", 2);
        // Runs the main looper for about a second so the auto-connect work can proceed before the
        // node list is read again.
        pause(1000);
        host.call(CH, "getCurrentNodes", null);
        // Goes through answer instead of call because this reply only arrives after the main
        // looper has run further.
        answer("controlOnOff", 2);
        answer("controlOnOff", 2);
        answer("refreshOnOffStatus", null);

        // A 100-byte file of zeros in the files dir; its path is the filePath of the first
        // startOta.
        File firmware = new File(activity.getFilesDir(), "light_v2.bin");
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(new byte[100]);
        }
        host.call(CH, "startOta", DartHost.args("filePath", firmware.getPath(), "address", 2, "version", 2));
        host.await("otaSuccess", 5000);
        // The path with .missing appended names a file that was never written, and the version is
        // 3 instead of 2.
        host.call(CH, "startOta", DartHost.args("filePath", firmware.getPath() + ".missing", "address", 2, "version", 3));
        host.call(CH, "getCurrentNodes", null);

        // deleteDevice's reply also waits on the mesh, so it goes through answer; the last
        // getCurrentNodes prints the list after the deletion.
        answer("deleteDevice", 2);
        host.call(CH, "getCurrentNodes", null);
    }

    /** Calls a method whose reply comes once the mesh has answered, and prints that reply. */
    private void answer(String method, Object arguments) throws InterruptedException {
        DartHost.Reply reply = host.call(CH, method, arguments);
        // Polls at most 500 times with pause(10) between, so it waits about 5 s or more; if no
        // reply came, Reply prints as (no reply).
        for (int i = 0; i < 500 && !reply.answered; i++) {
            pause(10);
        }
        System.out.println("   reply to " + method + ": " + reply);
    }

    /**
     * A do-while, so even for 0 ms the looper is idled and the thread sleeps once; idling between
     * sleeps runs whatever was posted to the main looper meanwhile.
     */
    private void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
