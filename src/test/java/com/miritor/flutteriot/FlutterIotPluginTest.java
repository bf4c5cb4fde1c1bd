/*
 * Robolectric tests of the MQTT plugin on the com.miritor.flutter_iot channel, run against one
 * LocalBroker that lives for the whole class. Each test attaches a fresh plugin to a new activity
 * and builds connect arguments holding the broker endpoint, the client key and certificate, and a
 * save path. The ok helper checks that a call is answered without an error code; error checks that
 * it fails with code -1, the method name as message and the given details. After a connect the
 * plugin reports states to Dart on the connect method, and messages on subscribed topics come back
 * as calls on the subscribe method.
 */
package com.miritor.flutteriot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import example.DartHost;
import example.LocalBroker;
import io.flutter.plugin.common.MethodCall;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlutterIotPluginTest {
  static final String CH = "com.miritor.flutter_iot", CONNECT = "FlutterIotMethodConnect",
      SUB = "FlutterIotMethodSubcribeToTopic", UNSUB = "FlutterIotMethodUnsubcribeFromTopic",
      SEND = "FlutterIotMethodSendMsgToTopic", DISCONNECT = "FlutterIotMethodDisconnect";
  static LocalBroker broker;
  DartHost dart = new DartHost();
  FlutterIotPlugin plugin = new FlutterIotPlugin();
  Map<String, Object> connect;

  @BeforeClass
  public static void startBroker() throws Exception {
    // All tests share this broker, and the detach test counts its clients to see the connection
    // close.
    broker = new LocalBroker().start();
  }

  @AfterClass
  public static void stopBroker() {
    broker.stop();
  }

  @Before
  public void attach() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    dart.attach(plugin, activity);
    dart.print = false;
    connect = DartHost.args("clientId", "test", "region", "us-east-1", "host", LocalBroker.ENDPOINT,
        "privateKey", LocalBroker.resource("client.key"), "certificate", LocalBroker.resource("client.pem"),
        "certificateId", "client", "certificateSavePath", activity.getFilesDir().getPath(), "pwd", "pw");
  }

  void ok(String method, Object args) {
    DartHost.Reply reply = dart.call(CH, method, args);
    assertEquals(true, reply.answered);
    assertNull(reply.errorCode);
  }

  void error(String method, Object args, String details) {
    DartHost.Reply reply = dart.call(CH, method, args);
    assertEquals("-1", reply.errorCode);
    assertEquals(method, reply.errorMessage);
    assertEquals(details, reply.errorDetails);
  }

  @Test
  public void platformVersion() {
    assertEquals("Android " + Build.VERSION.RELEASE, dart.call(CH, "FlutterIotMethodGetPlatformVersion", null).value);
  }

  @Test
  public void connectSubscribeSendUnsubscribeDisconnect() {
    ok(CONNECT, connect);
    // The connect call is answered at once, and states 1 and then 2 arrive afterwards as separate
    // calls to Dart.
    assertEquals(1, dart.await(CONNECT, 30000).arguments);
    assertEquals(2, dart.await(CONNECT, 30000).arguments);
    ok(SUB, DartHost.args("topic", "t/a"));
    ok(SUB, DartHost.args("topic", "t/b"));
    ok(SEND, DartHost.args("topic", "t/a", "msg", "hi"));
    // The published message comes back as a call on the subscribe method, carrying the topic and
    // the message.
    assertEquals(DartHost.args("topic", "t/a", "msg", "hi"), dart.await(SUB, 30000).arguments);
    ok(UNSUB, DartHost.args("topic", "t/a"));
    ok(SEND, DartHost.args("topic", "t/a", "msg", "gone"));
    ok(SEND, DartHost.args("topic", "t/b", "msg", "next"));
    // One connection keeps the order: the next message is t/b's, so t/a's never came.
    assertEquals(DartHost.args("topic", "t/b", "msg", "next"), dart.await(SUB, 30000).arguments);
    ok(DISCONNECT, null);
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls for up to 10 s in 10 ms steps without running the main looper, so any task posted to
    // it stays queued.
    for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  @Test
  public void detachDropsPendingEventsAndClosesTheConnection() throws Exception {
    ok(CONNECT, connect);
    assertEquals(1, dart.await(CONNECT, 30000).arguments);
    assertEquals(2, dart.await(CONNECT, 30000).arguments);
    ok(SUB, DartHost.args("topic", "t/a"));
    // Calling onMethodCall directly with a throwaway Reply leaves the host able to record only the
    // message delivery.
    plugin.onMethodCall(new MethodCall(SEND, DartHost.args("topic", "t/a", "msg", "late")), new DartHost.Reply());
    // the message is posted to the main thread, and the engine detaches before it runs
    waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    plugin.onDetachedFromEngine(null);
    assertNull(dart.await(SUB, 100));
    // Detaching also closes the broker connection, so the broker's client count drops to zero.
    waitFor(() -> broker.clients() == 0);
  }

  @Test
  public void errors() {
    // An argument that is not a map fails every method that takes arguments with "invadiate
    // arguments".
    for (String method : new String[] {CONNECT, SUB, UNSUB, SEND}) {
      error(method, "x", "invadiate arguments");
    }
    // Missing keys are caught before the missing-manager check, so these calls fail on their
    // arguments even though nothing is connected.
    error(SUB, DartHost.args(), "invadiate arguments");
    error(UNSUB, DartHost.args(), "invadiate arguments");
    error(SEND, DartHost.args("topic", "t"), "invadiate arguments");
    // With well-formed arguments but no connect yet, each call that needs the manager fails with
    // "Mqtt manager null".
    error(DISCONNECT, null, "Mqtt manager null");
    error(SUB, DartHost.args("topic", "t"), "Mqtt manager null");
    error(UNSUB, DartHost.args("topic", "t"), "Mqtt manager null");
    error(SEND, DartHost.args("topic", "t", "msg", "m"), "Mqtt manager null");
    // Connect requires pwd, and a privateKey value that holds no key fails with "Found no private
    // key".
    connect.remove("pwd");
    error(CONNECT, connect, "invadiate arguments");
    connect.put("pwd", "pw");
    connect.put("privateKey", "x");
    error(CONNECT, connect, "Found no private key");
  }
}
