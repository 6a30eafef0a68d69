/*
 * Holds the details of one SME offering, such as prices, lot size, dates, subscription, allotment
 * and notification settings, and its message list, and gives it a natural order for a tracker
 * list. compareTo reads the sort type from the current offering of the shared ApplicationData on
 * every comparison, so that value must be set before a sort and stay unchanged while it runs. The
 * field compared is picked by the absolute value of the sort type, and a negative type reverses
 * the result. getMessages sorts the stored messages each time it is read.
 */
package com.dorravex.data.offering;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * compareTo returns 0 for distinct entries that match on the sorted field, and for any sort type
 * the switch does not handle, so a stable sort such as Collections.sort keeps their existing
 * order.
 */
public class SMEIPO implements Comparable<SMEIPO> {
    /**
     * The numeric fields from here to listingPrice start at -1, while currentPrice and result
     * start at 0; compareTo depends on these defaults, where an unset offerPrice2 or listingPrice
     * of -1 sorts below any non-negative price in ascending order, and a currentPrice of 0 counts
     * as no price.
     */
    private long id = -1;

    /**
     * Unlike the other text fields, status starts as null rather than an empty string.
     */
    private String status;

    /**
     * Only offerPrice2 takes part in sorting; offerPrice is never compared.
     */
    private double offerPrice = -1, offerPrice2 = -1;
    private int lotSize = -1;
    private double subscription = -1;
    private double listingPrice = -1;

    private String ratedBy = "";
    private String name = "";
    private String startDate = "";
    private String endDate = "";
    private String rating = "";
    private String listingDate = "";
    private String description = "";
    private String allotmentStatus = "";
    private String allotmentDate = "";
    private boolean isAllotmentOut = false;
    private String platform = "";

    private boolean isSubscribedToNotification = false;
    private String chatNotificationTopic = "";
    private boolean isAlarmActive = false;
    private int notificationId = -1;
    private String calendarEventIds = "";
    private String companyCode = "";
    /**
     * Created with the object and has no setter, so callers update the instance returned by
     * getLiveSubscription.
     */
    private LiveSubscription liveSubscription = new LiveSubscription();
    private String subscriptionUrl = "";
    /**
     * Message implements Comparable, as the Collections.sort call in getMessages requires.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    private double currentPrice = 0;
    private double result = 0;
    private int offeringDateType = 2;
    private String brlm = "";


    public SMEIPO() {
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

    public void setAllotmentOut(boolean isAllotmentOut) {
        this.isAllotmentOut = isAllotmentOut;
    }

    public boolean isAlarmActive() {
        return isAlarmActive;
    }

    public void setAlarmActive(boolean isAlarmActive) {
        this.isAlarmActive = isAlarmActive;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setSubscribedToNotification(boolean subscribedToNotification) {
        isSubscribedToNotification = subscribedToNotification;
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
     * Sorts the stored list in place on each call and returns that same list, so any order a
     * caller imposed is replaced and changes made through the returned list alter this object;
     * Collections.sort is stable, so equal messages keep their relative order.
     */
    public ArrayList<Message> getMessages() {
        Collections.sort(messages);
        return messages;
    }


