// quavador_flutter as Dart drives it, for both versions of the plugin (each on its own engine): a
// call before login, a login without clientId (the harmless mistake), login, user id, auth code,
// the smart-home skill jobs, the QA jobs and logout.
package example;

import android.app.Activity;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuavadorExample {
    static final String CH = "quavador_flutter";

    @Test
    public void run() {
        // One activity serves both drives, but each drive makes its own DartHost, so handlers and
        // recorded calls never mix between the two plugin classes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both plugins use channel CH and the same method names; app prefixes the ids in the login
        // arguments so the printed output tells the two runs apart.
        drive(new com.miritor.quavador_flutter.QuavadorFlutterPlugin(), activity, "miritor");
        drive(new com.lorladex.realitythird.QuavadorFlutterPlugin(), activity, "lorladex");
    }

    /** Sends a call and waits for the plugin's call back to Dart named back. */
    static Object ask(DartHost dart, String method, Object args, String back) {
        dart.call(CH, method, args);
        // await only looks at calls after the last one it took, so each ask consumes one callback;
        // if none comes within 10 s it returns null and reading arguments throws, ending the test.
        return dart.await(back, 10000).arguments;
    }

    static void drive(FlutterPlugin plugin, Activity activity, String app) {
        System.out.println("== " + plugin.getClass().getName());
        DartHost dart = new DartHost();
        dart.attach(plugin, activity);
        // Sent with call rather than ask because no callback is awaited; call prints the reply
        // itself.
        dart.call(CH, "getUserId", null); // before login: "Not initialized"

        Map<String, Object> login = DartHost.args("thirdPlatformUid", app + "-user", "accessToken", "at-123",
                "refreshToken", "rt-456", "expires_in", 7200, "manufactureSecret", "ms", "apiKey", app + "-key",
                "apiSecret", "api-secret", "productId", app + "-product", "skillId", "light-skill");
        dart.call(CH, "login", login); // the mistake: no clientId, "Paras error"
        // login is changed in place, so the second login carries every field of the first plus
        // clientId.
        login.put("clientId", app + "-client");
        // Unlike the first login, this one waits for onLogin, so the calls after it run against a
        // logged-in plugin.
        ask(dart, "login", login, "onLogin");
        dart.call(CH, "getUserId", null);
        ask(dart, "getAuthCode", DartHost.args("codeChallenge", "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM"), "onGetAuthcode");

        // Each ask names its own callback; the names are not always on plus the method name
        // (getAuthCode answers with onGetAuthcode).
        ask(dart, "bindSkill", DartHost.args("skillVersion", "1"), "onBindSkill");
        ask(dart, "queryAccountStatus", DartHost.args("skillVersion", "1"), "onQueryAccountStatus");
        ask(dart, "querySkill", null, "onQuerySkill");
        ask(dart, "updateApplianceAlias", DartHost.args("applianceId", "lamp-1", "alias", "Desk lamp"), "onUpdateApplianceAlias");
        ask(dart, "unbindSkill", null, "onUnbindSkill");

        ask(dart, "initQa", null, "onInitQa");
        // Two entries are added before queryQaInfo, the second pairing two questions with one
        // answer.
        ask(dart, "addQaInfo", DartHost.args("questions", Arrays.asList("Who are you?"), "answers", Arrays.asList("Your assistant")), "onAddQaInfo");
        ask(dart, "addQaInfo", DartHost.args("questions", Arrays.asList("Lights on?", "Light please"), "answers", Arrays.asList("Turning on")), "onAddQaInfo");
        // The reply's models entry is a list of JSON strings; the first one is parsed with Gson
        // for the kId that the detail, update and delete calls below need, so those must follow
        // this query.
        List<?> models = (List<?>) ((Map<?, ?>) ask(dart, "queryQaInfo", null, "onQueryQaInfo")).get("models");
        String kId = (String) new Gson().fromJson((String) models.get(0), Map.class).get("kId");
        ask(dart, "queryQaInfoDetail", DartHost.args("kId", kId), "onQueryQaInfoDetail");
        ask(dart, "updateQaInfo", DartHost.args("kId", kId, "questions", Arrays.asList("What are you?"), "answers", Arrays.asList("A voice assistant")), "onUpdateQaInfo");
        ask(dart, "deleteQaInfo", DartHost.args("kId", kId), "onDeleteQaInfo");
        ask(dart, "effectiveOperation", null, "onEffectiveOperation");
        // logout waits for no callback; only its reply is printed.
        dart.call(CH, "logout", null);
    }
}
