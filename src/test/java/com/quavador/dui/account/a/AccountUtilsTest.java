/*
 * Tests of AccountUtils' static helpers: HMAC-SHA1 signing of sorted parameters, building and
 * parsing queries with a Bundle, PKCE verifier and challenge, HMAC-SHA256, and the alert dialog.
 * Expected values are either recomputed here with the JDK's Mac, Base64 and URLEncoder, or taken
 * from published test vectors, so the helpers are checked against an independent computation.
 */
package com.quavador.dui.account.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void signsSortedPercentEncodedQuery() throws Exception {
        // A TreeMap keeps keys sorted, so the signed query is "a=1*~&b=x y" regardless of
        // insertion order.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("b", "x y");
        p.put("a", "1*~");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("key&".getBytes("UTF-8"), "HmacSHA1"));
        // Values are percent-encoded first ("1*~" becomes "1%2A~", "x y" becomes "x%20y", "~"
        // stays), then the whole query is encoded again (% to %25, = to %3D, & to %26). The result
        // is signed with the key "key&", Base64-encoded and URL-encoded.
        String b64 = Base64.getEncoder().encodeToString(mac.doFinal("a%3D1%252A~%26b%3Dx%2520y".getBytes("UTF-8")));
        assertEquals(URLEncoder.encode(b64, "UTF-8"), AccountUtils.sign(p, "key"));
        // RFC 2202 test case 2
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", AccountUtils.hmacSha1("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void signGivesEmptyForEmptyMapOrNullValue() {
        // Both an empty map and a null value give "" rather than a signature or an exception.
        assertEquals("", AccountUtils.sign(new TreeMap<>(), "key"));
        TreeMap<String, String> p = new TreeMap<>();
        p.put("a", null);
        assertEquals("", AccountUtils.sign(p, "key"));
    }

    @Test
    public void queryRoundTripPkceAndHmacSha256() {
        Bundle b = new Bundle();
        // The key holds a space and the value holds "=" and "&", so the round trip only works if
        // build_query encodes them and parseQuery decodes them.
        b.putString("a b", "x=y&z");
        b.putString("n", "1");
        Bundle back = AccountUtils.parseQuery(AccountUtils.build_query(b));
        assertEquals(2, back.size());
        assertEquals("x=y&z", back.getString("a b"));
        assertEquals("1", back.getString("n"));
        // RFC 7636 appendix B
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
                AccountUtils.sha256Base64("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"));
        String v = AccountUtils.randomString();
        // The verifier must be 43 characters from the URL-safe Base64 alphabet, and two calls must
        // differ.
        assertTrue(v, v.matches("[A-Za-z0-9_-]{43}"));
        assertNotEquals(v, AccountUtils.randomString());
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                AccountUtils.hmacSha256("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void parseQueryDropsEmptyPartsAndKeepsLaterEquals() {
        // "=v" (empty key), "k=" (empty value) and "x" (no "=") are dropped. "k2=a=b" splits at
        // the first "=", and "%20" decodes to a space, leaving 2 entries.
        Bundle b = AccountUtils.parseQuery("=v&k=&x&k2=a=b&k3=%20c");
        assertEquals(2, b.size());
        assertEquals("a=b", b.getString("k2"));
        assertEquals(" c", b.getString("k3"));
        // A null query gives an empty Bundle, not null.
        assertTrue(AccountUtils.parseQuery(null).isEmpty());
    }

    @Test
    public void buildQuerySkipsNonStringsAndNullsEmpty() {
        Bundle b = new Bundle();
        b.putInt("i", 1);
        b.putString("s", "a b");
        // The int entry is skipped, and the space is form-encoded as "+", unlike sign's "%20".
        assertEquals("s=a+b", AccountUtils.build_query(b));
        // An empty Bundle gives null, not "".
        assertNull(AccountUtils.build_query(new Bundle()));
    }

    @Test
    public void hmacSha256EmptyForEmptyInput() {
        // An empty message or a null key gives "" instead of a digest.
        assertEquals("", AccountUtils.hmacSha256("", "k"));
        assertEquals("", AccountUtils.hmacSha256("m", null));
    }

    @Test
    public void showDialogShowsTitleAndMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountUtils.showDialog(activity, "Title", "Message");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Title", shadowOf(d).getTitle().toString());
        assertEquals("Message", shadowOf(d).getMessage().toString());
        // The dialog must also close on a touch outside its bounds.
        assertTrue(shadowOf(d).isCancelableOnTouchOutside());
    }
}
