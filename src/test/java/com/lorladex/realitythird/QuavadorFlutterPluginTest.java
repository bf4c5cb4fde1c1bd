/*
 * Robolectric tests checking that the app-package plugin handles the quavador_flutter channel as
 * the library plugin does, reusing that plugin's test helpers ask and login. One test walks a
 * whole session in order: user calls fail before login, login opens the account and skill calls,
 * question-and-answer calls need initQa first, and logout closes them again. The other test checks
 * that a result still waiting on the main thread when the engine detaches never reaches Dart.
 */
package com.lorladex.realitythird;

import static com.miritor.quavador_flutter.QuavadorFlutterPluginTest.ask;
import static com.miritor.quavador_flutter.QuavadorFlutterPluginTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import example.DartHost;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The app's own version of the plugin serves the same jobs the same way. */
@RunWith(RobolectricTestRunner.class)
public class QuavadorFlutterPluginTest {
    @Test
    public void servesTheSameJobs() {
        DartHost host = new DartHost();
        host.print = false;
        host.attach(new QuavadorFlutterPlugin(), Robolectric.buildActivity(Activity.class).setup().get());
        // Before any login, getUserId fails with the error code "Not initialized".
        assertEquals("Not initialized", host.call("quavador_flutter", "getUserId", null).errorCode);

        assertEquals(true, ask(host, "login", login("fay"), "onLogin").get("success"));
        assertNotNull(host.call("quavador_flutter", "getUserId", null).value);
        assertEquals(true, ask(host, "getAuthCode", DartHost.args("codeChallenge", "c"), "onGetAuthcode").get("success"));

        assertEquals(true, ask(host, "bindSkill", DartHost.args("skillVersion", "1"), "onBindSkill").get("success"));
        assertEquals(true, ask(host, "queryAccountStatus", DartHost.args("skillVersion", "1"), "onQueryAccountStatus").get("success"));
        assertTrue(((String) ask(host, "querySkill", null, "onQuerySkill").get("success_result")).contains("skill-fay"));
        assertEquals(true, ask(host, "updateApplianceAlias", DartHost.args("applianceId", "a", "alias", "b"),
                "onUpdateApplianceAlias").get("success"));
        assertEquals(true, ask(host, "unbindSkill", null, "onUnbindSkill").get("success"));
        // The second unbind finds no skill bound and reports failure rather than raising an error.
        assertEquals(false, ask(host, "unbindSkill", null, "onUnbindSkill").get("success"));

        // Before initQa, effectiveOperation fails with the error code "Exception", and the same
        // call succeeds once initQa has run.
        assertEquals("Exception", host.call("quavador_flutter", "effectiveOperation", null).errorCode);
        assertEquals(true, ask(host, "initQa", null, "onInitQa").get("success"));
        ask(host, "addQaInfo", DartHost.args("questions", Arrays.asList("Q"), "answers", Arrays.asList("A")), "onAddQaInfo");
        List<?> models = (List<?>) ask(host, "queryQaInfo", null, "onQueryQaInfo").get("models");
        assertEquals(1, models.size());
        assertEquals(true, ask(host, "effectiveOperation", null, "onEffectiveOperation").get("success"));

        host.call("quavador_flutter", "logout", null);
        // After logout, question-and-answer calls are refused with "Not logined".
        assertEquals("Not logined", host.call("quavador_flutter", "initQa", null).errorCode);
    }

    @Test
    public void resultPendingAtDetachIsDropped() throws InterruptedException {
        DartHost host = new DartHost();
        QuavadorFlutterPlugin plugin = host.attach(new QuavadorFlutterPlugin(),
                Robolectric.buildActivity(Activity.class).setup().get());
        // Calling onMethodCall directly with a throwaway Reply means the only thing that can reach
        // the host is the onLogin event.
        plugin.onMethodCall(new MethodCall("login", login("gus")), new DartHost.Reply());
        // the result is posted to the main thread, and the engine detaches before it runs
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        plugin.onDetachedFromEngine(null);
        assertNull(host.await("onLogin", 100));
    }
}
