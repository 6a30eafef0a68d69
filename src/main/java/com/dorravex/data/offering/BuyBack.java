/*
 * Holds the details of one buyback offering: dates kept as strings, share count, prices, ratio,
 * rating text, status, alarm and notification state, and a list of messages. getMessages sorts
 * that list in place before returning it. isOngoingRecord turns the date strings into a yes or no
 * answer for today, using the start and end window when both are set and otherwise the record
 * date. Dates are parsed and compared through the shared ApplicationData instance with
 * AppConstant.ipoDateFormat.
 */
package com.dorravex.data.offering;

import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Application Data Class created to store buyback details and to perform basic operations related to it.
 */
public class BuyBack {

    private long id;
    private String name;
    private String ratedBy;
    private String boardMeetingDate;
    private String recordDate;
    private String startDate;
    private String endDate;
    private long buyBackShares;
    private double buyBackPrice;
    private double finalAcceptanceRatio;
    private String rating;
    private String description;
    private String buyBackType;
    private String offeringStatus;
    private boolean isAlarmActive;
    private int notificationId;
    private String chatNotificationTopic;
    private boolean isSubscribedToNotification;
    /**
     * Held as one string, not a list, and empty until set.
     */
    private String calendarEventIds;
    private String companyCode;
    /**
     * Defaults to 2, the same start value used by IPO and IPOCalendarEvent.
     */
    private int offeringDateType;
    private double currentPrice;
    private double result;

    /**
     * Created empty in the constructor and never replaced here, so getMessages always returns this
     * same list.
     */
    private ArrayList<Message> messages;

    /**
     * Every String field starts as "" rather than null, so the length() checks in isOngoingRecord
     * do not throw on a freshly built object. The status starts as "CANCELLED" and the id and
     * notification id start at -1, while the numeric amounts start at zero.
     */
    public BuyBack() {
        id = -1;
        name = "";
        ratedBy = "";
        boardMeetingDate = "";
        recordDate = "";
        startDate = "";
        endDate = "";
        rating = "";
        buyBackType = "";
        offeringStatus = "CANCELLED";
        description = "";
        isAlarmActive = false;
        notificationId = -1;
        chatNotificationTopic = "";
        isSubscribedToNotification = false;
        calendarEventIds = "";
        companyCode= "";
        messages = new ArrayList<Message>();
        buyBackShares = 0L;
        buyBackPrice = 0D;
        finalAcceptanceRatio = 0D;
        currentPrice = 0D;
        result = 0D;
        offeringDateType = 2;
    }

    public String getBuyBackType() {
        return buyBackType;
    }

    public void setBuyBackType(String buyBackType) {
        this.buyBackType = buyBackType;
    }

    public String getOfferingStatus() {
        return offeringStatus;
    }

    public void setOfferingStatus(String offeringStatus) {
        this.offeringStatus = offeringStatus;
    }

    public String getBoardMeetingDate() {
        return boardMeetingDate;
    }

    public void setBoardMeetingDate(String boardMeetingDate) {
        this.boardMeetingDate = boardMeetingDate;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public long getBuyBackShares() {
        return buyBackShares;
    }

    public void setBuyBackShares(long buyBackShares) {
        this.buyBackShares = buyBackShares;
    }

    public double getBuyBackPrice() {
        return buyBackPrice;
    }

    public void setBuyBackPrice(double buyBackPrice) {
        this.buyBackPrice = buyBackPrice;
    }

    public double getFinalAcceptanceRatio() {
        return finalAcceptanceRatio;
    }

    public void setFinalAcceptanceRatio(double finalAcceptanceRatio) {
        this.finalAcceptanceRatio = finalAcceptanceRatio;
    }

    public int getOfferingDateType() {
        return offeringDateType;
    }

    public void setOfferingDateType(int offeringDateType) {
        this.offeringDateType = offeringDateType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatedBy() {
        return ratedBy;
    }

    public void setRatedBy(String ratedBy) {
        this.ratedBy = ratedBy;
    }

    public boolean isAlarmActive() {
        return isAlarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        isAlarmActive = alarmActive;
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
     * Sorts the stored list in place on every call by the natural order of Message, then hands
     * back that same list. Any change a caller makes to the returned list therefore changes this
     * object's messages.
     */
    public ArrayList<Message> getMessages() {
        Collections.sort(messages);
        return messages;
    }

    /**
     * Returns false unless the parsed dates place today inside the offering. A date that is set
     * but fails to parse also gives false.
     */
    public boolean isOngoingRecord() {
        boolean result = false;
        ApplicationData appData = ApplicationData.getSharedInstance();
        // Today is formatted and then parsed again with the same format as the stored dates, so
        // both sides of each comparison carry the same precision.
        String todayStr = AppConstant.ipoDateFormat.format(Calendar.getInstance().getTime());
        Date todaysDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, todayStr);

        // The start and end window wins whenever both strings are non-empty. If only one of them
        // is set, the check falls through to the record date.
        if (
                startDate.length() > 0
                        && endDate.length() > 0) {
            Date startDateObj = appData.getDateFromDateString(AppConstant.ipoDateFormat, startDate);
            Date endDateObj = appData.getDateFromDateString(AppConstant.ipoDateFormat, endDate);
            if (startDateObj != null && endDateObj != null && todaysDate != null) {
                // Both ends are inclusive. For example, with a start on the 10th, an end on the
                // 12th and today the 12th, neither after nor before holds, so the result is true.
                if (startDateObj.after(todaysDate) || endDateObj.before(todaysDate)) {
                    // current record is not ongoing
                } else {
                    result = true;
                }
            }
        } else if (
                recordDate.length() > 0) {
            // The result is true only while today is strictly before the record date. On the
            // record date itself it is false.
            Date recordDateObj = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDate);
            if (recordDateObj != null && todaysDate.before(recordDateObj)) {
                result = true;
            }
        }

        return result;
    }

}
