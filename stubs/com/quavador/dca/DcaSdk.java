// Stand-in for the speech platform SDK's entry point DcaSdk: keeps the keys it was initialised
// with and hands out the smart-home and QA managers. The platform's cloud can't be had, so the
// managers are a small in-memory replacement of the server; requests run on one worker thread,
// in order, and answer there, as network callbacks would.
package com.quavador.dca;

import android.content.Context;

import com.quavador.dui.account.QuavaDorAuthGrant;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DcaSdk {
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dca-worker");
        t.setDaemon(true);
        return t;
    });
    private static volatile String apiKey;
    private static final SmartHomeManager SMART_HOME = new SmartHomeManager();
    private static final QaManager QA = new QaManager();

    public static void initialize(Context context, String apiKey, String apiSecret) {
        DcaSdk.apiKey = apiKey;
    }

    public static SmartHomeManager getSmartHomeManager() {
        return SMART_HOME;
    }

    public static QaManager getQaManager() {
        return QA;
    }

    /** The signed-in account the records belong to, or null before initialize or login. */
    static String account() {
        QuavaDorAuthGrant grant = QuavaDorAuthGrant.getInstance();
        return apiKey == null || !grant.isLogined() ? null : String.valueOf(grant.getAccountManager().getUserId());
    }

    /** A stable id computed from the api key (the product) and further parts. */
    static String id(String... parts) {
        String seed = apiKey + "|" + String.join("|", parts);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 13);
    }
}
