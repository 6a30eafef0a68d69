/*
 * Robolectric tests that start the app through Host, open the calendar from the menu with a
 * Backend reply, and drive it as a user would. monthFilterDayAndDetail goes through today's month
 * cell, the filter dialog, the day's event list, the detail screen, back navigation and refresh;
 * maintenanceReplyLeavesScreenTouchable checks the alert text and the cleared FLAG_NOT_TOUCHABLE
 * bit. open, today and grid find the calendar, its visible month grid and today's cell.
 * Host.settle separates each action from the assertions that follow it.
 */
package com.dorravex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.custom.calendar.CustomCalendarAdapter;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import standin.Backend;

/** IPO calendar, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class IPOCalendarTest {

    /** Month with a row of icons per kind, filter, a day's events, a record's detail, back, refresh. */
    @Test
    public void monthFilterDayAndDetail() throws Exception {
        Activity calendar = open(Host.backend(), null);
        // After the opening reply the shared data reports no new calendar data required.
        assertFalse(ApplicationData.getSharedInstance().isCalendarNewDataRequired());
        ViewGroup rows = today(calendar).findViewById(R.id.eventContainer);
        // Today's cell holds six event rows before any filtering.
        assertEquals(6, rows.getChildCount());
        // findViewWithTag matches the Integer tag 5; the first child of that row must be an icon
        // created from btn_play.
        ImageView ofsOpening = (ImageView) ((ViewGroup) rows.findViewWithTag(5)).getChildAt(0);
        assertEquals(R.drawable.btn_play, shadowOf(ofsOpening.getDrawable()).getCreatedFromResId());

        shadowOf(calendar).clickMenuItem(R.id.action_filter);
        Host.settle(300);
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the filter items at positions 0, 1, 2, 4 and 5, leaving position 3 as it was,
        // before confirming.
        for (int kind : new int[]{0, 1, 2, 4, 5}) {
            filter.getListView().performItemClick(filter.getListView().getChildAt(kind), kind, kind);
        }
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(1500);
        View day = today(calendar);
        // After filtering, the first row of today's cell carries tag 4.
        assertEquals(4, ((ViewGroup) day.findViewById(R.id.eventContainer)).getChildAt(0).getTag());

        // The cell's parent is the month GridView, so clicking through the grid reaches its item
        // listener as a tap would.
        GridView grid = (GridView) day.getParent();
        grid.performItemClick(day, grid.indexOfChild(day), 0);
        Host.settle(1500);
        ListView events = calendar.findViewById(R.id.listView);
        // The adapter holds one row besides the events, so a count of 3 means two events.
        assertEquals(2, events.getAdapter().getCount() - 1);
        assertTrue(Host.texts(calendar).contains("Radiant Steel Ltd Open Market"));
        events.performItemClick(events.getChildAt(0), 0, 0);
        // Host.follow returns the activity the calendar started.
        Activity detail = Host.follow(calendar);
        assertTrue(detail instanceof OfferingDetailActivity);
        // The detail screen receives the chosen record's id, 408, in the recordId extra.
        assertEquals(408, detail.getIntent().getIntExtra("recordId", -1));

        // The first back returns from the day list to the event info, and the second, with nothing
        // left to close, asks to exit the app.
        calendar.onBackPressed();
        Host.settle(1000);
        assertTrue(calendar.findViewById(R.id.eventInfoContainer).isShown());
        calendar.onBackPressed();
        assertEquals(calendar.getString(R.string.alert_body_exit_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(calendar).clickMenuItem(R.id.action_refresh);
        Host.settle(3000);
        // Once the refresh has settled, the touch-blocking bit is clear again.
        assertEquals(0, calendar.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** A maintenance reply is told, and the screen is touchable again. */
    @Test
    public void maintenanceReplyLeavesScreenTouchable() throws Exception {
        Activity calendar = open(Host.backend(), "Back at noon");
        assertEquals("Back at noon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, calendar.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** The app from its start, then the calendar from the menu; the window gets focus as on a device. */
    private static Activity open(Backend backend, String maintenance) throws Exception {
        Activity shown = Host.startAccepted();
        // Set after the app has started and before the menu opens the calendar, so the calendar's
        // requests see it.
        backend.maintenance = maintenance;
        Activity calendar = Host.menuRow(shown, 6);
        calendar.onWindowFocusChanged(true);
        Host.settle(2500);
        return calendar;
    }

    /** Today's cell of the month shown. */
    private static View today(Activity calendar) {
        GridView grid = grid(calendar.getWindow().getDecorView());
        // Today's day of month as text with no leading zero, e.g. "7", compared with each cell's
        // txtDate.
        String day = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only enabled cells are matched, so a disabled cell showing the same number is
            // skipped; null when none matches.
            if (grid.getAdapter().isEnabled(i) && ((TextView) cell.findViewById(R.id.txtDate)).getText().toString().equals(day)) {
                return cell;
            }
        }
        return null;
    }

    private static GridView grid(View view) {
        // Depth-first search returning the first shown GridView whose adapter is a
        // CustomCalendarAdapter, so hidden grids are passed over.
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof CustomCalendarAdapter && view.isShown()) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }
}
