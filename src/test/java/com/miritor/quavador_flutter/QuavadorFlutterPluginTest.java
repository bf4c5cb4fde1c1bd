/*
 * Robolectric tests that drive the Flutter plugin on the "quavador_flutter" channel the way Dart
 * would. Each test first signs in with login, then checks one of two things: the error code of the
 * immediate reply, or the arguments of the callback method the plugin later invokes back on the
 * host. Every test starts from a fresh plugin attached to a set-up activity. Calls that need an
 * account only work after a successful "login" call has answered through onLogin.
 */
package com.miritor.quavador_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import example.DartHost;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuavadorFlutterPluginTest {
    /**
     * Channel that both ask and error send on; callbacks are awaited by method name only.
     */
    private static final String CH = "quavador_flutter";
    private DartHost host;
    private QuavadorFlutterPlugin plugin;

    @Before
    public void setUp() {
        host = new DartHost();
        host.print = false;
        // attach returns the plugin it was given, now bound to a running Robolectric activity, so
        // tests can call the plugin's lifecycle methods directly.
        plugin = host.attach(new QuavadorFlutterPlugin(), Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Login arguments as Dart sends them; each test signs in its own account and product. */
    public static Map<String, Object> login(String uid) {
        // Every value except productId, manufactureSecret and apiSecret is derived from uid. For
        // example, login("cat") gives skillId "skill-cat", which smartHomeSkill later expects to
        // find in the status JSON.
        return DartHost.args("thirdPlatformUid", uid, "accessToken", "at-" + uid, "refreshToken", "rt-" + uid,
                "expires_in", 7200, "clientId", "client-" + uid, "manufactureSecret", "secret",
                "apiKey", "key-" + uid, "apiSecret", "as", "productId", "prod", "skillId", "skill-" + uid);
    }

    /** Sends a call that answers null at once and returns the arguments of the call back to Dart. */
    public static Map<?, ?> ask(DartHost host, String method, Object args, String back) {
        // The first reply must be answered and carry no error code; the real result only arrives
        // later, in the back callback.
        DartHost.Reply reply = host.call(CH, method, args);
        assertTrue(reply.answered);
        assertNull(reply.errorCode);
        // Waits with a limit of 10000 for the named callback; passing back as the assertion
        // message makes a missing callback report which one never came.
        MethodCall call = host.await(back, 10000);
        assertNotNull(back, call);
        return (Map<?, ?>) call.arguments;
    }

    private Map<?, ?> ask(String method, Object args, String back) {
        return ask(host, method, args, back);
    }

    /**
     * Returns null when the call succeeded; it never waits for a callback, so callbacks from
     * successful calls made this way go unread.
     */
    private String error(String method, Object args) {
        return host.call(CH, method, args).errorCode;
    }

    @Test
    public void loginUserIdLogout() {
        // The map values are Objects, so success is compared against the boxed true rather than
        // asserted as a boolean.
        assertEquals(true, ask("login", login("ann"), "onLogin").get("success"));
        assertNotNull(host.call(CH, "getUserId", null).value);
        assertNull(error("logout", null));
        // After logout the plugin reports "Not logined", unlike a plugin that was never signed in,
        // which reports "Not initialized" (see callsOutOfOrderOrWithMissingArguments).
        assertEquals("Not logined", error("getUserId", null));

        Map<String, Object> bad = login("ann");
        // An empty access token still gets a clean immediate reply; the failure only shows up in
        // onLogin, as success false plus an errMsg.
        bad.put("accessToken", "");
        Map<?, ?> failed = ask("login", bad, "onLogin");
        assertEquals(false, failed.get("success"));
        assertNotNull(failed.get("errMsg"));
    }

    @Test
    public void resultsReachDartWhileTheActivityIsAway() {
        // The activity is detached before login, and onLogin must still arrive, so results reach
        // Dart without an attached activity.
        plugin.onDetachedFromActivityForConfigChanges();
        assertEquals(true, ask("login", login("cy"), "onLogin").get("success"));
    }

    @Test
    public void getAuthCode() {
        ask("login", login("bob"), "onLogin");
        Map<?, ?> code = ask("getAuthCode", DartHost.args("codeChallenge", "abc"), "onGetAuthcode");
        assertEquals(true, code.get("success"));
        assertNotNull(code.get("authCode"));
    }

    @Test
    public void smartHomeSkill() {
        ask("login", login("cat"), "onLogin");
        // skillVersion is the only argument; the product and skill ids come from the earlier
        // login.
        Map<?, ?> bound = ask("bindSkill", DartHost.args("skillVersion", "2"), "onBindSkill");
        assertEquals(true, bound.get("success"));
        Map<?, ?> status = ask("queryAccountStatus", DartHost.args("skillVersion", "2"), "onQueryAccountStatus");
        // success_result is the server's JSON body as a string, so the test looks for a substring
        // rather than parsing it.
        assertTrue(((String) status.get("success_result")).contains("\"skillId\":\"skill-cat\""));
        assertTrue(((String) ask("querySkill", null, "onQuerySkill").get("success_result")).contains("skill-cat"));
        Map<?, ?> alias = ask("updateApplianceAlias", DartHost.args("applianceId", "lamp1", "alias", "Desk lamp"),
                "onUpdateApplianceAlias");
        // The returned binding holds the alias map, so the new alias shows up as "lamp1":"Desk
        // lamp".
        assertTrue(((String) alias.get("success_result")).contains("\"lamp1\":\"Desk lamp\""));
        assertEquals(true, ask("unbindSkill", null, "onUnbindSkill").get("success"));

        // Not bound any more: the server's non-200 answer comes back as error_result.
        Map<?, ?> gone = ask("queryAccountStatus", DartHost.args("skillVersion", "2"), "onQueryAccountStatus");
        assertEquals(false, gone.get("success"));
        assertTrue(((String) gone.get("error_result")).contains("not bound"));
    }

    @Test
    public void qaEntries() {
        ask("login", login("dan"), "onLogin");
        assertEquals(true, ask("initQa", null, "onInitQa").get("success"));
        ask("addQaInfo", DartHost.args("questions", Arrays.asList("Hi?"), "answers", Arrays.asList("Hello")), "onAddQaInfo");
        ask("addQaInfo", DartHost.args("questions", Arrays.asList("Time?"), "answers", Arrays.asList("Noon")), "onAddQaInfo");
        // Both entries were added under the same login, so the query lists 2 models, each as a
        // JSON string.
        List<?> models = (List<?>) ask("queryQaInfo", null, "onQueryQaInfo").get("models");
        assertEquals(2, models.size());
        // The kId of the first entry is read back from its JSON and used for the update, detail
        // and delete calls below.
        String kId = (String) new Gson().fromJson((String) models.get(0), Map.class).get("kId");

        Map<String, Object> changed = DartHost.args("kId", kId, "questions", Arrays.asList("Hey?"),
                "answers", Arrays.asList("Yo"));
        // The update replaces both question and answer, and the detail check then looks for the
        // new texts.
        assertEquals(true, ask("updateQaInfo", changed, "onUpdateQaInfo").get("success"));
        String detail = (String) ask("queryQaInfoDetail", DartHost.args("kId", kId), "onQueryQaInfoDetail").get("infoModel");
        assertTrue(detail.contains("Hey?") && detail.contains("Yo"));
        assertEquals(true, ask("deleteQaInfo", DartHost.args("kId", kId), "onDeleteQaInfo").get("success"));
        // Once the entry is deleted, a detail query for the same kId fails, with success false and
        // an errMsg.
        Map<?, ?> unknown = ask("queryQaInfoDetail", DartHost.args("kId", kId), "onQueryQaInfoDetail");
        assertEquals(false, unknown.get("success"));
        assertNotNull(unknown.get("errMsg"));
        // This still succeeds because the second entry ("Time?") remains after the delete.
        assertEquals(true, ask("effectiveOperation", null, "onEffectiveOperation").get("success"));
    }

    @Test
    public void callsOutOfOrderOrWithMissingArguments() {
        // No login has happened yet, so both calls fail at once with "Not initialized".
        assertEquals("Not initialized", error("getUserId", null));
        assertEquals("Not initialized", error("bindSkill", DartHost.args("skillVersion", "2")));

        Map<String, Object> noClient = login("eve");
        noClient.remove("clientId");
        // A missing clientId is caught as "Paras error", while a missing expires_in surfaces as
        // "Exception", so the two take different paths.
        assertEquals("Paras error", error("login", noClient));
        Map<String, Object> noExpiry = login("eve");
        noExpiry.remove("expires_in");
        assertEquals("Exception", error("login", noExpiry));

        ask("login", login("eve"), "onLogin");
        // queryQaInfo before initQa fails with "Exception", not with a parameter error.
        assertEquals("Exception", error("queryQaInfo", null));
        // Each of these lacks a required argument (skillVersion, codeChallenge, alias, answers,
        // kId) and fails at once with "Paras error".
        assertEquals("Paras error", error("bindSkill", null));
        assertEquals("Paras error", error("getAuthCode", null));
        assertEquals("Paras error", error("updateApplianceAlias", DartHost.args("applianceId", "lamp1")));
        assertEquals("Paras error", error("addQaInfo", DartHost.args("questions", Arrays.asList("Hi?"))));
        assertEquals("Paras error", error("deleteQaInfo", null));

        error("logout", null);
        // After logout the same valid bindSkill call reports "Not logined" instead of "Not
        // initialized".
        assertEquals("Not logined", error("bindSkill", DartHost.args("skillVersion", "2")));
    }
}
