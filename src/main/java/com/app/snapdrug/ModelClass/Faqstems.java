package com.app.snapdrug.ModelClass;

/**
 * One FAQ entry: a question and its answer, as plain text.
 */
public class Faqstems {

    String faqquestion, faqanswer;

    public String getFaqquestion() {
        return faqquestion;
    }

    public void setFaqquestion(String faqquestion) {
        this.faqquestion = faqquestion;
    }

    public String getFaqanswer() {
        return faqanswer;
    }

    public void setFaqanswer(String faqanswer) {
        this.faqanswer = faqanswer;
    }
}
