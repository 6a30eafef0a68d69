/*
 * Holds one rights issue's offer price, its milestone dates as strings, its allotment details and
 * the user's alert state, and defines how such issues are ordered in a list. On each call,
 * compareTo takes the sort type from the current offering of the shared ApplicationData instance.
 * It orders by name, offer price, end date or result according to the absolute value of that sort
 * type, and reverses the order when the value is negative. The sort type therefore has to be set
 * before sorting and must stay the same while a sort is running. Strings default to empty and
 * numbers to -1 or 0, except status, notificationCode and chatNotificationTopic, which stay null
 * until set.
 */
package com.dorravex.data.offering;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class RightIssues implements Comparable<RightIssues> {
	
	private long id;
	private String name;
	/**
	 * Defaults to 0.0, so under sort type 2 an issue with no offer price sorts as if its price
	 * were zero.
	 */
	private double offerPrice;
	private String startDate;
	private String endDate;
	
	/**
	 * The milestone dates are stored as raw text; in this class only endDate is ever parsed, and
	 * only when sorting by type 3.
	 */
	private String drhpDate;
	private String ipoApprovalDate;
	private String recordDate;
	private String allotmentDate;
	private String modifiedDate;
	
	private String status;
	private String companyCode;
	private String entitlementRatio;
	private String ratedBy;
	private String rating;
	private double subscription;
	private String brlm;
	private String allotmentUrl;
	private boolean isAllotmentOut;
	private String description;
	private String notificationCode;
    private LiveSubscription liveSubscription;
    /**
     * Unlike the other offering types, this list can be swapped out through setMessages, so the
     * reference is not fixed for the life of the object.
     */
    private ArrayList<Message> messages;
    private boolean isAlarmActive;
	/**
	 * Read by sort type 5. A current price of 0 or below means no price, and result only matters
	 * when this issue is priced.
	 */
	private double currentPrice;
	private double result;
	private String chatNotificationTopic;
	private int offeringDateType;
	private int notificationId;
	private String calendarEventIds;
	private boolean isSubscribedToNotification;

	public RightIssues() {
		this.id = -1;
		this.offeringDateType = 2;
		this.name = "";
		this.startDate = "";
		this.endDate = "";
		this.drhpDate = "";
		this.ipoApprovalDate = "";
		this.recordDate = "";
		this.allotmentDate = "";
		this.modifiedDate = "";
		this.companyCode = "";
		this.ratedBy = "";
		this.rating = "";
		this.subscription = -1;
		this.brlm = "";
		this.allotmentUrl = "";
		this.entitlementRatio = "";
		this.description = "";
		this.isAllotmentOut = false;
	    this.liveSubscription = new LiveSubscription();
	    this.messages = new ArrayList<Message>();
	    this.isAlarmActive = false;
		this.currentPrice = 0.0f;
		this.result = 0.0f;
		this.offerPrice = 0.0;
		this.notificationId = -1;
		this.calendarEventIds = "";
		this.isSubscribedToNotification= false;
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
	public String getDrhpDate() {
		return drhpDate;
	}
	public void setDrhpDate(String drhpDate) {
		this.drhpDate = drhpDate;
	}
	public String getIpoApprovalDate() {
		return ipoApprovalDate;
	}
	public void setIpoApprovalDate(String ipoApprovalDate) {
		this.ipoApprovalDate = ipoApprovalDate;
	}
	public String getRecordDate() {
		return recordDate;
	}
	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}
	public String getAllotmentDate() {
		return allotmentDate;
	}
	public void setAllotmentDate(String allotmentDate) {
		this.allotmentDate = allotmentDate;
	}
	public String getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	 
	public double getOfferPrice() {
        return offerPrice;
    }
    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }
    public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getNotificationCode() {
		return notificationCode;
	}
	
	public void setNotificationCode(String notificationCode) {
		this.notificationCode = notificationCode;
	}
	public String getEntitlementRatio() {
		return entitlementRatio;
	}
	
	public void setEntitlementRatio(String entitlementRatio) {
		this.entitlementRatio = entitlementRatio;
	}
	public String getRatedBy() {
		return ratedBy;
	}
	
	public void setRatedBy(String ratedBy) {
		this.ratedBy = ratedBy;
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
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getBrlm() {
		return brlm;
	}
	
	public void setBrlm(String brlm) {
		this.brlm = brlm;
	}
	
	public String getAllotmentUrl() {
		return allotmentUrl;
	}
	
	public void setAllotmentUrl(String allotmentUrl) {
		this.allotmentUrl = allotmentUrl;
	}

	public boolean isAllotmentOut() {
		return isAllotmentOut;
	}

	public void setAllotmentOut(boolean isAllotmentOut) {
		this.isAllotmentOut = isAllotmentOut;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public LiveSubscription getLiveSubscription() {
		return liveSubscription;
	}
	
	/**
	 * Sorts the stored list in place by Message's natural order and returns the same list, so
	 * every call reorders this issue's messages.
	 */
	public ArrayList<Message> getMessages() {
		Collections.sort(messages);
		return messages;
	}
	/**
	 * Keeps the caller's list itself, so the caller's later changes show up here. The list must
	 * not be null, because getMessages passes it straight to Collections.sort.
	 */
	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}
	public boolean isAlarmActive() {
		return isAlarmActive;
	}

	public void setAlarmActive(boolean isAlarmActive) {
		this.isAlarmActive = isAlarmActive;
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
	public String getChatNotificationTopic() {
		return chatNotificationTopic;
	}
	public void setChatNotificationTopic(String chatNotificationTopic) {
		this.chatNotificationTopic = chatNotificationTopic;
	}
	
	public int getOfferingDateType() {
		return offeringDateType;
	}
	public void setOfferingDateType(int offeringDateType) {
		this.offeringDateType = offeringDateType;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getCalendarEventIds() {
		return calendarEventIds;
	}
	public void setCalendarEventIds(String calendarEventIds) {
		this.calendarEventIds = calendarEventIds;
	}

	public boolean isSubscribedToNotification() {
		return isSubscribedToNotification;
	}
	public void setSubscribedToNotification(boolean isSubscribedToNotification) {
		this.isSubscribedToNotification = isSubscribedToNotification;
	}
	
	/**
	 * Sort types other than ±1, ±2, ±3 and ±5 give 0, and the stable Collections.sort then leaves
	 * those items in their existing order. The shared sort type and a debug log line are both read
	 * and written on every single comparison.
	 */
	@Override
	public int compareTo(RightIssues other) {
		
		// Shadows the result field, which the price branch reaches through this.result and
		// other.getResult().
		int result = 0;
		ApplicationData appData = ApplicationData.getSharedInstance();
		int sortType = appData.getCurrentOffering().getTrackerListSortType();
		AppDebugLog.println("Sort Type : " + sortType);
		
		switch (sortType) {
        
        	case -1:
        	case 1:
                String name1 = other.getName();
                
                // A null or empty name on either side makes the pair compare equal instead of
                // sorting to an end. For example, "Zenith" against "alpha" is positive, ignoring
                // case, so Zenith comes second under type 1.
                if (this.name != null && this.name.length() > 0 && name1 != null && name1.length() > 0 ) {
                    result = this.name.compareToIgnoreCase(name1);
                }
                break;
                
            case -3:
            case 3:
                String dateColumnValue1 = other.getEndDate();
                
                // End dates must be non-empty and parse with AppConstant.ipoDateFormat.
                // An item without such a date sorts before one with a date; two such items compare equal.
                Date date1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, this.endDate);
                Date date2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, dateColumnValue1);
                result = appData.compareDates(date1, date2);
                break;
       
            case -2:
            case 2:
                // Equal offer prices give 0. For example, 95.0 against 110.0 gives -1, which type
                // -2 turns into 1, so the dearer issue is listed first.
                if (this.offerPrice > other.getOfferPrice()) {
                    result = 1;
                    
                } else if (this.offerPrice < other.getOfferPrice()) {
                    result = -1;
                }
                break;
        
            case -5:
            case 5:
                double price1  = this.getResult();
                double price2 = other.getResult();
                // Unpriced issues come before priced ones and tie among themselves. For example, 0
                // against 40.0 gives -1, placing the unpriced issue first under type 5 and last
                // under type -5.
                if (this.currentPrice <= 0) {
                    
                    if (other.getCurrentPrice() <= 0) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (other.getCurrentPrice() <= 0 || this.result > other.getResult()) {
                    result = 1;
                    
                } else if (this.result < other.getResult()) {
                    result = -1;
                }
                
                break;   
                
		}
		
		// Negative sort types reverse the order
		if (result != 0 && sortType < 0) {
            result = -result;
        }
        return result;
	}
}
