package com.dorravex.stocktips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.dorravex.ui.stocktips.StockDetailsActivity;
import com.dorravex.ui.stocktips.StockTipsActivity;
import com.google.android.material.tabs.TabLayout;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/** J17: stock tips opened by their intent, prices from the stand-in, a tip's details and its discussion. */
@RunWith(RobolectricTestRunner.class)
public class StockTipsTest {

    @Test
    public void tipsWithPricesOpenDetailsAndChat() throws Exception {
        Host.backend();
        Activity tips = Host.open(StockTipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockTipsActivity.class));
        TabLayout tabs = tips.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Host.settle(1500);
        tabs.getTabAt(0).select();
        Host.settle(3000);
        // Sundrive (BUY at 1250): the last NSE close, and the move from the record price.
        double price = nseClose(1288.4);
        List<String> texts = Host.texts(tips);
        assertTrue(texts.toString(), texts.contains("Short Term") && texts.contains(Double.toString(price))
                && texts.contains("(" + Double.parseDouble(String.format(Locale.US, "%.2f", price * 100 / 1250 - 100)) + "%)"));
        assertTrue(texts.contains("Exit Price") && texts.contains("117.5 (11.49%)"));

        ExpandableListView list = (ExpandableListView) tips.findViewById(R.id.viewPager).findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity details = Host.follow(tips);
        assertTrue(details instanceof StockDetailsActivity && Host.texts(details).contains("Sundrive Motors"));
        WebView web = details.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Breakout above resistance"));

        shadowOf(details).clickMenuItem(R.id.action_chat);
        Activity chat = Host.follow(details);
        assertFalse(chat.isFinishing());
        assertTrue(Host.texts(chat).contains("Keep the stop loss strict."));
    }

    /** The stand-in's bhavcopy: none today or at weekends; a day further back is 0.4 % lower. */
    private static double nseClose(double latest) {
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        int daysAgo = today == DayOfWeek.MONDAY ? 3 : today == DayOfWeek.SUNDAY ? 2 : 1;
        return Double.parseDouble(String.format(Locale.US, "%.2f", latest * (1 - 0.004 * (daysAgo - 1))));
    }
}
