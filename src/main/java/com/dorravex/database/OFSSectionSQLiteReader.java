/*
 * Reads every row of the OFSSection table into OFSSection objects appended to the shared
 * ApplicationData list, and inserts, updates or deletes one section at a time. The table uses the
 * column names IPOID and IPOName for the section's id and name, and update and delete both match
 * on IPOID. Rows are read by position and written by name, and the key order in insertRecord
 * follows the same sequence as positions 0 to 21. A null section passed to deleteRecord clears the
 * table.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.OFSSection;

import java.util.ArrayList;

public class OFSSectionSQLiteReader {

    private ApplicationData appData = ApplicationData.getSharedInstance();

    String tableName = "OFSSection";

    /**
     * Appends to the list from getOfsSections without clearing it first; the count logged after
     * the loop is the size of the whole list, not only the rows read now.
     */
    public void readRecords(SQLiteDatabase db) {

        ArrayList<OFSSection> ofsSections = ApplicationData.getSharedInstance().getOfsSections();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in OFSSectionSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            while (cursor.moveToNext()) {
                OFSSection ofsSection = new OFSSection();

                // Columns 0 to 21 are read by position; the order must match the table definition,
                // not the order of keys in insertRecord.
                ofsSection.setId(cursor.getInt(0));
                ofsSection.setName(cursor.getString(1));
                ofsSection.setStartDate(cursor.getString(2));
                ofsSection.setEndDate(cursor.getString(3));
                ofsSection.setFloorPrice(cursor.getDouble(4));
                ofsSection.setOfferSize(cursor.getInt(5));
                ofsSection.setRating(cursor.getString(6));
                ofsSection.setSubscription(cursor.getDouble(7));
                ofsSection.setRatedBy(cursor.getString(8));
                ofsSection.setNrclearingPrice(cursor.getDouble(9));
                ofsSection.setRclearingPrice(cursor.getDouble(10));
                ofsSection.setNotificationCode(cursor.getString(11));
                // Flags at positions 12 and 18 become true only for a stored 1; 0 or any other
                // number gives false.
                ofsSection.setSubscribedToNotification(cursor.getInt(12) == 1);
                ofsSection.setCalendarEventIds(cursor.getString(13));
                ofsSection.setCompanyCode(cursor.getString(14));
                ofsSection.setSubscriptionUrl(cursor.getString(15));
                ofsSection.setBrlm(cursor.getString(16));
                ofsSection.setChatNotificationTopic(cursor.getString(17));
                ofsSection.setAlarmActive(cursor.getInt(18) == 1);
                ofsSection.setStatus(cursor.getString(19));
                ofsSection.setLotSize(cursor.getInt(20));
                ofsSection.setNotificationId(cursor.getInt(21));

                ofsSections.add(ofsSection);
            }
        }

        AppDebugLog.println("OFSSection Records in OFSSectionSQLiteReader : " + ofsSections.size());

        cursor.close();
    }

    /**
     * Stores the section's id and name under the IPOID and IPOName columns and returns the new row
     * id, or -1 if SQLite rejects the row.
     */
    public long insertRecord(SQLiteDatabase db, OFSSection ofsSection) {
        ContentValues values = new ContentValues();

        values.put("IPOID", ofsSection.getId());
        values.put("IPOName", ofsSection.getName());
        values.put("StartDate", ofsSection.getStartDate());
        values.put("EndDate", ofsSection.getEndDate());
        values.put("FloorPrice", ofsSection.getFloorPrice());
        values.put("OfferSize", ofsSection.getOfferSize());
        values.put("Rating", ofsSection.getRating());
        values.put("Subscription", ofsSection.getSubscription());
        values.put("RatedBy", ofsSection.getRatedBy());
        values.put("NRClearingPrice", ofsSection.getNrclearingPrice());
        values.put("RClearingPrice", ofsSection.getRclearingPrice());
        values.put("NotificationCode", ofsSection.getNotificationCode());
        // Booleans are stored as 1 or 0 so the == 1 checks in readRecords give back the same
        // value.
        values.put("isSubscribedToNotification", ofsSection.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ofsSection.getCalendarEventIds());
        values.put("CompanyCode", ofsSection.getCompanyCode());
        values.put("SubscriptionURL", ofsSection.getSubscriptionUrl());
        values.put("BRLM", ofsSection.getBrlm());
        values.put("chatNotificationTopic", ofsSection.getChatNotificationTopic());
        values.put("isNotification", ofsSection.isAlarmActive() ? 1 : 0);
        values.put("Status", ofsSection.getStatus());
        values.put("LotSize", ofsSection.getLotSize());
        values.put("notificationId", ofsSection.getNotificationId());

        return db.insert(tableName, null, values);
    }

    /**
     * Rewrites all 22 columns of the row whose IPOID equals the section's id and returns the
     * number of rows changed; 0 means no match, and no row is added.
     */
    public int updateRecord(SQLiteDatabase db, OFSSection ofsSection) {

        ContentValues values = new ContentValues();

        values.put("IPOID", ofsSection.getId());
        values.put("IPOName", ofsSection.getName());
        values.put("StartDate", ofsSection.getStartDate());
        values.put("EndDate", ofsSection.getEndDate());
        values.put("FloorPrice", ofsSection.getFloorPrice());
        values.put("OfferSize", ofsSection.getOfferSize());
        values.put("Rating", ofsSection.getRating());
        values.put("Subscription", ofsSection.getSubscription());
        values.put("RatedBy", ofsSection.getRatedBy());
        values.put("NRClearingPrice", ofsSection.getNrclearingPrice());
        values.put("RClearingPrice", ofsSection.getRclearingPrice());
        values.put("NotificationCode", ofsSection.getNotificationCode());
        values.put("isSubscribedToNotification", ofsSection.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ofsSection.getCalendarEventIds());
        values.put("CompanyCode", ofsSection.getCompanyCode());
        values.put("SubscriptionURL", ofsSection.getSubscriptionUrl());
        values.put("BRLM", ofsSection.getBrlm());
        values.put("chatNotificationTopic", ofsSection.getChatNotificationTopic());
        values.put("isNotification", ofsSection.isAlarmActive() ? 1 : 0);
        values.put("Status", ofsSection.getStatus());
        values.put("LotSize", ofsSection.getLotSize());
        values.put("notificationId", ofsSection.getNotificationId());

        long id = ofsSection.getId();

        // For example a section with id 305 gives the WHERE clause "IPOID=305"; since IPOID is
        // also in the values with the same id, the key does not change.
        return db.update(tableName, values, "IPOID=" + id, null);
    }

    /**
     * Returns how many rows were deleted; null deletes every row in the table, otherwise only the
     * row whose IPOID matches is removed.
     */
    public int deleteRecord(SQLiteDatabase db, OFSSection ofsSection) {

        if (ofsSection != null) {
            long id = ofsSection.getId();

            return db.delete(tableName, "IPOID=" + id, null);
        } else {
            return db.delete(tableName, null, null);
        }
    }
}
