package com.quavador.dui.account.a.a;

import android.util.Base64;

/**
 * Turns a digest into text for AccountUtils.hmacSha1.
 */
public class a {

    /** Standard Base64 text of the bytes, padded, on one line. */
    public String a(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
