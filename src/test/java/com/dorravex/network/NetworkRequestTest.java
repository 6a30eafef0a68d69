/*
 * Exercises the app's request and parsing path without its screens. Each test starts from
 * Host.backend() and launches a RequestTask, the offering task ApplicationData returns, or a
 * CurrentPriceTask. It then settles the looper until the delegate or callback reports. The outcome
 * is read from ApplicationData's shared state, meaning the last response code and the stores the
 * parsers fill, rather than from the reply text. Bodies are the XML the screens build, so the
 * backend's tables decide each expected count.
 */
package com.dorravex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorravex.custom.curprice.CurrentPriceTask;
import com.dorravex.data.AppConstant.HTTPResponseCode;
import com.dorravex.data.AppConstant.HttpRequestType;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.LiveSubscription;
import com.dorravex.data.offering.Message;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.data.stock.StockTip;
import com.nortevia.dorravex.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Requests through RequestTask and the parsers against the backend stand-in, as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    /**
     * Polls at most 200 times, settling 100 ms each time, which allows about 20 seconds of settled
     * time. The final check then fails with "no reply" instead of looping forever.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
        assertTrue("no reply", done.getAsBoolean());
    }

    /** The delegate of a task; reply[0] is set when the parser and the delegate have run. */
    private static RequestTaskDelegate delegate(String[] reply) {
        // Only backgroundActivityComp records anything. Errors and timeouts are ignored, so they
        // show up as an await() failure. A null reply text also leaves reply[0] null and counts as
        // no reply.
        return new RequestTaskDelegate() {
            public void backgroundActivityComp(String txt, HttpRequestType type, Object extra) {
                reply[0] = txt;
            }
            public void percentageDownloadCompleted(int progress, Object data) {
            }
            public void codeError(int errorCode) {
            }
            public void timeOut() {
            }
        };
    }

    /** Runs a request as the screens do (execute(url[, body])) and returns the reply's response code. */
    private static HTTPResponseCode run(HttpRequestType type, Object extra, String... params) {
        String[] reply = new String[1];
        // params[0] is the URL, passed both to the constructor and as the first execute()
        // argument. A second param, when given, is the request body.
        RequestTask task = new RequestTask(params[0], type, extra);
        task.delegate = delegate(reply);
        task.execute(params);
        await(() -> reply[0] != null);
        // The code is read from ApplicationData, where the parse left it, not derived from the
        // reply text.
        return ApplicationData.getSharedInstance().getResponseCode();
    }

    private static HTTPResponseCode offerings(Offering offering, boolean paging) {
        String[] reply = new String[1];
        // The helper never calls execute() on the returned task; it only attaches a delegate. A
        // reply can therefore only come if ApplicationData starts the task itself. The paging flag
        // selects the past-list page request.
        ApplicationData.getSharedInstance().getOfferingRequestTask(null, offering, paging).delegate = delegate(reply);
        await(() -> reply[0] != null);
        return ApplicationData.getSharedInstance().getResponseCode();
    }

    @Test
    public void offeringListSyncsIntoTheDatabaseThenIsAlreadyUpdated() throws Exception {
        Backend backend = Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        Offering ipos = appData.getOfferingById(1);
        // The first sync stores the records and the backend's version as the IPO content date. The
        // second call sends that date and gets AlreadyUpdated.
        assertEquals(HTTPResponseCode.Success, offerings(ipos, false));
        assertEquals(backend.version, appData.getIPOContentDate());
        assertEquals(HTTPResponseCode.AlreadyUpdated, offerings(ipos, false));

        // A new process reads the records back from the database: drafts skipped, cancelled ones not kept.
        Host.restart();
        // After Host.restart() the shared instance is fetched again, so what follows is read back
        // from the database.
        appData = ApplicationData.getSharedInstance();
        assertEquals("Granite Housing Finance Ltd", appData.getIPOById(107).getName());
        assertEquals("GRANITEHF", appData.getIPOById(107).getCompanyCode());
        // A record with no start date is still kept, with an empty string and not null.
        assertEquals("", appData.getIPOById(110).getStartDate());
        assertNull(appData.getIPOById(113));
        assertNull(appData.getIPOById(114));
        assertTrue(appData.getOfferingById(1).getRecords().contains(appData.getIPOById(107)));
    }

    @Test
    public void pastListPagesToItsEnd() throws Exception {
        Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        Offering ipos = appData.getOfferingById(1);
        // Each pass requests the next past page. The loop continues while the first paging value
        // is at least the second.
        int pages = 0;
        do {
            assertEquals(HTTPResponseCode.Success, offerings(ipos, true));
            pages++;
        } while (appData.getPagingInfo().get(0) >= appData.getPagingInfo().get(1));
        // 11 records with a start date, 5 a page; the draft and the cancelled one are not kept.
        assertEquals(3, pages);
        // Only past records are collected, and they must be exactly ids 101 to 106.
        ArrayList<Long> past = new ArrayList<>();
        for (Object ipo : ipos.getPastRecords()) {
            past.add(((IPO) ipo).getId());
        }
        for (long id = 101; id <= 106; id++) {
            assertTrue(past + " lacks " + id, past.contains(id));
        }
        assertEquals(6, past.size());
    }

    @Test
    public void faqQuizNotificationAndStockTipRepliesFillTheirStores() throws Exception {
        Backend backend = Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();

        String faq = "https://webservice.example/faqslist.php";
        // The request body carries the stored FAQ content date inside <datetime>. Afterwards that
        // date equals the Modified value of the eighth stored row, index 7, and FAQ id 8 is not
        // kept.
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.FAQRequest, null, faq,
                "<data><datetime>" + appData.getFAQContentDate() + "</datetime></data>"));
        assertEquals(3, appData.getFaqCategories().size());
        assertEquals("What is an IPO?", appData.getFAQById(1).getQuestion());
        assertNull(appData.getFAQById(8));
        assertEquals(backend.store.get("faq").get(7).get("Modified"), appData.getFAQContentDate());

        // Questions new, then one the server has changed since: its options are replaced, not added.
        String quiz = "https://api.quiz-service.example/getQuizQuestions.php";
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.QuizQuestionsRequest, null, quiz,
                "<data><datetime>" + appData.getQuizQuestionsContentDate() + "</datetime></data>"));
        assertEquals(9, appData.getQuizQuestions().size());
        Map<String, String> changed = backend.store.get("quiz").get(1);
        // Row index 1 is question id 2. Setting its Modified to one minute from now, in the
        // space-separated date format, makes it newer than the stored date, so the next request
        // returns it.
        changed.put("Modified", LocalDateTime.now().plusMinutes(1).toString().replace('T', ' '));
        changed.put("Option4", "Current account");
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.QuizQuestionsRequest, null, quiz,
                "<data><datetime>" + appData.getQuizQuestionsContentDate() + "</datetime></data>"));
        // The count stays at nine because the changed question replaces its stored copy.
        assertEquals(9, appData.getQuizQuestions().size());
        assertEquals("[Demat account, Savings account, Loan account, Current account]",
                appData.getQuizQuestionRecordById(2).getAnswers().toString());

        String notifications = "https://service.offerings.example/getNotificationList.php";
        // recordId -1 requests the whole list, and seven records are stored. Sending the newest
        // id, 7, gets AlreadyUpdated.
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.NotificationListRequest, null, notifications,
                "<data><recordId>-1</recordId></data>"));
        assertEquals(7, appData.getNotifications(false).size());
        assertEquals("Neem Organics Ltd", appData.getNotificationById(7).getTitle());
        assertEquals(HTTPResponseCode.AlreadyUpdated, run(HttpRequestType.NotificationListRequest, null, notifications,
                "<data><recordId>7</recordId></data>"));

        // The stock-tip request has only a URL, so execute() gets no body.
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.StockTipsRequest, null,
                "https://webservice.stocktips.example/getstocklist.php"));
        ArrayList<StockTip> tips = appData.getStockTips();
        assertEquals(8, tips.size());
        assertEquals("WESTCOTEX", tips.get(4).getCode());
        assertEquals(11.49, tips.get(4).getResult(), 0.01);   // |100 - 100 * 104 / 117.5|
        assertEquals(0.0, tips.get(0).getResult(), 0);
    }

    @Test
    public void discussionMessageIsSentListedAndDeletedOnlyByItsPoster() throws Exception {
        Host.backend();
        String base = "https://webservice.offerings.example/";
        ArrayList<Message> messages = new ArrayList<>();
        String thread = "<type>1</type><recordId>107</recordId>";
        // messageId -1 with refresh 0 requests the newest page, ten of the thread's messages. The
        // list passed as extra is filled by the parser.
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.MessageListRequest, messages,
                base + "getIPOBlogMessagesPage.php", "<data>" + thread + "<messageId>-1</messageId><refresh>0</refresh></data>"));
        assertEquals(10, messages.size());
        // The send quotes messageId 12 from the listed page. The parser adds the new message, id
        // 16, to the same list, so it grows to 11.
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.SendMessageRequest, messages, base + "sendIPOBlogMessage.php",
                "<data><name>Nila</name><email>nila@mail.example</email><phone>9811100009</phone><notificationCode>ipo107"
                        + "</notificationCode><message>Applied for two lots.</message>" + thread + "<messageId>12</messageId></data>"));
        Message sent = ApplicationData.getSharedInstance().getMessageById(messages, 16);
        assertEquals("Applied for two lots.", sent.getMessage());
        assertEquals(11, messages.size());

        // Deletion is keyed by mobile number. Another number gets LoginError, and only the
        // poster's own number succeeds.
        String delete = "<data><mobileno>%s</mobileno>" + thread + "<messageId>16</messageId></data>";
        assertEquals(HTTPResponseCode.LoginError, run(HttpRequestType.DeleteMessageRequest, null,
                base + "deleteIPOBlogMessage.php", String.format(delete, "9811100001")));
        assertEquals(HTTPResponseCode.Success, run(HttpRequestType.DeleteMessageRequest, null,
                base + "deleteIPOBlogMessage.php", String.format(delete, "9811100009")));
        // A fresh list is fetched to confirm the deletion on the backend: id 16 is gone and id 12
        // remains.
        ArrayList<Message> latest = new ArrayList<>();
        run(HttpRequestType.MessageListRequest, latest, base + "getIPOBlogMessagesPage.php",
                "<data>" + thread + "<messageId>-1</messageId><refresh>0</refresh></data>");
        assertNull(ApplicationData.getSharedInstance().getMessageById(latest, 16));
        assertNotNull(ApplicationData.getSharedInstance().getMessageById(latest, 12));
    }

    @Test
    public void currentPriceTaskFillsPricesFromTheBhavcopyAndTheBsePage() throws Exception {
        Host.backend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Double> prices = new HashMap<>();
        // Each code starts at 0.0. A code that no source provides keeps that value, as NOSUCH
        // shows.
        for (String code : new String[] {"ALDERTEX", "DELTAROAD", "PEARLAGRO", "NOSUCH"}) {
            prices.put(code, 0.0);
        }
        Object[] done = new Object[1];
        // The callback must receive the very map given to setCodePriceMap; this is checked by
        // identity below.
        CurrentPriceTask task = new CurrentPriceTask(activity, result -> done[0] = result);
        task.setCodePriceMap(prices);
        task.execute();
        await(() -> done[0] != null);
        assertTrue(done[0] == prices);
        // The latest bhavcopy (a past weekday) steps down from the stored close by a common factor.
        double factor = prices.get("ALDERTEX") / 268.4;
        // The factor must fall in (0.9, 1], which allows for the 0.4 % step per day back to the
        // latest bhavcopy.
        assertTrue(prices.toString(), factor > 0.9 && factor <= 1);
        assertEquals(55.9 * factor, prices.get("DELTAROAD"), 0.011);   // EQ preferred to BE
        // PEARLAGRO is exact and unscaled, so its price comes from the other page and not from the
        // bhavcopy.
        assertEquals(59.4, prices.get("PEARLAGRO"), 0);
        assertEquals(0.0, prices.get("NOSUCH"), 0);
    }

    @Test
    public void mainIpoAndSmeSubscriptionPagesParseIntoTheirCategories() throws Exception {
        Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        // Both offering lists are synced first so that SME record 207 and IPO record 107 exist.
        offerings(appData.getOfferingById(1), false);
        offerings(appData.getOfferingById(2), false);

        // An SME page first, then a main IPO's two pages: the order the bid column index is shared in.
        appData.setCurrentOfferingId(2);
        // setCurrentOfferingId(2) selects the SME category before the SME request. Only the first
        // '~'-separated subscription URL is fetched.
        SMEIPO sme = appData.getSMEIPOById(207);
        run(HttpRequestType.LiveSubscriptionSMEIPORequest, sme, sme.getSubscriptionUrl().split("~")[0]);
        assertEquals(HTTPResponseCode.Success, appData.getResponseCode());
        LiveSubscription live = sme.getLiveSubscription();
        // Category 0 shows 250000 bid shares and a subscription of 2.5. Category 5 carries the
        // total shares.
        assertEquals("250000", appData.getLiveSubscriptionCategoryFromId(live, 0).getBidShares());
        assertEquals(2.5, Double.parseDouble(appData.getLiveSubscriptionCategoryFromId(live, 0).getSubscription()), 0);
        assertEquals(6.1, Double.parseDouble(appData.getLiveSubscriptionCategoryFromId(live, 1).getSubscription()), 0);
        assertEquals("350000", appData.getLiveSubscriptionCategoryFromId(live, 5).getTotalShares());

        appData.setCurrentOfferingId(1);
        IPO ipo = appData.getIPOById(107);
        // The main IPO's subscription URL lists its pages separated by '~'. They are fetched in
        // order, and each parse must report Success.
        for (String page : ipo.getSubscriptionUrl().split("~")) {
            run(HttpRequestType.LiveSubscriptionMainIPORequest, ipo, page);
            assertEquals(HTTPResponseCode.Success, appData.getResponseCode());
        }
        live = ipo.getLiveSubscription();
        assertEquals("2700000", appData.getLiveSubscriptionCategoryFromId(live, 0).getBidShares());
        assertEquals(1.8, Double.parseDouble(appData.getLiveSubscriptionCategoryFromId(live, 0).getSubscription()), 0.011);
        assertEquals(35000, Long.parseLong(appData.getLiveSubscriptionCategoryFromId(live, 3).getBidShares()));
        // The IPO looked up again by id reports the same overall subscription, which must end
        // above 2.
        assertEquals(ipo.getSubscription(), appData.getIPOById(107).getSubscription(), 0);
        assertTrue(ipo.getSubscription() > 2);
    }
}
