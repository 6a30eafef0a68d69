/*
 * Carries one discussion message with its record link and its author's details, and orders
 * messages by ascending id. StockTip.getMessages sorts its list with this order before returning
 * it, so the discussion reads oldest first.
 */
package com.dorravex.data.offering;

/**
 * A message of the discussion of one record, with its author. The message type is 1 for the
 * moderator, 2 for the user's own and 3 for anyone else. Messages sort oldest first, that is by id
 * ascending.
 */
public class Message implements Comparable<Message> {

    private int id;
    private int recordId;
    private int recordType;
    private int messageType;
    private String message;
    private String dateTime;
    private String userName;
    private String userMobile;
    private String userEmail;

    /**
     * messageType defaults to 3, so a message whose type is never set counts as written by someone
     * else. Ids default to -1 and texts to empty strings.
     */
    public Message() {
        id = -1;
        recordId = -1;
        recordType = -1;
        messageType = 3;
        message = "";
        dateTime = "";
        userName = "";
        userMobile = "";
        userEmail = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    @Override
    public int compareTo(Message target) {
        // For ids 4 and 7, compare(4, 7) is negative, so 4 comes first. Integer.compare keeps
        // extreme ids from overflowing, as a subtraction could.
        return Integer.compare(id, target.getId());
    }
}
