package com.dorravex.offerings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;


import com.google.android.material.tabs.TabLayout;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/** Last prices and gains on offering rows, from the stand-in's BSE SME page and NSE bhavcopy. */
@RunWith(RobolectricTestRunner.class)
public class CurrentPriceTest {

    @Test
    public void rowsShowLastPriceAndGain() throws Exception {
        Host.backend();
        Activity smes = Host.menuRow(Host.startAccepted(), 1);
        ((TabLayout) smes.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle(3000);
        // Teak Furnishings (BSE SME, upper offer price 76): 90.15 is a gain of 18 %.
        List<String> texts = Host.texts(smes);
        assertTrue(texts.toString(), texts.contains("90.15") && texts.contains("(18.00%)"));

        // Quasar Auto (buy back at 980) from the NSE bhavcopy of the last weekday before today.
        Activity buyBacks = Host.menuRow(smes, 3);
        Host.settle(1500);
        texts = Host.texts(buyBacks);
        double price = nseClose(902.1);
        String gain = String.format(Locale.US, "(%.2f%%)", Math.floor((980 - price) * 100 / 980));
        assertTrue(texts.toString(), texts.contains(Double.toString(price)) && texts.contains(gain));
    }

    /** The stand-in's bhavcopy: none today or at weekends; a day further back is 0.4 % lower. */
    private static double nseClose(double latest) {
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        int daysAgo = today == DayOfWeek.MONDAY ? 3 : today == DayOfWeek.SUNDAY ? 2 : 1;
        return Double.parseDouble(String.format(Locale.US, "%.2f", latest * (1 - 0.004 * (daysAgo - 1))));
    }
}
