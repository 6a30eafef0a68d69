/*
 * Holds one calendar entry: a record type and id, a date string, a date type and two Android
 * resource ids, one for the entry's background drawable and one for its color. A fresh event
 * starts with -1 for type and id, an empty date, the circle button background and the IPO calendar
 * color, and getters and setters read or replace each value.
 */
package com.dorravex.data.calendar;

import com.nortevia.dorravex.R;

public class IPOCalendarEvent {

    private int recordType;
    private int recordId;
    private int recordDateType;
    private String date;
    private int colorId;
    private int bgrId;

    public IPOCalendarEvent() {
        recordId = -1;
        date = "";
        bgrId = R.drawable.btn_circle;
        colorId = R.color.calendar_ipo_color;
        recordType = -1;
        // The date type defaults to 2, the same starting value that BuyBack and IPO give their
        // offeringDateType.
        recordDateType = 2;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRecordDateType() {
        return recordDateType;
    }

    public void setRecordDateType(int recordDateType) {
        this.recordDateType = recordDateType;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getBgrId() {
        return bgrId;
    }

    public void setBgrId(int bgrId) {
        this.bgrId = bgrId;
    }

    @Override
    public String toString() {
        // Lists every field, with the date in quotes, so an event's full state can be read from a
        // log line.
        return "IPOCalendarEvent{" +
                "recordType=" + recordType +
                ", recordId=" + recordId +
                ", date='" + date + '\'' +
                ", recordDateType=" + recordDateType +
                ", colorId=" + colorId +
                ", bgrId=" + bgrId +
                '}';
    }
}
