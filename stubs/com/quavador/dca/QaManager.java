// Stand-in for the speech platform SDK's QA manager: an in-memory replacement of the server's
// question-and-answer store. initQa derives the product, topic and skill ids from the api key the
// SDK was initialised with and the signed-in account; entries get a kId and are kept until deleted.
package com.quavador.dca;

import com.quavador.dca.qa.bean.QaInfo;
import com.quavador.dca.qa.bean.QaInitResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QaManager {
    /** Entries by kId; touched only on the worker thread. */
    private final Map<String, QaInfo> entries = new LinkedHashMap<>();
    private int lastId;

    /** Runs the request on the worker thread once an account is signed in. */
    private void run(Runnable request, Callback<?> callback, Callback2 callback2) {
        DcaSdk.WORKER.execute(() -> {
            if (DcaSdk.account() != null) {
                request.run();
            } else if (callback != null) {
                callback.onFailure(401, "not logged in");
            } else {
                callback2.onFailure(401, "not logged in");
            }
        });
    }

    public void initQa(Callback<QaInitResult> callback) {
        run(() -> callback.onSuccess(new QaInitResult(DcaSdk.id("product"),
                Collections.singletonList(DcaSdk.id("topic", DcaSdk.account())),
                Collections.singletonList(DcaSdk.id("skill")))), callback, null);
    }

    public void addQaInfo(QaInfo qaInfo, Callback<QaInfo> callback) {
        run(() -> {
            qaInfo.setkId(String.valueOf(++lastId));
            entries.put(qaInfo.getkId(), qaInfo);
            callback.onSuccess(qaInfo);
        }, callback, null);
    }

    public void queryQaInfo(String productId, Callback<List<QaInfo>> callback) {
        run(() -> {
            List<QaInfo> found = new ArrayList<>();
            for (QaInfo info : entries.values()) {
                if (productId.equals(info.getProductId())) {
                    found.add(info);
                }
            }
            callback.onSuccess(found);
        }, callback, null);
    }

    public void queryQaInfoDetail(String kId, Callback<QaInfo> callback) {
        run(() -> {
            if (entries.containsKey(kId)) {
                callback.onSuccess(entries.get(kId));
            } else {
                callback.onFailure(404, "no QA entry " + kId);
            }
        }, callback, null);
    }

    public void updateQaInfo(QaInfo qaInfo, Callback2 callback) {
        run(() -> {
            if (entries.containsKey(qaInfo.getkId())) {
                entries.put(qaInfo.getkId(), qaInfo);
                callback.onSuccess();
            } else {
                callback.onFailure(404, "no QA entry " + qaInfo.getkId());
            }
        }, null, callback);
    }

    public void deleteQaInfo(String kId, Callback2 callback) {
        run(() -> {
            if (entries.remove(kId) != null) {
                callback.onSuccess();
            } else {
                callback.onFailure(404, "no QA entry " + kId);
            }
        }, null, callback);
    }

    public void effectiveOperation(String productId, Callback2 callback) {
        run(() -> {
            for (QaInfo info : entries.values()) {
                if (productId.equals(info.getProductId())) {
                    callback.onSuccess();
                    return;
                }
            }
            callback.onFailure(400, "product " + productId + " has no QA entries");
        }, null, callback);
    }
}
