/*
 * Loads every row of the IPO table into IPO objects appended to the shared ApplicationData IPO
 * list, and writes single IPO objects back as insert, update or delete statements. Reading goes by
 * column position while writing goes by column name, so the table's column order must stay in step
 * with the indexes in readRecords. Update and delete find a row by its IPOID value, and a null IPO
 * passed to deleteRecord empties the whole table. Each method takes an already opened
 * SQLiteDatabase and leaves opening, closing and transactions to the caller.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;

import java.util.ArrayList;

public class IPOSQLiteReader {

    private ApplicationData appData = ApplicationData.getSharedInstance();

    /**
     * Table name used by every query in this class; it is package-private and not final, so other
     * classes in the package can read or replace it.
     */
    String tableName = "IPO";

    /**
     * Appends one IPO per table row to the list returned by getIpos without clearing it first, so
     * any entries already in that list stay ahead of the ones read here.
     */
    public void readRecords(SQLiteDatabase db) {

        ArrayList<IPO> ipos = ApplicationData.getSharedInstance().getIpos();

        // All-null arguments select every column and every row with no WHERE or ORDER BY, so rows
        // arrive in whatever order SQLite returns them.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in IPOSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            while (cursor.moveToNext()) {

                IPO ipo = new IPO();

                // Indexes are positions in the table, not names: position 0 feeds setId and 1
                // feeds setName, and positions 11, 13 and 14 are never read, so adding or moving a
                // column in the table shifts every index after it.
                ipo.setId(cursor.getInt(0));
                ipo.setName(cursor.getString(1));

                // A zero date stored in the database means the date is not known yet
                String startDate = cursor.getString(2);
                // StartDate must not be NULL in the table, because equalsIgnoreCase is called on
                // the value; the exact text "0000-00-00" becomes an empty string, and any other
                // text is kept as stored.
                if (startDate.equalsIgnoreCase("0000-00-00"))
                    startDate = "";

                String endDate = cursor.getString(3);
                // The end date gets the same handling and has the same need for a non-NULL value.
                if (endDate.equalsIgnoreCase("0000-00-00"))
                    endDate = "";

                ipo.setStartDate(startDate);
                ipo.setEndDate(endDate);

                ipo.setOfferPrice(cursor.getDouble(4));
                ipo.setOfferPrice2(cursor.getDouble(5));
                ipo.setLotSize(cursor.getInt(6));
                ipo.setRating(cursor.getString(7));
                ipo.setSubscription(cursor.getDouble(8));
                ipo.setListingDate(cursor.getString(9));
                ipo.setListingPrice(cursor.getDouble(10));
                ipo.setRatedBy(cursor.getString(12));
                ipo.setAllotmentStatus(cursor.getString(15));
                // Flags are stored as integers: only a stored 1 gives true, and 0 or any other
                // number reads as false.
                ipo.setAlarmActive(cursor.getInt(16) == 1);
                ipo.setNotificationId(cursor.getInt(17));
                ipo.setOfferingStatus(cursor.getString(18));
                ipo.setDrhpDate(cursor.getString(19));
                ipo.setApprovalDate(cursor.getString(20));
                ipo.setChatNotificationTopic(cursor.getString(21));
                ipo.setSubscribedToNotification(cursor.getInt(22) == 1);
                ipo.setCalendarEventIds(cursor.getString(23));
                ipo.setCompanyCode(cursor.getString(24));
                ipo.setAllotmentDate(cursor.getString(25));
                ipo.setAllotmentOut(cursor.getInt(26) == 1);
                ipo.setSubscriptionUrl(cursor.getString(27));
                ipo.setBrlm(cursor.getString(28));

                ipos.add(ipo);
            }
        }

        cursor.close();
    }

    /**
     * Builds one row from the IPO by column name and returns the new row id from
     * SQLiteDatabase.insert, or -1 if SQLite rejects the row.
     */
    public long insertRecord(SQLiteDatabase db, IPO ipo) {

        ContentValues values = new ContentValues();

        values.put("IPOID", ipo.getId());
        values.put("IPOName", ipo.getName());
        values.put("StartDate", ipo.getStartDate());
        values.put("EndDate", ipo.getEndDate());
        values.put("OfferPrice", ipo.getOfferPrice());
        values.put("OfferPrice2", ipo.getOfferPrice2());
        values.put("LotSize", ipo.getLotSize());
        values.put("Rating", ipo.getRating());
        values.put("Subscription", ipo.getSubscription());
        values.put("ListingDate", ipo.getListingDate());
        values.put("ListingPrice", ipo.getListingPrice());
        values.put("RatedBy", ipo.getRatedBy());
        values.put("allotmentStatus", ipo.getAllotmentStatus());
        // Booleans are written as 1 or 0 so that the == 1 checks in readRecords turn them back
        // into the same value.
        values.put("isNotification", ipo.isAlarmActive() ? 1 : 0);
        values.put("notificationId", ipo.getNotificationId());
        values.put("offeringStatus", ipo.getOfferingStatus());
        values.put("drhpDate", ipo.getDrhpDate());
        values.put("approvalDate", ipo.getApprovalDate());
        values.put("chatNotificationTopic", ipo.getChatNotificationTopic());
        values.put("isSubscribedToNotification", ipo.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ipo.getCalendarEventIds());
        values.put("companyCode", ipo.getCompanyCode());
        values.put("subscriptionUrl", ipo.getSubscriptionUrl());
        values.put("allotmentDate", ipo.getAllotmentDate());
        values.put("isAllotmentOut", ipo.isAllotmentOut() ? 1 : 0);
        values.put("brlm", ipo.getBrlm());

        return db.insert(tableName, null, values);
    }

    /**
     * Rewrites every column of the row whose IPOID equals the IPO's id and returns the number of
     * rows changed, which is 0 when no such row exists; nothing is inserted in that case.
     */
    public int updateRecord(SQLiteDatabase db, IPO ipo) {

        long id = ipo.getId();

        ContentValues values = new ContentValues();

        // IPOID is written again with the same value used in the WHERE clause, so the key of the
        // matched row stays the same.
        values.put("IPOID", ipo.getId());
        values.put("IPOName", ipo.getName());
        values.put("StartDate", ipo.getStartDate());
        values.put("EndDate", ipo.getEndDate());
        values.put("OfferPrice", ipo.getOfferPrice());
        values.put("OfferPrice2", ipo.getOfferPrice2());
        values.put("LotSize", ipo.getLotSize());
        values.put("Rating", ipo.getRating());
        values.put("Subscription", ipo.getSubscription());
        values.put("ListingDate", ipo.getListingDate());
        values.put("ListingPrice", ipo.getListingPrice());
        values.put("RatedBy", ipo.getRatedBy());
        values.put("allotmentStatus", ipo.getAllotmentStatus());
        values.put("isNotification", ipo.isAlarmActive() ? 1 : 0);
        values.put("notificationId", ipo.getNotificationId());
        values.put("offeringStatus", ipo.getOfferingStatus());
        values.put("drhpDate", ipo.getDrhpDate());
        values.put("approvalDate", ipo.getApprovalDate());
        values.put("chatNotificationTopic", ipo.getChatNotificationTopic());
        values.put("isSubscribedToNotification", ipo.isSubscribedToNotification() ? 1 : 0);
        values.put("calendarEventIds", ipo.getCalendarEventIds());
        values.put("companyCode", ipo.getCompanyCode());
        values.put("subscriptionUrl", ipo.getSubscriptionUrl());
        values.put("allotmentDate", ipo.getAllotmentDate());
        values.put("isAllotmentOut", ipo.isAllotmentOut() ? 1 : 0);
        values.put("brlm", ipo.getBrlm());

        // The WHERE clause is built by joining the numeric id onto the text; for example an id of
        // 57 gives "IPOID=57".
        return db.update(tableName, values, "IPOID=" + id, null);
    }

    /**
     * Deletes the row whose IPOID equals the IPO's id and returns the number of rows removed;
     * passing null instead removes every row in the table.
     */
    public int deleteRecord(SQLiteDatabase db, IPO ipo) {

        if (ipo != null) {
            long id = ipo.getId();
            return db.delete(tableName, "IPOID=" + id, null);
        } else {
            return db.delete(tableName, null, null);
        }
    }
}
