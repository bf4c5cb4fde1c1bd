// Stand-in for the speech platform SDK's QaInfo bean: one QA entry (kId, product, topic, skill,
// questions and answers), serialised by the plugin with Gson.
package com.quavador.dca.qa.bean;

import java.util.List;

public class QaInfo {
    private String kId;
    private String productId;
    private String topicId;
    private String skillId;
    private List<QuestionBean> question;
    private List<AnswerBean> answer;

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public void setQuestion(List<QuestionBean> question) {
        this.question = question;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public static class QuestionBean {
        private String questionName;

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }
    }

    public static class AnswerBean {
        private String answerName;

        public void setAnswerName(String answerName) {
            this.answerName = answerName;
        }
    }
}
