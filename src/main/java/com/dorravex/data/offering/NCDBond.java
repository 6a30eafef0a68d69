/*
 * Holds one bond offering's listing data and the user's alert state as plain mutable fields,
 * written through setters and read back through getters. The constructor sets numeric fields to -1
 * and strings to empty, so an unset value can be told apart from a real one; status is the
 * exception and stays null until setStatus is called. The live subscription object and the message
 * list are created once and have no setters, so callers change them through the references the
 * getters return. Unlike the other offering types in this package, it defines no ordering of its
 * own.
 */
package com.dorravex.data.offering;

import java.util.ArrayList;
import java.util.Collections;

public class NCDBond {

	private long id;
	private String name;
	private String startDate;
	private String endDate;
	private double offerPrice;
	private int lotSize;
	private String rating;
	private double subscription;
	private String status;
	private String ratedBy;
	private String description;
	private String allotmentStatus;
	private String chatNotificationTopic;
	private boolean isAlarmActive;
	private int notificationId;
    private String calendarEventIds;
	private boolean isSubscribedToNotification;
	private String companyCode;

	/**
	 * Created in the constructor and never replaced, since there is no setter; every update goes
	 * through the object returned by getLiveSubscription.
	 */
	private LiveSubscription liveSubscription;
	private String subscriptionUrl;
	/**
	 * Holds messages in the order they were added until getMessages sorts it in place; with no
	 * setter, entries are added through the returned list.
	 */
	private ArrayList<Message> messages;
	private int offeringDateType;
	
	/**
	 * A value of -1 marks an unset number and "" an unset string. For example, a lot size of -1
	 * means no lot size was supplied, not a real size.
	 */
	public NCDBond(){

		this.id = -1;
		this.offeringDateType = 2;
		this.offerPrice = -1;
		this.lotSize = -1;
		this.subscription = -1;
		this.ratedBy = "";
		this.name = "";
		this.startDate = "";
		this.endDate = "";
		this.rating = "";
		this.description = "";
		this.allotmentStatus = "";
		this.chatNotificationTopic = "";
	   	this.isAlarmActive = false; 
		this.notificationId = -1;
		this.calendarEventIds = "";
		this.isSubscribedToNotification = false;
	    this.companyCode = "";
	    // Each bond gets its own live subscription and its own message list, so two instances
	    // never share mutable state through these fields.
	    this.liveSubscription = new LiveSubscription();
	    this.subscriptionUrl = "";
	    this.messages = new ArrayList<Message>();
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public boolean isAlarmActive() {
		return isAlarmActive;
	}

	public void setAlarmActive(boolean isAlarmActive) {
		this.isAlarmActive = isAlarmActive;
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
	
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	/**
	 * Returns the held object itself rather than a copy, so changes made by the caller are visible
	 * to every later reader of this bond.
	 */
	public LiveSubscription getLiveSubscription() {
		return liveSubscription;
	}

	public String getSubscriptionUrl() {
		return subscriptionUrl;
	}

	public void setSubscriptionUrl(String subscriptionUrl) {
		this.subscriptionUrl = subscriptionUrl;
	}
	
	/**
	 * Sorts the stored list in place by Message's natural order and then returns that same list.
	 * Each call therefore reorders this object's state, and anything the caller adds to the
	 * returned list lands directly in it.
	 */
	public ArrayList<Message> getMessages() {
		Collections.sort(this.messages);
		return messages;
	}
}
