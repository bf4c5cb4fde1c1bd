/*
 * Connects a Flutter method channel to a Bluetooth mesh library. Dart calls start device scanning
 * and provisioning, key binding, firmware updates over GATT, node reset and on/off control. Mesh
 * events arrive through performed, which moves them onto the main looper and sends them back to
 * Dart as method invocations. The single workingMode field acts as a lock, so at most one long
 * operation runs at a time. Results that must wait for a later event are kept in fields until a
 * matching event answers them. Mesh events reach this object only after the initialize call has
 * registered it as a listener.
 */
package com.lorladex.realitythird;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telink.ble.mesh.SharedPreferenceHelper;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.access.BindingBearer;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ReliableMessageProcessEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.model.PrivateDevice;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as plugin, channel handler, activity observer and mesh event listener all at once, so one
 * instance owns both the outgoing calls to Dart and the incoming mesh events.
 */
public class FlutterPluginTelinkPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, EventListener<String> {


    /**
     * Set through registerWith or the activity lifecycle callbacks, and cleared on detach or on a
     * configuration change.
     */
    private Activity _activity;
    /**
     * Used for the main looper in performed and invokeMethodOnUIThread, and passed to the
     * persistence and preference calls; clean sets it to null.
     */
    private Context _applicationContext;
    private MethodChannel _channel;
    /**
     * Set only after initialize has registered the listeners and started the mesh service. It
     * prevents a second initialize from registering the same listener again.
     */
    private boolean _initialized = false;

    /**
     * Entry point for the older registrar embedding; that embedding provides the activity at
     * registration time, unlike onAttachedToEngine.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final FlutterPluginTelinkPlugin plugin = new FlutterPluginTelinkPlugin();
        plugin.setup(registrar.messenger(), registrar.context(), registrar.activity());
    }

    /**
     * Both embeddings pass through here, so the channel name and handler are set up in one place;
     * a Dart side must use the same channel name.
     */
    private void setup(
            final BinaryMessenger messenger,
            final Context applicationContext,
            final Activity activity) {
        _channel = new MethodChannel(messenger, "flutter_plugin_telink");
        _channel.setMethodCallHandler(this);
        _applicationContext = applicationContext;
        _activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // No activity exists yet when attached to the engine, so null is passed;
        // onAttachedToActivity supplies it later.
        setup(
                flutterPluginBinding.getBinaryMessenger(),
                flutterPluginBinding.getApplicationContext(),
                null);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The handler is detached before clean runs, so no new Dart calls reach this object while
        // its state is being torn down.
        _channel.setMethodCallHandler(null);
        clean();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The activity reference is replaced on each attach or reattach and cleared on each
        // detach, so it never outlives its activity binding.
        _activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        _activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        _activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        _activity = null;
    }

    /**
     * Clears the channel and contexts and removes the mesh event listeners that initialize added.
     * invokeMethodOnUIThread checks for this and stops sending.
     */
    private void clean() {
        TelinkMeshApplication.getInstance().removeEventListener(this);
        // Resetting the flag means a later initialize will register the listeners again instead of
        // returning at once.
        _initialized = false;
        _channel.setMethodCallHandler(null);
        _channel = null;
        _applicationContext = null;
        _activity = null;
    }


    // all APIs are below -----------------------------------------------

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Dispatches on the method name; any name that is not matched falls through to
        // notImplemented at the end.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initialize")) {
            // A repeat initialize succeeds without doing anything, which keeps this object from
            // being added twice for the same event type.
            if (_initialized) {
                result.success(null);
                return;
            }