    /**
     * Each call fetches the shared instance and logs the sort type, so a sort writes one log line
     * per comparison.
     */
    @Override
    public int compareTo(SMEIPO ipo) {

        ApplicationData appSharedData = ApplicationData.getSharedInstance();

        int sortType = appSharedData.getCurrentOffering().getTrackerListSortType();

        AppDebugLog.println("Sort Type : " + sortType);

        int returnValue = 0;

        // A negative sort type sorts the same field in reverse order
        switch (sortType) {
            case 7:
            case -7: {
                // Example: this start date empty and the other's set gives -1, both empty gives 0,
                // and this one set with the other's empty gives 1; parsing only happens when both
                // strings are non-empty.
                String sDate2 = ipo.getStartDate();

                // A missing start date ranks lowest, then an unparseable one; two such entries
                // stay equal.
                if (startDate == null || startDate.length() <= 0 || sDate2 == null || sDate2.length() <= 0) {
                    returnValue = (startDate == null || startDate.length() <= 0)
                            ? ((sDate2 == null || sDate2.length() <= 0) ? 0 : -1) : 1;
                    break;
                }

                // Both strings are parsed with the same AppConstant.ipoDateFormat pattern on every
                // comparison; eDate1 holds the other entry's start date despite its name.
                Date sDate1 = appSharedData.getDateFromDateString(AppConstant.ipoDateFormat, startDate);
                Date eDate1 = appSharedData.getDateFromDateString(AppConstant.ipoDateFormat, sDate2);
                if (sDate1 == null || eDate1 == null) {
                    returnValue = sDate1 == null ? (eDate1 == null ? 0 : -1) : 1;
                    break;
                }
                // Date.compareTo orders by time, so with sort type 7 the earlier start date comes
                // first.
                returnValue = sDate1.compareTo(eDate1);
            }
            break;
            case 3:
            case -3: {
                String sDate2 = ipo.getListingDate();

                // Same handling as the start date: a missing listing date ranks lowest, then an
                // unparseable one.
                if (listingDate == null || listingDate.length() <= 0 || sDate2 == null || sDate2.length() <= 0) {
                    returnValue = (listingDate == null || listingDate.length() <= 0)
                            ? ((sDate2 == null || sDate2.length() <= 0) ? 0 : -1) : 1;
                    break;
                }

                // Here too eDate1 is the other entry's listing date, parsed with the same pattern
                // as the start dates.
                Date sDate1 = appSharedData.getDateFromDateString(AppConstant.ipoDateFormat, listingDate);
                Date eDate1 = appSharedData.getDateFromDateString(AppConstant.ipoDateFormat, sDate2);
                if (sDate1 == null || eDate1 == null) {
                    returnValue = sDate1 == null ? (eDate1 == null ? 0 : -1) : 1;
                    break;
                }
                returnValue = sDate1.compareTo(eDate1);
            }
            break;
            case 1:
            case -1: {

                // If either name is null or empty the result stays 0, so such entries tie with
                // everything; otherwise names compare without regard to case, so "abc" and "ABC"
                // tie.
                String cpName2 = ipo.getName();
                if (name != null && name.length() > 0 && cpName2 != null && cpName2.length() > 0) {
                    returnValue = name.compareToIgnoreCase(cpName2);
                }
            }
            break;
            case 2:
            case -2: {
                // Example: 120 against 100 gives 1, equal prices give 0, and an unset price of -1
                // sorts before any set one.
                if (offerPrice2 > ipo.getOfferPrice2())
                    returnValue = 1;
                else if (offerPrice2 < ipo.getOfferPrice2())
                    returnValue = -1;
            }
            break;
            case 4:
            case -4: {
                // Same three-way comparison on listingPrice, where the -1 default places entries
                // without a listing price first in ascending order.
                if (listingPrice > ipo.getListingPrice())
                    returnValue = 1;
                else if (listingPrice < ipo.getListingPrice())
                    returnValue = -1;
            }
            break;
            case 5:
            case -5: {

                Double prevResult = Double.valueOf(getResult());
                Double currentResult = Double.valueOf(ipo.getResult());

                // Entries without a current price rank lowest
                if (currentPrice <= 0) {
                    if (ipo.getCurrentPrice() > 0) {
                        returnValue = -1;
                    }
                } else {
                    if (ipo.getCurrentPrice() > 0) {
                        if (result > ipo.getResult())
                            returnValue = 1;
                        else if (result < ipo.getResult())
                            returnValue = -1;
                    } else {
                        returnValue = 1;
                    }
                }
            }
            break;
            default:
                break;
        }

        // The sign flip comes after every rule above, so in a reverse sort the entries with a
        // missing date, unparseable date or no current price move to the end instead of the start;
        // for example, sort type -7 with this start date empty and the other's set turns -1 into
        // 1.
        if (returnValue != 0 && sortType < 0) {
            returnValue = -returnValue;
        }

        return returnValue;
    }

}
