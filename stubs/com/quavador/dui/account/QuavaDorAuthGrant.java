// Stand-in for the speech platform account SDK's QuavaDorAuthGrant: a plain sign-in. linkAccount
// succeeds for a non-empty uid, token and secret (answering on a worker thread), isLogined follows
// link and unlogin.
package com.quavador.dui.account;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuavaDorAuthGrant {
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "account-worker");
        t.setDaemon(true);
        return t;
    });
    private static final QuavaDorAuthGrant INSTANCE = new QuavaDorAuthGrant();
    private final AccountManager accountManager = new AccountManager();

    public static QuavaDorAuthGrant getInstance() {
        return INSTANCE;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public void linkAccount(String uid, String accessToken, String secret, AccountListener listener) {
        WORKER.execute(() -> {
            if (isEmpty(uid) || isEmpty(accessToken) || isEmpty(secret)) {
                listener.onError(401, "uid, access token and secret are required");
            } else {
                accountManager.uid = uid;
                listener.onSuccess();
            }
        });
    }

    public boolean isLogined() {
        return accountManager.uid != null;
    }

    public void unlogin() {
        accountManager.uid = null;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }
}
