/*
 * Holds the live subscription figures of an IPO per investor category, all stored as strings. The
 * constructor creates six fixed categories, with ids 0 to 5 and labels taken from app resources
 * through the context held by ApplicationData. createCombinedCategory may put one more category in
 * front of them. reset blanks every category's figures but keeps the category list. toString reads
 * the last six entries, so it works with or without the extra category.
 */
package com.dorravex.data.offering;

import android.content.Context;

import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

/**
 * Application Data Class created to store live subscription details and to perform basic operations related to it.
 */
public class LiveSubscription {
    private String lastUpdateTime;
    private boolean isCombinedCase;
    private ArrayList<Category> categories;
    /**
     * Kept so that createCombinedCategory can fetch its label later.
     */
    private Context context;

    public LiveSubscription() {
        this.context = ApplicationData.getSharedInstance().getAppContext();
        lastUpdateTime = "";
        this.isCombinedCase = false;
        this.categories = new ArrayList<Category>();
        // This order, ending with the total, is the one toString expects in the last six
        // positions.
        this.categories.add(new Category(0, context.getString(R.string.lbl_qib)));
        this.categories.add(new Category(1, context.getString(R.string.lbl_nii)));
        this.categories.add(new Category(2, context.getString(R.string.lbl_rii)));
        this.categories.add(new Category(3, context.getString(R.string.lbl_emp)));
        this.categories.add(new Category(4, context.getString(R.string.lbl_share_holders)));
        this.categories.add(new Category(5, context.getString(R.string.lbl_total)));
    }

    /**
     * Clears the combined flag and every figure but removes no category, so one added by
     * createCombinedCategory stays in the list.
     */
    public void reset() {
        this.isCombinedCase = false;
        lastUpdateTime = "";
        for(Category category : categories) {
            category.reset();
        }
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public boolean isCombinedCase() {
        return isCombinedCase;
    }

    public void setCombinedCase(boolean combinedCase) {
        isCombinedCase = combinedCase;
    }

    /**
     * An inner, non-static class, so each Category is tied to the LiveSubscription that created
     * it. Its figures start empty.
     */
    public class Category {
        private int id;
        private String catName;
        private String totalShares;
        private String bidShares;
        private String subscription;

        public Category(int id, String catName) {
            this.id = id;
            this.catName = catName;
            this.totalShares = "";
            this.bidShares = "";
            this.subscription = "";
        }

        /**
         * Private, so figures can only be cleared all at once through the outer reset.
         */
        private void reset() {
            this.totalShares = "";
            this.bidShares = "";
            this.subscription = "";
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getTotalShares() {
            return totalShares;
        }

        public void setTotalShares(String totalShares) {
            this.totalShares = totalShares;
        }

        public String getBidShares() {
            return bidShares;
        }

        public void setBidShares(String bidShares) {
            this.bidShares = bidShares;
        }

        public String getSubscription() {
            return subscription;
        }

        public void setSubscription(String subscription) {
            this.subscription = subscription;
        }

        @Override
        public String toString() {
            return "Category{" +
                    "catName='" + catName + '\'' +
                    ", totalShares='" + totalShares + '\'' +
                    ", bidShares='" + bidShares + '\'' +
                    ", subscription='" + subscription + '\'' +
                    '}';
        }
    }

    /**
     * Inserts a category with id 999 at index 0, which shifts the six fixed ones back by one. It
     * does not set isCombinedCase, and each further call adds another entry.
     */
    public void createCombinedCategory() {
        this.categories.add(0, new Category(999, context.getString(R.string.lbl_qib_nii)));
    }

    @Override
    public String toString() {
        // With the combined category present the list has 7 entries, so the offset is 1 and the
        // output skips index 0. With only the six fixed entries the offset is 0.
        int offset = categories.size() - 6;
        return "LiveSubscription{" +
                "qibCategory=" + categories.get(offset) +
                ", niiCategory=" + categories.get(offset + 1) +
                ", riiCategory=" + categories.get(offset + 2) +
                ", empCategory=" + categories.get(offset + 3) +
                ", shareHoldersCategory=" + categories.get(offset + 4) +
                ", totalCategory=" + categories.get(offset + 5) +
                '}';
    }
}
