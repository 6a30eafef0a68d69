/*
 * Keeps device calendar events in step with an offering's alarm setting, on a background thread.
 * The constructor captures the content resolver, the app data singleton, the owner's email, the
 * default time zone and the current time. doInBackground runs performCalendarTask, which reads
 * fields from whichever of six offering types extraInfo is, then adds or deletes events through
 * the Calendar provider. It writes the resulting "~"-joined event ids back onto the offering,
 * saves it, and logs the calendar's contents. calendarId, eventUri and reminderUri are fields that
 * the helpers share and rewrite, so each helper that inserts first calls setCalendarId, and
 * onPostExecute hands extraInfo back to the delegate.
 */
package com.dorravex.custom.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.interfaces.CalendarTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Object extraInfo;
    /**
     * Cursor used by setCalendarId for its calendar query and closed there.
     */
    private Cursor cur = null;
    /**
     * Captured once in the constructor, so the allotment and listing cutoffs in
     * performCalendarTask compare against this instant rather than the moment the task actually
     * runs.
     */
    private Date curDate;
    private ContentResolver cr;
    /**
     * Provider id of the calendar that events are written to. It is -1 until setCalendarId finds a
     * Google calendar whose account name equals its owner account, and any value of zero or below
     * makes the add methods return an empty id string.
     */
    private int calendarId;
    private String ownerEmail, timeZone;
    /**
     * Reused as scratch in addEventForUpcomingOffering to step one day at a time from the
     * offering's start.
     */
    private Calendar calendar;
    /**
     * eventUri and reminderUri are reassigned to their sync-adapter form on each insert or delete,
     * so later queries through them carry the same query parameters.
     */
    private Uri calendarUri, eventUri, reminderUri;
    private CalendarTaskDelegate delegate;

    private AppTheme appTheme;
    private ApplicationData appData;

    public CalendarTask(Context ctx, Object extra_info, CalendarTaskDelegate dl) {
        this.context = ctx;
        this.extraInfo = extra_info;
        this.delegate = dl;

        cr = this.context.getContentResolver();
        calendar = Calendar.getInstance();
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();

        ownerEmail = appData.getPrimaryEmailAddress();
        timeZone = TimeZone.getDefault().getID();
        calendarUri = CalendarContract.Calendars.CONTENT_URI;
        eventUri = CalendarContract.Events.CONTENT_URI;
        reminderUri = CalendarContract.Reminders.CONTENT_URI;
        calendarId = -1;
        curDate = new Date();

        AppDebugLog.println("curDate In CalendarTask : " + curDate);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any exception, including date parse failures and provider errors, is caught here. A
        // failure partway through leaves earlier calendar inserts or deletes in place and may skip
        // saving the offering, and onPostExecute still runs afterwards.
        try {
            performCalendarTask();
        } catch (Exception e) {
            e.printStackTrace();
            AppDebugLog.println("Exception In CalendarTask : " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground and reports extraInfo whether or not the
        // calendar work succeeded.
        if (delegate != null)
            delegate.taskCompleted(extraInfo);
    }

    private void performCalendarTask() {
        // The returned code picks the branch below. 1 adds events across the offering's open days,
        // 2 adds a single allotment or listing event, and any other value keeps the stored ids.
        int offeringRecord = appData.getOfferingDateType(extraInfo);
        AppDebugLog.println("Offering Record in performCalendarTask : " + offeringRecord + " : " + extraInfo);

        boolean isAlarmActive = false, is_listing_activated = false;
        String eventIds = "";
        String offeringCalendarEventIds = "";
        String offeringName = "", offeringRating = "", offeringType = "", offeringStartDate = "", offeringEndDate = "", offeringAllotmentDate = "", offeringListingDate = "";
        // Neutral is the fallback colour and is replaced only when the alarm is active.
        int event_color = appTheme.getCellNeutralColor();

        // When the alarm is off, only the flag and the stored ids are read; the name, dates and
        // colour are filled in just for an active alarm. NCDBond, BuyBack, OFSSection and
        // RightIssues set no allotment or listing date, so those stay empty and the second branch
        // below falls through to the stored ids.
        if (extraInfo instanceof IPO) {
            IPO ipo = (IPO) extraInfo;
            isAlarmActive = ipo.isAlarmActive();
            if (isAlarmActive) {
                offeringName = ipo.getName();
                offeringType = context.getString(R.string.lbl_ipo);
                offeringRating = ipo.getRating();
                offeringStartDate = ipo.getStartDate();
                offeringEndDate = ipo.getEndDate();
                offeringAllotmentDate = ipo.getAllotmentDate();
                offeringListingDate = ipo.getListingDate();
                event_color = getEventColor(ipo.getRating());
            }
            offeringCalendarEventIds = ipo.getCalendarEventIds();
        } else if (extraInfo instanceof SMEIPO) {
            SMEIPO smeipo = (SMEIPO) extraInfo;
            isAlarmActive = smeipo.isAlarmActive();
            if (isAlarmActive) {
                offeringName = smeipo.getName();
                offeringType = context.getString(R.string.lbl_sme_ipo);
                offeringRating = smeipo.getRating();
                offeringStartDate = smeipo.getStartDate();
                offeringEndDate = smeipo.getEndDate();
                offeringAllotmentDate = smeipo.getAllotmentDate();
                offeringListingDate = smeipo.getListingDate();
                event_color = getEventColor(smeipo.getRating());
            }
            offeringCalendarEventIds = smeipo.getCalendarEventIds();
        } else if (extraInfo instanceof NCDBond) {
            NCDBond ncdBond = (NCDBond) extraInfo;
            isAlarmActive = ncdBond.isAlarmActive();
            if (isAlarmActive) {
                offeringName = ncdBond.getName();
                offeringType = context.getString(R.string.lbl_bond);
                offeringRating = ncdBond.getRating();
                offeringStartDate = ncdBond.getStartDate();
                offeringEndDate = ncdBond.getEndDate();
                event_color = getEventColor(ncdBond.getRating());
            }
            offeringCalendarEventIds = ncdBond.getCalendarEventIds();
        } else if (extraInfo instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) extraInfo;
            isAlarmActive = buyBack.isAlarmActive();
            if (isAlarmActive) {
                offeringName = buyBack.getName();
                offeringType = context.getString(R.string.lbl_buy_backs);
                offeringRating = buyBack.getRating();
                offeringStartDate = buyBack.getStartDate();
                offeringEndDate = buyBack.getEndDate();
                event_color = getEventColor(buyBack.getRating());
            }
            offeringCalendarEventIds = buyBack.getCalendarEventIds();
        } else if (extraInfo instanceof OFSSection) {
            OFSSection ofsSection = (OFSSection) extraInfo;
            isAlarmActive = ofsSection.isAlarmActive();
            if (isAlarmActive) {
                offeringName = ofsSection.getName();
                offeringType = context.getString(R.string.lbl_ofs);
                offeringRating = ofsSection.getRating();
                offeringStartDate = ofsSection.getStartDate();
                offeringEndDate = ofsSection.getEndDate();
                event_color = getEventColor(ofsSection.getRating());
            }
            offeringCalendarEventIds = ofsSection.getCalendarEventIds();
        } else if (extraInfo instanceof RightIssues) {
            RightIssues rightIssues = (RightIssues) extraInfo;
            isAlarmActive = rightIssues.isAlarmActive();
            if (isAlarmActive) {
                offeringName = rightIssues.getName();
                offeringType = context.getString(R.string.lbl_right_issues);
                offeringRating = rightIssues.getRating();
                offeringStartDate = rightIssues.getStartDate();
                offeringEndDate = rightIssues.getEndDate();
                event_color = getEventColor(rightIssues.getRating());
            }
            offeringCalendarEventIds = rightIssues.getCalendarEventIds();
        }

        // When the alarm is off, the stored ids are deleted and eventIds stays empty, so the
        // offering is saved with no event ids. An extraInfo of none of the six types also lands
        // here with empty ids, which deleteEvent skips.
        if (isAlarmActive) {
            if (offeringRecord == 1) {
                // Without both dates nothing is added and the existing ids are kept.
                if (offeringStartDate.length() > 0 && offeringEndDate.length() > 0) {
                    eventIds = addEventForUpcomingOffering(offeringName, offeringType, offeringRating, offeringStartDate, offeringEndDate, event_color);
                } else {
                    eventIds = offeringCalendarEventIds;
                }
            } else if (offeringRecord == 2) {
                // Example: with allotment date D and now at or before D 10:00 AM, one all-day
                // allotment event is added and is_listing_activated is set. The listing check is
                // then skipped, and the new allotment id is what gets saved. Once that 10:00 AM
                // has passed, the listing date is tried the same way, and if it too has passed,
                // the stored ids are kept unchanged.
                if (offeringAllotmentDate != null && offeringAllotmentDate.length() > 0) {
                    String allotmentTime = offeringAllotmentDate + " 10:00 AM";

                    Date boundDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, allotmentTime);
                    // The equals check makes the 10:00 AM cutoff inclusive, to the millisecond.
                    if (curDate.before(boundDate) || curDate.equals(boundDate)) {
                        offeringCalendarEventIds = addOfferingPastEvent(offeringName, offeringType, offeringAllotmentDate, event_color, context.getString(R.string.offering_allotment_alarm_message));
                        is_listing_activated = true;
                    }
                }
                if (!is_listing_activated && offeringListingDate != null && offeringListingDate.length() > 0) {
                    String listingTime = offeringListingDate + " 10:00 AM";

                    Date boundDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, listingTime);
                    if (curDate.before(boundDate) || curDate.equals(boundDate)) {
                        eventIds = addOfferingPastEvent(offeringName, offeringType, offeringListingDate, event_color, context.getString(R.string.offering_listing_alarm_message));
                    } else {
                        eventIds = offeringCalendarEventIds;
                    }
                } else {
                    eventIds = offeringCalendarEventIds;
                }
            } else {
                eventIds = offeringCalendarEventIds;
            }
        } else {
            deleteEvent(offeringCalendarEventIds);
        }

        AppDebugLog.println("eventIds in performCalendarTask : " + eventIds);

        // The same six types are checked again to write eventIds back and persist the offering
        // through the matching appData update call.
        if (extraInfo instanceof IPO) {
            IPO ipo = (IPO) extraInfo;
            ipo.setCalendarEventIds(eventIds);
            appData.updateIPO(ipo);
        } else if (extraInfo instanceof SMEIPO) {
            SMEIPO smeipo = (SMEIPO) extraInfo;
            smeipo.setCalendarEventIds(eventIds);
            appData.updateSMEIPO(smeipo);
        } else if (extraInfo instanceof NCDBond) {
            NCDBond ncdBond = (NCDBond) extraInfo;
            ncdBond.setCalendarEventIds(eventIds);
            appData.updateNCDBond(ncdBond);
        } else if (extraInfo instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) extraInfo;
            buyBack.setCalendarEventIds(eventIds);
            appData.updateBuyBack(buyBack);
        } else if (extraInfo instanceof OFSSection) {
            OFSSection ofsSection = (OFSSection) extraInfo;
            ofsSection.setCalendarEventIds(eventIds);
            appData.updateOFSection(ofsSection);
        } else if (extraInfo instanceof RightIssues) {
            RightIssues rightIssues = (RightIssues) extraInfo;
            rightIssues.setCalendarEventIds(eventIds);
            appData.updateRightIssues(rightIssues);
        }

        // Only logs the chosen calendar's events and reminders and changes nothing.
        readAllDetails();
    }

    /**
     * Adds one event covering the given day from its 00:00 AM to 11:59 PM, with a reminder, and
     * returns its id as a string, or an empty string when no matching calendar exists. The message
     * is a format string that receives the name and then the type. An empty name is replaced by
     * the app_name string resource from com.caldroid.R.
     */
    private String addOfferingPastEvent(String name, String type, String date, int event_color, String message) {
        // Passing -1 makes setCalendarId look up the calendar by ownerEmail.
        setCalendarId(-1);

        if (calendarId <= 0) {
            return "";
        }

        if (name.length() <= 0)
            name = context.getString(com.caldroid.R.string.app_name);

        String startingTime = date + " 00:00 AM";
        String endingTime = date + " 11:59 PM";

        Date startDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, startingTime);
        Date endDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, endingTime);
        long startDateTime = startDate.getTime();
        long endDateTime = endDate.getTime();

        message = String.format(Locale.getDefault(), message, name, type);
        long eventID = addCalendarEvent(startDateTime, endDateTime, message, event_color, true);
        return Long.toString(eventID);
    }

    /**
     * Adds one event per calendar day from startDate to endDate and returns their ids joined with
     * "~", or an empty string when no matching calendar exists. Only the first-day and last-day
     * events get reminders.
     */
    private String addEventForUpcomingOffering(String name, String type, String rating, String startDate, String endDate, int event_color) {
        setCalendarId(-1);

        if (calendarId <= 0) {
            return "";
        }

        if (name.length() <= 0)
            name = context.getString(com.caldroid.R.string.app_name);

        String startingTime = startDate + " 10:00 AM";
        String endingTime = endDate + " 02:00 PM";

        Date curDateStart = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, startingTime);
        Date curDateEnd = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, endingTime);
        // The day count is the whole days between the start at 10:00 AM and the end at 2:00 PM,
        // plus one. Example: a start on the 1st and an end on the 3rd give 2 days 4 hours, so 2 +
        // 1 = 3 events. A start and end on the same day give 4 hours, so 0 + 1 = 1 event, built by
        // the first-day branch only.
        long date_diff = (curDateEnd.getTime() - curDateStart.getTime()) / (1000 * 60 * 60 * 24) + 1;

        // One event per day of the offering, ids joined with "~"
        String eventIds = "";
        for (int i = 0; i < date_diff; i++) {
            // The calendar is reset to the start on each pass and offset by i days, so the
            // stepping does not accumulate across iterations.
            calendar.setTime(curDateStart);
            calendar.add(Calendar.DAY_OF_YEAR, i);

            Date curDate = calendar.getTime();
            String str_curdate;
            long curDateTime_start, curDateTime_end;

            String event_message;
            boolean isReminderOn = false;

            // The first day runs from 10:00 AM to 11:59 PM, the last day is a zero-length event at
            // 2:00 PM, and each day in between spans 00:00 AM to 11:59 PM.
            if (i == 0) {
                // curDate still carries the 10:00 AM taken from curDateStart, so the date is
                // formatted back to dateFormat2 and reparsed with a fixed time of day to set the
                // clock time.
                str_curdate = appData.getDateStringFromDate(AppConstant.dateFormat2, curDate);
                curDateTime_start = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 10:00 AM").getTime();
                curDateTime_end = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 11:59 PM").getTime();

                event_message = String.format(Locale.getDefault(), context.getString(R.string.offering_start_alarm_message), name, type, rating);
                isReminderOn = true;
            } else if (i == date_diff - 1) {
                str_curdate = appData.getDateStringFromDate(AppConstant.dateFormat2, curDate);
                curDateTime_start = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 02:00 PM").getTime();
                curDateTime_end = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 02:00 PM").getTime();

                event_message = String.format(Locale.getDefault(), context.getString(R.string.offering_end_alarm_message), name, type, rating);
                isReminderOn = true;
            } else {
                str_curdate = appData.getDateStringFromDate(AppConstant.dateFormat2, curDate);
                curDateTime_start = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 00:00 AM").getTime();
                curDateTime_end = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, str_curdate + " 11:59 PM").getTime();

                event_message = String.format(Locale.getDefault(), context.getString(R.string.offering_ongoing_alarm_message), name, type, rating);
            }

            long lastEventId = addCalendarEvent(curDateTime_start, curDateTime_end, event_message, event_color, isReminderOn);
            if (eventIds.length() <= 0)
                eventIds = Long.toString(lastEventId);
            else
                eventIds += "~" + lastEventId;
        }
        return eventIds;
    }

    /**
     * Inserts one event into calendarId through the sync-adapter URI for ownerEmail and returns
     * the id parsed from the last path segment of the new row's URI. The message is used as both
     * the title and the description, and a reminder is added only after the insert has produced an
     * id.
     */
    private long addCalendarEvent(long dtstartEvent, long dtEndEvent, String event_message, int color, boolean isReminder) {
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, dtstartEvent);
        values.put(Events.DTEND, dtEndEvent);
        values.put(Events.TITLE, event_message);
        values.put(Events.DESCRIPTION, event_message);
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_COLOR, color);
        values.put(Events.EVENT_TIMEZONE, timeZone);

        eventUri = syncAdapter(eventUri);
        Uri uri = cr.insert(eventUri, values);
        // A null return from insert throws here, and the exception is caught in doInBackground.
        long eventId = Long.parseLong(uri.getLastPathSegment());

        AppDebugLog.println("Event In addCalendarEvent : " + eventId + " : " + isReminder + " : " + appData.getDateStringFromDate(AppConstant.dateTimeFormat, new Date(dtstartEvent)) + " : " + appData.getDateStringFromDate(AppConstant.dateTimeFormat, new Date(dtEndEvent)) + " : " + event_message);

        if (isReminder)
            addReminder(eventId);

        return eventId;
    }

    /**
     * Attaches a 60-minute alert reminder to the event through the sync-adapter reminder URI.
     */
    private void addReminder(long eventId) {
        ContentValues values = new ContentValues();
        values.put(Reminders.MINUTES, 60);
        values.put(Reminders.EVENT_ID, eventId);
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);

        reminderUri = syncAdapter(reminderUri);
        Uri uri = cr.insert(reminderUri, values);
        long reminderId = Long.parseLong(uri.getLastPathSegment());

        AppDebugLog.println("Reminder In addReminder : " + reminderId + " : " + reminderUri);
    }

    /**
     * Deletes each "~"-separated event id. Empty pieces are skipped, a non-numeric piece throws
     * NumberFormatException from parseInt, and an id of zero or less returns at once, leaving any
     * later ids in place. Example: "12~~15" deletes 12 and then 15.
     */
    private void deleteEvent(String eventIds) {
        AppDebugLog.println("eventIds in deleteEvent : " + eventIds);

        String[] eventArray = eventIds.split("~");
        for (String s : eventArray) {
            if (s == null)
                continue;
            if (s.length() <= 0)
                continue;

            int eventID = Integer.parseInt(s);
            if (eventID <= 0)
                return;

            // The calendar is resolved through the account the event belongs to. Because
            // calendarId is a field, it keeps its earlier value when no calendar matches.
            setCalendarId(eventID);

            if (calendarId <= 0) {
                continue;
            }

            eventUri = syncAdapter(eventUri);

            Uri toDelete = ContentUris.withAppendedId(eventUri, eventID);
            cr.delete(toDelete, null, null);
        }
    }

    /**
     * Scans every reminder row and deletes those whose EVENT_ID equals eventId; ids of zero or
     * less do nothing.
     */
    private void deleteReminder(long eventId) {
        if (eventId <= 0) {
            return;
        }

        Cursor remCur = cr.query(reminderUri, null, null, null, null);

        while (remCur != null && remCur.moveToNext()) {
            long event_id = remCur.getLong(remCur.getColumnIndex(Reminders.EVENT_ID));
            AppDebugLog.println("reminderEventId in deleteReminder : " + event_id);

            if (eventId == event_id) {
                long reminderId = remCur.getLong(remCur.getColumnIndex(Reminders._ID));

                reminderUri = syncAdapter(reminderUri);
                Uri toDelete = ContentUris.withAppendedId(reminderUri, reminderId);
                cr.delete(toDelete, null, null);
            }
        }
    }

    // Marks the request as coming from a sync adapter for the owner's Google account
    private Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ownerEmail)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, AppConstant.ACCOUNT_TYPE_GOOGLE).build();
    }

    /**
     * Looks up calendars by ACCOUNT_NAME, using ownerEmail when passed -1 and otherwise the
     * account name of the given event. The first Google-type row whose account name equals its
     * owner account, ignoring case, sets calendarId. If none matches, calendarId is left as it
     * was, so callers test it against zero rather than relying on a fresh result.
     */
    private void setCalendarId(int eventId) {
        String[] projection = new String[]{Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.OWNER_ACCOUNT};
        String owner = "";
        String accountName = "", accountType = "";
        String[] selection_args;

        if (eventId == -1)
            selection_args = new String[]{ownerEmail};
        else {
            owner = getEventOwnerName(eventId);
            selection_args = new String[]{owner};
        }

        cur = cr.query(calendarUri, projection, Calendars.ACCOUNT_NAME + "=?", selection_args, null);

        while (cur != null && cur.moveToNext()) {
            long calId = cur.getLong(cur.getColumnIndex(Calendars._ID));
            accountName = cur.getString(cur.getColumnIndex(Calendars.ACCOUNT_NAME));
            accountType = cur.getString(cur.getColumnIndex(Calendars.ACCOUNT_TYPE));
            owner = cur.getString(cur.getColumnIndex(Calendars.OWNER_ACCOUNT));

            if (accountType.equalsIgnoreCase(AppConstant.ACCOUNT_TYPE_GOOGLE)
                    && accountName.equalsIgnoreCase(owner)) {
                calendarId = (int) calId;
                break;
            }
        }
        if (cur != null)
            cur.close();
    }

    /**
     * Returns the ACCOUNT_NAME of the event with that id, or an empty string when no row matches;
     * with several rows the last one read wins.
     */
    private String getEventOwnerName(int eventId) {
        String owner = "";
        String[] selection_args = new String[]{Long.toString(eventId)};

        Cursor eventCursor = cr.query(eventUri, null, Events._ID + "=?", selection_args, null);

        while (eventCursor != null && eventCursor.moveToNext()) {
            owner = eventCursor.getString(eventCursor.getColumnIndex(Events.ACCOUNT_NAME));
        }
        if (eventCursor != null)
            eventCursor.close();

        return owner;
    }

    /**
     * Maps the four known rating strings, case-sensitively, to theme colours, and any other text
     * gives the neutral colour. A null rating throws NullPointerException from the string switch,
     * which doInBackground catches.
     */
    private int getEventColor(String rating) {
        int color = appTheme.getCellNeutralColor();
        switch (rating) {
            case "Subscribe":
                color = appTheme.getCellSubscribeColor();
                break;
            case "Neutral":
                color = appTheme.getCellNeutralColor();
                break;
            case "Avoid":
                color = appTheme.getCellAvoidColor();
                break;
            case "Recommended":
                color = appTheme.getCellRecommendedColor();
                break;
        }
        return color;
    }

    /**
     * Walks the calendar whose id is calendarId and, if it passes the same Google-owner test as
     * setCalendarId, logs each of its events and each event's reminders. Each cursor is closed
     * after its rows are read.
     */
    public void readAllDetails() {
        String[] cal_selection_args = new String[]{Long.toString(calendarId)};
        Cursor calendarCursor = cr.query(calendarUri, null, Calendars._ID + "=?", cal_selection_args, null);

        while (calendarCursor != null && calendarCursor.moveToNext()) {
            long calId = calendarCursor.getLong(calendarCursor.getColumnIndex(Calendars._ID));
            String calName = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
            String account_name = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.ACCOUNT_NAME));
            String account_type = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.ACCOUNT_TYPE));
            String owner_account = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars.OWNER_ACCOUNT));

            if (account_type.equalsIgnoreCase(AppConstant.ACCOUNT_TYPE_GOOGLE)
                    && account_name.equalsIgnoreCase(owner_account)) {
                AppDebugLog.println("Calendar In readAllCalendars : " + calId + " : " + calName + " : " + account_name + " : " + account_type + " : " + owner_account);

                String[] eve_selection_args = new String[]{Long.toString(calId)};
                Cursor eventCursor = cr.query(eventUri, null, Events.CALENDAR_ID + "=?", eve_selection_args, null);
                AppDebugLog.println("eventCursor in readAllDetails : " + eventCursor.getCount());

                while (eventCursor != null && eventCursor.moveToNext()) {
                    long eventId = eventCursor.getLong(eventCursor.getColumnIndex(Events._ID));
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(Events.TITLE));
                    String eventDesc = eventCursor.getString(eventCursor.getColumnIndex(Events.DESCRIPTION));
                    Date startDate = new Date(eventCursor.getLong(eventCursor.getColumnIndex(Events.DTSTART)));
                    Date endDate = new Date(eventCursor.getLong(eventCursor.getColumnIndex(Events.DTEND)));

                    AppDebugLog.println("Event In readAllDetails : " + calId + " : " + eventId + " : " + eventTitle + " : " + appData.getDateStringFromDate(AppConstant.dateTimeFormat, startDate) + " : " + appData.getDateStringFromDate(AppConstant.dateTimeFormat, endDate) + " : " + eventDesc);

                    String[] rem_selection_args = new String[]{Long.toString(eventId)};
                    Cursor remCur = cr.query(reminderUri, null, Reminders.EVENT_ID + "=?", rem_selection_args, null);

                    AppDebugLog.println("reminderCursor in readAllDetails : " + remCur.getCount());

                    while (remCur != null && remCur.moveToNext()) {
                        long remId = remCur.getLong(remCur.getColumnIndex(Reminders._ID));
                        int minutes = remCur.getInt(remCur.getColumnIndex(Reminders.MINUTES));

                        AppDebugLog.println("Reminder In readAllDetails : " + calId + " : " + eventId + " : " + remId + " : " + minutes);
                    }
                    if (remCur != null)
                        remCur.close();
                }
                if (eventCursor != null)
                    eventCursor.close();
            }

        }
        if (calendarCursor != null)
            calendarCursor.close();
    }
}
