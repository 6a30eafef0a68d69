/*
 * Holds the details of one IPO: its dates as strings, prices, lot size, subscription figures,
 * allotment and notification state, a LiveSubscription and a message list. compareTo sorts IPOs by
 * whichever key the current offering's tracker list sort type selects. The magnitude of that type
 * picks the field and its sign picks the direction. Dates are parsed and compared through the
 * shared ApplicationData instance, and each comparison is written to the debug log.
 */
package com.dorravex.data.offering;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Application Data Class created to store IPO details and to perform basic operations related to it.
 */
public class IPO implements Comparable<IPO> {

    /**
     * Most numeric fields use -1 for "not set", so an unset price or subscription sorts below any
     * positive value in compareTo.
     */
    private long id;
    private String name;
    private String startDate;
    private String endDate;
    private double offerPrice;
    /**
     * This second offer price, not offerPrice, is the key for sort type 2.
     */
    private double offerPrice2;
    private int lotSize;
    private double subscription;
    private double listingPrice;
    private String ratedBy;
    private String listingDate;
    private String rating;
    private String description;
    private String allotmentStatus;
    private String allotmentDate;
    private boolean isAllotmentOut;
    private boolean isAlarmActive;
    private String offeringStatus;
    private String drhpDate;
    private String approvalDate;
    private int notificationId;
    private String chatNotificationTopic;
    private boolean isSubscribedToNotification;
    private String calendarEventIds;
    private String companyCode;
    /**
     * Built in the constructor with no setter, so callers update the object that the getter
     * returns.
     */
    private LiveSubscription liveSubscription;
    private String subscriptionUrl;
    private ArrayList<Message> messages;
    private double currentPrice;
    private double result;
    private String brlm;
    private int offeringDateType;

    /**
     * Building an IPO also builds a LiveSubscription, which reads the app context from
     * ApplicationData. That shared instance must therefore hold a context before any IPO is
     * created.
     */
    public IPO() {
        id = -1;
        offerPrice = -1;
        offerPrice2 = -1;
        lotSize = -1;
        subscription = -1;
        listingPrice = -1;
        ratedBy = "";
        name = "";
        startDate = "";
        endDate = "";
        rating = "";
        description = "";
        listingDate = "";
        allotmentDate = "";
        allotmentStatus = "";
        isAllotmentOut = false;
        isAlarmActive = false;
        offeringStatus = "CANCELLED";
        drhpDate = "";
        approvalDate = "";
        notificationId = -1;
        chatNotificationTopic = "";
        isSubscribedToNotification = false;
        calendarEventIds = "";
        companyCode = "";
        liveSubscription = new LiveSubscription();
        subscriptionUrl = "";
        messages = new ArrayList<Message>();
        currentPrice = 0D;
        result = 0D;
        offeringDateType = 2;
        brlm = "";
    }

    public String getBrlm() {
        return brlm;
    }

    public void setBrlm(String brlm) {
        this.brlm = brlm;
    }

    public int getOfferingDateType() {
        return offeringDateType;
    }

