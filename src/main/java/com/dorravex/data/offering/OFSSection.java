/*
 * Holds one offer-for-sale listing's prices, dates, ratings and the user's alert state, and
 * defines how such listings are ordered in a list. The order is not fixed: on every comparison,
 * compareTo reads the sort type from the current offering held by the shared ApplicationData
 * instance. The absolute value of that sort type picks the key (name, floor price, end date or
 * result), and a negative value reverses the order. Because the order depends on that shared
 * state, the sort type has to be set before a list is sorted and left unchanged while the sort
 * runs. Numbers default to -1 or 0, and strings to empty, except status, notificationCode and
 * chatNotificationTopic, which stay null until set.
 */
package com.dorravex.data.offering;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class OFSSection implements Comparable<OFSSection> {

	private long id;
	private String name;
	private String startDate;
	private String endDate;
	/**
	 * Starts at 0 rather than -1, so under sort type 2 an unset floor price sorts as if the price
	 * were zero.
	 */
	private double floorPrice;
	private String status;
	private double nrclearingPrice;
	private double rclearingPrice;
	private int offerSize;
	private int lotSize;
	private String brlm;
	private String rating;
	private double subscription;
	private String subscriptionUrl;
	private String ratedBy;
	private String description;
    private String companyCode;
    private String notificationCode;
    private LiveSubscription liveSubscription;
    private boolean isAlarmActive;
    private int offeringDateType;
    /**
     * Together with result, drives sort type 5. A current price of 0 or below counts as no price,
     * and result is only consulted when this item has a positive price.
     */
    private double currentPrice;
    private double result;  
	private int notificationId;
	private String chatNotificationTopic;
	private String calendarEventIds;
	private boolean isSubscribedToNotification;
	private ArrayList<Message> messages;
	
	public OFSSection(){

		this.id = -1;
		this.floorPrice = 0;
		this.lotSize = -1;
		this.subscription = -1;
		this.notificationId = -1;
		this.nrclearingPrice = -1;
		this.rclearingPrice = -1;
		this.offerSize = -1;
		this.isAlarmActive = false;
		this.isSubscribedToNotification = false;
		this.ratedBy = "";
		this.name = "";
		this.startDate = "";
		this.endDate ="";
		this.rating ="";
	    this.companyCode = "";
	    this.liveSubscription = new LiveSubscription();
	    this.subscriptionUrl = "";
	    this.calendarEventIds = "";
	    this.description = "";
	    this.messages = new ArrayList<Message>();
        
        this.currentPrice = 0.0f;
        this.result = 0.0f;
	    this.offeringDateType = 2;
        this.brlm = "";
    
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

	public double getFloorPrice() {
		return floorPrice;
	}
	public void setFloorPrice(double floorPrice) {
		this.floorPrice = floorPrice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public double getNrclearingPrice() {
		return nrclearingPrice;
	}
	public void setNrclearingPrice(double nrclearingPrice) {
		this.nrclearingPrice = nrclearingPrice;
	}
	public double getRclearingPrice() {
		return rclearingPrice;
	}
	public void setRclearingPrice(double rclearingPrice) {
		this.rclearingPrice = rclearingPrice;
	}
	public int getOfferSize() {
		return offerSize;
	}
	public void setOfferSize(int offerSize) {
		this.offerSize = offerSize;
	}
	public int getLotSize() {
		return lotSize;
	}
	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}
	public String getBrlm() {
		return brlm;
	}
	public void setBrlm(String brlm) {
		this.brlm = brlm;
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
	
	public String getSubscriptionUrl() {
		return subscriptionUrl;
	}
	public void setSubscriptionUrl(String subscriptionUrl) {
		this.subscriptionUrl = subscriptionUrl;
	}

	public String getRatedBy() {
		return ratedBy;
	}

	public void setRatedBy(String ratedBy) {
		this.ratedBy = ratedBy;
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
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public LiveSubscription getLiveSubscription() {
		return liveSubscription;
	}
	public boolean isAlarmActive() {
		return isAlarmActive;
	}

	public void setAlarmActive(boolean isAlarmActive) {
		this.isAlarmActive = isAlarmActive;
	}
	public int getOfferingDateType() {
		return offeringDateType;
	}
	public void setOfferingDateType(int offeringDateType) {
		this.offeringDateType = offeringDateType;
	}
	public double getCurrentPrice() {
		return this.currentPrice;
	}
	public void setCurrentPrice( double newPrice) {
		this.currentPrice = newPrice;
	}
	
	public double getResult() {
	    return this.result;
	}
	
	public void setResult(double result) {
	    this.result = result;
	}
	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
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
	
	public boolean isSubscribedToNotification() {
		return isSubscribedToNotification;
	}
	
	public void setSubscribedToNotification(boolean isSubscribedToNotification) {
		this.isSubscribedToNotification = isSubscribedToNotification;
	}
	
	/**
	 * Sorts the stored list in place by Message's natural order and returns that same list, so
	 * each call reorders this listing's messages.
	 */
	public ArrayList<Message> getMessages() {
		Collections.sort(this.messages);
		return messages;
	}
	
	/**
	 * Any sort type outside ±1, ±2, ±3 and ±5 leaves the result at 0, and Collections.sort, being
	 * stable, then keeps the existing order. A debug line is written on every comparison, so
	 * sorting a long list writes many log lines.
	 */
	@Override
	public int compareTo(OFSSection other) {
		
        // This local shadows the result field; further down, the field is reached through
        // this.result and other.getResult().
        int result = 0;
        ApplicationData appData = ApplicationData.getSharedInstance();
        int sortType = appData.getCurrentOffering().getTrackerListSortType();
        AppDebugLog.println("Sort Type : " + sortType);
        
        switch (sortType) {
            case -1:
            case 1:
                String name1 = other.getName();
                
                // If either name is null or empty the pair compares equal, so such items stay
                // where they are instead of moving to one end. For example, "infra" against "Bank"
                // gives a positive value because case is ignored, which puts infra second under
                // type 1 and first under type -1.
                if (this.name != null && this.name.length() > 0 && name1 != null && name1.length() > 0 ) {
                    result = this.name.compareToIgnoreCase(name1);
                }
                break;
                
                
            case -2:
            case 2:
                // Equal floor prices leave the result at 0. For example, 250 against 240 gives 1,
                // which type -2 flips to -1, so the higher floor price comes first.
                if (this.floorPrice > other.getFloorPrice()) {
                    result = 1;
                    
                } else if (this.floorPrice < other.getFloorPrice()) {
                    result = -1;
                }
                break;
                
            case -3:
            case 3:
                String dateColumnValue1 = other.getEndDate();
                
                // End dates are parsed with AppConstant.ipoDateFormat on every comparison. An
                // empty or unparsable date gives -1 against a valid one, which puts the missing
                // item first, and two missing dates compare equal.
                Date date1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, this.endDate);
                Date date2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, dateColumnValue1);
                result = appData.compareDates(date1, date2);
                break;
                
            case -5:
            case 5:
                double price1  = this.getResult();
                double price2 = other.getResult();
                // Items with no current price come before priced ones and tie with each other. For
                // example, this price 0 against another priced at 120 gives -1: under type 5 the
                // unpriced item is first, and under type -5 it is last.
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
