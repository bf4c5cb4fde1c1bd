// Stand-in for the Realtek SDK's ScannerPresenter: a BLE scan through Android's BluetoothLeScanner
// that reports each device found, and stops after the scan period.
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ScannerPresenter {
    private final ScannerParams params;
    private final ScannerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = () -> scanDevice(false);
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanning) {
                callback.onNewDevice(new ExtendedBluetoothDevice(result.getDevice()));
            }
        }
    };

    public ScannerPresenter(Context context, ScannerParams params, ScannerCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    public void init() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void scanDevice(boolean enable) {
        if (scanner == null || enable == scanning) {
            return;
        }
        scanning = enable;
        callback.onScanStateChanged(enable ? 1 : 0);
        if (enable) {
            handler.postDelayed(stop, params.getScanPeriod());
            scanner.startScan(scanCallback);
        } else {
            handler.removeCallbacks(stop);
            scanner.stopScan(scanCallback);
        }
    }
}
