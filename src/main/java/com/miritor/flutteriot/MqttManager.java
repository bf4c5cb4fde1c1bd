/*
 * Wraps one AWS IoT MQTT client. connect builds the client from a certificate and private key
 * stored in a keystore file on disk, and the other methods act on that client. Every operation
 * except connect throws when no client exists yet, and SDK exceptions are printed and then
 * rethrown so the plugin can report them.
 */
package com.miritor.flutteriot;

import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

class MqttManager {
  /**
   * The file name is fixed, so each connect writes the same keystore file inside the given
   * directory.
   */
  final String keyStoreName = "myKeyStore.keystore";

  /**
   * Null until the first connect and replaced on each later connect.
   */
  AWSIotMqttManager manager;

  void connect(String clientId, String region, String host, String privateKey, 
      String certificate, String certificateId, String certificateSavePath, String pwd,
      AWSIotMqttClientStatusCallback callback)throws Exception {
    // Closes the earlier connection first, so at most one client is active.
    if(manager != null) {
      manager.disconnect();
      manager = null;
    }

    manager = new AWSIotMqttManager(clientId, host);

    // Keep-alive is 30 seconds, the reconnect backoff runs between 1 and 4 seconds, and -1 puts no
    // limit on automatic reconnect attempts.
    manager.setKeepAlive(30);
    manager.setReconnectRetryLimits(1, 4);
    manager.setMaxAutoReconnectAttempts(-1);

    try {
        // Replace any previously saved keystore with the new certificate and key
        File f = new File(certificateSavePath + "/" , keyStoreName);
        if(f.exists()) {
          f.delete();
        }
        
        AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateId, certificate, privateKey,
                certificateSavePath, keyStoreName, pwd);
        KeyStore keyStore;
        // The entry is read back under certificateId, the alias it was saved with, and the stream
        // is closed before connecting.
        try (FileInputStream keyStoreFile = new FileInputStream(certificateSavePath + "/" + keyStoreName)) {
          keyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId, keyStoreFile, pwd);
        }

        // Returns before the connection is established; progress reaches the caller through the
        // status callback.
        manager.connect(keyStore, callback);
    } catch(Exception e) {
      e.printStackTrace();
      // Rethrows after printing so that the plugin can turn the failure into an error reply.
      throw e;
    }
  }

  void subscribeToTopic(String topic, AWSIotMqttNewMessageCallback msgCallback) throws Exception {
    if(manager == null) {
      throw new Exception("Mqtt manager null");
    }

    if(topic == null) {
      throw new Exception("Topic null");
    }

    try {
      Log.d("", "subscribeToTopic");
      // QOS0 means at-most-once delivery, so messages are neither acknowledged nor redelivered.
      manager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, msgCallback);
    } catch(Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  void unsubscribeFromTopic(String topic) throws Exception {
    if(manager == null) {
      throw new Exception("Mqtt manager null");
    }

    if(topic == null) {
      throw new Exception("Topic null");
    }

    try {
      Log.d("", "unsubscribeTopic");
      manager.unsubscribeTopic(topic);
    } catch(Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  void sendMessageToTopic(String topic, String msg) throws Exception {
    if(manager == null) {
      throw new Exception("Mqtt manager null");
    }

    if(topic == null) {
      throw new Exception("Topic null");
    }

    if(msg == null) {
      throw new Exception("Msg null");
    }

    try {
      Log.d("", "sendMessageToTopic");
      // The payload comes before the topic in this call's arguments.
      manager.publishString(msg, topic, AWSIotMqttQos.QOS0);
    } catch(Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Keeps the client object, so the field stays non-null after this call.
   */
  void disconnect() throws Exception {
    if(manager == null) {
      throw new Exception("Mqtt manager null");
    }

    try {
      Log.d("", "disconnect");
      manager.disconnect();
    } catch(Exception e) {
      e.printStackTrace();
      throw e;
    }
  }
}
