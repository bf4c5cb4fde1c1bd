// Stand-in for the speech platform account SDK's OAuthManager: answers requestAuthCode with a fresh
// random code for a signed-in account and a client id, an error otherwise.
package com.quavador.dui.account;

import java.security.SecureRandom;

public class OAuthManager {
    private static final OAuthManager INSTANCE = new OAuthManager();
    private final SecureRandom random = new SecureRandom();
    private volatile OAuthCodeListener listener;

    public static OAuthManager getInstance() {
        return INSTANCE;
    }

    public void setOAuthListener(OAuthCodeListener listener) {
        this.listener = listener;
    }

    public void requestAuthCode(String codeChallenge, String redirectUri, String clientId) {
        OAuthCodeListener target = listener;
        QuavaDorAuthGrant.WORKER.execute(() -> {
            if (!QuavaDorAuthGrant.getInstance().isLogined()) {
                target.onError("not logged in");
            } else if (QuavaDorAuthGrant.isEmpty(clientId) || QuavaDorAuthGrant.isEmpty(codeChallenge)
                    || QuavaDorAuthGrant.isEmpty(redirectUri)) {
                target.onError("invalid_request: client id, code challenge and redirect uri are required");
            } else {
                byte[] code = new byte[16];
                random.nextBytes(code);
                StringBuilder text = new StringBuilder();
                for (byte b : code) {
                    text.append(String.format("%02x", b));
                }
                target.onSuccess(text.toString());
            }
        });
    }
}
