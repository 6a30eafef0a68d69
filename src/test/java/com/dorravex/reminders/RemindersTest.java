/*
 * Tests the alarm button on offering rows under Robolectric. A click schedules an alarm through
 * AlarmManager and, once the calendar permission is granted, writes event and reminder rows to the
 * calendar provider; the next click turns both off. State is read back from three places: the
 * shadow alarm list (scheduled), the records held by ApplicationData (ids) and the calendar tables
 * (rows). reboot cancels every alarm, sends the boot broadcast and runs the service it starts, so
 * the test can see what gets rebuilt. zone changes the default time zone and the AppConstant
 * formats together, and the test restores the original zone in a finally block.
 */
package com.dorravex.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.service.StarterService;
import com.google.android.material.tabs.TabLayout;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import standin.Backend;

/**
 * Reminders: the alarm button of offering rows schedules an alarm, writes device-calendar events through the
 * calendar stand-in, and is rebuilt after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every helper that inspects alarms reads this manager's shadow.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * On: alarm, events with reminders; off: alarm and events gone. On again, it fires: a notification, then the record's
     * alarm is off in memory, in the database and on its row, and a reboot does not schedule it again.
     */
    @Test
    public void alarmOnCurrentIpoRow() throws Exception {
        Activity ipo = start(Host.backend());
        // The first click on record 107 asks for the calendar permission, and allowCalendar grants
        // it before any alarm or event is checked.
        alarmButton(ipo, 107).performClick();
        allowCalendar(ipo);
        // The map is captured here, while the alarm is on, and is later compared with the fired
        // notification's text.
        Map<Integer, String> scheduled = scheduled();
        assertEquals("Granite Housing Finance Ltd IPO closes today. Rating: 3.5", scheduled.get(107));
        assertEquals("[Granite Housing Finance Ltd IPO opens today. Rating: 3.5, Granite Housing Finance Ltd IPO is open."
                + " Rating: 3.5, Granite Housing Finance Ltd IPO is open. Rating: 3.5, Granite Housing Finance Ltd IPO closes"
                + " today. Rating: 3.5]", rows("events", "title").toString());
        // All four events carry the device's default zone id.
        assertEquals(4, rows("events", "eventTimezone").stream().filter(TimeZone.getDefault().getID()::equals).count());
        assertEquals(2, rows("reminders", "minutes").size());

        // The second click turns the alarm off. The sum is zero only when both calendar tables are
        // empty, since neither count can be negative.
        alarmButton(ipo, 107).performClick();
        Host.settle(1500);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, rows("events", "title").size() + rows("reminders", "minutes").size());

        // The third click turns the alarm on again. The permission is already granted, so no
        // dialog needs handling.
        alarmButton(ipo, 107).performClick();
        Host.settle(1500);
        // fireAlarm delivers the alarm's pending intent as if its time had come.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        Host.settle(500);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(scheduled.get(107), shown.extras.getString(Notification.EXTRA_TEXT));
        // After firing, no record has its alarm active in memory; the restart then checks the same
        // thing after a reload.
        assertEquals(Map.of(), ids());
        Host.restart();
        assertEquals(Map.of(), ids());
        reboot();
        assertEquals(Map.of(), scheduled());
        // On a fresh start the row's button has the normal cell tint, which shows that its alarm
        // is off.
        ImageView button = (ImageView) alarmButton(Host.startAccepted(), 107);
        assertEquals(new PorterDuffColorFilter(ApplicationData.getSharedInstance().getAppTheme().getCellButtonNormalColor(),
                PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    }

    /** A row of each kind (a buy-back before its record date) keeps its ids across a restart; a reboot rebuilds them. */
    @Test
    public void everyKindKeptAcrossRestartAndRebuiltAfterReboot() throws Exception {
        Backend backend = Host.backend();
        // Moving record 407's record date ten days ahead puts this buy-back before its record
        // date.
        backend.table("buyback").stream().filter(row -> row.get("IPOID").equals("407"))
                .forEach(row -> row.put("RecordDate", LocalDate.now().plusDays(10).toString()));
        Activity shown = start(backend);
        // Each kind's row has record id kind times 100 plus 7, so the ids run 107, 207 and so on
        // up to 607. Only kind 1 needs the permission dialog, because the grant stays in place for
        // the rest of the test.
        for (int kind = 1; kind <= 6; kind++) {
            shown = kind == 1 ? shown : section(shown, kind);
            alarmButton(shown, kind * 100 + 7).performClick();
            if (kind == 1) {
                allowCalendar(shown);
            }
            Host.settle(1000);
        }
        assertTrue(scheduled().get(407).startsWith("Quasar Auto Ltd Buy Backs : "));
        assertTrue(rows("events", "title").contains("Quasar Auto Ltd Buy Backs opens today. Rating: 3.5"));
        // The snapshot maps each active record to its notification id and calendar event ids, for
        // comparison after the restart.
        Map<Integer, String> before = ids();

        Host.restart();
        // An equal map after the restart shows that the ids were stored, not just held in memory.
        assertEquals(before, ids());

        reboot();
        Map<Integer, String> rebuilt = scheduled();
        // The reboot schedules alarms again for exactly the same records.
        assertEquals(before.keySet(), rebuilt.keySet());
        assertEquals("Quasar Auto Ltd Buy Backs closes today. Rating: 3.5", rebuilt.get(407));
    }

    /** A past row whose allotment is today, before 10:00: the allotment alarm and event, not the listing ones. */
    @Test
    public void pastRowBeforeTenOnAllotmentDay() throws Exception {
        TimeZone original = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        for (String id : TimeZone.getAvailableIDs()) {
            // The offset moves the epoch millis to local time, whole hours are counted, and mod 24
            // gives the hour of the day. For example, a +5:30 zone at 00:00 UTC gives hour 5. If
            // no id qualifies, the default zone stays.
            long hour = (now + TimeZone.getTimeZone(id).getOffset(now)) / 3600000 % 24;
            if (id.contains("/") && hour >= 3 && hour <= 7) {
                zone(TimeZone.getTimeZone(id));
                break;
            }
        }
        try {
            Backend backend = Host.backend();
            // Allotment is today and listing three days later, so only the allotment falls on the
            // current day.
            backend.table("ipo").stream().filter(row -> row.get("IPOID").equals("106")).forEach(row -> {
                row.put("AllotmentDate", LocalDate.now().toString());
                row.put("ListingDate", LocalDate.now().plusDays(3).toString());
            });
            Activity ipo = start(backend);
            ((TabLayout) ipo.findViewById(R.id.tabs)).getTabAt(1).select();
            Host.settle(1000);
            // Record 106 is clicked on tab 1, which was selected above.
            alarmButton(ipo, 106).performClick();
            allowCalendar(ipo);
            assertEquals("Fintra Software Ltd IPO allotment today", scheduled().get(106));
            // Only the allotment event is written; the listing date gets no event.
            assertEquals("[Fintra Software Ltd IPO allotment today]", rows("events", "title").toString());
        } finally {
            zone(original);
        }
    }

    /** A reboot drops the alarms; the boot broadcast starts the app's service, which schedules them again. */
    private void reboot() {
        // Cancelling each alarm through the manager empties the shadow list, as a reboot would.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle(300);
        // Robolectric records started services instead of running them, so the service started by
        // the boot broadcast is taken from the queue and created and started by hand.
        Robolectric.buildService(StarterService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        Host.settle(1500);
    }

    /** The device's time zone, as the app's date formats see it. */
    private static void zone(TimeZone zone) throws IllegalAccessException {
        TimeZone.setDefault(zone);
        // Each SimpleDateFormat keeps its own time zone, so the public static formats in
        // AppConstant must be reset along with the default.
        for (Field field : AppConstant.class.getFields()) {
            if (field.get(null) instanceof SimpleDateFormat) {
                ((SimpleDateFormat) field.get(null)).setTimeZone(zone);
            }
        }
    }

    /** The app started with the terms accepted and a Google account. */
    private Activity start(Backend backend) throws Exception {
        // The account is added to the shadow AccountManager before the app starts, so the app can
        // find it at startup.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        return Host.startAccepted();
    }

    /** From a section through the menu to the section of that kind. */
    private static Activity section(Activity shown, int kind) throws Exception {
        return Host.menuRow(shown, kind - 1);
    }

    /** OK on the calendar permission explanation, then Allow on the system's request. */
    private static void allowCalendar(Activity activity) {
        Host.settle(300);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Host.settle(1500);
    }

    /**
     * Returns the first shown alarm button whose tagged record has getId equal to recordId, and
     * throws when none is found. recordId is boxed as a Long, so a getId that returns an int would
     * never be equal.
     */
    private static View alarmButton(Activity activity, long recordId) throws Exception {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), recordId, found);
        return found.get(0);
    }

    /**
     * Walks the view tree depth first from the decor view, so buttons inside nested lists and tabs
     * are found too.
     */
    private static void collect(View view, long recordId, List<View> found) throws Exception {
        Object record = view.getTag(R.id.btnAlarm);
        if (view.getId() == R.id.btnAlarm && record != null && view.isShown()
                && record.getClass().getMethod("getId").invoke(record).equals(recordId)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), recordId, found);
            }
        }
    }

    /** Record id to message of each scheduled alarm. */
    private Map<Integer, String> scheduled() {
        // The TreeMap keeps record ids in order. A missing recordId extra becomes -1, and two
        // alarms for one record keep only the later message.
        Map<Integer, String> messages = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            messages.put(intent.getIntExtra("recordId", -1), intent.getStringExtra("msg"));
        }
        return messages;
    }

    /** Record id to "alarm id/event ids" of each record with its alarm on. */
    private static Map<Integer, String> ids() throws Exception {
        // Reflection lets the six record lists, each of a different type, be read through the same
        // method names.
        ApplicationData data = ApplicationData.getSharedInstance();
        Map<Integer, String> ids = new TreeMap<>();
        for (List<?> records : List.of(data.getIpos(), data.getSmeIPOs(), data.getNcdBonds(), data.getBuyBacks(),
                data.getOfsSections(), data.getRightIssues())) {
            for (Object record : records) {
                if ((Boolean) record.getClass().getMethod("isAlarmActive").invoke(record)) {
                    ids.put(((Number) record.getClass().getMethod("getId").invoke(record)).intValue(),
                            record.getClass().getMethod("getNotificationId").invoke(record) + "/"
                                    + record.getClass().getMethod("getCalendarEventIds").invoke(record));
                }
            }
        }
        return ids;
    }

    /** One column of the calendar stand-in's rows. */
    private List<String> rows(String table, String column) {
        List<String> values = new ArrayList<>();
        // Queries the calendar provider's table for one column; try-with-resources closes the
        // cursor even if a read fails.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table),
                new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