    public void setOfferingDateType(int offeringDateType) {
        this.offeringDateType = offeringDateType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public double getOfferPrice2() {
        return offerPrice2;
    }

    public void setOfferPrice2(double offerPrice2) {
        this.offerPrice2 = offerPrice2;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public double getSubscription() {
        return subscription;
    }

    public void setSubscription(double subscription) {
        this.subscription = subscription;
    }

    public String getListingDate() {
        return listingDate;
    }

    public void setListingDate(String listingDate) {
        this.listingDate = listingDate;
    }

    public double getListingPrice() {
        return listingPrice;
    }

    public void setListingPrice(double listingPrice) {
        this.listingPrice = listingPrice;
    }

    public String getRatedBy() {
        return ratedBy;
    }

    public void setRatedBy(String ratedBy) {
        this.ratedBy = ratedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAllotmentStatus() {
        return allotmentStatus;
    }

    public void setAllotmentStatus(String allotmentStatus) {
        this.allotmentStatus = allotmentStatus;
    }

    public String getAllotmentDate() {
        return allotmentDate;
    }

    public void setAllotmentDate(String allotmentDate) {
        this.allotmentDate = allotmentDate;
    }

    public boolean isAllotmentOut() {
        return isAllotmentOut;
    }

    public void setAllotmentOut(boolean allotmentOut) {
        isAllotmentOut = allotmentOut;
    }

    public boolean isAlarmActive() {
        return isAlarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        isAlarmActive = alarmActive;
    }

    public String getOfferingStatus() {
        return offeringStatus;
    }

    public void setOfferingStatus(String offeringStatus) {
        this.offeringStatus = offeringStatus;
    }

    public String getDrhpDate() {
        return drhpDate;
    }

    public void setDrhpDate(String drhpDate) {
        this.drhpDate = drhpDate;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isSubscribedToNotification() {
        return isSubscribedToNotification;
    }

    public void setSubscribedToNotification(boolean isSubscribedToNotification) {
        this.isSubscribedToNotification = isSubscribedToNotification;
    }

    public String getChatNotificationTopic() {
        return chatNotificationTopic;
    }

    public void setChatNotificationTopic(String chatNotificationTopic) {
        this.chatNotificationTopic = chatNotificationTopic;
    }

    public String getCalendarEventIds() {
        return calendarEventIds;
    }

    public void setCalendarEventIds(String calendarEventIds) {
        this.calendarEventIds = calendarEventIds;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public LiveSubscription getLiveSubscription() {
        return liveSubscription;
    }

    public String getSubscriptionUrl() {
        return subscriptionUrl;
    }

    public void setSubscriptionUrl(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    /**
     * Sorts the stored list in place and returns that same list rather than a copy.
     */
    public ArrayList<Message> getMessages() {
        Collections.sort(messages);
        return messages;
    }

    /**
     * The sort type is read from shared state on every comparison, so it must not change while a
     * list is being sorted. A sort type of 0 or any value outside ±1 to ±7 matches no case and
     * makes every pair compare equal.
     */
    @Override
    public int compareTo(IPO targetIpo) {
        ApplicationData appData= ApplicationData.getSharedInstance();
        int result = 0;

        int sortOrderType = appData.getCurrentOffering().getTrackerListSortType();
        String targetStr = "";
        String currStr = "";
        Date targetDate = null;
        Date currDate =  null;
        double targetVal = 0.0D;
        double currVal = 0.0D;
        // values written to the debug log
        Object currLogValue = null;
        Object targetLogValue = null;

        switch (sortOrderType){
            case -1:
            case 1:
                targetStr = targetIpo.getName();
                currStr = this.name;
                // If either name is null or empty, the result stays 0, so that IPO ties with every
                // other one by name.
                if (currStr != null && currStr.length() > 0 && targetStr != null && targetStr.length() > 0) {
                    result = this.name.compareToIgnoreCase(targetStr);
                }
                break;
            case -2:
            case 2:
                targetVal = targetIpo.getOfferPrice2();
                currVal = this.offerPrice2;
                // An unset price of -1 compares as lower than any real price. For example, -1
                // against 250.0 gives -1.
                if (currVal > targetVal) {
                    result = 1;
                } else if (currVal < targetVal) {
                    result = -1;
                } else {
                    result = 0;
                }
                break;
            case -7:
            case 7:
                targetStr = targetIpo.getStartDate();
                currStr = this.startDate;
                // A missing or unparseable date sorts before any valid date, and two such dates
                // compare equal. The reverse step below flips this.
                currDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, this.startDate);
                targetDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, targetStr);
                currLogValue = currDate;
                targetLogValue = targetDate;
                result = appData.compareDates(currDate, targetDate);
                break;
            case -3:
            case 3:
                // Listing dates follow the same parse-and-compare path as start dates in sort type
                // 7.
                targetStr = targetIpo.getListingDate();
                currStr = this.listingDate;
                currDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, this.listingDate);
                targetDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, targetStr);
                currLogValue = currDate;
                targetLogValue = targetDate;
                result = appData.compareDates(currDate, targetDate);
                break;
            case -4:
            case 4:
                targetVal = targetIpo.getListingPrice();
                currVal = this.listingPrice;
                if (currVal > targetVal) {
                    result = 1;
                } else if (currVal < targetVal) {
                    result = -1;
                } else {
                    result = 0;
                }
                break;
            // Ranks by the result field, but any IPO whose current price is zero or below sorts
            // before every priced IPO. Two unpriced IPOs tie whatever their results are.
            case -5:
            case 5:
                targetVal = targetIpo.getResult();
                currVal = this.result;
                currLogValue = currVal;
                targetLogValue = targetVal;
                // For example, this.currentPrice 0 and target price 120 gives -1, while this price
                // 120 and target price 0 gives 1.
                if (currentPrice <= 0D) {
                    if (targetIpo.getCurrentPrice() <= 0D) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    if (targetIpo.getCurrentPrice() <= 0D) {
                        result = 1;
                    } else if (this.result > targetIpo.getResult()) {
                        result = 1;
                    } else if (this.result < targetIpo.getResult()) {
                        result = -1;
                    }
                }
                break;
            case -6:
            case 6:
                targetVal = targetIpo.getSubscription();
                currVal = this.subscription;
                if (currVal > targetVal) {
                    result = 1;
                } else if (currVal < targetVal) {
                    result = -1;
                } else {
                    result = 0;
                }
                break;
        }

        //if sort array is in reverse order.
        if (result != 0 && sortOrderType < 0) {
            result =-result;
        }

        // Runs on every comparison, so sorting n items logs about n log n lines.
        AppDebugLog.println( "sortType & result : " + sortOrderType +" : "+ result + " : "+ currLogValue +" : "+ targetLogValue + " : " + this.name +" : "+ targetIpo.getName());
        return result;
    }
}
