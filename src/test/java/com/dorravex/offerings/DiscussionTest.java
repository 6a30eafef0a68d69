/*
 * Runs the discussion screen against the test backend, reached from the first screen's chat button
 * or from the rights issues section. The first test covers loading older messages at the top,
 * search, posting with no stored user (account pick, sign-up, send), the notification switch, and
 * chat pushes. The second checks that an older rights-issue page is merged in id order. shown()
 * and collect() pick the first visible view with an id, so a view whose id repeats is used only
 * where it is shown.
 */
package com.dorravex.offerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dorravex.customviews.offerings.WriteMessageView;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.Message;
import com.dorravex.fcm.MyFcmListenerService;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;

/** A record's discussion, opened from its row and from a chat push, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    @Test
    public void discussionPagesPostsWithSignUpFiltersAndTakesPushes() throws Exception {
        Backend backend = Host.backend();
        Activity ipos = Host.startAccepted();
        shown(ipos, R.id.btnChat).performClick();
        DiscussionActivity chat = (DiscussionActivity) Host.follow(ipos);
        ListView list = chat.findViewById(R.id.listView);
        // The first page holds ten messages. Scrolling to the top loads two older ones, and the
        // list then starts at id 1.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(Host.texts(chat).contains("Last day tomorrow."));
        scrollToTop(chat, list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(1, ((Message) list.getAdapter().getItem(0)).getId());

        SearchView search = (SearchView) ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The search query filters the adapter itself, dropping the count to 3. It is cleared
        // before posting.
        search.setQuery("asha", false);
        assertEquals(3, list.getAdapter().getCount());
        search.setQuery("", false);

        // Posting with no user: account pick, sign-up with the e-mail fixed to the account, then the message.
        WriteMessageView write = chat.findViewById(R.id.writeMessageView);
        write.getTxtMessage().setText("Applied for two lots.");
        // With no user stored, sending first starts the account chooser. The returned authAccount
        // becomes the sign-up form's e-mail, which cannot be edited.
        write.getBtnSend().performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("authAccount", "neha@mail.example")
                .putExtra("accountType", "com.google"));
        View signUp = chat.findViewById(R.id.bgr);
        EditText email = signUp.findViewById(R.id.txtEmail);
        assertTrue(signUp.isShown() && !email.isEnabled() && email.getText().toString().equals("neha@mail.example"));
        ((EditText) signUp.findViewById(R.id.txtName)).setText("Neha");
        ((EditText) signUp.findViewById(R.id.txtMobile)).setText("9811100009");
        // The switch is clicked before signing up. After sign-up the record is subscribed to
        // notifications, and the menu switch turns that off.
        signUp.findViewById(R.id.imgSwitch).performClick();
        signUp.findViewById(R.id.btnSignUp).performClick();
        Host.settle(1500);
        assertTrue(Host.texts(chat).contains("Applied for two lots."));
        // The backend's last message row carries the chosen account's e-mail.
        assertEquals("neha@mail.example", backend.table("message").get(backend.table("message").size() - 1).get("email"));
        assertTrue(ApplicationData.getSharedInstance().getIPOById(107).isSubscribedToNotification());
        shadowOf(chat).clickMenuItem(R.id.action_switch);
        assertFalse(ApplicationData.getSharedInstance().getIPOById(107).isSubscribedToNotification());

        // A chat push for the open record refreshes it; one for another record raises a notification.
        Map<String, String> row = new LinkedHashMap<>(backend.table("message").get(0));
        // The rows are copies of message row 0 with new ids. Id 90 stays on the open record 107,
        // while id 91 is moved to record 108.
        row.put("messageId", "90");
        row.put("message", "Allotment on Monday.");
        backend.table("message").add(row);
        // A type 101 push for the record on screen reloads the thread and posts no notification.
        push(101, 107);
        Host.settle(1500);
        assertTrue(Host.texts(chat).contains("Allotment on Monday."));
        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        row = new LinkedHashMap<>(row);
        row.put("messageId", "91");
        row.put("ipoId", "108");
        backend.table("message").add(row);
        // For another record a notification is posted. The one whose intent has a recordId must
        // open a discussion showing the message. Other notifications are skipped, and finding none
        // fails the test.
        push(101, 108);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            if (tap.hasExtra("recordId")) {
                assertTrue(Host.texts(Host.open(DiscussionActivity.class, tap)).contains("Allotment on Monday."));
                return;
            }
        }
        throw new AssertionError("no notification for the chat push");
    }

    /** Rights issues keep their messages in order when an older page arrives. */
    @Test
    public void rightsIssueOlderPageComesFirst() throws Exception {
        Backend backend = Host.backend();
        // Twelve copies of message row 1, ids 101 to 112, are put in ipoType 6, record 607. That
        // is more than the ten-message first page, so the scroll must load the rest.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> row = new LinkedHashMap<>(backend.table("message").get(1));
            row.put("messageId", Integer.toString(100 + i));
            row.put("ipoType", "6");
            row.put("ipoId", "607");
            backend.table("message").add(row);
        }
        Activity rights = Host.menuRow(Host.startAccepted(), 5);
        shown(rights, R.id.btnChat).performClick();
        Activity chat = Host.follow(rights);
        ListView list = chat.findViewById(R.id.listView);
        scrollToTop(chat, list);
        // After the older page arrives, all twelve messages are listed in ascending id order.
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            assertEquals(101 + i, ((Message) list.getAdapter().getItem(i)).getId());
        }
    }

    /** The list stops at its first row after a scroll. */
    private static void scrollToTop(Activity chat, ListView list) {
        // The activity is its own scroll listener. Selecting row 0 and then reporting an idle
        // scroll state to it makes it load the older page.
        list.setSelection(0);
        Host.settle(300);
        ((AbsListView.OnScrollListener) chat).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.settle(1500);
    }

    private static void push(int type, int recordId) {
        // A service instance is created directly, outside Robolectric's service lifecycle, and
        // gets its payload under "data" as the app's pushes carry it.
        new MyFcmListenerService().onMessageReceived(new RemoteMessage.Builder("app").addData("data", "{\"type\":" + type
                + ",\"recordID\":\"" + recordId + "\",\"title\":\"Chat\",\"message\":\"New message\"}").build());
    }

    private static View shown(Activity activity, int id) {
        List<View> views = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, views);
        // Throws if no visible view has the id.
        return views.get(0);
    }

    private static void collect(View view, int id, List<View> views) {
        // The walk is depth-first, so matches are collected in view-tree order.
        if (view.getId() == id && view.isShown()) {
            views.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, views);
        }
    }
}
