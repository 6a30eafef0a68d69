/*
 * Holds the outcome of one played quiz: date, time and duration, score and result as text, the
 * question counts and the questions played. Each count is stored as given, and no count is derived
 * from the others or from the question list. clear returns every field to its starting value so
 * the same object can be reused for the next quiz.
 */
package com.dorravex.data.quiz;

import java.util.ArrayList;

public class QuizResult {
    private String quizDateTime = "";
    private String quizDuration = "";
    private String score = "", result = "";
    private int totalQuestions = 0, answeredQuestions = 0, rightQuestions = 0,
            skippedQuestions = 0, wrongQuestions = 0;
    private ArrayList<QuizQuestion> questions = new ArrayList<QuizQuestion>();

    /**
     * Empties the question list in place rather than replacing it, so a list obtained earlier from
     * getQuestions is emptied too.
     */
    public void clear() {
        quizDateTime = "";
        quizDuration = "";
        score = "";
        result = "";
        totalQuestions = 0;
        answeredQuestions = 0;
        rightQuestions = 0;
        skippedQuestions = 0;
        wrongQuestions = 0;
        questions.clear();
    }

    public String getQuizDateTime() {
        return quizDateTime;
    }

    public void setQuizDateTime(String quizDateTime) {
        this.quizDateTime = quizDateTime;
    }

    public String getQuizDuration() {
        return quizDuration;
    }

    public void setQuizDuration(String quizDuration) {
        this.quizDuration = quizDuration;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public int getAnsweredQuestions() {
        return answeredQuestions;
    }

    public void setAnsweredQuestions(int answeredQuestions) {
        this.answeredQuestions = answeredQuestions;
    }

    public int getRightQuestions() {
        return rightQuestions;
    }

    public void setRightQuestions(int rightQuestions) {
        this.rightQuestions = rightQuestions;
    }

    public int getSkippedQuestions() {
        return skippedQuestions;
    }

    public void setSkippedQuestions(int skippedQuestions) {
        this.skippedQuestions = skippedQuestions;
    }

    public int getWrongQuestions() {
        return wrongQuestions;
    }

    public void setWrongQuestions(int wrongQuestions) {
        this.wrongQuestions = wrongQuestions;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns the stored list itself, which callers fill directly since there is no setter.
     */
    public ArrayList<QuizQuestion> getQuestions() {
        return questions;
    }
}
