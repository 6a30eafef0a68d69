/*
 * Stores one inbox entry as mutable fields and defines its natural order for sorting. compareTo
 * weighs the argument's id against this one's, which reverses the usual order so that
 * Collections.sort puts higher ids first. The dateTime text plays no part in the order.
 */
package com.dorravex.data.notification;

/**
 * A notification of the inbox: the record it points to (type and id), its title, message and
 * time. Records sort newest first, that is by id descending.
 */
public class NotificationRecord implements Comparable<NotificationRecord> {

    private int id;
    private int recordId;
    private int recordType;
    private String title;
    private String message;
    private String dateTime;

    /**
     * The ids start at -1 and the texts at empty strings until their setters run.
     */
    public NotificationRecord() {
        id = -1;
        recordId = -1;
        recordType = -1;
        title = "";
        message = "";
        dateTime = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    @Override
    public int compareTo(NotificationRecord target) {
        // The arguments are swapped on purpose: for ids 5 and 9, compare(9, 5) is positive, so 5
        // sorts after 9. Integer.compare also avoids the overflow a subtraction of extreme ids
        // could give.
        return Integer.compare(target.getId(), id);
    }
}
