package com.dorravex.offerings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorravex.customviews.DownloadableView;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.ui.offerings.OfferingsActivity;
import com.dorravex.ui.offerings.OfferingsFragment;
import com.dorravex.ui.offerings.PastOfferingsFragment;
import com.dorravex.ui.offerings.ProposedOfferingsFragment;
import com.google.android.material.tabs.TabLayout;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;
import com.nortevia.dorravex.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Backend;

/**
 * Offering sections run from the app's start on the backend stand-in, the way a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferingJobsTest {

    /**
     * Tab index t maps to TABS[t]: 0 current, 1 past, 2 proposed; list finds fragments by these
     * classes, so every section is expected to use the same three fragment classes.
     */
    private static final Class<?>[] TABS = {OfferingsFragment.class, PastOfferingsFragment.class, ProposedOfferingsFragment.class};

    /** A live price and its gain, as a row shows them. */
    private static final String PRICE = "\\|[0-9.]+\\|\\([-0-9.]+%\\)";

    private Backend backend;

    /** Starts the stand-in (kept as is when one runs) and the app as the launcher does, terms accepted. */
    private Activity start(Intent intent) throws Exception {
        if (backend == null) {
            backend = Host.backend();
        }
        // Set on each call, so starts after Host.restart also go straight past the terms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isTermsAccepted", true).commit();
        // A null intent stands for a launcher start; the notification test passes its own intent
        // with extras.
        return Host.open(StartUpActivity.class, intent == null ? new Intent(Intent.ACTION_MAIN) : intent);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, callers of ConnectivityManager see no network, so data can
        // only come from what the app stored.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void tab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(index).view.performClick();
        // The click goes through the tab's own view, as a tap would; the settle then gives the
        // page change and any load 1500 ms.
        Host.settle(1500);
    }

    private static ListView list(Activity a, int tab) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // The view check skips fragments whose view is gone, such as a page the ViewPager has
            // dropped, so only an attached list is returned.
            if (TABS[tab].isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        // Failing with the tab index reads better than a NullPointerException later.
        throw new AssertionError("no list for tab " + tab);
    }

    /** The shown texts of row i, joined by "|". */
    private static String row(ListView lv, int i) {
        // getView with no view to reuse builds a fresh row, so rows off screen can be read and no
        // recycled view carries texts from another row.
        List<String> texts = new ArrayList<>();
        collect(lv.getAdapter().getView(i, null, lv), texts);
        // Texts come depth first, so labels and values alternate as laid out, e.g. "Offer
        // Price|140.00-148.00".
        return String.join("|", texts);
    }

    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(row(lv, i));
        }
        return rows;
    }

    /** The name of each row. */
    private static String names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only the txtName field of each row, in list order; the result is List.toString, e.g.
            // "[4 Harbourline Ports Ltd]".
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtName)).getText().toString());
        }
        return names.toString();
    }

    private static void collect(View v, List<String> texts) {
        // An INVISIBLE or GONE view is skipped with all its children, so hidden cells drop out of
        // the row text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank cell leaves no empty segment between the "|" joins.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static void menu(Activity a, int itemId) {
        // Calls onOptionsItemSelected directly with the toolbar's item, as a tap on it would; an
        // id missing from the menu passes null.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(itemId));
    }

    /** Side menu (toolbar navigation icon), then the section's row. */
    private static Activity section(Activity a, int id) throws Exception {
        // Side menu rows are counted from 0 while sections are numbered 1 to 6 as in the screens
        // array, hence id - 1.
        return Host.menuRow(a, id - 1);
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    private static void scrollToEnd(Activity a, ListView lv) {
        lv.setSelection(lv.getAdapter().getCount() - 1);
        // A short settle lays the list out at the new selection before the activity's scroll
        // listener is called by hand with SCROLL_STATE_IDLE; the 1500 ms after it let any page
        // request finish.
        Host.settle(300);
        ((OfferingsActivity) a).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.settle(1500);
    }

    /** A date relative to today as the cells show it. */
    private static String d(int days) {
        // ENGLISH fixes the month abbreviation whatever the default locale; d(0) is today in that
        // form.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH));
    }

    private static String dialogMessage() {
        // Reads the message view of the latest alert dialog; if no alert dialog has been shown
        // this throws.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void sectionsShowTheStandInRecordsAndKeepThem() throws Exception {
        // Per section: rows per tab, then the first row of each tab as its cells show it (live prices left out: they
        // depend on the day's price file).
        Object[][] expected = {
                {new int[] {3, 5, 3}, "3.5 Granite Housing Finance Ltd|Offer Date|" + d(-2) + " - " + d(1) + "|Offer Price|140.00-148.00|Subscription|2.42|Lot Size|101",
                        "4.5 Fintra Software Ltd|Listing Date|" + d(-3) + "|Listing Price|902.3|Offer Price|720.00-757.00|Subscription|66.55|Lot Size|19",
                        "Lotus Retail Ltd|DRHP Date|" + d(-20) + "|Approval Date|N/A"},
                {new int[] {3, 5}, "3.5 Umbra Solar Ltd NSE|Offer Date|" + d(-2) + " - " + d(1) + "|Offer Price|110.00-116.00|Subscription|4.12|Lot Size|1200",
                        "3 Teak Furnishings Ltd BSE|Listing Date|" + d(-1) + "|Listing Price|88.9|Offer Price|72.00-76.00|Subscription|20.3|Lot Size|1600"},
                {new int[] {3, 6}, "AA Grove Infra NCD|Offer Date|" + d(-4) + " - " + d(9) + "|Offer Price|1,000.00|Subscription|0.6|Lot Size|10",
                        "A+ Fern Leasing NCD|Offer Date|" + d(-16) + " - " + d(-5) + "|Offer Price|1,000.00|Subscription|1.1|Lot Size|10"},
                {new int[] {3, 6, 3}, "3.5 Quasar Auto Ltd Tender Offer|Buy Back Period|" + d(-3) + " - " + d(3) + "|Buy Back Price|980.00|Shares|1,500,000",
                        "2.5 Prism Media Ltd Tender Offer|Buy Back Period|" + d(-14) + " - " + d(-8) + "|Buy Back Price|210.00|Shares|700,000",
                        "Vertex Cables Ltd Open Market|Board Meeting|" + d(14) + "|Buy Back Price|95.00|Shares|2,000,000"},
                {new int[] {3, 6}, "Dune Railways Ltd OFS|OFS Date|" + d(0) + " - " + d(1) + "|Floor Price|315.00|Offer Size|10,000,000",
                        " Cedar Oil Ltd OFS|End Date|" + d(-7) + "|Floor Price|205.00|Non Retail|207.9|Retail|206.0|Subscription|1.3"},
                {new int[] {3, 6, 3}, "3 Neem Organics Ltd|Offer Period|" + d(-5) + " - " + d(9) + "|Offer Price|150.00|Entitlement Ratio|1:6|Subscription|0.4",
                        "2.5 Maple Realty Ltd|Allotment Date|" + d(2) + "|Offer Price|65.00|Subscription|0.9|Entitlement Ratio|1:4",
                        "Slate Minerals Ltd|DRHP Date|" + d(-12) + "|Approval Date|N/A"},
        };
        // Class simple names of the six sections, in the side menu's order.
        String[] screens = {"IPOActivity", "SMEIPOActivity", "NCDBondsActivity", "BuyBacksActivity", "OFSSectionActivity", "RightIssuesActivity"};
        Activity a = start(null);
        for (int s = 1; s <= 6; s++) {
            // Section 1 is the screen the app opens on; each later one is reached from the side
            // menu of the previous screen.
            a = s == 1 ? a : section(a, s);
            assertEquals(screens[s - 1], a.getClass().getSimpleName());
            // Three counts mean current, past and proposed tabs; two mean no proposed tab.
            int[] counts = (int[]) expected[s - 1][0];
            assertEquals(counts.length, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
            // Back to Current before Proposed, so the Proposed page is dropped and attached again.
            for (int t : counts.length == 3 ? new int[] {0, 1, 0, 2} : new int[] {0, 1}) {
                tab(a, t);
                ListView lv = list(a, t);
                assertEquals(screens[s - 1] + " tab " + t, counts[t], lv.getAdapter().getCount());
                // Only the first row is compared, after the live price pairs are cut out.
                assertEquals(expected[s - 1][t + 1], row(lv, 0).replaceAll(PRICE, ""));
            }
        }
        // Kept in the database: a new process with no network reopens the last section with the same rows.
        offline();
        Host.restart();
        a = start(null);
        assertEquals("RightIssuesActivity", a.getClass().getSimpleName());
        for (int t = 0; t < 3; t++) {
            tab(a, t);
            List<String> rows = rows(list(a, t));
            assertEquals(((int[]) expected[5][0])[t], rows.size());
            // Containment is checked, so the stored first row may sit at any position of the list.
            assertTrue(rows.toString().replaceAll(PRICE, "").contains((String) expected[5][t + 1]));
        }
    }

    @Test
    public void ipoScreenOpensOnTheTabChangeTabIfRequiredPicks() throws Exception {
        // No current IPO, and one past IPO whose listing is still to come: the screen opens on the past tab.
        backend = Host.backend();
        List<Map<String, String>> ipos = backend.table("ipo");
        // Removing 108 and 109 leaves 107 as the only IPO that could be current.
        ipos.removeIf(r -> r.get("IPOID").equals("108") || r.get("IPOID").equals("109"));
        // get throws NoSuchElementException if the table has no row 107.
        Map<String, String> granite = ipos.stream().filter(r -> r.get("IPOID").equals("107")).findFirst().get();
        // Offer window from six to three days back and listing two days ahead: ended, yet not
        // listed.
        granite.put("StartDate", LocalDate.now().minusDays(6).toString());
        granite.put("EndDate", LocalDate.now().minusDays(3).toString());
        granite.put("ListingDate", LocalDate.now().plusDays(2).toString());
        Activity a = start(null);
        // Pager and tab bar both stand on index 1, the past tab.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void refreshAndPaging() throws Exception {
        Activity a = start(null);
        tab(a, 1);
        ListView past = list(a, 1);
        assertEquals(5, past.getAdapter().getCount());
        // A page that fails (stand-in down) redraws from the cache; once it is back the next page comes.
        backend.stop();
        scrollToEnd(a, past);
        assertEquals(5, past.getAdapter().getCount());
        backend = Host.backend();
        scrollToEnd(a, past);
        assertEquals(6, past.getAdapter().getCount());
        assertTrue(row(past, 5).contains("Alder Textiles Ltd"));
        // That page held 1 row of 5: the end is reached.
        assertTrue(ApplicationData.getSharedInstance().getPastOfferingsFragment().isEndReached());

        // Refresh in the menu, with a new IPO at the stand-in: reloaded behind the blocking progress.
        Map<String, String> added = new LinkedHashMap<>(backend.table("ipo").get(7));    // a copy of 108
        // A new IPOID keeps the copy from replacing row 108 in the app's data.
        added.put("IPOID", "115");
        added.put("IPOName", "Zephyr Mills Ltd");
        added.put("ListingPrice", "");    // not listed yet
        backend.table("ipo").add(added);
        backend.version = "2099-01-01 00:00:00";
        tab(a, 0);
        menu(a, R.id.action_refresh);
        // Checked before any settle, so this is the state while the reload is in flight.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        // FLAG_NOT_TOUCHABLE on the window keeps taps from reaching the screen during the reload.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        Host.settle(1500);
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // The copy of 108 lands on the current tab, which held 3 rows before: 3 + 1 = 4.
        assertEquals(4, list(a, 0).getAdapter().getCount());
        assertTrue(rows(list(a, 0)).toString().contains("Zephyr Mills Ltd"));

        // A maintenance reply shows the server's text.
        backend.maintenance = "Down for maintenance until 6 pm";
        menu(a, R.id.action_refresh);
        Host.settle(1500);
        assertEquals(backend.maintenance, dialogMessage());
    }

    /** Types the text in the toolbar's search box, or closes the box for null. */
    private static void search(Activity a, String text) {
        // The search item lives in the toolbar's menu.
        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        if (text == null) {
            // Collapsing the view clears the query, which brings back the full list.
            search.collapseActionView();
        } else {
            // Expanding first attaches the SearchView; setQuery with false changes the text
            // without submitting it.
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery(text, false);
        }
    }

    /** The value past IPOs are sorted on by sort item k (1 name ... 7 open date). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable key(IPO r, int k) {
        // Index k - 1 picks the key: 1 name in lower case, so case does not decide order, 2 upper
        // offer price, 3 listing date, 4 listing price, 5 result, 6 subscription, 7 start date.
        Object[] keys = {r.getName().toLowerCase(Locale.ENGLISH), r.getOfferPrice2(), r.getListingDate(), r.getListingPrice(),
                r.getResult(), r.getSubscription(), r.getStartDate()};
        // A k outside 1 to 7 throws ArrayIndexOutOfBoundsException; a null key would fail in
        // compareTo.
        return (Comparable) keys[k - 1];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchAndSort() throws Exception {
        Activity a = start(null);
        search(a, "harbour");
        // On the current tab only Harbourline matches.
        assertEquals("[4 Harbourline Ports Ltd]", names(list(a, 0)));
        tab(a, 1);
        // After the switch the current tab's list holds its three rows again.
        assertEquals(3, list(a, 0).getAdapter().getCount());
        search(a, "cob");
        assertEquals("[4 Cobalt Pharma Ltd]", names(list(a, 1)));
        search(a, null);
        ListView past = list(a, 1);
        // Names taken before any sort, to compare with after the reset below.
        String defaultOrder = names(past);
        assertEquals(5, past.getAdapter().getCount());

        // Each of the seven sort items, applied from the sort dialog; each tap flips the direction.
        for (int k = 1; k <= 7; k++) {
            menu(a, R.id.action_sort);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView items = dialog.getListView();
            assertEquals(7, items.getAdapter().getCount());
            // The item is tapped by position in the dialog's list, then OK applies it.
            items.performItemClick(items.getAdapter().getView(k - 1, null, items), k - 1, k - 1);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.settle(300);
            // The sort type's absolute value is the item number and its sign the direction.
            int type = ApplicationData.getSharedInstance().getCurrentOffering().getTrackerListSortType();
            assertEquals(k, Math.abs(type));
            for (int i = 0; i + 1 < past.getAdapter().getCount(); i++) {
                int order = key((IPO) past.getAdapter().getItem(i), k).compareTo(key((IPO) past.getAdapter().getItem(i + 1), k));
                // Each adjacent pair must agree with the sign: with type 3, a row whose listing
                // date comes after the next row's gives order 1, and 1 × 1 > 0 fails; with type -3
                // that pair passes.
                assertTrue("sort " + type + " at " + i, Integer.signum(order) * Integer.signum(type) <= 0);
            }
        }
        menu(a, R.id.action_sort);
        // The neutral button brings back the default order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.settle(300);
        assertEquals(defaultOrder, names(past));
    }

    private static String description(Activity detail) {
        // The HTML last passed to loadDataWithBaseURL on the detail's WebView.
        return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailFromARowAndFromANotification() throws Exception {
        Activity a = start(null);
        ListView current = list(a, 0);
        // Taps row 0 of the current list, built fresh by the adapter.
        current.performItemClick(current.getAdapter().getView(0, null, current), 0, 0);
        Activity detail = Host.follow(a);
        assertEquals("Granite Housing Finance Ltd", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        assertTrue(description(detail).contains("<h3>Granite Housing Finance Ltd</h3>"));
        Button apply = detail.findViewById(R.id.btnApply);
        assertEquals("Apply", apply.getText());
        apply.performClick();
        assertEquals("OfferingApplyActivity", Host.follow(detail).getClass().getSimpleName());
        tab(a, 1);

        // A past buy-back has no allotment page, so its detail shows no status button.
        Activity buyBacks = Host.menuRow(a, 3);
        // Past tab of buy-backs, whose first row has no allotment page.
        tab(buyBacks, 1);
        ListView pastBuyBacks = list(buyBacks, 1);
        pastBuyBacks.performItemClick(pastBuyBacks.getAdapter().getView(0, null, pastBuyBacks), 0, 0);
        assertEquals(View.GONE, Host.follow(buyBacks).findViewById(R.id.btnApply).getVisibility());

        // A notification of a past IPO: its detail opens over the past tab; the button opens the allotment page.
        Host.restart();
        // Type 1 with recordId 106 points the start at Fintra, a past IPO.
        Intent notification = new Intent(Intent.ACTION_MAIN).putExtra("type", 1).putExtra("recordId", 106)
                .putExtra("recordTitle", "Fintra Software Ltd");
        detail = start(notification);
        assertTrue(description(detail).contains("<h3>Fintra Software Ltd</h3>"));
        // The IPO screen is reached through the offering change listener ApplicationData holds,
        // since the detail opened on top of it.
        Activity ipo = (Activity) ApplicationData.getSharedInstance().getOfferingChangeListener();
        assertEquals(1, ((ViewPager) ipo.findViewById(R.id.viewPager)).getCurrentItem());
        apply = detail.findViewById(R.id.btnApply);
        assertEquals("Allotment Status", apply.getText());
        apply.performClick();
        WebView page = Host.follow(detail).findViewById(R.id.webView);
        // The allotment page URL carries the record's id, 106.
        assertEquals("https://www.offerings.example/allotment?id=106", shadowOf(page).getLastLoadedUrl());

        // The description is kept on the record: its row opens it again with no network.
        offline();
        // With no network, the past row's detail still shows the description kept on the record.
        ListView past = list(ipo, 1);
        past.performItemClick(past.getAdapter().getView(0, null, past), 0, 0);
        assertTrue(description(Host.follow(ipo)).contains("<h3>Fintra Software Ltd</h3>"));
    }

    /** Scrolls to the field and types through its input connection, as the keyboard does; returns what the field told the keyboard. */
    private static EditorInfo type(ListView fields, int row, String text) {
        // Selecting the row and settling lays it out, so it exists as a child of the list.
        fields.setSelection(row);
        Host.settle(100);
        EditorInfo info = new EditorInfo();
        // row minus the first visible position turns an adapter position into a child index, e.g.
        // row 3 with first visible 1 is child 2; commitText adds at the cursor.
        fields.getChildAt(row - fields.getFirstVisiblePosition()).findViewById(R.id.editText).onCreateInputConnection(info).commitText(text, 1);
        return info;
    }

    @Test
    public void applyFormReachesTheStandIn() throws Exception {
        Activity a = start(null);
        ListView current = list(a, 0);
        current.getAdapter().getView(0, null, current).findViewById(R.id.btnApply).performClick();
        Activity apply = Host.follow(a);
        // A Yes to the first question shows its note.
        apply.findViewById(R.id.yes1).performClick();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.txtNote1).getVisibility());
        apply.findViewById(R.id.no1).performClick();
        apply.findViewById(R.id.no2).performClick();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.txtNote2).getVisibility());
        // With No to the first and Yes to the second, the Submit button is shown.
        apply.findViewById(R.id.yes2).performClick();
        Host.settle(300);
        View submit = apply.findViewById(R.id.btnSubmit);
        assertEquals(View.VISIBLE, submit.getVisibility());

        ListView fields = apply.findViewById(R.id.listView);
        type(fields, 0, "Asha");
        // Fields are 0 name, 1 mobile, 2 email, 3 city; the mobile field asks for the phone
        // keyboard.
        assertEquals(InputType.TYPE_CLASS_PHONE, type(fields, 1, "98111").inputType);
        type(fields, 3, "Pune");
        submit.performClick();
        // Five digits are refused with this message.
        assertEquals("Please enter a valid mobile number.", dialogMessage());
        // Typed after the earlier digits, so the field reads 9811100001, as the stored row shows.
        type(fields, 1, "00001");
        EditorInfo email = type(fields, 2, "asha@mail");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType);
        submit.performClick();
        assertEquals("Please enter a valid email.", dialogMessage());
        // Appended to asha@mail, giving asha@mail-2.example.
        type(fields, 2, "-2.example");
        submit.performClick();
        Host.settle(1500);
        assertEquals("Your request for the IPO has been sent.", dialogMessage());
        assertEquals("[{name=Asha, mobile=9811100001, email=asha@mail-2.example, city=Pune}]", backend.table("application").toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        // OK on the confirmation closes the form.
        assertTrue(apply.isFinishing());
    }

    /** Taps Share on row i of the tab and returns the text of the share the app started. */
    private static String share(Activity a, int tab, int i) {
        ListView lv = list(a, tab);
        // Taps Share on a fresh view of row i.
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btnShare).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // share just made.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String iso(int days) {
        // ISO form, as share texts use, unlike the cell form of d.
        return LocalDate.now().plusDays(days).toString();
    }

    @Test
    public void shareARowOfEachKind() throws Exception {
        String[] expected = {
                "Granite Housing Finance Ltd\nOffer Date : " + iso(-2) + " - " + iso(1) + "\nOffer Price : 140.0 - 148.0\nSubscription : 2.42\nLot Size : 101\nRating : 3.5",
                "Umbra Solar Ltd\nOffer Date : " + iso(-2) + " - " + iso(1) + "\nOffer Price : 110.0 - 116.0\nSubscription : 4.12\nLot Size : 1200\nRating : 3.5",
                "Grove Infra NCD\nOffer Date : " + iso(-4) + " - " + iso(9) + "\nOffer Price : 1000.0\nSubscription : 0.6\nLot Size : 10\nRating : AA",
                "Quasar Auto Ltd\nBoard Meeting : " + iso(-30) + "\nRecord Date : " + iso(-10) + "\nBuy Back Period : " + iso(-3) + " - " + iso(3)
                        + "\nBuy Back Price : 980.0\nRating : 3.5",
                "Dune Railways Ltd OFS\nOffer Date : " + iso(0) + " - " + iso(1) + "\nFloor Price : 315.0\nSubscription : 0.8",
                "Neem Organics Ltd\nRecord Date : " + iso(-9) + "\nOffer Period : " + iso(-5) + " - " + iso(9) + "\nOffer Price : 150.0\nRatio : 1:6\nRating : 3"};
        backend = Host.backend();
        // Gives proposed rights row 612 an approval date, so its share text carries one.
        backend.table("rights").stream().filter(r -> r.get("IPOID").equals("612")).findFirst().get().put("IPOApprovalDate", iso(-2));
        Activity a = start(null);
        for (int s = 1; s <= 6; s++) {
            a = s == 1 ? a : section(a, s);
            // Shares row 0 of the current tab in each of the six sections.
            assertEquals(expected[s - 1], share(a, 0, 0));
        }
        tab(a, 2);
        assertEquals("Slate Minerals Ltd\nDRHP Date : " + iso(-12) + "\nApproval Date : " + iso(-2), share(a, 2, 0));
        // From the rights screen back to IPOs through the side menu.
        a = section(a, 1);
        tab(a, 1);
        assertEquals("Fintra Software Ltd\nOffer Date : " + iso(-12) + " - " + iso(-9) + "\nOffer Price : 720.0 - 757.0\nListing Price : 902.3"
                + "\nSubscription : 66.55\nLot Size : 19\nRating : 4.5", share(a, 1, 0));
        tab(a, 2);
        // A proposed IPO shares only its DRHP date.
        assertEquals("Lotus Retail Ltd\nDRHP : " + iso(-20), share(a, 2, 0));
    }

    /** The cross-promotion popup's option button with the tag. */
    private static View option(Activity a, String tag) {
        // Looks the option up by tag inside the popup: "2" opens the promoted app's store page,
        // "1" closes the popup.
        return a.findViewById(R.id.bgrLatestAppDialog).findViewWithTag(tag);
    }

    @Test
    public void updatePromptAndCrossPromotion() throws Exception {
        backend = Host.backend();
        Map<String, String> latest = backend.table("latestapp").get(0);
        // A version above the app's own makes the update prompt appear on start.
        latest.put("version", "9.0");
        latest.put("appType", "2");
        // A newer version: Update opens this app's store page and leaves.
        Activity a = start(null);
        assertEquals("A new version of the app is available. Update now?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        // Update opens the store page of this app's package, and the start screen finishes.
        assertEquals("market://details?id=com.nortevia.dorravex", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
        // Asked again on the next start; No thanks goes on and remembers the version.
        Host.restart();
        a = start(null);
        // No thanks closes the prompt and the app goes on to the IPO screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        a = Host.follow(a);
        assertEquals("IPOActivity", a.getClass().getSimpleName());

        // Cross-promotion: counted on each start; at count 3 its image is downloaded and shown (the count goes on to 4).
        File images = new File(a.getCacheDir(), "images");
        // Each pass checks the popup on the screen from the previous start, then starts again as a
        // new process.
        for (int opens = 2; opens <= 4; opens++) {
            assertEquals(View.GONE, a.findViewById(R.id.bgrLatestAppDialog).getVisibility());
            Host.restart();
            a = start(null);
            assertEquals("IPOActivity", a.getClass().getSimpleName());
            // The images cache stays empty until the pass where opens is 4, then holds one file.
            assertEquals(opens < 4 ? 0 : 1, images.list().length);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgrLatestAppDialog).getVisibility());
        DownloadableView image = a.findViewById(R.id.imgLatestApplication);
        assertTrue(image.getImgView().getDrawable() instanceof BitmapDrawable);
        // The promoted app's store page opens and the popup closes.
        option(a, "2").performClick();
        assertEquals("market://details?id=com.nortevia.loanplanner", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, a.findViewById(R.id.bgrLatestAppDialog).getVisibility());
        // Another app promoted with the same image: shown at the next multiple of 3; No thanks closes it, count 0.
        latest.put("appPkgName", "com.nortevia.taxhelper");
        // With a new package, the popup is shown only on the start where opens is 7.
        for (int opens = 5; opens <= 7; opens++) {
            Host.restart();
            a = start(null);
            assertEquals(opens == 7 ? View.VISIBLE : View.GONE, a.findViewById(R.id.bgrLatestAppDialog).getVisibility());
        }
        option(a, "1").performClick();
        assertEquals(View.GONE, a.findViewById(R.id.bgrLatestAppDialog).getVisibility());
        // No thanks resets the open count to 0.
        assertEquals(0, ApplicationData.getSharedInstance().getNoOfTimesAppOpenedLatestApp());
    }
}
