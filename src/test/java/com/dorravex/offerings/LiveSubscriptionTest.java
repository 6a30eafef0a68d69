package com.dorravex.offerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;


import com.dorravex.data.ApplicationData;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.dorravex.ui.offerings.LiveSubscriptionActivity;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.Backend;

/** Live subscription of a current IPO and SME IPO row, from the app's start, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveSubscriptionTest {

    @Test
    public void subscriptionButtonShowsExchangeFiguresAndWritesThemBack() throws Exception {
        Backend backend = Host.backend();
        Activity ipos = Host.startAccepted();
        // Bids have moved since the list was loaded: 12,000,000 of 4,000,000 shares (NSE and BSE pages add up).
        categories(backend, "ipo", "107", "Q:1000000:2;N:1000000:4;R:2000000:3");
        shown(ipos, R.id.btnSubscription).performClick();
        Activity live = Host.follow(ipos);
        List<String> texts = Host.texts(live);
        assertTrue(texts.toString(), texts.contains("Granite Housing Finance Ltd") && texts.contains("2,000,000 (2.00x)")
                && texts.contains("Total") && texts.contains("12,000,000 (3.00x)"));
        assertTrue(((android.widget.TextView) live.findViewById(R.id.txtLastUpdateTime)).getText().length() > 0);
        // The list screen, still below the live one, shows the new total as well.
        assertTrue(Host.texts(ipos).contains("3.0"));
        assertEquals(3.0, ApplicationData.getSharedInstance().getIPOById(107).getSubscription(), 0);

        // Only R moves, from 3x to 4x, adding 2,000,000: 14,000,000 over 4,000,000 gives 3.50x
        // once the refresh has settled.
        categories(backend, "ipo", "107", "Q:1000000:2;N:1000000:4;R:2000000:4");
        shadowOf(live).clickMenuItem(R.id.action_refresh);
        Host.settle(1500);
        assertTrue(Host.texts(live).toString(), Host.texts(live).contains("14,000,000 (3.50x)"));
        ((ViewGroup) live.findViewById(R.id.btns)).getChildAt(1).performClick();
        // The second child of btns starts a chooser whose wrapped intent holds the share text,
        // where the total is unformatted.
        Intent share = shadowOf(live).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Total: 14000000 shares bid, 3.50x"));

        // An SME IPO: its platform's page only; the shares offered come from the record's codes.
        Activity smes = Host.menuRow(ipos, 1);
        shown(smes, R.id.btnSubscription).performClick();
        texts = Host.texts(Host.follow(smes));
        // Ratios are rounded to two places: 457,500 / 75,000 = 6.10x, and 1,442,500 / 350,000 =
        // 4.1214, shown as 4.12x.
        assertTrue(texts.toString(), texts.contains("Umbra Solar Ltd") && texts.contains("75,000")
                && texts.contains("457,500 (6.10x)") && texts.contains("350,000") && texts.contains("1,442,500 (4.12x)"));
    }

    /** Both screens close at once when opened without a record, with no request and no error shown. */
    @Test
    public void subscriptionAndDiscussionCloseWithoutRecord() throws Exception {
        Host.backend();
        assertTrue(Host.open(LiveSubscriptionActivity.class, new Intent()).isFinishing());
        assertTrue(Host.open(DiscussionActivity.class, new Intent()).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sets Categories on every row of the table whose IPOID equals id; with no match the table is
     * left as is, and a row without IPOID throws NullPointerException.
     */
    private static void categories(Backend backend, String table, String id, String categories) {
        for (Map<String, String> row : backend.table(table)) {
            if (row.get("IPOID").equals(id)) {
                row.put("Categories", categories);
            }
        }
    }

    /**
     * Returns the first shown view with the id under the window's decor view, or null; a hidden
     * view with the same id is passed over.
     */
    private static View shown(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        // isShown needs the view and all its ancestors visible; children of a non-matching view
        // are searched depth first, in child order.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
