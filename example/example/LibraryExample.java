/*
 * Drives the account helpers and a protobuf event round trip under Robolectric and prints each
 * step instead of asserting, so the test fails only if a call throws.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.proto.avs.v20160207.header.CustomEvent.CustomEventProto;
import com.amazon.proto.avs.v20160207.header.EventHeader.EventHeaderProto;
import com.quavador.dui.account.a.AccountUtils;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the account helpers and the CustomEvent message as a caller would, printing each result. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // A TreeMap keeps its keys sorted, so sign receives and the print shows client_id before
        // timestamp whatever order they were put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_id", "demo app");
        params.put("timestamp", "1700000000");
        System.out.println("sign(" + params + ", \"secret\") = " + AccountUtils.sign(params, "secret"));

        // Both values hold characters a query string has to escape (slashes, a question mark, an
        // equals sign, a space), so printing parseQuery of build_query's output shows whether they
        // come back intact.
        Bundle bundle = new Bundle();
        bundle.putString("redirect_uri", "https://example.com/cb?x=1");
        bundle.putString("state", "a b");
        String query = AccountUtils.build_query(bundle);
        System.out.println("build_query = " + query);
        System.out.println("parseQuery  = " + AccountUtils.parseQuery(query));

        String verifier = AccountUtils.randomString();
        System.out.println("PKCE verifier  = " + verifier);
        // The challenge is computed from the verifier printed just above, so the two lines belong
        // together.
        System.out.println("PKCE challenge = " + AccountUtils.sha256Base64(verifier));
        System.out.println("hmacSha256(\"message\", \"key\") = " + AccountUtils.hmacSha256("message", "key"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountUtils.showDialog(activity, "Sign in", "Account linked");
        // Reads the AlertDialog that showDialog built, which must exist by the time showDialog
        // returns; the shadow gives title and message, which AlertDialog has no public getters
        // for.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog showing=" + dialog.isShowing() + " title=" + Shadows.shadowOf(dialog).getTitle()
                + " message=" + Shadows.shadowOf(dialog).getMessage());

        CustomEventProto event = CustomEventProto.newBuilder().setEvent(CustomEventProto.Event.newBuilder()
                .setHeader(EventHeaderProto.newBuilder().setNamespace("SpeechRecognizer").setName("Recognize"))
                .setPayload("{\"profile\":\"NEAR_FIELD\"}")).build();
        // Serializing and parsing back shows that the header strings and payload survive the wire
        // format.
        byte[] bytes = event.toByteArray();
        CustomEventProto back = CustomEventProto.parseFrom(bytes);
        System.out.println("CustomEvent " + bytes.length + " bytes -> namespace=" + back.getEvent().getHeader().getNamespace()
                + " name=" + back.getEvent().getHeader().getName() + " payload=" + back.getEvent().getPayload());
    }
}
