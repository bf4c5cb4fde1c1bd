/*
 * Connects a Flutter method channel named "flutter_rtk" to the firmware update run by OtaManager.
 * registerWith creates the channel, makes a plugin instance its handler and initializes the vendor
 * core and DFU SDKs with the app context. onMethodCall accepts one method: it checks the address
 * and file path, copies a Flutter asset into the cache if asked, starts the update on the UI
 * thread and answers success at once. Device state, progress and errors come later through
 * OtaManagerCallBack and are passed to Dart as channel calls, always posted to the activity's UI
 * thread.
 */
package com.miritor.flutter_rtk;

import android.app.Activity;
import android.content.Context;

import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.dfu.RtkDfu;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FlutterRtkPlugin implements MethodChannel.MethodCallHandler {

    /**
     * The only method name Dart may call; any other name gets notImplemented.
     */
    private final static String FlutterRtkMethodStartOta = "Flutter_Rtk_Method_Start_Ota";

    /**
     * Method names the plugin calls on the Dart side, which must listen for these exact strings.
     */
    private final static String FlutterRtkMethodDeviceStateChange = "Flutter_Rtk_Method_Device_State_Change";
    private final static String FlutterRtkMethodProgress = "Flutter_Rtk_Method_Progress";
    private final static String FlutterRtkMethodError = "Flutter_Rtk_Method_Error";

    private Activity activity;

    private MethodChannel channel;
    /**
     * Static, so it is replaced on each registerWith; used for asset copying and handed to
     * OtaManager.
     */
    private static Context context;
    /**
     * Kept so asset names can be turned into lookup keys when inAssets is set.
     */
    private PluginRegistry.Registrar registrar;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {

        // The Dart side must open a channel with this same name.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_rtk");

        FlutterRtkPlugin instance = new FlutterRtkPlugin();
        instance.channel = channel;
        instance.registrar = registrar;

        channel.setMethodCallHandler(instance);

        // Set before the SDK calls below, which take it as their context.
        context = registrar.context();

        instance.activity = registrar.activity();

        RtkConfigure configure = new RtkConfigure.Builder()
                .debugEnabled(true)
                .printLog(true)
                .logTag("OTA")
                .globalLogLevel(1)
                .build();
        RtkCore.initialize(context, configure);
        RtkDfu.initialize(context, true);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals(FlutterRtkMethodStartOta)) {

            // OtaManager compares this with BluetoothDevice.getAddress(), so Dart must pass the
            // device's Bluetooth address string, not a service UUID.
            final String deviceUUID = call.argument("deviceUUID");
            String filePath = call.argument("filePath");
            boolean inAssets = call.argument("inAssets");
            if (deviceUUID == null || filePath == null) {
                result.error("Abnormal parameter", "address and filePath are required", null);
                return;
            }

            // With inAssets, filePath is a Flutter asset name; its lookup key is copied out to a
            // real file so the SDK gets a file-system path.
            if (inAssets) {
                String key = registrar.lookupKeyForAsset(filePath);
                // A random UUID name means each call writes a new file in the external app cache,
                // for example the cache path followed by a fresh 36-character name.
                filePath = PathUtils.getExternalAppCachePath(context) + UUID.randomUUID().toString();

                ResourceUtils.copyFileFromAssets(key, filePath, context);

            }

            // The runnable can only capture effectively final locals, and filePath was reassigned
            // above, so a final copy is needed.
            final String otaFilePath = filePath;
            // result only tells that the run was started. Its outcome is reported through the
            // channel callbacks below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OtaManager.getInstance().startOta(otaFilePath, deviceUUID, new OtaManagerCallBack() {
                        @Override
                        public void deviceStateCallBack(final int deviceState, final String deviceUUID) {
                            // The keys are what the Dart handler reads; the double-brace form
                            // builds an anonymous HashMap subclass that holds the captured values.
                            Map arguments = new HashMap() {
                                {
                                    put("deviceState", deviceState);
                                    put("deviceUUID", deviceUUID);
                                }
                            };

                            // Routed through the UI thread, where channel calls to Dart must run.
                            invokeMethodOnUIThread(FlutterRtkMethodDeviceStateChange, arguments);
                        }

                        @Override
                        public void progressCallBack(final int percent, final boolean completed, final String deviceUUID) {


                            // completed is true only in the single call OtaManager makes on
                            // finishing, with percent 100; ordinary progress calls pass false.
                            Map arguments = new HashMap() {
                                {
                                    put("percent", percent);
                                    put("completed", completed);
                                    put("deviceUUID", deviceUUID);
                                }
                            };
                            invokeMethodOnUIThread(FlutterRtkMethodProgress, arguments);
                        }

                        @Override
                        public void errorCallBack(final String errMsg, final String deviceUUID) {
                            // Carries only a fixed text such as "Timeout" or "Otaing..."; SDK
                            // error codes are not included.
                            Map arguments = new HashMap() {
                                {
                                    put("errMsg", errMsg);
                                    put("deviceUUID", deviceUUID);
                                }
                            };
                            invokeMethodOnUIThread(FlutterRtkMethodError, arguments);
                        }
                    }, context, activity);
                }
            });
            // Answers before the update runs, so a rejected start, for example one already
            // running, reaches Dart only as an error callback, not as result.error.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Flutter channel calls must run on the platform main thread. Posting to the activity's UI
     * thread lets SDK threads call this.
     */
    void invokeMethodOnUIThread(final String name, final Map arguments) {

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod(name, arguments);
            }
        });
    }


}
