/*
 * Copies rows of the RightIssues SQLite table to and from RightIssues objects. readRecords queries
 * every column and appends one object per row to the list held by the shared ApplicationData
 * instance. It reads columns by position, so the table's column order must match the indexes used
 * there. insertRecord and updateRecord build the same set of named columns from an object's
 * getters. updateRecord and deleteRecord pick the target row by matching the IPOID column to the
 * object's id, and every method works on the open database its caller passes in.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.RightIssues;

import java.util.ArrayList;

public class RightIssuesSQLiteReader {

    /**
     * Table name used by every query, insert, update and delete in this class.
     */
    String tableName = "RightIssues";
    private ApplicationData appData = ApplicationData.getSharedInstance();

    /**
     * Rows are appended to the existing shared list rather than replacing it, so calling this
     * twice without the list being emptied elsewhere adds each row twice.
     */
    public void readRecords(SQLiteDatabase db) {
        RightIssues rightIssue;
        // The list belongs to ApplicationData, so every other user of that list sees the objects
        // added here.
        ArrayList<RightIssues> arrRightIssues = ApplicationData.getSharedInstance().getRightIssues();
        // All columns with no filter or ordering, so rows arrive in whatever order SQLite returns
        // them.
        Cursor projCursor = db.query(tableName, null, null, null, null, null, null);
        AppDebugLog.println("Total Records in RightIssuesSQLiteReader : " + projCursor.getCount());

        if (projCursor != null) {
            // moveToNext starts before the first row and returns false once past the last, so an
            // empty table runs the body zero times and leaves the list unchanged.
            while (projCursor.moveToNext()) {
                rightIssue = new RightIssues();

                // Indexes 0 to 23 follow the table's declared column order, so adding or
                // reordering a column means shifting these indexes to match.
                rightIssue.setId(projCursor.getInt(0));
                rightIssue.setName(projCursor.getString(1));
                rightIssue.setDrhpDate(projCursor.getString(2));
                rightIssue.setIpoApprovalDate(projCursor.getString(3));
                rightIssue.setRecordDate(projCursor.getString(4));
                rightIssue.setStartDate(projCursor.getString(5));
                rightIssue.setEndDate(projCursor.getString(6));
                rightIssue.setAllotmentDate(projCursor.getString(7));
                rightIssue.setOfferPrice(projCursor.getDouble(8));
                rightIssue.setEntitlementRatio(projCursor.getString(9));
                rightIssue.setCompanyCode(projCursor.getString(10));
                rightIssue.setNotificationCode(projCursor.getString(11));
                rightIssue.setBrlm(projCursor.getString(12));
                rightIssue.setAllotmentUrl(projCursor.getString(13));
                // Flags are read back as integers and only a stored 1 becomes true, so 0 or any
                // other value reads as false.
                rightIssue.setAllotmentOut(projCursor.getInt(14) == 1);
                rightIssue.setRatedBy(projCursor.getString(15));
                rightIssue.setRating(projCursor.getString(16));
                rightIssue.setSubscription(projCursor.getDouble(17));
                rightIssue.setStatus(projCursor.getString(18));
                rightIssue.setSubscribedToNotification(projCursor.getInt(19) == 1);
                rightIssue.setCalendarEventIds(projCursor.getString(20));
                rightIssue.setChatNotificationTopic(projCursor.getString(21));
                rightIssue.setAlarmActive(projCursor.getInt(22) == 1);
                rightIssue.setNotificationId(projCursor.getInt(23));
                arrRightIssues.add(rightIssue);
            }
        }
        // Releases the cursor's resources once every row has been copied into the list.
        projCursor.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if SQLite rejects the insert.
     */
    public long insertRecord(SQLiteDatabase db, RightIssues rightIssue) {
        ContentValues initialValues = new ContentValues();
        // These column names must match the table schema, because a name SQLite doesn't know makes
        // the insert fail.
        initialValues.put("IPOID", Long.valueOf(rightIssue.getId()));
        initialValues.put("IPOName", rightIssue.getName());
        initialValues.put("DRHPDate", rightIssue.getDrhpDate());
        initialValues.put("IPOApprovalDate", rightIssue.getIpoApprovalDate());
        initialValues.put("RecordDate", rightIssue.getRecordDate());
        initialValues.put("StartDate", rightIssue.getStartDate());
        initialValues.put("EndDate", rightIssue.getEndDate());
        initialValues.put("AllotmentDate", rightIssue.getAllotmentDate());
        initialValues.put("OfferPrice", rightIssue.getOfferPrice());
        initialValues.put("EntitlementRatio", rightIssue.getEntitlementRatio());
        initialValues.put("CompanyCode", rightIssue.getCompanyCode());
        initialValues.put("NotificationCode", rightIssue.getNotificationCode());
        initialValues.put("BRLM", rightIssue.getBrlm());
        initialValues.put("AllotmentURL", rightIssue.getAllotmentUrl());
        // readRecords turns this column back into a flag by comparing the stored integer with 1.
        initialValues.put("IsAllotmentOut", rightIssue.isAllotmentOut());
        initialValues.put("RatedBy", rightIssue.getRatedBy());
        initialValues.put("Rating", rightIssue.getRating());
        initialValues.put("Subscription", rightIssue.getSubscription());
        initialValues.put("Status", rightIssue.getStatus());
        // true is written as 1 and false as 0, the encoding readRecords expects when it compares
        // with 1.
        initialValues.put("isSubscribedToNotification", rightIssue.isSubscribedToNotification() ? 1 : 0);
        initialValues.put("calendarEventIds", rightIssue.getCalendarEventIds());
        initialValues.put("chatNotificationTopic", rightIssue.getChatNotificationTopic());
        initialValues.put("isNotification", rightIssue.isAlarmActive() ? 1 : 0);
        initialValues.put("notificationId", rightIssue.getNotificationId());
        return db.insert(tableName, null, initialValues);
    }

    /**
     * Every column, IPOID included, is overwritten with the object's current values; the result is
     * the number of rows changed, 0 when no row has this id.
     */
    public int updateRecord(SQLiteDatabase db, RightIssues rightIssue) {
        long id = rightIssue.getId();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("IPOID", Long.valueOf(rightIssue.getId()));
        updatedValues.put("IPOName", rightIssue.getName());
        updatedValues.put("DRHPDate", rightIssue.getDrhpDate());
        updatedValues.put("IPOApprovalDate", rightIssue.getIpoApprovalDate());
        updatedValues.put("RecordDate", rightIssue.getRecordDate());
        updatedValues.put("StartDate", rightIssue.getStartDate());
        updatedValues.put("EndDate", rightIssue.getEndDate());
        updatedValues.put("AllotmentDate", rightIssue.getAllotmentDate());
        updatedValues.put("OfferPrice", rightIssue.getOfferPrice());
        updatedValues.put("EntitlementRatio", rightIssue.getEntitlementRatio());
        updatedValues.put("CompanyCode", rightIssue.getCompanyCode());
        updatedValues.put("NotificationCode", rightIssue.getNotificationCode());
        updatedValues.put("BRLM", rightIssue.getBrlm());
        updatedValues.put("AllotmentURL", rightIssue.getAllotmentUrl());
        updatedValues.put("IsAllotmentOut", rightIssue.isAllotmentOut());
        updatedValues.put("RatedBy", rightIssue.getRatedBy());
        updatedValues.put("Rating", rightIssue.getRating());
        updatedValues.put("Subscription", rightIssue.getSubscription());
        updatedValues.put("Status", rightIssue.getStatus());
        updatedValues.put("isSubscribedToNotification", rightIssue.isSubscribedToNotification() ? 1 : 0);
        updatedValues.put("calendarEventIds", rightIssue.getCalendarEventIds());
        updatedValues.put("chatNotificationTopic", rightIssue.getChatNotificationTopic());
        updatedValues.put("isNotification", rightIssue.isAlarmActive() ? 1 : 0);
        updatedValues.put("notificationId", rightIssue.getNotificationId());
        // The id is concatenated into the where clause as a number, so a row matches only when its
        // IPOID equals it exactly.
        return db.update(tableName, updatedValues, "IPOID=" + id, null);
    }

    /**
     * A null argument clears the whole table; otherwise only the row whose IPOID equals the
     * object's id is removed.
     */
    public int deleteRecord(SQLiteDatabase db, RightIssues rightIssue) {
        int rowsDeleted = 0;
        if (rightIssue != null) {
            long id = rightIssue.getId();
            rowsDeleted = db.delete(tableName, "IPOID=" + id, null);
        } else {
            // A null where clause makes SQLite delete every row in the table.
            rowsDeleted = db.delete(tableName, null, null);
        }
        return rowsDeleted;
    }
}
