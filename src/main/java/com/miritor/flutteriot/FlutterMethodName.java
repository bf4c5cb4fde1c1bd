/*
 * Holds the method names that calls use in both directions on the plugin channel.
 */
package com.miritor.flutteriot;

/**
 * Each value equals its field name, and the Dart side must use exactly these strings, spelling
 * included.
 */
class FlutterMethodName {
  public static final String FlutterIotMethodGetPlatformVersion = "FlutterIotMethodGetPlatformVersion";
  public static final String FlutterIotMethodConnect = "FlutterIotMethodConnect";
  public static final String FlutterIotMethodDisconnect = "FlutterIotMethodDisconnect";
  public static final String FlutterIotMethodSubcribeToTopic = "FlutterIotMethodSubcribeToTopic";
  public static final String FlutterIotMethodUnsubcribeFromTopic = "FlutterIotMethodUnsubcribeFromTopic";
  public static final String FlutterIotMethodSendMsgToTopic = "FlutterIotMethodSendMsgToTopic";
}
