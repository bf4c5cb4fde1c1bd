// flutter_iot as Dart drives it: platform version, a connect with a client certificate to the local
// broker that plays the AWS IoT endpoint, two subscriptions with a message to each, an unsubscribe,
// a disconnect, and one harmless mistake (a connect without pwd).
package example;

import android.app.Activity;

import com.miritor.flutteriot.FlutterIotPlugin;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IotExample {
    static final String CH = "com.miritor.flutter_iot";

    @Test
    public void run() throws Exception {
        LocalBroker broker = new LocalBroker().start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DartHost dart = new DartHost();
            dart.attach(new FlutterIotPlugin(), activity);
            dart.call(CH, "FlutterIotMethodGetPlatformVersion", null);

            Map<String, Object> connect = DartHost.args("clientId", "example-client", "region", "us-east-1",
                    "host", LocalBroker.ENDPOINT, "privateKey", LocalBroker.resource("client.key"),
                    "certificate", LocalBroker.resource("client.pem"), "certificateId", "client",
                    "certificateSavePath", activity.getFilesDir().getPath());
            connect("without pwd (the mistake)", dart, connect); // error "-1"
            connect.put("pwd", "secret");
            connect("with the client certificate", dart, connect);
            dart.await("FlutterIotMethodConnect", 30000); // 1: connecting
            dart.await("FlutterIotMethodConnect", 30000); // 2: connected

            for (String topic : new String[] {"home/light", "home/door"}) {
                dart.call(CH, "FlutterIotMethodSubcribeToTopic", DartHost.args("topic", topic));
            }
            for (String topic : new String[] {"home/light", "home/door"}) {
                dart.call(CH, "FlutterIotMethodSendMsgToTopic", DartHost.args("topic", topic, "msg", "hello " + topic));
                dart.await("FlutterIotMethodSubcribeToTopic", 30000);
            }

            dart.call(CH, "FlutterIotMethodUnsubcribeFromTopic", DartHost.args("topic", "home/door"));
            dart.call(CH, "FlutterIotMethodSendMsgToTopic", DartHost.args("topic", "home/door", "msg", "unheard"));
            dart.call(CH, "FlutterIotMethodSendMsgToTopic", DartHost.args("topic", "home/light", "msg", "heard"));
            // One connection keeps the order: the next message is home/light's, home/door's never came.
            System.out.println("   next message: " + dart.await("FlutterIotMethodSubcribeToTopic", 30000).arguments);

            dart.call(CH, "FlutterIotMethodDisconnect", null);
        } finally {
            broker.stop();
        }
    }

    /** A connect call, printed without the PEM texts, then the calls back to Dart it brought. */
    static void connect(String what, DartHost dart, Map<String, Object> args) {
        int seen = dart.toDart.size();
        dart.print = false;
        DartHost.Reply reply = dart.call(CH, "FlutterIotMethodConnect", args);
        dart.print = true;
        System.out.println("-> " + CH + " FlutterIotMethodConnect " + what + " " + args.keySet() + " => " + reply);
        for (MethodCall call : dart.toDart.subList(seen, dart.toDart.size())) {
            System.out.println("  <- " + CH + " " + call.method + " " + call.arguments);
        }
    }
}
