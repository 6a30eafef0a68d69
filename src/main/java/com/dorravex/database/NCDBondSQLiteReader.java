/*
 * Loads every row of the NCDBond table into NCDBond objects appended to the shared ApplicationData
 * list, and inserts, updates or deletes one NCDBond at a time. Rows are read by column positions 0
 * to 16 and written by column name, so the table's column order must match the indexes in
 * readRecords. Update and delete match the row on its id column, and deleteRecord with null clears
 * the table.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.NCDBond;

import java.util.ArrayList;

public class NCDBondSQLiteReader {

    private ApplicationData appData = ApplicationData.getSharedInstance();

    String tableName = "NCDBond";

    /**
     * Appends to the list from getNcdBonds without clearing it; start and end dates are kept
     * exactly as stored, with no special handling for zero dates.
     */
    public void readRecords(SQLiteDatabase db) {
        ArrayList<NCDBond> ncdBonds = ApplicationData.getSharedInstance().getNcdBonds();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in NCDBondSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NCDBond ncdBond = new NCDBond();

                // Every position from 0 to 16 is read, so a column added to or moved in the table
                // must be matched here.
                ncdBond.setId(cursor.getInt(0));
                ncdBond.setName(cursor.getString(1));
                ncdBond.setStartDate(cursor.getString(2));
                ncdBond.setEndDate(cursor.getString(3));
                ncdBond.setOfferPrice(cursor.getDouble(4));
                ncdBond.setLotSize(cursor.getInt(5));
                ncdBond.setRating(cursor.getString(6));
                ncdBond.setSubscription(cursor.getDouble(7));
                ncdBond.setRatedBy(cursor.getString(8));
                // Only a stored 1 gives true; 0 or any other number reads as false.
                ncdBond.setAlarmActive(cursor.getInt(9) == 1);
                ncdBond.setNotificationId(cursor.getInt(10));
                ncdBond.setChatNotificationTopic(cursor.getString(11));
                ncdBond.setSubscribedToNotification(cursor.getInt(12) == 1);
                ncdBond.setCalendarEventIds(cursor.getString(13));
                ncdBond.setCompanyCode(cursor.getString(14));
                ncdBond.setSubscriptionUrl(cursor.getString(15));
                ncdBond.setStatus(cursor.getString(16));

                ncdBonds.add(ncdBond);
            }
        }

        // This size counts the whole list, including entries that were in it before this call, so
        // it can be larger than the row count logged above.
        AppDebugLog.println("NcdBond Records in NCDBondSQLiteReader : " + ncdBonds.size());

        cursor.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if SQLite rejects the row; booleans
     * are written as 1 or 0 to match the == 1 checks in readRecords.
     */
    public long insertRecord(SQLiteDatabase db, NCDBond ncdBond) {
        ContentValues values = new ContentValues();

        values.put("id", ncdBond.getId());
        values.put("name", ncdBond.getName());
        values.put("startDate", ncdBond.getStartDate());
        values.put("endDate", ncdBond.getEndDate());
        values.put("offerPrice", ncdBond.getOfferPrice());
        values.put("lotSize", ncdBond.getLotSize());
        values.put("rating", ncdBond.getRating());
        values.put("subscription", ncdBond.getSubscription());
        values.put("ratedBy", ncdBond.getRatedBy());
        values.put("isNotification", ncdBond.isAlarmActive() ? 1 : 0);
        values.put("notificationId", ncdBond.getNotificationId());
        values.put("chatNotificationTopic", ncdBond.getChatNotificationTopic());
        values.put("isSubscribedToNotification", ncdBond.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ncdBond.getCalendarEventIds());
        values.put("companyCode", ncdBond.getCompanyCode());
        values.put("subscriptionUrl", ncdBond.getSubscriptionUrl());
        values.put("Status", ncdBond.getStatus());

        return db.insert(tableName, null, values);
    }

    /**
     * Rewrites all columns of the row whose id equals the bond's id and returns the number of rows
     * changed, widened from int to long; 0 means no row had that id, and nothing is inserted.
     */
    public long updateRecord(SQLiteDatabase db, NCDBond ncdBond) {

        ContentValues values = new ContentValues();

        values.put("id", ncdBond.getId());
        values.put("name", ncdBond.getName());
        values.put("startDate", ncdBond.getStartDate());
        values.put("endDate", ncdBond.getEndDate());
        values.put("offerPrice", ncdBond.getOfferPrice());
        values.put("lotSize", ncdBond.getLotSize());
        values.put("rating", ncdBond.getRating());
        values.put("subscription", ncdBond.getSubscription());
        values.put("ratedBy", ncdBond.getRatedBy());
        values.put("isNotification", ncdBond.isAlarmActive() ? 1 : 0);
        values.put("notificationId", ncdBond.getNotificationId());
        values.put("chatNotificationTopic", ncdBond.getChatNotificationTopic());
        values.put("isSubscribedToNotification", ncdBond.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ncdBond.getCalendarEventIds());
        values.put("companyCode", ncdBond.getCompanyCode());
        values.put("subscriptionUrl", ncdBond.getSubscriptionUrl());
        values.put("Status", ncdBond.getStatus());

        // For example a bond with id 12 gives the WHERE clause "id=12"; the id is also written in
        // the values with the same number, so the key stays the same.
        return db.update(tableName, values, "id=" + ncdBond.getId(), null);
    }

    /**
     * With a bond, removes the row with its id; with null, logs a message and removes every row.
     * Returns the number of rows deleted.
     */
    public int deleteRecord(SQLiteDatabase db, NCDBond ncdBond) {

        if (ncdBond != null) {
            long id = ncdBond.getId();
            return db.delete(tableName, "id=" + id, null);
        } else {
            AppDebugLog.println("Clearing NCDBond Table : ");
            return db.delete(tableName, null, null);
        }
    }
}
