/*
 * Opens the notification inbox from menu row 8 against the test backend. It then adds a newer row
 * to the backend's notification table and refreshes, narrows the list through the filter dialog,
 * and taps a row. titles() reads the NotificationRecord items from the list's adapter in display
 * order.
 */
package com.dorravex.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.dorravex.data.notification.NotificationRecord;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;

/** Notification inbox, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {

    /** Fetch, refresh fetching only the newer one, filter by kind, a tap opens the record's detail. */
    @Test
    public void fetchRefreshFilterAndOpen() throws Exception {
        Backend backend = Host.backend();
        Activity inbox = Host.menuRow(Host.startAccepted(), 8);
        assertEquals("[Neem Organics Ltd, Granite Housing Finance Ltd, Umbra Solar Ltd, Fintra Software Ltd, Prism Media Ltd,"
                + " Fintra Software Ltd]", titles(inbox).toString());

        // This is a copy of row index 6 with id 8 and a new type, record and title. After the
        // refresh it is the seventh row and is listed first.
        Map<String, String> newer = new LinkedHashMap<>(backend.table("notification").get(6));
        newer.put("notificationID", "8");
        newer.put("type", "3");
        newer.put("recordId", "307");
        newer.put("title", "Grove Infra NCD");
        backend.table("notification").add(newer);
        shadowOf(inbox).clickMenuItem(R.id.action_refresh);
        Host.settle(1500);
        assertEquals(7, titles(inbox).size());
        assertEquals("Grove Infra NCD", titles(inbox).get(0));

        shadowOf(inbox).clickMenuItem(R.id.action_filter);
        Host.settle(300);
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicking dialog rows 1 to 5 toggles those kinds. After the positive button, three rows
        // remain.
        for (int kind : new int[]{1, 2, 3, 4, 5}) {
            filter.getListView().performItemClick(filter.getListView().getChildAt(kind), kind, kind);
        }
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        assertEquals("[Granite Housing Finance Ltd, Fintra Software Ltd, Fintra Software Ltd]", titles(inbox).toString());

        ListView list = inbox.findViewById(R.id.listView);
        // The first filtered row opens the record detail, with its record id and type as int
        // extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = Host.follow(inbox);
        assertEquals(OfferingDetailActivity.class, detail.getClass());
        assertEquals(107, detail.getIntent().getIntExtra("recordId", -1));
        assertEquals(1, detail.getIntent().getIntExtra("type", -1));
    }

    private static List<String> titles(Activity inbox) {
        ListView list = inbox.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NotificationRecord) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
