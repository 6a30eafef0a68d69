/*
 * Drives the main menu as a user would. Each test calls Host.backend() for a fresh store with
 * requests routed to it, opens IPOActivity and has ApplicationData open the menu from it.
 * Host.follow then starts each activity the app asked for and returns the last one. openFromMenu
 * turns an option id into its menu row, so tests name options by id rather than by position.
 */
package com.dorravex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorravex.data.ApplicationData;
import com.dorravex.ui.notification.NotificationListActivity;
import com.dorravex.ui.offerings.IPOActivity;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.dorravex.ui.videos.VideoListActivity;
import com.google.android.gms.ads.AdView;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Main menu, videos and ads, reached from an offering section as the user does. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Opens the menu from the IPO section and taps the row of the given option id. */
    static Activity openFromMenu(int optionId) throws Exception {
        Activity section = Host.open(IPOActivity.class, new Intent());
        ApplicationData.getSharedInstance().menuClicked(section);
        Activity menu = Host.follow(section);
        assertEquals(MenuActivity.class, menu.getClass());
        String[] ids = menu.getResources().getStringArray(R.array.offering_list_ids);
        int position = 0;
        // Option ids are strings in offering_list_ids, and the row is the index of the matching
        // id. An id that is not in the array runs past its end and throws, which fails the test.
        while (Integer.parseInt(ids[position]) != optionId) {
            position++;
        }
        ListView list = menu.findViewById(R.id.listview);
        // Clicking with a null view selects by position alone. The screen the menu starts is then
        // reached through Host.follow.
        list.performItemClick(null, position, position);
        return Host.follow(menu);
    }

    @Test
    public void aMenuRowOpensItsScreen() throws Exception {
        Host.backend();
        assertEquals(NotificationListActivity.class, openFromMenu(9).getClass());
    }

    @Test
    public void videoListShowsCategoriesAndOpensAVideo() throws Exception {
        Host.backend();
        Activity videos = openFromMenu(8);
        assertEquals(VideoListActivity.class, videos.getClass());
        assertTrue(Host.texts(videos).containsAll(java.util.Arrays.asList("Applying through banks", "Coastal Bank",
                "Understanding offerings", "Reading a price band")));

        ListView list = videos.findViewById(R.id.listView);
        // The video row must start an ACTION_VIEW intent for its YouTube url, not an in-app
        // screen. The intent is therefore read from the shadow of the videos activity instead of
        // being followed.
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaa2", opened.getDataString());
    }

    @Test
    public void bannerIsAddedAndTheInterstitialWaitsAMinute() throws Exception {
        Host.backend();
        Activity section = Host.open(IPOActivity.class, new Intent());
        ApplicationData.getSharedInstance().menuClicked(section);
        Activity menu = Host.follow(section);
        ViewGroup adContainer = menu.findViewById(R.id.adContainer);
        // The banner is expected as the last child of adContainer, so it was added after the
        // layout's own children.
        assertTrue(adContainer.getChildAt(adContainer.getChildCount() - 1) instanceof AdView);

        Date shownNow = new Date();
        // The last full-screen ad time is set to now. Pressing back must then finish the detail
        // screen and leave that stored time unchanged.
        ApplicationData.getSharedInstance().setLastFullScreenAddVisibleTime(shownNow);
        Intent intent = new Intent().putExtra("type", 1).putExtra("recordId", 107).putExtra("offeringDateType", 1);
        Activity detail = Host.open(OfferingDetailActivity.class, intent);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(shownNow, ApplicationData.getSharedInstance().getLastFullScreenAddVisibleTime());
    }
}
