// Stand-in for the speech platform SDK's smart-home manager: an in-memory replacement of the
// server's skill bindings. Each signed-in account's bound skills (token request and appliance
// aliases) are kept by product and skill; answers are HTTP codes with JSON bodies built from them.
package com.quavador.dca;

import com.google.gson.Gson;
import com.quavador.dca.smartHome.bean.SmartHomeTokenRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeManager {
    private final Gson gson = new Gson();
    /** Bindings by account|product|skill; touched only on the worker thread. */
    private final Map<String, Binding> bindings = new LinkedHashMap<>();

    static class Binding {
        transient String account;
        transient SmartHomeTokenRequest token;
        String productId;
        String skillId;
        String skillVersion;
        int accessTokenExpiresIn;
        Map<String, String> applianceAliases = new LinkedHashMap<>();
    }

    private interface Answer {
        Object body(String key, Binding binding);
    }

    /** Answers 200 and the JSON of what answer computes for the bound skill, else an error. */
    private void onBound(String skillId, String productId, DcaListener listener, Answer answer) {
        DcaSdk.WORKER.execute(() -> {
            String account = DcaSdk.account();
            String key = account + "|" + productId + "|" + skillId;
            if (account == null) {
                error(listener, 401, "not logged in");
            } else if (!bindings.containsKey(key)) {
                error(listener, 404, "skill " + skillId + " of product " + productId + " is not bound");
            } else {
                listener.onResult(200, gson.toJson(answer.body(key, bindings.get(key))));
            }
        });
    }

    private void error(DcaListener listener, int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errId", code);
        body.put("errMsg", msg);
        listener.onResult(code, gson.toJson(body));
    }

    public void updateSmartHomeTokenInfo(SmartHomeTokenRequest request, DcaListener listener) {
        DcaSdk.WORKER.execute(() -> {
            String account = DcaSdk.account();
            if (account == null) {
                error(listener, 401, "not logged in");
            } else if (request.getProductId() == null || request.getSkillId() == null
                    || request.getSmartHomeAccessToken() == null) {
                error(listener, 400, "productId, skillId and access token are required");
            } else {
                Binding b = new Binding();
                b.account = account;
                b.token = request;
                b.productId = request.getProductId();
                b.skillId = request.getSkillId();
                b.skillVersion = request.getSkillVersion();
                b.accessTokenExpiresIn = request.getAccessTokenExpiresIn();
                bindings.put(account + "|" + b.productId + "|" + b.skillId, b);
                listener.onResult(200, gson.toJson(b));
            }
        });
    }

    public void querySmartHomeAccountStatus(String skillId, String skillVersion, String productId, DcaListener listener) {
        onBound(skillId, productId, listener, (key, b) -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("accountLinked", true);
            body.put("skill", b);
            return body;
        });
    }

    public void querySmartHomeSkill(DcaListener listener) {
        DcaSdk.WORKER.execute(() -> {
            String account = DcaSdk.account();
            if (account == null) {
                error(listener, 401, "not logged in");
                return;
            }
            List<Binding> skills = new ArrayList<>();
            for (Binding b : bindings.values()) {
                if (b.account.equals(account)) {
                    skills.add(b);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("skills", skills);
            listener.onResult(200, gson.toJson(body));
        });
    }

    public void updateApplianceAlias(String applianceId, String skillId, String productId, String alias, DcaListener listener) {
        onBound(skillId, productId, listener, (key, b) -> {
            b.applianceAliases.put(applianceId, alias);
            return b;
        });
    }

    public void unbindSmartHomeAccount(String skillId, String productId, DcaListener listener) {
        onBound(skillId, productId, listener, (key, b) -> {
            bindings.remove(key);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("unbound", b);
            return body;
        });
    }
}
