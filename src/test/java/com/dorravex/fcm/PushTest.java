/*
 * Drives push handling in Robolectric. Each test first sets up the test backend and leaves the app
 * in its rights issues section. It then feeds JSON payloads built by data() either to
 * MyFcmListenerService or to the start screen as launch extras. A notification the service posts
 * is tapped by replaying its saved content intent, and the activity that opens is checked by class
 * and content. The NotificationManager shadow keeps what was posted, so tap() cancels everything
 * first and reads back only that message's notification.
 */
package com.dorravex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.dorravex.ui.offerings.OFSSectionActivity;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.dorravex.ui.stocktips.StockDetailsActivity;
import com.dorravex.ui.stocktips.StockTipsActivity;
import com.dorravex.ui.videos.VideoListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;
import com.nortevia.dorravex.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/** Push messages, with the app last left in the rights issues section; stock tips, reached from theirs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric gives each test a fresh application, so these fields and the notifications they
     * record do not carry over between tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Each kind becomes a grouped notification on its channel whose tap opens its screen; own chat is dropped. */
    @Test
    public void messagesBecomeNotificationsThatOpenTheirScreens() throws Exception {
        start();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Name, mobile and e-mail are joined by '~'. setUser() is called before the chat message
        // arrives so these details are in effect for it.
        ApplicationData.getSharedInstance().setUserDetails("Asha~9876543210~asha@mail.example");
        ApplicationData.getSharedInstance().setUser();
        // The sender's userID matches the stored e-mail only when letter case is ignored. No
        // notification is posted, so the own-message check is case-insensitive.
        service.onMessageReceived(new RemoteMessage(data(106, 607, ",\"userID\":\"ASHA@mail.example\"")));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // This compares with getClass() rather than instanceof, so type 1003 must open
        // CustomWebView itself and not a subclass.
        assertEquals(CustomWebView.class, tap(service, 1003, 607).getClass());
        assertTrue(tap(service, 106, 607) instanceof DiscussionActivity);
        assertTrue(tap(service, 99, 1) instanceof VideoListActivity);
        // Type 5 opens the record detail. The record id is sent as the string "507" inside the
        // JSON but arrives as an int extra.
        Activity alarm = tap(service, 5, 507);
        assertTrue(alarm instanceof OfferingDetailActivity);
        assertEquals(507, alarm.getIntent().getIntExtra("recordId", -1));

        // The type 106 message tapped above created a notification channel whose id ends in its
        // type.
        assertNotNull(notifications.getNotificationChannel("dorravex_106"));
        // After tap(5, 507) the tray holds only that message's notification. Its group key is the
        // payload's title and its text is the payload's message, as built by data().
        Notification last = shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).getAllNotifications().size() - 1);
        assertEquals("Title 5", last.getGroup());
        assertEquals("Message 5", last.extras.getString(Notification.EXTRA_TEXT));

        // A refreshed token replaces the one kept in ApplicationData.
        service.onNewToken("token-2");
        assertEquals("token-2", ApplicationData.getSharedInstance().getGCMTokenId());
    }

    /** A message tapped in the tray reaches the start screen as extras and routes as the notification does. */
    @Test
    public void trayMessagesRouteFromTheStartScreen() throws Exception {
        start();
        // StartUpActivity gets the same bundle that data() gives the service, here as launch
        // extras. It must route type 106 to the discussion and type 1003 to CustomWebView, just as
        // the notification taps do.
        assertTrue(tray(106, 607) instanceof DiscussionActivity);
        assertEquals(CustomWebView.class, tray(1003, 607).getClass());
        // The result of the type 5 tray message is not checked. The section screen built next is
        // followed to the screen it starts, and that screen's text must name the expected
        // offer-for-sale record.
        tray(5, 507);
        Activity section = Host.follow(Robolectric.buildActivity(OFSSectionActivity.class).setup().get());
        List<String> texts = Host.texts(section);
        assertTrue(texts.toString(), texts.contains("Dune Railways Ltd OFS"));
    }

    /** A tip's push opens the stock tips on the tip's tab, then its details; the list shows prices and opens the chat. */
    @Test
    public void stockTipPushesOpenTheirTabThenDetails() throws Exception {
        start();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A type 11 push opens the tip's details on top of StockTipsActivity. Record 5's note says
        // the target was reached, and the tips screen beneath it sits on tab 1.
        Activity closed = tap(service, 11, 5);
        assertTrue(closed instanceof StockDetailsActivity && Host.texts(closed).contains("Westco Textiles"));
        assertTrue(shadowOf((WebView) closed.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Target reached."));
        assertEquals(1, ((ViewPager) Host.shown(StockTipsActivity.class).findViewById(R.id.viewPager)).getCurrentItem());

        // Record 1 opens with the tips screen on tab 0 instead, so the tab follows the tip that
        // was pushed.
        Activity details = tap(service, 11, 1);
        assertTrue(details instanceof StockDetailsActivity && Host.texts(details).contains("Sundrive Motors"));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Breakout above resistance"));
        Activity tips = Host.shown(StockTipsActivity.class);
        assertEquals(0, ((ViewPager) tips.findViewById(R.id.viewPager)).getCurrentItem());

        // Switching to tab 1 and back to tab 0, with waits after each, lets tab 0 be shown again
        // and its background work finish before its texts are read.
        TabLayout tabs = tips.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Host.settle(1500);
        tabs.getTabAt(0).select();
        Host.settle(3000);
        // Sundrive (BUY at 1250): the last NSE close, and the move from the record price.
        double price = nseClose(1288.4);
        List<String> texts = Host.texts(tips);
        // Price and move both go through String.format, Double.parseDouble and Double.toString,
        // which rounds to two places and drops trailing zeros. Example: from Tuesday to Saturday
        // the price is 1288.4, and 1288.4 * 100 / 1250 - 100 = 3.072 is expected as "(3.07%)".
        assertTrue(texts.toString(), texts.contains("Short Term") && texts.contains(Double.toString(price))
                && texts.contains("(" + Double.parseDouble(String.format(Locale.US, "%.2f", price * 100 / 1250 - 100)) + "%)"));
        // A closed tip shows its exit price with a percentage. 11.49 is the same result asserted
        // for the stock-tip parser in NetworkRequestTest.
        assertTrue(texts.contains("Exit Price") && texts.contains("117.5 (11.49%)"));

        // Flat position 1 of the expandable list on the pager's page opens that tip's details,
        // which are then followed.
        ExpandableListView list = (ExpandableListView) tips.findViewById(R.id.viewPager).findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        details = Host.follow(tips);
        assertTrue(details instanceof StockDetailsActivity && Host.texts(details).contains("Sundrive Motors"));
        // The chat menu item starts the tip's discussion. That screen must stay open and show the
        // tip's message.
        shadowOf(details).clickMenuItem(R.id.action_chat);
        Activity chat = Host.follow(details);
        assertFalse(chat.isFinishing());
        assertTrue(Host.texts(chat).contains("Keep the stop loss strict."));
    }

    /** The stand-in's bhavcopy: none today or at weekends; a day further back is 0.4 % lower. */
    private static double nseClose(double latest) {
        // On a Monday daysAgo is 3, so 1288.4 * 0.992 = 1278.0928, which is formatted to 1278.09.
        // A Sunday gives 1283.25. Tuesday to Saturday give daysAgo 1 and return the latest value
        // unchanged.
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        int daysAgo = today == DayOfWeek.MONDAY ? 3 : today == DayOfWeek.SUNDAY ? 2 : 1;
        return Double.parseDouble(String.format(Locale.US, "%.2f", latest * (1 - 0.004 * (daysAgo - 1))));
    }

    /** The app started and left in the rights issues section, so those records are stored. */
    private void start() throws Exception {
        Host.backend();
        Host.menuRow(Host.startAccepted(), 5);
    }

    /**
     * Puts the payload under the key "data" as a JSON string, with recordID quoted. The more
     * argument is pasted just before the closing brace, so it must start with a comma. Example:
     * data(5, 507, "") gives {"type":5,"recordID":"507","title":"Title 5","message":"Message 5"}.
     */
    private static Bundle data(int type, int recordId, String more) {
        Bundle bundle = new Bundle();
        bundle.putString("data", "{\"type\":" + type + ",\"recordID\":\"" + recordId + "\",\"title\":\"Title " + type
                + "\",\"message\":\"Message " + type + "\"" + more + "}");
        return bundle;
    }

    /** Receives the message and taps its notification; the tray is emptied first, so it holds this message's alone. */
    @SuppressWarnings("unchecked")
    private Activity tap(MyFcmListenerService service, int type, int recordId) throws Exception {
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage(data(type, recordId, "")));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The PendingIntent's saved Intent names the target activity, which Host.open starts
        // directly with that intent. If the service posted nothing, posted.size() - 1 is -1 and
        // the get fails the test here.
        Intent intent = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        return Host.open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static Activity tray(int type, int recordId) throws Exception {
        // Imitates a launch from the tray: the main action, with the payload bundle as extras.
        return Host.open(StartUpActivity.class, new Intent(Intent.ACTION_MAIN).putExtras(data(type, recordId, "")));
    }
}
