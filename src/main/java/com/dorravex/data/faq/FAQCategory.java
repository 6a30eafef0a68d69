/*
 * Groups a category id and title with a list of FAQ objects; getFaqs hands out the live list, so
 * callers add questions by changing it directly.
 */
package com.dorravex.data.faq;

import java.util.ArrayList;

/**
 * A category of the FAQ and the questions filed under it.
 */
public class FAQCategory {

    private int id;
    private String title;
    private ArrayList<FAQ> faqs;

    /**
     * The list is made here and has no setter, so getFaqs never returns null.
     */
    public FAQCategory() {
        id = -1;
        title = "";
        faqs = new ArrayList<FAQ>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<FAQ> getFaqs() {
        return faqs;
    }
}
