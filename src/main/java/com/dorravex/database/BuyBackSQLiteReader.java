/*
 * Maps buy-back offering records between the "BuyBack" SQLite table and BuyBack objects in the
 * shared ApplicationData. readRecords loads every row and appends a filled BuyBack to the shared
 * list. insertRecord, updateRecord and deleteRecord each write or remove a single object, and
 * deleteRecord clears the table when given null. Reading uses column positions while writing uses
 * column names, so the table's column order has to match indexes 0 to 18 in readRecords. The two
 * notification flags are stored as integers 0 or 1.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;

import java.util.ArrayList;

public class BuyBackSQLiteReader {
    /**
     * Table name passed to every query, insert, update and delete in this class.
     */
    String tableName = "BuyBack";
    private ApplicationData appData = ApplicationData.getSharedInstance();

    private String column_name_isNotification = "";
    private String column_name_notificationId = "";
    private String column_name_chatNotificationTopic = "";
    private String column_name_isSubscribedToNotification = "";
    private String column_name_calendarEventIds = "";
    /**
     * Key for the company code column in insertRecord and updateRecord; the other columns are
     * written under literal names.
     */
    private String column_name_company_code = "companyCode";

    /**
     * Appends to the shared list and does not clear it first, so entries already there stay and a
     * second call adds every row again. Passing null for every query argument selects all columns
     * of all rows.
     */
    public void readRecords(SQLiteDatabase db) {

        ArrayList<BuyBack> buyBacks = ApplicationData.getSharedInstance().getBuyBacks();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        AppDebugLog.println("Total Records in BuyBackSQLiteReader : " + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BuyBack buyBack = new BuyBack();
                // Indexes follow the table's column order: 0 id, 1 name, 2 to 5 the four dates, 6
                // shares, 7 price, 8 acceptance ratio, 9 and 10 rating fields, then the
                // notification, calendar, company, status and type columns up to 18.
                buyBack.setId(cursor.getInt(0));
                buyBack.setName(cursor.getString(1));

                // "0000-00-00" marks a date that is not set
                String boardMeetingDate = cursor.getString(2);
                if (boardMeetingDate.equalsIgnoreCase("0000-00-00"))
                    boardMeetingDate = "";

                String recordDate = cursor.getString(3);
                if (recordDate.equalsIgnoreCase("0000-00-00"))
                    recordDate = "";

                String startDate = cursor.getString(4);
                if (startDate.equalsIgnoreCase("0000-00-00"))
                    startDate = "";

                String endDate = cursor.getString(5);
                if (endDate.equalsIgnoreCase("0000-00-00"))
                    endDate = "";

                // Unset dates arrive here as empty strings rather than "0000-00-00", and
                // insertRecord and updateRecord store them back as empty strings.
                buyBack.setBoardMeetingDate(boardMeetingDate);
                buyBack.setRecordDate(recordDate);
                buyBack.setStartDate(startDate);
                buyBack.setEndDate(endDate);
                buyBack.setBuyBackShares(cursor.getLong(6));
                buyBack.setBuyBackPrice(cursor.getDouble(7));
                buyBack.setFinalAcceptanceRatio(cursor.getDouble(8));
                buyBack.setRating(cursor.getString(9));
                buyBack.setRatedBy(cursor.getString(10));

                int isNotification = cursor.getInt(11);
                // Only a stored value of exactly 1 means true; 0, or any other value such as 2,
                // gives false.
                buyBack.setAlarmActive(isNotification == 1);

                buyBack.setNotificationId(cursor.getInt(12));
                buyBack.setChatNotificationTopic(cursor.getString(13));

                int isSubscribedToNotification = cursor.getInt(14);
                buyBack.setSubscribedToNotification(isSubscribedToNotification == 1);

                buyBack.setCalendarEventIds(cursor.getString(15));
                buyBack.setCompanyCode(cursor.getString(16));

                buyBack.setOfferingStatus(cursor.getString(17));
                buyBack.setBuyBackType(cursor.getString(18));

                // The caller sees the loaded records through ApplicationData, because this method
                // returns nothing.
                buyBacks.add(buyBack);
            }
        }
        cursor.close();

    }

    /**
     * Returns the row id reported by SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insertRecord(SQLiteDatabase db, BuyBack buyBack) {

        ContentValues values = new ContentValues();
        // The id comes from the object and is not generated by the database, so updateRecord and
        // deleteRecord can find the row by that same value.
        values.put("id", Long.valueOf(buyBack.getId()));
        values.put("name", buyBack.getName());
        values.put("boardMeetingDate", buyBack.getBoardMeetingDate());
        values.put("recordDate", buyBack.getRecordDate());
        values.put("startDate", buyBack.getStartDate());
        values.put("endDate", buyBack.getEndDate());
        values.put("buyBackShares", Long.valueOf(buyBack.getBuyBackShares()));
        values.put("buyBackPrice", Double.valueOf(buyBack.getBuyBackPrice()));
        values.put("finalAcceptanceRatio", Double.valueOf(buyBack.getFinalAcceptanceRatio()));
        values.put("rating", buyBack.getRating());
        values.put("ratedBy", buyBack.getRatedBy());

        // For example, an active alarm is stored as 1 and an inactive one as 0, which readRecords
        // turns back into true and false.
        int isNotification = 0;
        if (buyBack.isAlarmActive())
            isNotification = 1;
        values.put("isNotification", isNotification);

        values.put("notificationId", buyBack.getNotificationId());
        values.put("chatNotificationTopic", buyBack.getChatNotificationTopic());

        int isSubscribedToNotification = 0;
        if (buyBack.isSubscribedToNotification())
            isSubscribedToNotification = 1;
        values.put("isSubscribedToNotification", isSubscribedToNotification);

        values.put("calendarEventIds", buyBack.getCalendarEventIds());
        values.put(column_name_company_code, buyBack.getCompanyCode());
        values.put("offeringStatus", buyBack.getOfferingStatus());
        values.put("buyBackType", buyBack.getBuyBackType());

        return db.insert(tableName, null, values);

    }

    /**
     * Overwrites every column of the row whose id matches the object's id, and returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public int updateRecord(SQLiteDatabase db, BuyBack buyBack) {

        long id = buyBack.getId();

        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(buyBack.getId()));
        values.put("name", buyBack.getName());
        values.put("boardMeetingDate", buyBack.getBoardMeetingDate());
        values.put("recordDate", buyBack.getRecordDate());
        values.put("startDate", buyBack.getStartDate());
        values.put("endDate", buyBack.getEndDate());
        values.put("buyBackShares", Long.valueOf(buyBack.getBuyBackShares()));
        values.put("buyBackPrice", Double.valueOf(buyBack.getBuyBackPrice()));
        values.put("finalAcceptanceRatio", Double.valueOf(buyBack.getFinalAcceptanceRatio()));
        values.put("rating", buyBack.getRating());
        values.put("ratedBy", buyBack.getRatedBy());

        int isNotification = 0;
        if (buyBack.isAlarmActive())
            isNotification = 1;
        values.put("isNotification", isNotification);

        values.put("notificationId", buyBack.getNotificationId());
        values.put("chatNotificationTopic", buyBack.getChatNotificationTopic());

        int isSubscribedToNotification = 0;
        if (buyBack.isSubscribedToNotification())
            isSubscribedToNotification = 1;
        values.put("isSubscribedToNotification", isSubscribedToNotification);

        values.put("calendarEventIds", buyBack.getCalendarEventIds());
        values.put(column_name_company_code, buyBack.getCompanyCode());
        values.put("offeringStatus", buyBack.getOfferingStatus());
        values.put("buyBackType", buyBack.getBuyBackType());

        // The where clause is built from the id, so id 42 gives "id=42".
        return db.update(tableName, values, "id=" + id, null);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has the given id.
     */
    public int deleteRecord(SQLiteDatabase db, BuyBack buyBack) {

        int result = 0;
        if (buyBack != null) {
            long id = buyBack.getId();
            result = db.delete(tableName, "id=" + id, null);
        } else
            // no buy back given: clear the whole table
            result = db.delete(tableName, null, null);

        return result;
    }

}
