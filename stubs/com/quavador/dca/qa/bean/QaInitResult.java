// Stand-in for the speech platform SDK's QaInitResult: the product, topic and skill ids the QA
// store was set up with.
package com.quavador.dca.qa.bean;

import java.util.List;

public class QaInitResult {
    private final String productId;
    private final List<String> topicIds;
    private final List<String> skillIds;

    public QaInitResult(String productId, List<String> topicIds, List<String> skillIds) {
        this.productId = productId;
        this.topicIds = topicIds;
        this.skillIds = skillIds;
    }

    public String getProductId() {
        return productId;
    }

    public List<String> getTopicIds() {
        return topicIds;
    }

    public List<String> getSkillIds() {
        return skillIds;
    }
}
