/*
 * Walks the settings screen and the screens it opens under Robolectric. Settings covers content
 * download, notification topics, the rate, share and about intents, ad volume and theme; the
 * support tab posts suggestions and contact forms into the backend's suggestion table. The FAQ
 * check covers categories, expansion, search and refresh after a deletion, and the last test
 * covers the other-apps list with its icons and store link. Every test calls Host.backend() first
 * and then asserts both on screen state and on the backend's tables or the shared ApplicationData.
 */
package com.dorravex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.dorravex.customviews.CustomWebView;
import com.dorravex.customviews.DownloadableView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.MenuActivity;
import com.dorravex.ui.settings.FAQActivity;
import com.dorravex.ui.settings.LPSApplicationActivity;
import com.dorravex.ui.settings.SettingsActivity;
import com.dorravex.ui.settings.SupportActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Backend;

/** Settings, support, FAQ, other apps, each on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * Each settings row is reached by position, so the assertions depend on the order of the rows.
     */
    @Test
    public void settingsFromMenu() throws Exception {
        Backend backend = Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        Activity menu = Host.open(MenuActivity.class, new Intent());
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        Activity settings = Host.follow(menu);
        ListView rows = settings.findViewById(R.id.listView);

        // IPO content download: the stored content date is dropped, so the whole list comes again.
        appData.setIPOContentDate(backend.version);
        // Row 1 opens a chooser whose item 0 leads to the IPO Guide confirmation checked next.
        tap(rows, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Download all IPO Guide content?", message());
        button(DialogInterface.BUTTON_POSITIVE);
        Host.settle(2000);
        assertEquals("IPO Guide content downloaded.", ShadowToast.getTextOfLatestToast());
        // After the download the stored content-download ids hold "1", and the offerings list has
        // been filled.
        assertEquals("1", appData.getOfferingContentDownloadIDs());
        assertFalse(appData.getIpos().isEmpty());
        // A second pick of the same content reports it as already downloaded, without asking to
        // confirm.
        tap(rows, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("IPO Guide content is already downloaded.", message());

        // Notification mode: the chosen topic is subscribed, the others left.
        tap(rows, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Firebase queues the topic operations on its own thread, in the context it was first set up with.
        String topics = "";
        // Polls up to 50 times at 200 each, so it gives up after about 10 seconds of settling. The
        // assertion after it prints the queue text if the loop ran out.
        for (int i = 0; i < 50 && !topics.endsWith("U!all,U!smeipo,S!ipo,"); i++) {
            Host.settle(200);
            topics = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0)
                    .getString("topic_operation_queue", "");
        }
        assertTrue(topics, topics.endsWith("U!all,U!smeipo,S!ipo,"));
        // The settings row now shows the label of the chosen mode.
        assertTrue(Host.texts(settings).contains("Main IPOs only"));

        // Rate, share and about start their intents.
        tap(rows, 3);
        assertEquals("market://details?id=com.nortevia.dorravex", next().getDataString());
        tap(rows, 4);
        // Share goes through a chooser, and its EXTRA_INTENT carries the link text.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("details?id=com.nortevia.dorravex"));
        tap(rows, 7);
        Intent about = next();
        assertEquals(CustomWebView.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/about_us.html", about.getStringExtra("url"));

        // Ads volume OFF is kept.
        tap(rows, 8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("OFF", appData.getAdVolumeOption());

        // Theme: saved, and the app restarts in it.
        int before = background(settings);
        tap(rows, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        button(DialogInterface.BUTTON_POSITIVE);
        Activity restarted = Host.follow(settings);
        assertEquals(1, appData.getAppThemeIndex());
        // An AppTheme built for index 1 on the restarted activity gives the colour its window
        // should now use.
        assertEquals(new AppTheme(restarted, 1).getNormalBackgroundColor(), background(restarted));
        assertNotEquals(before, background(restarted));
    }

    @Test
    public void supportForms() throws Exception {
        Backend backend = Host.backend();
        Activity settings = Host.open(SettingsActivity.class, new Intent());
        tap(settings.findViewById(R.id.listView), 5);
        FragmentActivity support = (FragmentActivity) Host.follow(settings);
        // The two tabs hold the suggestion form and the contact form, as fragments 0 and 1.
        assertEquals(2, ((TabLayout) support.findViewById(R.id.tabs)).getTabCount());

        // Suggestion: a wrong e-mail is refused; a long suggestion scrolls its rows off and back.
        ListView form = support.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        // fill writes rows 0 to 3 in order. The address has no dot after the at sign, and the form
        // refuses it.
        fill(form, "Asha", "asha@mail", "9811100001", "Please add:\n1 a dark theme\n2 more quiz levels\n3 price alerts\n"
                + "4 a watch list\n5 charts\n6 a widget\n7 exports\n8 news\n9 languages\n10 tablets\nThanks");
        support.findViewById(R.id.btnSuggestion).performClick();
        assertEquals(support.getString(R.string.alert_body_invalid_input_emailid), message());
        button(DialogInterface.BUTTON_POSITIVE);
        // Only the e-mail row is rewritten; the other rows keep the values filled above.
        text(form, 1).setText("asha@mail.example");
        // Scrolling 600 down and back moves rows off screen and back, and the send after it shows
        // the typed values survived.
        form.scrollListBy(600);
        Host.settle(300);
        form.scrollListBy(-600);
        Host.settle(300);
        support.findViewById(R.id.btnSuggestion).performClick();
        Host.settle(1500);
        assertEquals(support.getString(R.string.alert_body_send_suggetion), message());
        // Row 0 of the table is this suggestion, stored with type "1"; the contact form later adds
        // type "2".
        Map<String, String> sent = backend.table("suggestion").get(0);
        assertEquals("1", sent.get("type"));
        assertTrue(sent.get("suggestion").endsWith("Thanks"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(support.isFinishing());

        // Contact: rows recycled while the soft keyboard shrinks the window; a server error, then success.
        tap(settings.findViewById(R.id.listView), 5);
        // Support is opened again because the OK press above finished it.
        support = (FragmentActivity) Host.follow(settings);
        ((TabLayout) support.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle(500);
        form = support.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        text(form, 0).requestFocus();
        Host.settle(300);
        support.findViewById(android.R.id.content).setPadding(0, 0, 0, 260);
        Host.settle(300);
        support.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
        Host.settle(300);
        // The form accepts this address, but the backend answers it with a server error; fixing
        // the e-mail row alone then succeeds.
        fill(form, "Ravi", "ravi@mail.example x", "9811100002", "Great app");
        support.findViewById(R.id.btnContactUs).performClick();
        Host.settle(1500);
        assertEquals(support.getString(R.string.alert_body_server_error), message());
        button(DialogInterface.BUTTON_POSITIVE);
        text(form, 1).setText("ravi@mail.example");
        support.findViewById(R.id.btnContactUs).performClick();
        Host.settle(1500);
        assertEquals(support.getString(R.string.alert_body_send_contact_us), message());
        // The expected order is name, e-mail, phone, message and type, so this relies on the
        // stored row keeping its insertion order.
        assertEquals(Arrays.asList("Ravi", "ravi@mail.example", "9811100002", "Great app", "2"),
                Arrays.asList(backend.table("suggestion").get(1).values().toArray()));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(support.isFinishing());
    }

    @Test
    public void faqFromSettings() throws Exception {
        Backend backend = Host.backend();
        Activity settings = Host.open(SettingsActivity.class, new Intent());
        tap(settings.findViewById(R.id.listView), 6);
        Activity categories = Host.follow(settings);
        // The first text is the screen title and the rest are the categories.
        assertEquals(Arrays.asList("FAQs", "Applying for an IPO", "Allotment and listing", "Using the app"),
                Host.texts(categories));

        ListView list = categories.findViewById(R.id.listview);
        tap(list, 2);
        Activity faqs = Host.follow(categories);
        assertEquals(Arrays.asList("FAQs", "Q", "How do I get reminders?", "Q", "Where do the prices come from?"),
                Host.texts(faqs));
        ((android.widget.ExpandableListView) faqs.findViewById(R.id.expandableListView)).expandGroup(1);
        Host.settle(300);
        assertTrue(Host.texts(faqs).contains("From the exchanges' end of day files."));
        SearchView search = faqs.findViewById(R.id.search);
        search.setQuery("ALARM", false);
        Host.settle(300);
        // The query appears among the texts because the search field shows it, and only the first
        // question remains.
        assertEquals(Arrays.asList("FAQs", "ALARM", "Q", "How do I get reminders?"), Host.texts(faqs));
        // Finishing the FAQ screen leaves the categories screen in front for the refresh.
        faqs.finish();

        // The stand-in deletes one; a refresh drops it.
        for (Map<String, String> row : backend.table("faq")) {
            if (row.get("FaqId").equals("7")) {
                row.put("Status", "Deleted");
                // Setting Status to Deleted with a current Modified time in the backend's date
                // format marks FAQ 7 as changed since the last fetch.
                row.put("Modified", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
        }
        shadowOf(categories).clickMenuItem(R.id.action_refresh);
        Host.settle(1500);
        tap(list, 2);
        faqs = Host.follow(categories);
        assertTrue(faqs instanceof FAQActivity);
        // After the refresh the category lists one question, so FAQ 7 is dropped from the app's
        // copy too.
        assertEquals(Arrays.asList("FAQs", "Q", "How do I get reminders?"), Host.texts(faqs));
    }

    @Test
    public void otherAppsFromSettings() throws Exception {
        Host.backend();
        Activity settings = Host.open(SettingsActivity.class, new Intent());
        tap(settings.findViewById(R.id.listView), 9);
        Activity apps = Host.follow(settings);
        assertTrue(apps instanceof LPSApplicationActivity);
        // The loading dialog is checked before any settle, while the list is still loading.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(progress).getTitle().toString());
        assertEquals("Please wait…", shadowOf(progress).getMessage().toString());

        Host.settle(1500);
        List<String> texts = Host.texts(apps);
        assertEquals(Arrays.asList("More Apps", "Loan Planner", "Plan loan repayments and compare offers.", "Tax Helper",
                "Work out income tax under both regimes.", "Gold Rates", "Daily gold and silver rates by city."), texts);
        ListView list = apps.findViewById(R.id.appsList);
        // Every laid-out row's icon must be shown and hold a decoded bitmap of positive width.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = ((DownloadableView) list.getChildAt(i).findViewById(R.id.appIcon)).getImgView();
            assertTrue(icon.isShown() && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0);
        }
        tap(list, 1);
        // Row 1 opens the store page of the second listed app.
        assertEquals("market://details?id=com.nortevia.taxhelper", next().getDataString());
    }

    /**
     * Scrolls the row into view first, because getChildAt only reaches laid-out rows and takes an
     * index relative to the first visible one.
     */
    private static void tap(ListView list, int position) {
        list.setSelection(position);
        Host.settle(300);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle(300);
    }

    /**
     * row is a child index, so it names the list position only while the list is scrolled to its
     * top.
     */
    private static TextView text(ListView form, int row) {
        return form.getChildAt(row).findViewById(R.id.editText);
    }

    private static void fill(ListView form, String... values) {
        for (int i = 0; i < values.length; i++) {
            text(form, i).setText(values[i]);
        }
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Host.settle(300);
    }

    /**
     * Each call takes the next intent off the queue, so every started activity is read once, in
     * order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The cast holds only while the window background is a plain colour drawable.
     */
    private static int background(Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }
}