            // Each string registered here matches one branch in performed; an event type not
            // registered here never reaches that method.
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);

            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.MESH_EMPTY", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", this);

            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_LOCATION_WARNING", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE", this);
            TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE", this);
            // The reset status message is registered under its class name, and performed compares
            // against the same name to finish deleteDevice.
            TelinkMeshApplication.getInstance().addEventListener(NodeResetStatusMessage.class.getName(), this);
            // The service is started first, then every node's on/off state is marked unknown (-1),
            // so Dart shows nothing stale until status replies arrive.
            startMeshService();
            resetNodeState();
            _initialized = true;
            result.success(null);
        } else if (call.method.equals("getCurrentNodes")) {
            // Builds one map per stored node. The macAddress, UUID, pid and vid keys are left out
            // when their source is null. For example, a node that was provisioned but never bound
            // has no compositionData, so its map has no pid or vid.
            MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
            List<HashMap<String, Object>> arrayList = new ArrayList<>();
            for (NodeInfo nodeInfo : meshInfo.nodes) {
                HashMap<String, Object> dict = new HashMap<>();
                if (nodeInfo.macAddress != null) {
                    dict.put("macAddress", nodeInfo.macAddress);
                }
                dict.put("unicastAddress", nodeInfo.meshAddress);
                if (nodeInfo.deviceUUID != null) {
                    // The UUID bytes go to Dart as one hex string with no separator; keyBind
                    // converts the same form back with hexToBytes.
                    dict.put("UUID", Arrays.bytesToHexString(nodeInfo.deviceUUID, ""));
                }
                if (nodeInfo.compositionData != null) {
                    dict.put("pid", nodeInfo.compositionData.pid);
                }
                if (nodeInfo.compositionData != null) {
                    dict.put("vid", nodeInfo.compositionData.vid);
                }
                dict.put("state", nodeInfo.state);
                // After resetNodeState this is -1 until an on/off status reply updates the node.
                dict.put("onOffState", nodeInfo.getOnOff());
                arrayList.add(dict);
            }
            result.success(arrayList);
        } else if (call.method.equals("startAddDevice")) {
            // Any mode other than NONE means another operation is still running, so the call is
            // rejected with the error code busy.
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            // Starts an add session. The session list is emptied, scanning begins, and the
            // 60-second window starts; judgeToStopAdd ends the session once that window is over.
            workingMode = WorkingMode.ADD_DEVICE;
            devices.clear();
            startScan();
            startTimer();
            result.success(null);
        } else if (call.method.equals("stopAddDevice")) {
            // Calling stop while no add session runs just succeeds, so Dart can call it without
            // checking first.
            if (workingMode != WorkingMode.ADD_DEVICE) {
                result.success(null);
                return;
            }
            // cleanTimer also marks the window as finished, so a timer task that was already
            // posted cannot reopen the session.
            cleanTimer();
            workingMode = WorkingMode.NONE;
            devices.clear();
            stopScan();
            MeshService.getInstance().idle(true);
            result.success(null);
        } else if (call.method.equals("keyBind")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            // The address arrives as a boxed int and the UUID as a hex string; only a missing UUID
            // is rejected here.
            int address = call.argument("address");
            String deviceUUID = call.argument("deviceUUID");
            if (deviceUUID == null) {
                result.error("invalidateArguments", "", "");
                return;
            }
            // KEY_BIND stays set until onKeyBindSuccess or onKeyBindFail sees the matching node
            // and returns the mode to NONE.
            workingMode = WorkingMode.KEY_BIND;
            MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
            BindingDevice bindingDevice = new BindingDevice(address, Arrays.hexToBytes(deviceUUID),
                    meshInfo.getDefaultAppKeyIndex());
            bindingDevice.setBearer(BindingBearer.Any);
            MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));
            result.success(null);
        } else if (call.method.equals("startOta")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            String filePath = call.argument("filePath");
            int address = call.argument("address");
            if (filePath == null) {
                result.error("invalidateArguments", "", "");
                return;
            }
            // The version is stored now and written into the node's composition vid when
            // OTA_SUCCESS arrives for that node.
            mOtaVersion = call.argument("version");
            workingMode = WorkingMode.OTA;
            // The buffer is cleared first, so a read that fails inside readFirmware shows up as
            // null here rather than as the previous firmware.
            _mFirmware = null;
            readFirmware(filePath);
            if (_mFirmware != null) {
                MeshService.getInstance().idle(false);
                GattOtaParameters params = new GattOtaParameters(address, _mFirmware);
                MeshService.getInstance().startGattOta(params);
                result.success(null);
            } else {
                // When the firmware cannot be read, the mode is reset before returning the error,
                // so the plugin is not left stuck in OTA.
                workingMode = WorkingMode.NONE;
                result.error("invalidateArguments", "", "");
            }
        } else if (call.method.equals("stopOta")) {
            if (workingMode != WorkingMode.OTA) {
                result.success(null);
                return;
            }
            // Ends OTA mode on the plugin side and puts the service into idle; OTA events after
            // this point fail the mode check in performed.
            workingMode = WorkingMode.NONE;
            MeshService.getInstance().idle(true);
            result.success(null);
        } else if (call.method.equals("deleteDevice")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }

            workingMode = WorkingMode.DELETE_DEVICE;
            // This call takes a bare int as its argument rather than a map.
            int address = (int) call.arguments;
            MeshService.getInstance().sendMeshMessage(new NodeResetMessage(address));
            // When the target is the node this phone is connected to, the delete finishes on the
            // disconnect event instead of on the reset status; performed checks this flag to
            // choose between the two.
            _kickDirect = address == MeshService.getInstance().getDirectConnectedNodeAddress();
            // The Result is held and answered later in onDeleteFinish, from the event or from the
            // 3-second fallback, whichever comes first.
            _deleteResult = result;
            _address = address;
            // finish anyway if no reset status or disconnect arrives in time
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDeleteFinish();
                }
            }, 3000);


        } else if (call.method.equals("controlOnOff")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            int address = (int) call.arguments;
            NodeInfo nodeInfo = getNodeByMeshAddress(address);
            if (nodeInfo != null) {
                // Toggles from the cached state: 0 becomes 1, and 1 becomes 0. Unknown (-1) is
                // rejected below before anything is sent.
                int toOnOff = nodeInfo.getOnOff() == 0 ? 1 : 0;
                // State 2 is the value onKeyBindSuccess assigns. Any other state, including the
                // failed-bind state -2, is rejected.
                if (nodeInfo.state != 2) {
                    result.error("deviceNotKeyBound", "", "");
                    return;
                }
                if (nodeInfo.getOnOff() == -1) {
                    result.success(false);
                    return;
                }
                OnOffSetMessage onoffMessage = OnOffSetMessage.getSimple(address,
                        TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), toOnOff, true, 1);
                // If the send is refused, the call is answered false at once. Otherwise the answer
                // waits for the CMD_COMPLETE event that carries this same message object.
                boolean ok = MeshService.getInstance().sendMeshMessage(onoffMessage);
                if (!ok) {
                    result.success(false);
                } else {
                    mOnOffSetMessage = onoffMessage;
                    mOnOffSetResult = result;
                }
            } else {
                result.error("invalidateArguments", "", "");
            }
        } else if (call.method.equals("setAutoConnect")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            // Idles the service and marks every node unknown before reconnecting, and asks Dart to
            // redraw so the old states disappear.
            MeshService.getInstance().idle(true);
            resetNodeState();
            invokeMethodOnUIThread("needToUpdate", null);
            AutoConnectParameters autoConnectParameters = new AutoConnectParameters();
            // With no argument, auto-connect uses default parameters. With an address whose node
            // has a MAC address, that MAC is passed to setMeshAddress.
            if (call.arguments != null) {
                int meshAddress = (int) call.arguments;
                NodeInfo nodeInfo = TelinkMeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(meshAddress);
                if (nodeInfo != null && nodeInfo.macAddress != null) {
                    autoConnectParameters.setMeshAddress(nodeInfo.macAddress);
                }
            }
            MeshService.getInstance().autoConnect(autoConnectParameters);
            result.success(null);
        } else if (call.method.equals("stopWorkNormal")) {
            // This call does not check or change workingMode; it only puts the service into idle.
            MeshService.getInstance().idle(true);
            result.success(null);
        } else if (call.method.equals("refreshOnOffStatus")) {
            if (workingMode != WorkingMode.NONE) {
                result.error("busy", "", "");
                return;
            }
            int onlineCount = TelinkMeshApplication.getInstance().getMeshInfo().getOnlineCountInAll();
            // With no nodes online there is nothing to ask, so the call reports success without
            // sending anything.
            if (onlineCount == 0) {
                result.success(true);
                return;
            }
            // Sent to 0xFFFF, the Bluetooth mesh all-nodes address. The states are reset only
            // after a successful send, so replies rebuild them from unknown.
            OnOffGetMessage getMessage = OnOffGetMessage.getSimple(0xFFFF,
                    TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), onlineCount);
            boolean ok = MeshService.getInstance().sendMeshMessage(getMessage);
            if (ok) {
                resetNodeState();
                invokeMethodOnUIThread("needToUpdate", null);
                mOnOffGetMessage = getMessage;
                mOnOffGetResult = result;
            } else {
                result.success(false);
            }
        } else if (call.method.equals("enableBluetooth")) {
            MeshService.getInstance().enableBluetooth();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    // plugin state
    private List<NodeInfo> devices = new ArrayList<>();
    /**
     * NONE means the plugin is free. ADD_DEVICE, KEY_BIND, OTA and DELETE_DEVICE each block the
     * other calls that check it.
     */
    private WorkingMode workingMode = WorkingMode.NONE;
    /**
     * Holds the 60-second window of the add session. startTimer cancels the previous timer before
     * making a new one.
     */
    private Timer _addDeviceTimer;
    /**
     * Set true when the window ends or the session is cut short; judgeToStopAdd ends the session
     * only once this is true.
     */
    private boolean _timerFinished = false;
    /**
     * True when the node being deleted is the directly connected node, so completion waits for the
     * disconnect event.
     */
    private boolean _kickDirect;
    /**
     * Mesh address of the node being deleted, used by onDeleteFinish.
     */
    private int _address;
    /**
     * Pending Result for deleteDevice, answered once in onDeleteFinish.
     */
    private Result _deleteResult;
    private byte[] _mFirmware;
    /**
     * Each of these four fields pairs a pending message with its Result, so CMD_COMPLETE can
     * answer the call whose message matches by identity.
     */
    private OnOffSetMessage mOnOffSetMessage;
    private OnOffGetMessage mOnOffGetMessage;
    private Result mOnOffSetResult;
    private Result mOnOffGetResult;
    /**
     * Runs the delete fallback; onDeleteFinish clears all its posted callbacks.
     */
    private Handler delayHandler = new Handler();
    private int mOtaVersion;

    @Override
    public void performed(final Event<String> event) {
        // Listener callbacks may come from any thread. Everything below runs on the main looper,
        // which keeps workingMode, devices and the pending results on one thread.
        new Handler(_applicationContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Provisioning events matter only during an add session; outside one they are
                // dropped.
                if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS")) {
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        onProvisionSuccess((ProvisioningEvent) event);
                    }

                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT")) {
                    // Each scan stops after its 10-second timeout, so an add session keeps
                    // scanning by starting again on every timeout.
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        startScan();
                    }
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL")) {
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        // The failed entry is removed before scanning resumes, so the same device
                        // is not skipped when it advertises again.
                        onProvisionFail((ProvisioningEvent) event);
                        startScan();
                    }
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS")) {
                    // Bind events are handled in every mode, and the two bind handlers decide from
                    // workingMode what to report. Scanning resumes in add mode because
                    // onDeviceFound stopped it before provisioning.
                    onKeyBindSuccess((BindingEvent) event);
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        startScan();
                    }
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL")) {
                    onKeyBindFail((BindingEvent) event);
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        startScan();
                    }
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND")) {
                    if (workingMode == WorkingMode.ADD_DEVICE) {
                        ScanEvent scanEvent = (ScanEvent) event;
                        AdvertisingDevice device = scanEvent.getAdvertisingDevice();
                        onDeviceFound(device);
                    }
                } else if (event.getType().equals("com.telink.sig.mesh.OTA_SUCCESS")) {
                    if (workingMode == WorkingMode.OTA) {
                        final int address = ((GattOtaEvent) event).getMeshAddress();
                        NodeInfo node = getNodeByMeshAddress(address);
                        if (node != null) {
                            // Records the version given to startOta as the node's vid and saves
                            // it, so getCurrentNodes reports the new version.
                            node.compositionData.vid = mOtaVersion;
                            TelinkMeshApplication.getInstance().getMeshInfo().saveOrUpdate(_applicationContext);
                        }
                        MeshService.getInstance().idle(false);
                        invokeMethodOnUIThread("otaSuccess", address);
                        workingMode = WorkingMode.NONE;
                    }
                } else if (event.getType().equals("com.telink.sig.mesh.OTA_FAIL")) {
                    if (workingMode == WorkingMode.OTA) {
                        // On failure the service idles with true, while success idles with false;
                        // either way the mode returns to NONE after Dart is told.
                        MeshService.getInstance().idle(true);
                        final int address = ((GattOtaEvent) event).getMeshAddress();
                        invokeMethodOnUIThread("otaFailed", address);
                        workingMode = WorkingMode.NONE;
                    }
                } else if (event.getType().equals("com.telink.sig.mesh.OTA_PROGRESS")) {
                    if (workingMode == WorkingMode.OTA) {
                        final int progress = ((GattOtaEvent) event).getProgress();
                        final int address = ((GattOtaEvent) event).getMeshAddress();
                        // Each progress event is sent to Dart as a map holding the address and the
                        // progress value.
                        HashMap<String, Object> args = new HashMap<String, Object>() {
                            {
                                put("address", address);
                                put("progress", progress);
                            }
                        };
                        invokeMethodOnUIThread("otaProgress", args);
                    }
                } else if (event.getType().equals(NodeResetStatusMessage.class.getName())) {
                    if (workingMode == WorkingMode.DELETE_DEVICE) {
                        // A reset status finishes the delete only for a node that is not directly
                        // connected; the directly connected case waits for the disconnect.
                        if (!_kickDirect) {
                            onDeleteFinish();
                        }
                    }
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN")) {
                    // After an auto-connect login, every state is marked unknown and the online
                    // nodes are asked for their on/off state. No pending Result is stored, so this
                    // request answers no Dart call.
                    resetNodeState();
                    invokeMethodOnUIThread("needToUpdate", null);
                    int onlineCount = TelinkMeshApplication.getInstance().getMeshInfo().getOnlineCountInAll();
                    OnOffGetMessage getMessage = OnOffGetMessage.getSimple(0xFFFF,
                            TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), onlineCount);
                    MeshService.getInstance().sendMeshMessage(getMessage);
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED") ||
                        event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET") ||
                        event.getType().equals("com.telink.ble.mesh.MESH_EMPTY") ||
                        event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
                    if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
                        if (workingMode == WorkingMode.DELETE_DEVICE) {
                            // Completes a delete of the directly connected node, whose reset ends
                            // the connection instead of sending a reset status here.
                            if (_kickDirect) {
                                onDeleteFinish();
                            }
                        }
                    }
                    // All four event types come down to the same refresh request; Dart is expected
                    // to read the nodes again with getCurrentNodes.
                    invokeMethodOnUIThread("needToUpdate", null);
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_SCAN_LOCATION_WARNING")) {
                    invokeMethodOnUIThread("scanLocationWarning", null);
                } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE")) {
                    BluetoothEvent bluetoothEvent = (BluetoothEvent) event;
                    int intState;
                    int status = bluetoothEvent.getState();
                    // Android's adapter states are mapped to the plugin's own codes: STATE_OFF
                    // (10) becomes 6, TURNING_ON (11) becomes 3, STATE_ON (12) becomes 4 and
                    // TURNING_OFF (13) becomes 5. Any other value is passed through unchanged.
                    switch (status) {
                        case BluetoothAdapter.STATE_OFF:
                            intState = 6;
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            intState = 3;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            intState = 4;
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            intState = 5;
                            break;
                        default:
                            intState = status;
                            break;
                    }
                    invokeMethodOnUIThread("bluetoothStateChanged", intState);
                    // When Bluetooth is anything but fully on, the cached on/off states can no
                    // longer be trusted, so they are cleared to unknown.
                    if (status != BluetoothAdapter.STATE_ON) {
                        resetNodeState();
                        invokeMethodOnUIThread("needToUpdate", null);
                    }
                } else if (event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE")) {
                    ReliableMessageProcessEvent rmpEvent = (ReliableMessageProcessEvent) event;
                    MeshMessage last = rmpEvent.getMeshMessage();
                    // Matches by object identity against the pending set or get message. After the
                    // Result is answered, both fields are cleared so a later completion cannot
                    // answer it twice; completions of other messages are ignored.
                    if (last == mOnOffSetMessage && mOnOffSetResult != null) {
                        mOnOffSetResult.success(rmpEvent.isSuccess());
                        mOnOffSetResult = null;
                        mOnOffSetMessage = null;
                    } else if (last == mOnOffGetMessage && mOnOffGetResult != null) {
                        mOnOffGetResult.success(rmpEvent.isSuccess());
                        mOnOffGetResult = null;
                        mOnOffGetMessage = null;
                    }
                }
            }
        });
    }

    /**
     * Searches only the current add session list, comparing UUID contents rather than array
     * identity.
     */
    private NodeInfo getNodeByUUIDInSelfDevice(byte[] uuid) {
        for (NodeInfo nodeInfo : devices) {
            if (Arrays.equals(uuid, nodeInfo.deviceUUID)) {
                return nodeInfo;
            }
        }
        return null;
    }

    /**
     * Searches only the session list by unicast address, as the provisioning events carry the
     * address that was assigned in onDeviceFound.
     */
    private NodeInfo getNodeByMeshAddressInSelfDevice(int meshAddress) {
        for (NodeInfo nodeInfo : devices) {
            if (nodeInfo.meshAddress == meshAddress) {
                return nodeInfo;
            }
        }
        return null;
    }

    private void onDeviceFound(AdvertisingDevice device) {
        // 因为可能新的加入了1个设备，所以这里需要检查一下设备是否存在。
        byte[] serviceData = MeshUtils.getMeshServiceData(device.scanRecord, true);
        if (serviceData == null || serviceData.length < 16) {
            MeshLogger.log("serviceData error", 4);
            return;
        }
        byte uuid[] = new byte[16];
        System.arraycopy(serviceData, 0, uuid, 0, 16);

        NodeInfo bf = getNodeByUUIDInSelfDevice(uuid); // 判断是否存在
        // A device already in the session list is skipped whatever its state, so repeated adverts
        // during provisioning or binding start nothing new.
        if (bf != null) {
            MeshLogger.d("device exists: state -- " + bf.getStateDesc());
            return;
        }

        // otherwise, alloc address to provision
        int address = TelinkMeshApplication.getInstance().getMeshInfo().provisionIndex;
        MeshLogger.d("alloc address: " + address);
        if (address != -1) {
            // Scanning stops before provisioning begins; the success, failure and bind handlers in
            // performed start it again.
            MeshService.getInstance().stopScan();
            ProvisioningDevice remoteProvisioningDevice = new ProvisioningDevice(device.device, uuid, address);
            // A stored OOB value for this UUID takes priority; only when none is stored does the
            // no-OOB preference decide.
            byte[] authValue = TelinkMeshApplication.getInstance().getMeshInfo().getOOBByDeviceUUID(uuid);
            if (authValue != null) {
                remoteProvisioningDevice.setAuthValue(authValue);
            } else {
                // is noOOB enable
                boolean isNoOOBEnable = SharedPreferenceHelper.isNoOOBEnable(_applicationContext);
                remoteProvisioningDevice.setAutoUseNoOOB(isNoOOBEnable);
            }

            ProvisioningParameters provisioningParameters = new ProvisioningParameters(remoteProvisioningDevice);
            boolean result = MeshService.getInstance().startProvisioning(provisioningParameters);
            // The device joins the session list with state 0 only when the service accepts the
            // request. A refused request leaves it out, so a later advert can try again.
            if (result) {
                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.meshAddress = address;
                nodeInfo.deviceUUID = uuid;
                nodeInfo.macAddress = device.device.getAddress();
                nodeInfo.state = 0;
                devices.add(nodeInfo);
            } else {
                MeshLogger.d("provisioning busy");
            }
        }
    }

    private void onProvisionFail(ProvisioningEvent event) {
        // Removing the entry lets onDeviceFound accept the same UUID again on its next advert.
        NodeInfo bf = getNodeByMeshAddressInSelfDevice(event.getProvisioningDevice().getUnicastAddress());
        if (bf != null) {
            devices.remove(bf);
        }
    }

    private void onProvisionSuccess(ProvisioningEvent event) {
        final ProvisioningDevice remoteProvisioningDevice = event.getProvisioningDevice();
        NodeInfo nodeInfo = getNodeByMeshAddressInSelfDevice(remoteProvisioningDevice.getUnicastAddress());
        if (nodeInfo == null) {
            return;
        }
        // State 1 marks a node as provisioned but not yet bound, which judgeToStopAdd treats as
        // still running.
        nodeInfo.state = 1;
        nodeInfo.elementCnt = remoteProvisioningDevice.getDeviceCapability().eleNum;
        byte eleNum = (byte) nodeInfo.elementCnt;

        nodeInfo.deviceKey = remoteProvisioningDevice.getDeviceKey();
        TelinkMeshApplication.getInstance().getMeshInfo().insertDevice(nodeInfo);
        // The index moves past every element of the new node. For example, with provisionIndex 5
        // and a node of 3 elements, the node uses addresses 5, 6 and 7 and the next device gets 8.
        TelinkMeshApplication.getInstance().getMeshInfo().provisionIndex += eleNum;
        TelinkMeshApplication.getInstance().getMeshInfo().saveOrUpdate(_applicationContext);

        boolean isDefaultBounded = false;
        // In private mode, a UUID that PrivateDevice.filter recognizes gets its composition data
        // from the preset table and is marked default-bound, so binding can skip fetching it.
        if (SharedPreferenceHelper.isPrivateMode(_applicationContext)) {
            if (remoteProvisioningDevice.getDeviceUUID() != null) {
                PrivateDevice privateDevice = PrivateDevice.filter(remoteProvisioningDevice.getDeviceUUID());
                if (privateDevice != null) {
                    MeshLogger.d("private device");
                    nodeInfo.compositionData = CompositionData.from(privateDevice.getCpsData());
                    isDefaultBounded = true;
                } else {
                    MeshLogger.d("private device null");
                }
            }
        }
        nodeInfo.setDefaultBind(isDefaultBounded);
        final byte[] uuid = remoteProvisioningDevice.getDeviceUUID();
        final int unicastAddress = remoteProvisioningDevice.getUnicastAddress();
        int appKeyIndex = TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(unicastAddress, uuid, appKeyIndex);
        bindingDevice.setDefaultBound(isDefaultBounded);
        // Binding starts as soon as provisioning succeeds; its result arrives as BIND_SUCCESS or
        // BIND_FAIL in performed.
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));

        HashMap<String, Object> arguments = new HashMap<String, Object>() {
            {
                put("uuid", Arrays.bytesToHexString(uuid, ""));
                put("address", unicastAddress);
                put("macAddress", nodeInfo.macAddress);
            }
        };
        invokeMethodOnUIThread("addDeviceProvisionSuccess", arguments);
    }

    private void onKeyBindSuccess(BindingEvent event) {
        final BindingDevice remoteBindingDevice = event.getBindingDevice();
        // Looks the node up in the stored mesh info rather than the session list, which also
        // covers the keyBind path where the session list is empty.
        NodeInfo nodeInfo = getNodeByMeshAddress(remoteBindingDevice.getMeshAddress());
        if (nodeInfo == null) {
            return;
        }
        nodeInfo.state = 2;
        // A default-bound node already has composition data from onProvisionSuccess, so only a
        // normal bind takes it from the binding device.
        if (!remoteBindingDevice.isDefaultBound()) {
            nodeInfo.compositionData = remoteBindingDevice.getCompositionData();
        }
        TelinkMeshApplication.getInstance().getMeshInfo().saveOrUpdate(_applicationContext);

        final byte[] uuid = remoteBindingDevice.getDeviceUUID();
        if (workingMode == WorkingMode.ADD_DEVICE) {
            HashMap<String, Object> arguments = new HashMap<String, Object>() {
                {
                    put("uuid", Arrays.bytesToHexString(uuid, ""));
                    put("isSuccess", true);
                    if (nodeInfo.compositionData != null) {
                        put("pid", nodeInfo.compositionData.pid);
                    }
                }
            };
            invokeMethodOnUIThread("addDeviceKeyBind", arguments);

            // Each bind result may be the last one the add session was waiting for; if the session
            // ends here, the timer is cancelled too.
            boolean stop = judgeToStopAdd();
            if (stop) {
                cleanTimer();
            }
        } else if (workingMode == WorkingMode.KEY_BIND) {
            HashMap<String, Object> arguments = new HashMap<String, Object>() {
                {
                    put("address", remoteBindingDevice.getMeshAddress());
                    put("isSuccess", true);
                }
            };
            invokeMethodOnUIThread("keyBind", arguments);
            // Frees the plugin for other calls once the single keyBind request has its answer.
            workingMode = WorkingMode.NONE;
        }
    }

    private void onKeyBindFail(BindingEvent event) {
        final BindingDevice remoteBindingDevice = event.getBindingDevice();
        NodeInfo nodeInfo = getNodeByMeshAddress(remoteBindingDevice.getMeshAddress());
        if (nodeInfo == null) {
            return;
        }
        // -2 records a failed bind, and the event's description is saved with it so the failure
        // reason persists.
        nodeInfo.state = -2;
        nodeInfo.stateDesc = event.getDesc();
        TelinkMeshApplication.getInstance().getMeshInfo().saveOrUpdate(_applicationContext);

        final byte[] uuid = remoteBindingDevice.getDeviceUUID();
        if (workingMode == WorkingMode.ADD_DEVICE) {
            HashMap<String, Object> arguments = new HashMap<String, Object>() {
                {
                    put("uuid", Arrays.bytesToHexString(uuid, ""));
                    put("isSuccess", false);
                }
            };
            invokeMethodOnUIThread("addDeviceKeyBind", arguments);
            // A failed bind also counts as finished for judgeToStopAdd, since the node is no
            // longer at state 1.
            boolean stop = judgeToStopAdd();
            if (stop) {
                cleanTimer();
            }
        } else if (workingMode == WorkingMode.KEY_BIND) {
            HashMap<String, Object> arguments = new HashMap<String, Object>() {
                {
                    put("address", remoteBindingDevice.getMeshAddress());
                    put("isSuccess", false);
                }
            };
            invokeMethodOnUIThread("keyBind", arguments);
            workingMode = WorkingMode.NONE;
        }
    }

    private boolean judgeToStopAdd() {
        // Returns false until the 60-second window is over. After that, any session device still
        // at state 1 keeps the session open; the bind handlers call this again after each bind
        // result.
        if (workingMode == WorkingMode.ADD_DEVICE && _timerFinished) {
            // keep going while any device is provisioned but not yet bound
            boolean shouldStop = true;
            for (NodeInfo nodeInfo : devices) {
                if (nodeInfo.state == 1) {
                    shouldStop = false;
                    break;
                }
            }
            if (shouldStop) {
                // Ends the session: the mode is freed, the list is emptied, scanning stops, the
                // service idles and Dart receives addDeviceFinish.
                workingMode = WorkingMode.NONE;
                devices.clear();
                stopScan();

                MeshService.getInstance().idle(true);
                invokeMethodOnUIThread("addDeviceFinish", null);
            }
            return shouldStop;
        } else {
            return false;
        }
    }

    private void startTimer() {
        if (_addDeviceTimer != null) {
            _addDeviceTimer.cancel();
        }
        // The flag is reset with the new window, so a finished previous session cannot end this
        // one early.
        _timerFinished = false;
        _addDeviceTimer = new Timer();
        _addDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the end of the window is handed to the
                // main looper, where the scan and bind events change the same state.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _timerFinished = true;
                        judgeToStopAdd();
                    }
                });
            }
        }, 60000);
    }

    private void cleanTimer() {
        if (_addDeviceTimer != null) {
            _addDeviceTimer.cancel();
        }
        // Marks the window as over without running judgeToStopAdd; callers that need the session
        // ended do that themselves.
        _timerFinished = true;
    }

    private void onDeleteFinish() {
        // Removing all callbacks cancels the 3-second fallback, and the mode check below turns any
        // second arrival into a no-op, so _deleteResult is answered once.
        delayHandler.removeCallbacksAndMessages(null);
        if (workingMode != WorkingMode.DELETE_DEVICE) {
            return;
        }
        // Removes the node from the service and from the stored mesh info, then saves. The delete
        // is reported as true whichever path finished it.
        MeshService.getInstance().removeDevice(_address);
        TelinkMeshApplication.getInstance().getMeshInfo().removeDeviceByMeshAddress(_address);
        TelinkMeshApplication.getInstance().getMeshInfo().saveOrUpdate(_applicationContext);
        _deleteResult.success(true);
        workingMode = WorkingMode.NONE;
    }

    private void startScan() {
        ScanParameters parameters = ScanParameters.getDefault(false, false);
        // 10000 ms per scan. When it runs out, the SCAN_TIMEOUT event restarts scanning while an
        // add session is active.
        parameters.setScanTimeout(10000);
        MeshService.getInstance().startScan(parameters);
    }

    private void stopScan() {
        MeshService.getInstance().stopScan();
    }

    /**
     * Loads the whole firmware file into _mFirmware. On IOException, or a file too short to hold
     * the version bytes, _mFirmware is left null, which startOta treats as invalid arguments.
     */
    private void readFirmware(String filePath) {
        try {
            InputStream inputStream = new FileInputStream(filePath);
            // The array is sized from the stream's available byte count and filled by one read.
            _mFirmware = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(_mFirmware);
            inputStream.close();

            byte[] ver = new byte[4];
            // Reading 4 bytes from offset 2 needs at least 6 bytes. For a 4-byte file, the copy
            // throws IndexOutOfBoundsException, which the catch turns into null firmware.
            System.arraycopy(_mFirmware, 2, ver, 0, 4);
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            _mFirmware = null;
        }
    }

    void invokeMethodOnUIThread(final String name, final Object arguments) {
        // Once clean has cleared the context or channel, calls to Dart are dropped here instead of
        // failing.
        if (_applicationContext == null || _channel == null) return;
        new Handler(_applicationContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The channel is checked again inside the posted task, because clean may run
                // between posting and running.
                if (_channel != null) {
                    _channel.invokeMethod(name, arguments);
                }
            }
        });
    }

    private void startMeshService() {
        // The service must be initialized with the context before the stored network configuration
        // is given to it.
        MeshService.getInstance().init(_applicationContext, TelinkMeshApplication.getInstance());
        MeshConfiguration meshConfiguration = TelinkMeshApplication.getInstance().getMeshInfo().convertToConfiguration();
        MeshService.getInstance().setupMeshNetwork(meshConfiguration);
    }

    /**
     * Searches the stored mesh nodes, unlike the two session-list lookups above, and returns null
     * when no node has this address.
     */
    private NodeInfo getNodeByMeshAddress(int address) {
        MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
        for (NodeInfo nodeInfo : meshInfo.nodes) {
            if (nodeInfo.meshAddress == address) {
                return nodeInfo;
            }
        }
        return null;
    }

    private void resetNodeState() {
        MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
        // A null node list is skipped. Otherwise each node's on/off becomes unknown (-1) and its
        // lum and temp values become 0, until a status reply refreshes them.
        if (meshInfo.nodes != null) {
            for (NodeInfo nodeInfo : meshInfo.nodes) {
                nodeInfo.setOnOff(-1);
                nodeInfo.lum = 0;
                nodeInfo.temp = 0;
            }
        }
    }
}
