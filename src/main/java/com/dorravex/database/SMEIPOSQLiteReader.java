/*
 * Maps rows of the SMEIPO SQLite table to SMEIPO objects and back. readRecords scans the whole
 * table and appends one object per row to the shared ApplicationData list of SME IPOs. It logs the
 * row count before the loop and the list size after it. insertRecord and updateRecord write the
 * same columns from the object's getters, storing each flag as 1 or 0, and updateRecord and
 * deleteRecord locate a row by its id column. Reading uses column positions while writing uses
 * column names, so both must agree with the table schema.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.SMEIPO;

import java.util.ArrayList;

public class SMEIPOSQLiteReader {

    /**
     * Name of the table every operation in this class targets.
     */
    String tableName = "SMEIPO";
    private ApplicationData appData = ApplicationData.getSharedInstance();

    /**
     * Adds to the shared list and never clears it, so repeated calls duplicate entries unless the
     * list is emptied first.
     */
    public void readRecords(SQLiteDatabase db) {
        SMEIPO smeIPO;
        ArrayList<SMEIPO> arrSmeIPOs = ApplicationData.getSharedInstance().getSmeIPOs();
        // Unfiltered query over all columns, with row order left to SQLite.
        Cursor projCursor = db.query(tableName, null, null, null, null, null, null);
        AppDebugLog.println("Total Records in SMEIPOSQLiteReader : " + projCursor.getCount());

        if (projCursor != null) {
            // An empty table skips the loop and leaves the list as it was.
            while (projCursor.moveToNext()) {
                smeIPO = new SMEIPO();

                // Positions 0 to 24 follow the table's declared column order, not the order
                // insertRecord adds values in. For example, subscriptionUrl is read from position
                // 22, while insertRecord adds it before allotmentDate.
                smeIPO.setId(projCursor.getInt(0));
                smeIPO.setName(projCursor.getString(1));
                smeIPO.setStartDate(projCursor.getString(2));
                smeIPO.setEndDate(projCursor.getString(3));
                smeIPO.setOfferPrice(projCursor.getDouble(4));
                smeIPO.setOfferPrice2(projCursor.getDouble(5));
                smeIPO.setLotSize(projCursor.getInt(6));
                smeIPO.setRating(projCursor.getString(7));
                smeIPO.setSubscription(projCursor.getDouble(8));
                smeIPO.setListingDate(projCursor.getString(9));
                smeIPO.setListingPrice(projCursor.getDouble(10));
                smeIPO.setRatedBy(projCursor.getString(11));
                smeIPO.setAllotmentStatus(projCursor.getString(12));
                // Only a stored 1 reads as true, and 0 or any other integer gives false.
                smeIPO.setAlarmActive(projCursor.getInt(13) == 1);
                smeIPO.setNotificationId(projCursor.getInt(14));
                smeIPO.setChatNotificationTopic(projCursor.getString(15));
                smeIPO.setSubscribedToNotification(projCursor.getInt(16) == 1);
                smeIPO.setPlatform(projCursor.getString(17));
                smeIPO.setCalendarEventIds(projCursor.getString(18));
                smeIPO.setCompanyCode(projCursor.getString(19));
                smeIPO.setAllotmentDate(projCursor.getString(20));
                smeIPO.setAllotmentOut(projCursor.getInt(21) == 1);
                smeIPO.setSubscriptionUrl(projCursor.getString(22));
                smeIPO.setBrlm(projCursor.getString(23));
                smeIPO.setStatus(projCursor.getString(24));
                arrSmeIPOs.add(smeIPO);
            }
        }
        // Logs the list's total size, which includes entries present before this call, so it can
        // exceed the row count logged above.
        AppDebugLog.println("SmeIPO Records in SMEIPOSQLiteReader : " + arrSmeIPOs.size());
        projCursor.close();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long insertRecord(SQLiteDatabase db, SMEIPO smeIPO) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", Long.valueOf(smeIPO.getId()));
        initialValues.put("name", smeIPO.getName());
        initialValues.put("startDate", smeIPO.getStartDate());
        initialValues.put("endDate", smeIPO.getEndDate());
        initialValues.put("offerPrice", smeIPO.getOfferPrice());
        initialValues.put("offerPrice2", smeIPO.getOfferPrice2());
        initialValues.put("lotSize", smeIPO.getLotSize());
        initialValues.put("rating", smeIPO.getRating());
        initialValues.put("subscription", smeIPO.getSubscription());
        initialValues.put("listingDate", smeIPO.getListingDate());
        initialValues.put("listingPrice", smeIPO.getListingPrice());
        initialValues.put("ratedBy", smeIPO.getRatedBy());
        initialValues.put("allotmentStatus", smeIPO.getAllotmentStatus());
        // Flags are written as 1 or 0, so readRecords, which compares with 1, reads them back
        // unchanged.
        initialValues.put("isNotification", smeIPO.isAlarmActive() ? 1 : 0);
        initialValues.put("notificationId", smeIPO.getNotificationId());
        initialValues.put("chatNotificationTopic", smeIPO.getChatNotificationTopic());
        initialValues.put("isSubscribedToNotification", smeIPO.isSubscribedToNotification() ? 1 : 0);
        initialValues.put("platform", smeIPO.getPlatform());
        initialValues.put("calendarEventIds", smeIPO.getCalendarEventIds());
        initialValues.put("companyCode", smeIPO.getCompanyCode());
        initialValues.put("subscriptionUrl", smeIPO.getSubscriptionUrl());
        initialValues.put("allotmentDate", smeIPO.getAllotmentDate());
        initialValues.put("isAllotmentOut", smeIPO.isAllotmentOut() ? 1 : 0);
        initialValues.put("brlm", smeIPO.getBrlm());
        // SQLite column names are case-insensitive, so this capitalised key matches the Status
        // column regardless of how its case is declared.
        initialValues.put("Status", smeIPO.getStatus());
        return db.insert(tableName, null, initialValues);
    }

    /**
     * Overwrites every column of the matching row, id included, and returns how many rows changed,
     * 0 if none has this id.
     */
    public int updateRecord(SQLiteDatabase db, SMEIPO smeIPO) {
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("id", Long.valueOf(smeIPO.getId()));
        updatedValues.put("name", smeIPO.getName());
        updatedValues.put("startDate", smeIPO.getStartDate());
        updatedValues.put("endDate", smeIPO.getEndDate());
        updatedValues.put("offerPrice", smeIPO.getOfferPrice());
        updatedValues.put("offerPrice2", smeIPO.getOfferPrice2());
        updatedValues.put("lotSize", smeIPO.getLotSize());
        updatedValues.put("rating", smeIPO.getRating());
        updatedValues.put("subscription", smeIPO.getSubscription());
        updatedValues.put("listingDate", smeIPO.getListingDate());
        updatedValues.put("listingPrice", smeIPO.getListingPrice());
        updatedValues.put("ratedBy", smeIPO.getRatedBy());
        updatedValues.put("allotmentStatus", smeIPO.getAllotmentStatus());
        updatedValues.put("isNotification", smeIPO.isAlarmActive() ? 1 : 0);
        updatedValues.put("notificationId", smeIPO.getNotificationId());
        updatedValues.put("chatNotificationTopic", smeIPO.getChatNotificationTopic());
        updatedValues.put("isSubscribedToNotification", smeIPO.isSubscribedToNotification() ? 1 : 0);
        updatedValues.put("platform", smeIPO.getPlatform());
        updatedValues.put("calendarEventIds", smeIPO.getCalendarEventIds());
        updatedValues.put("companyCode", smeIPO.getCompanyCode());
        updatedValues.put("subscriptionUrl", smeIPO.getSubscriptionUrl());
        updatedValues.put("allotmentDate", smeIPO.getAllotmentDate());
        updatedValues.put("isAllotmentOut", smeIPO.isAllotmentOut() ? 1 : 0);
        updatedValues.put("brlm", smeIPO.getBrlm());
        updatedValues.put("Status", smeIPO.getStatus());
        // The id is concatenated as a number into the where clause, so only rows whose id equals
        // it exactly are updated.
        return db.update(tableName, updatedValues, "id=" + smeIPO.getId(), null);
    }

    /**
     * Passing null clears the table; otherwise only the row with the object's id is removed, and
     * the count comes from SQLiteDatabase.delete.
     */
    public int deleteRecord(SQLiteDatabase db, SMEIPO smeIPO) {
        int rowsDeleted = 0;
        if (smeIPO != null) {
            long id = smeIPO.getId();
            rowsDeleted = db.delete(tableName, "id=" + id, null);
        } else {
            AppDebugLog.println("Clearing SMEIPO Table : ");
            // A null where clause makes SQLite delete every row in the table.
            rowsDeleted = db.delete(tableName, null, null);
        }
        return rowsDeleted;
    }
}
