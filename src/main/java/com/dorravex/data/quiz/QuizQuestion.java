/*
 * Holds one quiz question with its answer list and the state of a single play through it: the
 * correct index before and after shuffling, the player's choice, a visited flag and
 * randomIndexStr. reset clears only that play state, keeping id, level, text, answers, the stored
 * correct index and isUsed, so the question can be offered again.
 */
package com.dorravex.data.quiz;

import java.util.ArrayList;

// Defines General Attributes of Quiz Question

public class QuizQuestion {
    private int id = -1;
    private int level = -1;
    private String question = "";
    // If Any Question Instance is Used in Previously Played Quiz
    private boolean isUsed = false;
    private int corAnsIndex = -1;
    // Post Shuffling Index
    private int corAnsIndexAfterShuffle = -1;
    /**
     * Starts at -1 and returns to -1 on reset.
     */
    private int selectedAnsIndex = -1;
    private boolean isVisited = false;
    private String randomIndexStr = "";
    /**
     * Has no setter; callers fill it through the list returned by getAnswers, which is the stored
     * list itself.
     */
    private ArrayList<String> answers = new ArrayList<String>();

    public void reset() {
        corAnsIndexAfterShuffle = -1;
        selectedAnsIndex = -1;
        isVisited = false;
        randomIndexStr = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public int getCorAnsIndex() {
        return corAnsIndex;
    }

    public void setCorAnsIndex(int corAnsIndex) {
        this.corAnsIndex = corAnsIndex;
    }

    public int getCorAnsIndexAfterShuffle() {
        return corAnsIndexAfterShuffle;
    }

    public void setCorAnsIndexAfterShuffle(int corAnsIndexAfterShuffle) {
        this.corAnsIndexAfterShuffle = corAnsIndexAfterShuffle;
    }

    public int getSelectedAnsIndex() {
        return selectedAnsIndex;
    }

    public void setSelectedAnsIndex(int selectedAnsIndex) {
        this.selectedAnsIndex = selectedAnsIndex;
    }

    public String getRandomIndexStr() {
        return randomIndexStr;
    }

    public void setRandomIndexStr(String randomIndexStr) {
        this.randomIndexStr = randomIndexStr;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public void setVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    @Override
    public String toString() {
        // Example output for id 3, level 1, unused, four answers and correct index 2: "3 : 1 :
        // false : 4 : 2 : " followed by the question text.
        return (id + " : " + level + " : " + isUsed + " : " + answers.size() + " : " + corAnsIndex + " : " + question);
    }

}
