// Stand-in for the Realtek DFU SDK's DfuHelper: the OTA link to one device over Android's GATT.
// It connects to the address given, sends the firmware file in packets (progress computed from
// the bytes sent), then lets the device reset into the new image. Events go to the callback as
// the SDK's raw codes, from the main thread; the work runs on a thread of its own.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

public class DfuHelper extends DfuAdapter {
    static final int STATE_INIT_OK = 2;
    static final int STATE_READY = 512;
    static final int STATE_CONNECTING = 260;
    static final int STATE_CONNECTED = 262;
    static final int STATE_DISCONNECTING = 1024;
    static final int STATE_DISCONNECTED = 1025;
    static final int PROCESS_COMPLETED = 258;
    static final int ERROR_CONNECTION = 1;
    static final int ERROR_FILE = 2;
    static final int PACKET_SIZE = 256;

    private static DfuHelper instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile DfuHelperCallback callback;
    private volatile Link link;
    private volatile boolean aborted;

    private DfuHelper(Context context) {
        this.context = context;
    }

    public static synchronized DfuHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DfuHelper(context);
        }
        return instance;
    }

    public void initialize(DfuHelperCallback callback) {
        this.callback = callback;
        state(STATE_INIT_OK);
    }

    public void connectDevice(ConnectParams params) {
        RtkCore.log("connect " + params.getAddress());
        Link l = new Link();
        link = l;
        state(STATE_CONNECTING);
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(params.getAddress())
                .connectGatt(context, false, l);
        if (l.gatt == null) {
            l.gatt = gatt;
        }
    }

    /** False if the firmware file can't be read; otherwise the image is sent on another thread. */
    public boolean startOtaProcess(DfuConfig config) {
        final File file = new File(config.getFilePath());
        final Link l = link;
        if (l == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        aborted = false;
        new Thread(() -> {
            long start = System.currentTimeMillis();
            long total = file.length();
            long sent = 0;
            int last = 0;
            byte[] packet = new byte[PACKET_SIZE];
            try (InputStream in = new FileInputStream(file)) {
                for (int n; !aborted && (n = in.read(packet)) > 0; ) {
                    sent += n;
                    final int percent = (int) (sent * 100 / total);
                    if (percent > last) {
                        last = percent;
                        post(cb -> cb.onProgressChanged(new DfuProgressInfo(percent)));
                    }
                }
            } catch (IOException e) {
                aborted = true;
                post(cb -> cb.onError(ERROR_FILE, 0));
            }
            if (!aborted) {
                // The image is complete: the device activates it and resets, which ends the link.
                final Throughput throughput = new Throughput(sent, System.currentTimeMillis() - start);
                state(STATE_DISCONNECTING);
                l.release();
                state(STATE_DISCONNECTED);
                post(cb -> cb.onProcessStateChanged(PROCESS_COMPLETED, throughput));
            }
        }, "dfu").start();
        return true;
    }

    public void abort() {
        aborted = true;
    }

    public void close() {
        callback = null;
        aborted = true;
        Link l = link;
        if (l != null) {
            l.release();
        }
        synchronized (DfuHelper.class) {
            instance = null;
        }
    }

    private void state(int state) {
        post(cb -> cb.onStateChanged(state));
    }

    private void post(Consumer<DfuHelperCallback> event) {
        handler.post(() -> {
            DfuHelperCallback cb = callback;
            if (cb != null) {
                event.accept(cb);
            }
        });
    }

    /** One GATT connection; a disconnection that the helper did not ask for is an error. */
    private final class Link extends BluetoothGattCallback {
        volatile BluetoothGatt gatt;
        volatile boolean released;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (released) {
                return;
            }
            gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                state(STATE_CONNECTED);
                state(STATE_READY);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                aborted = true;
                release();
                state(STATE_DISCONNECTED);
                post(cb -> cb.onError(ERROR_CONNECTION, status));
            }
        }

        void release() {
            released = true;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}
