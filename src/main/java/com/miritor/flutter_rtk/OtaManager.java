/*
 * Runs one firmware update at a time against a Bluetooth device picked by address, as a
 * process-wide singleton with shared mutable state. startOta stores the file path, address and
 * callback, arms a 90-second timeout and calls chooseDevice, which takes a bonded device with that
 * address or else scans for it. Once a device is picked, initializeDfu registers
 * mDfuHelperCallback, whose state changes drive the next steps: connect on one code, configure and
 * start the transfer on another, and pass other codes on as device states. Completion, SDK errors,
 * a failed start and a timeout each report through OtaManagerCallBack and call destroy, which
 * resets the fields and flags so a new run can start.
 */
package com.miritor.flutter_rtk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.ConnectParams;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.DfuHelper;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class OtaManager {

    /**
     * Created eagerly; every caller shares this one instance and its run state.
     */
    private static final OtaManager ourInstance = new OtaManager();

    public static OtaManager getInstance() {
        return ourInstance;
    }

    private OtaManager() {
    }

    // 是否在连接以及ota中
    boolean prepareOta = false;
    /**
     * Set only after startOtaProcess accepts, in the same step that clears prepareOta, so isOtaing
     * stays true across the handoff.
     */
    boolean otaing = false;

    protected BluetoothAdapter mBtAdapter;

    protected BluetoothDevice mSelectedDevice;

    protected ScannerPresenter mScannerPresenter;

    private Context ctx;
    private Activity activity;


    /**
     * Guards new runs and every SDK callback; after destroy both flags are false, so late
     * callbacks are ignored.
     */
    boolean isOtaing() {
        return prepareOta || otaing;
    }

    private Timer _timer;

    /**
     * Cancels any earlier timer first, so at most one timeout is pending; it fires 90 000 ms after
     * the run starts.
     */
    private void startTimer() {

        if (_timer != null) {
            _timer.cancel();
        }

        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Handed to the main looper, where the DFU callbacks run, so that the teardown
                // does not race them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the run may have ended while the task was queued;
                        // then both flags are false and nothing is reported.
                        if (prepareOta || otaing) {
                            if (callBack != null) {
                                callBack.errorCallBack("Timeout", deviceUUID);
                            }
                            destroy();
                        }
                    }
                });
            }
        }, 90 * 1000);
    }

    /**
     * Timer.cancel may be called more than once, so startTimer cancelling the same timer again
     * does no harm.
     */
    private void cleanTimer() {
        if (_timer != null) {
            _timer.cancel();
        }
    }

    /**
     * A second request during a run is rejected with "Otaing..." and leaves the stored path,
     * address and callback of the current run untouched.
     */
    public void startOta(String filePath, String deviceUUID, OtaManagerCallBack callBack, Context ctx, Activity activity) {

        if (isOtaing()) {
            callBack.errorCallBack("Otaing...", deviceUUID);
            return;
        }
        this.filePath = filePath;
        this.deviceUUID = deviceUUID;
        this.callBack = callBack;
        this.ctx = ctx;
        this.activity = activity;

        // Armed before the device search, so search, connection and transfer all count against the
        // 90 seconds.
        startTimer();

        chooseDevice();
    }

    /**
     * Stored by startOta and read later by the scanner, DFU and timer callbacks.
     */
    private String filePath;
    private String deviceUUID;
    private OtaManagerCallBack callBack;


    /**
     * 选择设备 （搜索）
     */
    public void chooseDevice() {

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBtAdapter == null) {
            // 蓝牙不支持
            callBack.errorCallBack("Bluetooth not suppoerted", deviceUUID);
            destroy();
            return;
        }

        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }

        // From here isOtaing is true; before this line a new startOta call would still be
        // accepted.
        prepareOta = true;

        // Bonded devices are tried first; the match is exact and case-sensitive, and Android
        // reports addresses in upper case, so "aa:bb:cc:dd:ee:ff" never matches while
        // "AA:BB:CC:DD:EE:FF" can.
        Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {

                if (device.getAddress().equals(deviceUUID)) {
                    mSelectedDevice = device;
                    initializeDfu();
                    return;
                }
            }
        }
        // The constructor value is passed as is; the 60 000 ms scan period is shorter than the
        // 90-second timeout, which still ends the run if no device is found.
        ScannerParams params = new ScannerParams(17);
        params.setScanPeriod(60 * 1000);

        mScannerPresenter = new ScannerPresenter(ctx, params, mScannerCallback);
        mScannerPresenter.init();
        mScannerPresenter.scanDevice(true);

    }


    /**
     * Ignores results unless a run is preparing; the first device whose address matches stops the
     * scan and is picked.
     */
    private ScannerCallback mScannerCallback = new ScannerCallback() {
        @Override
        public void onNewDevice(ExtendedBluetoothDevice device) {
            super.onNewDevice(device);
            if (!prepareOta) {
                return;
            }
            if (device != null) {
                BluetoothDevice bluetoothDevice = device.getDevice();
                if (bluetoothDevice != null && bluetoothDevice.getAddress().equals(deviceUUID)) {
                    if (mScannerPresenter != null && mScannerPresenter.isScanning()) {
                        mScannerPresenter.scanDevice(false);
                    }
                    mSelectedDevice = bluetoothDevice;
                    initializeDfu();
                }

            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);

        }
    };

    protected DfuHelper mDfuHelper;

    /**
     * Created lazily from ctx; destroy sets it to null, so each run gets the helper again through
     * getInstance.
     */
    public DfuHelper getDfuHelper() {
        if (mDfuHelper == null) {
            mDfuHelper = DfuHelper.getInstance(ctx);
        }
        return mDfuHelper;
    }

    /**
     * 初始化ota
     */
    public void initializeDfu() {
        // Nothing else follows from here directly; the next step starts only when
        // mDfuHelperCallback reports a state change.
        getDfuHelper().initialize(mDfuHelperCallback);
    }

    /**
     * Aborts and closes the helper, stops scanning, drops the device, adapter and config, clears
     * both flags and cancels the timer; clearing the flags is what makes later callbacks do
     * nothing.
     */
    public void destroy() {

        if (mDfuHelper != null) {
            mDfuHelper.abort();
            mDfuHelper.close();
            mDfuHelper = null;
        }

        mSelectedDevice = null;


        if (mScannerPresenter != null && mScannerPresenter.isScanning()) {
            mScannerPresenter.scanDevice(false);
        }

        mScannerPresenter = null;

        mBtAdapter = null;

        mDfuConfig = null;

        prepareOta = false;
        otaing = false;

        cleanTimer();
    }

    /**
     * 连接设备
     */
    public void connectDevice(BluetoothDevice device) {
        // Connects by the address of mSelectedDevice, which chooseDevice or the scanner set before
        // initializeDfu.
        ConnectParams.Builder builder = new ConnectParams.Builder()
                .address(mSelectedDevice.getAddress());
        getDfuHelper().connectDevice(builder.build());
    }

    /**
     * 开始OTA
     */
    public void startOta() {

        // setConfig must run before startOtaProcess, which reads the config; a refused start
        // reports "Ota failed" and resets, while an accepted one moves the flags from preparing to
        // running.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setConfig();
                boolean sOk = getDfuHelper().startOtaProcess(getDfuConfig());
                if (!sOk) {
                    callBack.errorCallBack("Ota failed", deviceUUID);
                    destroy();
                } else {
                    otaing = true;
                    prepareOta = false;
                }
            }
        });
    }

    /**
     * Each handler first checks isOtaing, so events after destroy or before chooseDevice are
     * dropped.
     */
    private final DfuAdapter.DfuHelperCallback mDfuHelperCallback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);

            if (!isOtaing()) {
                return;
            }

            // Raw DFU helper state codes
            if (state == 2) {
                // No other code connects to the device, so a run that never reports state 2 waits
                // until the timeout.
                connectDevice(mSelectedDevice);
            } else if (state == 512) {
                startOta();
            } else if (state == 260) {
                // The SDK codes are passed on as small indices: 260 becomes 0, 262 becomes 1, 1024
                // becomes 2 and 1025 becomes 3; other codes are dropped.
                callBack.deviceStateCallBack(0, deviceUUID);
            } else if (state == 262) {
                callBack.deviceStateCallBack(1, deviceUUID);
            } else if (state == 1024) {
                callBack.deviceStateCallBack(2, deviceUUID);
            } else if (state == 1025) {
                callBack.deviceStateCallBack(3, deviceUUID);
            }

        }

        @Override
        public void onError(int errorCode, int subCode) {

            if (!isOtaing()) {
                return;
            }
            // errorCode and subCode are not forwarded; Dart always gets this fixed message.
            callBack.errorCallBack("Failed with error", deviceUUID);
            destroy();
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughputInfo) {
            super.onProcessStateChanged(state, throughputInfo);

            if (!isOtaing()) {
                return;
            }

            // Process state 258 is the only one handled; it reports 100 percent with completed
            // true and then resets the manager.
            if (state == 258) {
                callBack.progressCallBack(100, true, deviceUUID);
                destroy();
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);

            if (!isOtaing()) {
                return;
            }
            // SDK progress is passed through unchanged with completed false.
            callBack.progressCallBack(progressInfo.progress, false, deviceUUID);
        }
    };


    /**
     * Created lazily by getDfuConfig and set to null by destroy, so each run fills in a fresh
     * config.
     */
    protected DfuConfig mDfuConfig;

    protected DfuConfig getDfuConfig() {
        if (mDfuConfig == null) {
            mDfuConfig = new DfuConfig();
        }
        return mDfuConfig;
    }

    /**
     * 设置ota配置
     */
    public void setConfig() {

        // Reads mSelectedDevice, so it may only run after a device has been picked, as in the
        // transfer start above.
        getDfuConfig().setFilePath(filePath);
        getDfuConfig().setAddress(mSelectedDevice.getAddress());
    }


}
