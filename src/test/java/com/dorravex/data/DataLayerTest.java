/*
 * Robolectric tests of ApplicationData over its SQLite database. Records written through it must
 * come back after a simulated process restart, a version 5 database must be upgraded in place
 * keeping its rows, and dated IPO records must be split into current, past and proposed lists in a
 * fixed order. The helpers restart, day and ipo are shared; day builds dates relative to today in
 * AppConstant.ipoDateFormat so the results do not depend on the date the tests run.
 */
package com.dorravex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.nortevia.dorravex.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

/** The data layer as the app joins it: ApplicationData over DataBaseHelper, the readers and OfferingComparator. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /** A new process: the next getSharedInstance() builds a new ApplicationData that reads the database. */
    static ApplicationData restart() throws Exception {
        // After Host.restart the next getSharedInstance builds a new instance, so what it returns
        // is read back from the database and not kept in memory.
        Host.restart();
        return ApplicationData.getSharedInstance();
    }

    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Offset -1 gives yesterday and 2 gives two days ahead, written in the app's own date
        // format so they parse back as stored dates.
        return AppConstant.ipoDateFormat.format(calendar.getTime());
    }

    /**
     * Blank date strings make a record with no dates; the name is "IPO " followed by the id.
     */
    static IPO ipo(long id, String start, String end, String listing) {
        IPO ipo = new IPO();
        ipo.setId(id);
        ipo.setName("IPO " + id);
        ipo.setStartDate(start);
        ipo.setEndDate(end);
        ipo.setListingDate(listing);
        return ipo;
    }

    @Test
    public void recordsOfEachKindComeBackAfterRestart() throws Exception {
        ApplicationData appData = ApplicationData.getSharedInstance();
        // Open since yesterday and closing in two days, so the record counts as current.
        appData.insertIPO(ipo(901, day(-1), day(2), ""));
        SMEIPO sme = new SMEIPO();
        sme.setId(902);
        sme.setName("SME");
        appData.insertSMEIPO(sme);
        NCDBond ncd = new NCDBond();
        ncd.setId(903);
        ncd.setName("NCD");
        appData.insertNCDBond(ncd);
        BuyBack buyBack = new BuyBack();
        buyBack.setId(904);
        buyBack.setName("Buy back");
        appData.insertBuyBack(buyBack);
        OFSSection ofs = new OFSSection();
        ofs.setId(905);
        ofs.setName("OFS");
        appData.insertOFSection(ofs);
        RightIssues rights = new RightIssues();
        rights.setId(906);
        rights.setName("Rights");
        appData.insertRightIssues(rights);
        // One row is deleted, so after the restart the lookup for 903 returns null.
        assertEquals(1, appData.deleteNCDBond(ncd));

        ApplicationData restarted = restart();
        assertEquals("IPO 901", restarted.getIPOById(901).getName());
        assertEquals(day(2), restarted.getIPOById(901).getEndDate());
        assertEquals("SME", restarted.getSMEIPOById(902).getName());
        assertEquals(null, restarted.getNCDBondById(903));
        assertEquals("Buy back", restarted.getBuyBackById(904).getName());
        assertEquals("OFS", restarted.getOFSSectionById(905).getName());
        assertEquals("Rights", restarted.getRightIssuesById(906).getName());
        // Offering 1's current records include IPO 901, matched by equality with the record read
        // back.
        assertTrue(restarted.getOfferingById(1).getRecords().contains(restarted.getIPOById(901)));
    }

    @Test
    public void anOldDatabaseGetsTheMissingTablesAndColumns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts with no database file, so the version 5 schema built below is the only one
        // present.
        context.deleteDatabase("dorravex.sqlite");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("dorravex.sqlite"), null);
        old.execSQL("CREATE TABLE IPO (IPOID INTEGER PRIMARY KEY, IPOName TEXT, StartDate TEXT, EndDate TEXT,"
                + " OfferPrice DOUBLE, OfferPrice2 DOUBLE, LotSize INTEGER, Rating TEXT, Subscription DOUBLE,"
                + " ListingDate TEXT, ListingPrice DOUBLE, Description TEXT, RatedBy TEXT, ModifiedDate TEXT,"
                + " Status TEXT)");
        old.execSQL("INSERT INTO IPO (IPOID, IPOName, StartDate, EndDate, ListingDate) VALUES"
                + " (7, 'Old IPO', '2020-01-01', '2020-01-03', '2020-01-09')");
        // Both the SQLite user_version and the sqliteDBVersion preference read 5 before the
        // restart.
        old.setVersion(5);
        old.close();
        // commit writes the preference synchronously, so the restart below already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sqliteDBVersion", 5).commit();

        ApplicationData appData = restart();

        IPO kept = appData.getIPOById(7);
        assertNotNull(kept);
        assertEquals("Old IPO", kept.getName());
        // All three dates of the kept record lie in the past, so it appears among the past
        // records.
        assertTrue(appData.getOfferingById(1).getPastRecords().contains(kept));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dorravex.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor columns = db.rawQuery("PRAGMA table_info(IPO)", null);
             Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN"
                     + " ('SMEIPO', 'NCDBond', 'BuyBack', 'OFSSection', 'RightIssues', 'FAQ', 'FAQCategory',"
                     + " 'Notification', 'QuizQuestion')", null)) {
            // The IPO table created above has 15 columns; after the upgrade it must have 29.
            assertEquals(29, columns.getCount());
            tables.moveToFirst();
            // All nine named tables must exist after the upgrade.
            assertEquals(9, tables.getInt(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void datesSplitRecordsIntoCurrentPastAndProposedInComparatorOrder() throws Exception {
        ApplicationData appData = ApplicationData.getSharedInstance();
        IPO later = ipo(11, day(3), day(5), "");
        IPO open = ipo(12, day(-1), day(2), "");
        IPO olderPast = ipo(13, day(-20), day(-17), day(-12));
        IPO recentPast = ipo(14, day(-10), day(-7), day(-3));
        IPO proposed1 = ipo(15, "", "", "");
        IPO proposed2 = ipo(16, "", "", "");
        // Inserted out of order so the expected lists depend on the sorting, not on insertion
        // order.
        for (IPO record : Arrays.asList(proposed1, later, olderPast, open, proposed2, recentPast)) {
            appData.insertIPO(record);
        }
        Offering offering = appData.getOfferingById(1);
        appData.setOfferingRecordsAsPerDates(offering, true);

        // The open record comes before the one starting in three days; records ended before today
        // go to past with the most recent first; both undated records go to proposed, id 16 before
        // 15.
        assertEquals(Arrays.asList(open, later), offering.getRecords());
        assertEquals(Arrays.asList(recentPast, olderPast), offering.getPastRecords());
        assertEquals(Arrays.asList(proposed2, proposed1), offering.getProposedRecords());
    }
}
