package com.dorravex.data.faq;

/**
 * One question of the FAQ with its answer, its status ("Deleted" removes it) and the id of its
 * category. The id accessors are spelled getID/setID.
 */
public class FAQ {

    private int ID;
    private String question;
    private String answer;
    private String status;
    private int catId;

    public FAQ() {
        ID = -1;
        question = "";
        answer = "";
        status = "";
        catId = -1;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }
}
