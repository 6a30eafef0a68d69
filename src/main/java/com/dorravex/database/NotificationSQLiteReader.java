/*
 * Maps each row of the Notification table to a NotificationRecord in the shared ApplicationData
 * list, and inserts, updates or deletes single records matched on the id column. Columns are read
 * by positions 0 to 5 and written by name, so the table's column order must match readRecords.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.notification.NotificationRecord;

import java.util.ArrayList;

/**
 * Reads and Writes Notification Information from the Database.
 */

public class NotificationSQLiteReader {

    private ApplicationData appData = ApplicationData.getSharedInstance();

    String tableName = "Notification";

    /**
     * Appends to the list from getNotifications(false) without clearing it, so any records already
     * there stay ahead of the ones read here.
     */
    public void readRecords(SQLiteDatabase db) {

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in NotificationSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            ArrayList<NotificationRecord> notifications = ApplicationData.getSharedInstance().getNotifications(false);

            while (cursor.moveToNext()) {
                NotificationRecord notification = new NotificationRecord();

                // Positions 0 to 5 must match the table's column order; dateTime is kept as the
                // stored string, with no parsing.
                notification.setId(cursor.getInt(0));
                notification.setRecordId(cursor.getInt(1));
                notification.setRecordType(cursor.getInt(2));
                notification.setTitle(cursor.getString(3));
                notification.setMessage(cursor.getString(4));

                notification.setDateTime(cursor.getString(5));

                notifications.add(notification);
            }
            // The logged size covers the whole list, not just the rows read in this call.
            AppDebugLog.println("Notification Records in NotificationSQLiteReader : " + notifications.size());
        }

        cursor.close();
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row; the record's own id is written into
     * the id column along with the other fields.
     */
    public long insertRecord(SQLiteDatabase db, NotificationRecord notification) {
        ContentValues values = new ContentValues();

        values.put("id", notification.getId());
        values.put("recordId", notification.getRecordId());
        values.put("recordType", notification.getRecordType());
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        values.put("dateTime", notification.getDateTime());

        return db.insert(tableName, null, values);
    }

    /**
     * Changes only recordId, recordType, title, message and dateTime of the row whose id equals
     * the record's id, leaving id itself untouched; returns the number of rows changed, 0 if none
     * match.
     */
    public int updateRecord(SQLiteDatabase db, NotificationRecord notification) {

        ContentValues values = new ContentValues();

        values.put("recordId", notification.getRecordId());
        values.put("recordType", notification.getRecordType());
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        values.put("dateTime", notification.getDateTime());

        return db.update(tableName, values, "id=" + notification.getId(), null);
    }

    /**
     * Returns the number of rows removed; a null record clears the whole table after logging a
     * message.
     */
    public int deleteRecord(SQLiteDatabase db, NotificationRecord notification) {

        if (notification != null) {
            long id = notification.getId();
            return db.delete(tableName, "id=" + id, null);
        } else {
            AppDebugLog.println("Clearing NotificationRecord Table : ");
            return db.delete(tableName, null, null);
        }
    }
}
