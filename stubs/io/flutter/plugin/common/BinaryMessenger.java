// Stand-in for the Flutter engine's BinaryMessenger, the link between the plugins and Dart. The
// host (here the example and the tests) plays Dart: it keeps the handler of each channel and
// receives every call that a plugin makes to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
