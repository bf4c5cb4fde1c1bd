/*
 * Receives Dart method calls on one channel, checks their map arguments and hands them to a single
 * MqttManager, replying with success or an error with code "-1". Events from the MQTT client, both
 * connection state changes and arrived messages, go back over the same channel under the method
 * name of the call that set them up. They are posted to the UI thread through the current
 * Activity. The channel exists only between setup and clean, and events are dropped whenever no
 * Activity is attached.
 */
package com.miritor.flutteriot;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the "com.miritor.flutter_iot" method channel to a single MqttManager. It supports
 * both the v2 embedding (onAttachedToEngine) and the legacy registerWith path.
 */
public class FlutterIotPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
  /**
   * Holds the one MQTT connection shared by every call; connect replaces any earlier one, and
   * clean sets this field to null at engine detach.
   */
  MqttManager manager = new MqttManager();
  /**
   * Needed only to reach the UI thread for outgoing events; it is null while detached, including
   * during a configuration change.
   */
  private Activity activity;
  MethodChannel methodChannel;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    this.setup(binding.getBinaryMessenger(), binding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    this.clean();
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    this.activity = null;
  }

  /**
   * Between this call and reattachment, events from the MQTT client are dropped rather than
   * queued.
   */
  @Override
  public void onDetachedFromActivityForConfigChanges() {
    this.activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
  }

  /**
   * Installs this instance as the handler, so onMethodCall receives every call made on this
   * channel name.
   */
  private void setup(final BinaryMessenger messenger, final Context context) {
    methodChannel = new MethodChannel(messenger, "com.miritor.flutter_iot");
    methodChannel.setMethodCallHandler(this);
  }

  /**
   * Closes an open MQTT connection. After this runs, the manager is null, so the plugin instance
   * is not meant to serve calls again.
   */
  private void clean() {
    this.activity = null;
    methodChannel = null;
    // Reaches the SDK client directly because MqttManager.disconnect throws when connect was never
    // called.
    if (this.manager.manager != null) {
      this.manager.manager.disconnect();
    }
    this.manager = null;
  }

  @SuppressWarnings("deprecation")
  public static void registerWith(PluginRegistry.Registrar registrar) {
    FlutterIotPlugin instance = new FlutterIotPlugin();
    // setup creates the channel and installs this instance as its handler.
    instance.setup(registrar.messenger(), registrar.activeContext().getApplicationContext());
    // On the legacy path the Activity is captured once here, because it does not go through the
    // ActivityAware callbacks.
    instance.activity = registrar.activity();
  }

  /**
   * Forwards an MQTT event to Dart; Flutter channels must be used on the platform main thread, so
   * the call is posted there instead of being made on the caller's thread.
   */
  void invokeMethodOnUIThread(final String name, final Object arguments) {
    // Reads the field once so that the null check and the post use the same Activity even if a
    // detach runs in between.
    Activity activity = this.activity;
    if(activity == null ||this.methodChannel == null) {
      return;
    }
    activity.runOnUiThread(new Runnable(){
      @Override
      @SuppressWarnings("unchecked")
      public void run(){
        // A detach between the post and this run has nulled the channel; the event is dropped.
        if (methodChannel != null) {
          methodChannel.invokeMethod(name, arguments);
        }
      }
    });
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Replies with the OS release string, e.g. "Android 13" on a device that reports release 13.
    if (call.method.equals(FlutterMethodName.FlutterIotMethodGetPlatformVersion)) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if(call.method.equals(FlutterMethodName.FlutterIotMethodConnect)) {
      try {
        Object objParam = call.arguments;
        // Connect arguments must arrive as a map; anything else, including null, is rejected
        // before any cast.
        if(!(objParam instanceof Map<?, ?>)) {
          result.error("-1", FlutterMethodName.FlutterIotMethodConnect, "invadiate arguments");
          return;
        }

        Map<?, ?> param = (Map<?, ?>)objParam;
        // A value of another type makes this cast throw ClassCastException, which the catch below
        // turns into an error reply.
        String clientId = (String)param.get("clientId");
        String region = (String)param.get("region");
        String host = (String)param.get("host");
        String privateKey = (String)param.get("privateKey");
        String certificate = (String)param.get("certificate");
        String certificateId = (String)param.get("certificateId");
        String certificateSavePath = (String)param.get("certificateSavePath");
        String pwd = (String)param.get("pwd");
        
        // Region is the only key allowed to be missing.
        if(clientId == null || host == null || privateKey == null || certificate == null || certificateId == null || certificateSavePath == null || pwd == null) {
          result.error("-1", FlutterMethodName.FlutterIotMethodConnect, "invadiate arguments");
          return;
        }

        // The callback outlives this call and fires on every later status change of this
        // connection.
        manager.connect(clientId, region, host, privateKey, certificate, certificateId, certificateSavePath, pwd, new AWSIotMqttClientStatusCallback() {
          public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
            // Maps SDK statuses to the integers Dart receives: Connecting and Reconnecting give 1,
            // Connected gives 2, ConnectionLost gives 3 and any other status gives 0. For example,
            // ConnectionLost followed by Reconnecting sends 3 and then 1.
            Integer state = new Integer(0);
            if (status == AWSIotMqttClientStatus.Connecting) {
              state = new Integer(1);
            } else if (status == AWSIotMqttClientStatus.Connected) {
              state = new Integer(2);
            } else if (status == AWSIotMqttClientStatus.ConnectionLost) {
              state = new Integer(3);
            }  else if (status == AWSIotMqttClientStatus.Reconnecting) {
              state = new Integer(1);
            }
            invokeMethodOnUIThread(FlutterMethodName.FlutterIotMethodConnect, state);
          }
        });

        // Success here only means the connect request was issued; the real outcome arrives later
        // through the status events.
        result.success(null);
      } catch(Exception e) {
        // Covers keystore and SDK failures rethrown by MqttManager.connect as well as argument
        // cast errors.
        result.error("-1", FlutterMethodName.FlutterIotMethodConnect, e.getMessage());
      } 
    } else if(call.method.equals(FlutterMethodName.FlutterIotMethodDisconnect)) {
      try {
        // Throws when connect was never called, which comes back to Dart as an error reply.
        manager.disconnect();
        result.success(null);
      } catch(Exception e) {
        result.error("-1", FlutterMethodName.FlutterIotMethodDisconnect, e.getMessage());
      }
    } else if(call.method.equals(FlutterMethodName.FlutterIotMethodSubcribeToTopic)) {
      try {
        Object objParam = call.arguments;
        if(!(objParam instanceof Map<?, ?>)) {
          result.error("-1", FlutterMethodName.FlutterIotMethodSubcribeToTopic, "invadiate arguments");
          return;
        }

        Map<?, ?> param = (Map<?, ?>)objParam;
        String topic = (String)param.get("topic");
        if(topic == null) {
          result.error("-1", FlutterMethodName.FlutterIotMethodSubcribeToTopic, "invadiate arguments");
          return;
        }

        // The callback stays registered after this call returns, and every message on this topic
        // is pushed to Dart through it.
        manager.subscribeToTopic(topic, new AWSIotMqttNewMessageCallback() {
          @Override
          public void onMessageArrived(final String topic, final byte[] data) {
            // Decodes the payload with the platform default charset, and byte sequences that are
            // invalid in that charset are replaced.
            String msg = new String(data);
            // Dart receives a map with the keys topic and msg, e.g. {topic: sensors/1, msg: on}.
            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("topic", topic);
            arguments.put("msg", msg);
            invokeMethodOnUIThread(FlutterMethodName.FlutterIotMethodSubcribeToTopic, arguments);
          }
        });
        
        result.success(null);
      } catch(Exception e) {
        result.error("-1", FlutterMethodName.FlutterIotMethodSubcribeToTopic, e.getMessage());
      }
    } else if(call.method.equals(FlutterMethodName.FlutterIotMethodUnsubcribeFromTopic)) {
      try {
        Object objParam = call.arguments;
        if(!(objParam instanceof Map<?, ?>)) {
          result.error("-1", FlutterMethodName.FlutterIotMethodUnsubcribeFromTopic, "invadiate arguments");
          return;
        }

        Map<?, ?> param = (Map<?, ?>)objParam;
        String topic = (String)param.get("topic");
        if(topic == null) {
          result.error("-1", FlutterMethodName.FlutterIotMethodUnsubcribeFromTopic, "invadiate arguments");
          return;
        }

        // When there is no connection this throws, and the catch reports the error.
        manager.unsubscribeFromTopic(topic);
        
        result.success(null);
      } catch(Exception e) {
        result.error("-1", FlutterMethodName.FlutterIotMethodUnsubcribeFromTopic, e.getMessage());
      }
    } else if(call.method.equals(FlutterMethodName.FlutterIotMethodSendMsgToTopic)) {
      try {
        Object objParam = call.arguments;
        // Logs the raw arguments under an empty tag before they are checked.
        Log.d("", objParam.toString());
        if(!(objParam instanceof Map<?, ?>)) {
          result.error("-1", FlutterMethodName.FlutterIotMethodSendMsgToTopic, "invadiate arguments");
          return;
        }

        Map<?, ?> param = (Map<?, ?>)objParam;
        String topic = (String)param.get("topic");
        String msg = (String)param.get("msg");

        if(topic == null || msg == null) {
          result.error("-1", FlutterMethodName.FlutterIotMethodSendMsgToTopic, "invadiate arguments");
          return;
        }

        // Sends the string unchanged; any failure, including having no connection, becomes an
        // error reply.
        manager.sendMessageToTopic(topic, msg);
        
        result.success(null);
      } catch(Exception e) {
        result.error("-1", FlutterMethodName.FlutterIotMethodSendMsgToTopic, e.getMessage());
      }
    } else {
      // Any other method name, including a different spelling of a known one, is reported as not
      // implemented.
      result.notImplemented();
    }
  }
}
