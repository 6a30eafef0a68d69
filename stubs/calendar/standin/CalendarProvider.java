package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric lacks: plain
 * calendars, events and reminders tables in memory, with the CalendarContract column names. Each Google account on
 * the device has one calendar it owns, as its sync adapter gives on a device; deleting an event deletes
 * its reminders.
 */
public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " ownerAccount TEXT, calendar_displayName TEXT)");
        db.execSQL("CREATE TABLE events_rows(_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER,"
                + " dtend INTEGER, title TEXT, description TEXT, eventColor INTEGER, eventTimezone TEXT, allDay INTEGER)");
        db.execSQL("CREATE VIEW events AS SELECT e.*, c.account_name, c.account_type FROM events_rows e"
                + " LEFT JOIN calendars c ON c._id = e.calendar_id");
        db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    /** Each Google account on the device has its calendar, as its sync adapter gives it on a device. */
    private void syncAccounts() {
        for (Account account : AccountManager.get(getContext()).getAccountsByType("com.google")) {
            if (DatabaseUtils.queryNumEntries(db, "calendars", "account_name = ?", new String[] {account.name}) > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("account_name", account.name);
            values.put("account_type", account.type);
            values.put("ownerAccount", account.name);
            values.put("calendar_displayName", account.name);
            db.insert("calendars", null, values);
        }
    }

    /** The table of the URI's first path segment; events are written to their rows table. */
    private static String table(Uri uri, boolean write) {
        String table = uri.getPathSegments().get(0);
        return write && table.equals("events") ? "events_rows" : table;
    }

    /** The selection, narrowed to the id at the end of the URI when there is one. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        syncAccounts();
        return db.query(table(uri, false), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri, true), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri, true);
        if (table.equals("events_rows")) {
            db.delete("reminders", "event_id IN (SELECT _id FROM events_rows WHERE " + where(uri, selection == null ? "1" : selection) + ")", args);
        }
        return db.delete(table, where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, true), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
