/*
 * Holds the process-wide state behind the screens and does much of their shared work.
 * getSharedInstance builds a single instance; its initialize step opens the database and has each
 * SQLite reader read its table. Afterwards, inserts and deletes change both the in-memory list and
 * the table. The six offering sections split their records into current, past and proposed lists
 * by date. Paging cursors and per-section content dates feed the list requests that RequestTask
 * sends. Settings, counters and content dates live in the default SharedPreferences, while
 * screens, listeners and a tmp slot are held in fields so activities can pass objects to each
 * other.
 */
package com.dorravex.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.OfferingComparator;
import com.dorravex.customviews.CustomWebView;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.data.AppConstant.HTTPResponseCode;
import com.dorravex.data.AppConstant.HttpRequestType;
import com.dorravex.data.faq.FAQ;
import com.dorravex.data.faq.FAQCategory;
import com.dorravex.data.notification.NotificationRecord;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.LiveSubscription;
import com.dorravex.data.offering.Message;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.data.quiz.QuizResult;
import com.dorravex.data.stock.StockTip;
import com.dorravex.data.videos.VideoCategoryRecord;
import com.dorravex.data.videos.VideoRecord;
import com.dorravex.database.BuyBackSQLiteReader;
import com.dorravex.database.DataBaseHelper;
import com.dorravex.database.FAQCategorySQLiteReader;
import com.dorravex.database.FAQSQLiteReader;
import com.dorravex.database.IPOSQLiteReader;
import com.dorravex.database.NCDBondSQLiteReader;
import com.dorravex.database.NotificationSQLiteReader;
import com.dorravex.database.OFSSectionSQLiteReader;
import com.dorravex.database.QuizSQLiteReader;
import com.dorravex.database.RightIssuesSQLiteReader;
import com.dorravex.database.SMEIPOSQLiteReader;
import com.dorravex.interfaces.OfferingChangeListener;
import com.dorravex.network.RequestTask;
import com.dorravex.receiver.NotificationReceiver;
import com.dorravex.ui.MenuActivity;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.dorravex.ui.offerings.LiveSubscriptionActivity;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.dorravex.ui.offerings.OfferingsActivity;
import com.dorravex.ui.offerings.OfferingsFragment;
import com.dorravex.ui.offerings.PastOfferingsFragment;
import com.dorravex.ui.offerings.ProposedOfferingsFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortevia.dorravex.DorraVex;
import com.nortevia.dorravex.R;
import com.nortevia.dorravex.StartUpActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared data and navigation of the application, one instance per process. It keeps the settings
 * in SharedPreferences, the offering records read once from the database into lists, the offering
 * sections (ids 1 to 6) and the other menu entries (ids 7 to 11), and the state of the last
 * server response. Built from the application context of DorraVex.
 */
public class ApplicationData {

    /**
     * The offering list, paging and detail URL parts are relative to this address.
     */
    private static final String OFFERING_BASE_URL = "https://webservice.offerings.example/";

    /**
     * This is the cached instance. getSharedInstance replaces it when DorraVex.getAppContext()
     * returns a different object.
     */
    private static ApplicationData sharedInstance;

    // Set by ParseManager: the version and the latest-app content just received.
    public String appVersionContent;
    public String latestAppContent;

    /**
     * The application context captured at construction; preferences, resources, alarms and system
     * services are all reached through it.
     */
    private Context appContext;
    private SharedPreferences preferences;
    /**
     * Opened once in initialize and passed to every reader call that inserts, updates, deletes or
     * reads.
     */
    private SQLiteDatabase database;
    /**
     * Rebuilt by setAppThemeIndex, so getAppTheme reflects a theme change at once.
     */
    private AppTheme appTheme;

    private IPOSQLiteReader ipoReader;
    private SMEIPOSQLiteReader smeIPOReader;
    private NCDBondSQLiteReader ncdBondReader;
    private BuyBackSQLiteReader buyBackReader;
    private OFSSectionSQLiteReader ofsSectionReader;
    private RightIssuesSQLiteReader rightIssuesReader;
    private FAQSQLiteReader faqReader;
    private FAQCategorySQLiteReader faqCategoryReader;
    private NotificationSQLiteReader notificationReader;
    private QuizSQLiteReader quizReader;

    /**
     * Holds the eleven menu entries built by buildOfferings: ids 1 to 6 are offering sections with
     * URLs, and 7 to 11 are other screens with empty URLs.
     */
    private ArrayList<Offering> offerings = new ArrayList<>();
    /**
     * currentOffering is changed only by setCurrentOffering. setCurrentOfferingId saves the id but
     * does not move currentOffering, so callers must also call setCurrentOffering.
     */
    private Offering currentOffering;
    private int currentOfferingId;
    /**
     * Kept in memory only, unlike currentOfferingId, so a new process starts with the saved
     * current offering id.
     */
    private int selectedMenuOptionId;
    /**
     * This class only exposes the list through getRequestedOfferings; it never adds to it.
     */
    private ArrayList<Integer> requestedOfferings = new ArrayList<>();

    private ArrayList<IPO> ipos = new ArrayList<>();
    private ArrayList<SMEIPO> smeIPOs = new ArrayList<>();
    private ArrayList<NCDBond> ncdBonds = new ArrayList<>();
    private ArrayList<BuyBack> buyBacks = new ArrayList<>();
    private ArrayList<OFSSection> ofsSections = new ArrayList<>();
    private ArrayList<RightIssues> rightIssues = new ArrayList<>();
    private ArrayList<FAQ> faqList = new ArrayList<>();
    private ArrayList<FAQCategory> faqCategories = new ArrayList<>();
    private ArrayList<NotificationRecord> notifications = new ArrayList<>();
    private ArrayList<QuizQuestion> quizQuestions = new ArrayList<>();
    /**
     * Quiz questions grouped by level and rebuilt by setQuestionsAsPerLevel. setQuestionAsPerLevel
     * removes a question from every group before adding it to its own.
     */
    private HashMap<Integer, ArrayList<QuizQuestion>> levelQuestions = new HashMap<>();
    private QuizResult quizResult = new QuizResult();
    private ArrayList<VideoCategoryRecord> videoCategoryRecords = new ArrayList<>();
    private ArrayList<VideoRecord> videoRecords = new ArrayList<>();
    private ArrayList<StockTip> stockTips = new ArrayList<>();
    private ArrayList<LPSApplication> lpsApplications = new ArrayList<>();

    /**
     * Maps the SYMBOL column of the stored bhavcopy to all of that symbol's rows, for example one
     * per series. The map object is cleared and refilled in place by setNSEStockCodeRowsMap, so
     * references from the getter stay current.
     */
    private HashMap<String, ArrayList<String[]>> nseStockCodeRowsMap = new HashMap<>();
    /**
     * Maps a company code to a price string. This class only reads it; callers fill it through
     * getBseStockCodeRowsMap.
     */
    private HashMap<String, String> bseStockCodeRowsMap = new HashMap<>();
    private String nseSubscriptionHTML = "";
    private String bseSubscriptionHTML = "";

    // Paging cursors by request type (1 to 6, and 7, 10, 15 for the proposed lists).
    private HashMap<Integer, String> pagingRecordIds = new HashMap<>();
    /**
     * This class only exposes the list through getPagingInfo.
     */
    private ArrayList<Integer> pagingInfo = new ArrayList<>();
    /**
     * Describes the last request built by getOfferingRequestTask, read back through the getters.
     * offeringRequestType is -1 until the first request.
     */
    private boolean isPagingRequest;
    private int offeringRequestType = -1;

    /**
     * Holds the last server response as set by the parsers. responseCode is null until one is set.
     */
    private HTTPResponseCode responseCode;
    private String responseMsg = "";

    private LatestApplication latestApplication;
    /**
     * These flags start true in each new process and are never saved, so each process begins by
     * showing the dialog and sending these requests again.
     */
    private boolean shouldLatestAppDialogShow = true;
    private boolean shouldSendNotificationRequest = true;
    private boolean shouldSendQuizQuestionRequest = true;
    private boolean isCalendarNewDataRequired = true;
    private boolean isGetCurrentPrice = true;
    /**
     * Starts at the epoch until a time is recorded; the setter turns null into the epoch, so the
     * field is never null.
     */
    private Date lastFullScreenAddVisibleTime = new Date(0);

    private User user;
    /**
     * These are hand-off slots between screens. showLiveSubscription, for example, parks a
     * TextView in tmpObject for the next screen. Nothing here clears either slot.
     */
    private Object tmpObject;
    @SuppressWarnings("rawtypes")
    private ArrayList tmpList = new ArrayList();

    /**
     * Screens and listeners register themselves here so other code can reach them. Each reference
     * is kept until it is replaced.
     */
    private OfferingChangeListener offeringChangeListener;
    private OfferingsFragment offeringsFragment;
    private PastOfferingsFragment pastOfferingsFragment;
    private ProposedOfferingsFragment proposedOfferingsFragment;
    private DiscussionActivity discussionActivity;

    private ApplicationData(Context context) {
        this.appContext = context;
        // The default SharedPreferences file holds every setting, content date, counter and alarm
        // id this class stores.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds the instance on first use. The database readers ask for this instance themselves, so
     * the database is read only after the instance is assigned.
     */
    public static synchronized ApplicationData getSharedInstance() {
        // Bound to the running Application: a new one (a new process) gets a new instance.
        if (sharedInstance == null || sharedInstance.appContext != DorraVex.getAppContext()) {
            sharedInstance = new ApplicationData(DorraVex.getAppContext());
            // initialize runs on the calling thread while the lock is held. Because Java locks are
            // reentrant, the readers' own getSharedInstance calls return the new instance at once,
            // while other threads wait until the database has been read.
            sharedInstance.initialize();
        }
        return sharedInstance;
    }

    private void initialize() {
        // buildOfferings must run first, because setCurrentOffering and the date split below look
        // offerings up by id. A saved id defaults to 1.
        buildOfferings();
        currentOfferingId = preferences.getInt("currentOfferingId", 1);
        setCurrentOffering();
        selectedMenuOptionId = currentOfferingId;
        appTheme = new AppTheme(appContext, getAppThemeIndex());

        // All readers are created before the database is opened, so every one exists when
        // readRecords is called below.
        ipoReader = new IPOSQLiteReader();
        smeIPOReader = new SMEIPOSQLiteReader();
        ncdBondReader = new NCDBondSQLiteReader();
        buyBackReader = new BuyBackSQLiteReader();
        ofsSectionReader = new OFSSectionSQLiteReader();
        rightIssuesReader = new RightIssuesSQLiteReader();
        faqReader = new FAQSQLiteReader();
        faqCategoryReader = new FAQCategorySQLiteReader();
        notificationReader = new NotificationSQLiteReader();
        quizReader = new QuizSQLiteReader();

        DataBaseHelper dataBaseHelper = new DataBaseHelper(appContext);
        // createDatabase's result is only logged; openDataBase is called either way, and its
        // myDataBase becomes the shared handle.
        boolean isCreated = dataBaseHelper.createDatabase();
        dataBaseHelper.openDataBase();
        database = dataBaseHelper.myDataBase;
        AppDebugLog.println("Database in initialize of ApplicationData : " + isCreated + " : " + database);

        ipoReader.readRecords(database);
        smeIPOReader.readRecords(database);
        ncdBondReader.readRecords(database);
        buyBackReader.readRecords(database);
        ofsSectionReader.readRecords(database);
        rightIssuesReader.readRecords(database);
        // Categories are read before FAQs, and setFAQCategoryWise runs after both, so each
        // category's list can be filled by the FAQ's category id.
        faqCategoryReader.readRecords(database);
        faqReader.readRecords(database);
        notificationReader.readRecords(database);
        quizReader.readRecords(database);
        setFAQCategoryWise();

        // Only ids 1 to 6 have record lists; the initial split always sorts them.
        for (int id = 1; id <= 6; id++) {
            setOfferingRecordsAsPerDates(getOfferingById(id), true);
        }

        // A user object is built only when details were saved, so getUser returns null until then.
        if (preferences.getString("userDetails", "").length() > 0) {
            setUser();
        }
    }

    private void buildOfferings() {
        // Each entry has an id, a title, a drawable name as the icon, and the list, paging and
        // detail paths appended to OFFERING_BASE_URL. Entries 7 to 11 carry empty paths.
        addOffering(1, appContext.getString(R.string.lbl_ipo_guide), "ic_ipo", "getIPOList.php", "getIPOListPage.php", "getIPODetail.php");
        addOffering(2, appContext.getString(R.string.lbl_sme_ipo_guide), "ic_sme_ipo", "getSMEIPOList.php", "getSMEIPOListPage.php", "getSMEIPODetail.php");
        addOffering(3, appContext.getString(R.string.lbl_ncd_bonds_guide), "ic_ncd", "getNCDBondList.php", "getNCDBondListPage.php", "getNCDBondDetail.php");
        addOffering(4, appContext.getString(R.string.lbl_buy_backs), "ic_buyback", "getBuyBackList.php", "getBuyBackListPage.php", "getBuyBackDetail.php");
        addOffering(5, appContext.getString(R.string.lbl_ofs_for_sale), "ic_ofs", "getOFSList.php", "getOFSListPage.php", "getOFSDetail.php");
        addOffering(6, appContext.getString(R.string.lbl_right_issues), "ic_rights", "getRightIssuesList.php", "getRightIssuesListPage.php", "getRightIssuesDetail.php");
        addOffering(7, appContext.getString(R.string.lbl_offering_calendar), "ic_calendar", "", "", "");
        addOffering(8, appContext.getString(R.string.title_videos), "ic_videos", "", "", "");
        addOffering(9, appContext.getString(R.string.title_notifications), "ic_notifications", "", "", "");
        addOffering(10, appContext.getString(R.string.lbl_quiz), "ic_quiz", "", "", "");
        addOffering(11, appContext.getString(R.string.lbl_stock_tips), "ic_stock_app", "", "", "");
    }

    private void addOffering(int id, String title, String icon, String listUrl, String pagingUrl, String detailUrl) {
        Offering offering = new Offering();
        offering.setId(id);
        offering.setTitle(title);
        offering.setIcon(icon);
        offering.setListUrl(listUrl);
        offering.setPagingUrl(pagingUrl);
        offering.setDetailUrl(detailUrl);
        offerings.add(offering);
    }

    // region Context, device and helpers

    public Context getAppContext() {
        return appContext;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public int getAppThemeIndex() {
        // Index 0 is the default theme when none is saved.
        return preferences.getInt("appThemeIndex", 0);
    }

    public void setAppThemeIndex(int index) {
        // The index is saved and appTheme rebuilt in the same call, so screens that call setTheme
        // afterwards use the new colours.
        preferences.edit().putInt("appThemeIndex", index).apply();
        appTheme = new AppTheme(appContext, index);
    }

    /**
     * Colours the window of the activity with the current theme: status bar and background.
     */
    public void setTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(appTheme.getColorPrimaryDark());
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(appTheme.getNormalBackgroundColor()));
    }

    public void restartApplication(Activity activity) {
        Intent intent = new Intent(activity, StartUpActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so StartUpActivity
        // becomes the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void setActivityOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 2 = Android, the device type sent at registration.
     */
    public int getDeviceType() {
        return 2;
    }

    public String getAppVersionName() {
        String versionName = "";
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppDebugLog.println("Exception in getAppVersionName : " + e.getLocalizedMessage());
        }
        // Returns "" instead of null when the lookup fails or versionName is null, so callers can
        // concatenate it safely.
        return versionName == null ? "" : versionName;
    }

    public String getDocDirectory() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Value of the public static int field named resName in rClass (e.g. R.drawable), 0 if none.
     */
    public int getResId(String resName, Context context, Class<?> rClass) {
        // getField finds public fields only, and getInt(null) reads a static one. For example,
        // getResId("ic_ipo", ctx, R.drawable.class) gives that drawable's id. A missing name
        // returns 0, which Android never uses as a resource id.
        try {
            Field field = rClass.getField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            AppDebugLog.println("Exception in getResId : " + resName + " : " + e.getLocalizedMessage());
            return 0;
        }
    }

    public String getResName(Context context, int resId) {
        try {
            // Returns "" for an id the resources do not know, instead of throwing.
            return context.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no ConnectivityManager or no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isStringNullOrEmpty(String str) {
        // Whitespace counts as content here: " " is not empty, unlike in isValidMessage.
        return str == null || str.length() == 0;
    }

    /**
     * True when str parses as a whole number, or as any number when allowDecimal is set.
     */
    public boolean isValidNumber(String str, boolean allowDecimal) {
        // For example, " 12 " is valid either way after trimming, "12.5" is valid only with
        // allowDecimal, and null or "" is never valid.
        if (isStringNullOrEmpty(str)) {
            return false;
        }
        try {
            if (allowDecimal) {
                Double.parseDouble(str.trim());
            } else {
                Long.parseLong(str.trim());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getCurrentDateTime() {
        // The current time is formatted with dateTimeFormat, the same format used for stored alarm
        // and chat times.
        return getDateStringFromDate(AppConstant.dateTimeFormat, new Date());
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getTmpList() {
        return tmpList;
    }

    public Object getTmpObject() {
        return tmpObject;
    }

    public void setTmpObject(Object tmpObject) {
        this.tmpObject = tmpObject;
    }

    public void vibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 300 ms; a device without a Vibrator service is skipped.
            vibrator.vibrate(300);
        }
    }

    public void logActivityEvent(Activity activity) {
        AppDebugLog.println("Screen : " + activity.getClass().getSimpleName());
    }

    /**
     * Shares the app's state (version, token, content dates) as text.
     */
    public void shareDebugFile(Activity activity) {
        // The token reads "-1" when none was saved, and the content dates read "" until first set.
        String text = "Version : " + getAppVersionName()
                + "\nToken : " + getGCMTokenId()
                + "\nRegistered : " + isRegistrationComplete()
                + "\nContent : " + getContentUpdateTime()
                + "\nIPO : " + getIPOContentDate() + " SME : " + getSMEIPOContentDate();
        shareText(activity, text);
    }

    public void setViewWeight(View view, float weight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a view inside a LinearLayout has a weight. For any other parent this does nothing.
        // setLayoutParams is called so the new weight triggers a layout pass.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = weight;
            view.setLayoutParams(params);
        }
    }

    // endregion

    // region Preferences and settings

    public boolean isRegistrationComplete() {
        return preferences.getBoolean("isRegistrationComplete", false);
    }

    public void setIsRegistrationComplete(boolean isComplete) {
        preferences.edit().putBoolean("isRegistrationComplete", isComplete).apply();
    }

    public String getGCMTokenId() {
        // "-1" means no token; setGCMTokenId also stores "-1" for null, so this never returns
        // null.
        return preferences.getString("gcmTokenId", "-1");
    }

    public void setGCMTokenId(String tokenId) {
        preferences.edit().putString("gcmTokenId", tokenId == null ? "-1" : tokenId).apply();
    }

    /**
     * The version the user declined (not the field appVersionContent, which holds the one just
     * received).
     */
    public String getAppVersionContent() {
        return preferences.getString("appVersionContent", "");
    }

    public void setAppVersionContent(String content) {
        preferences.edit().putString("appVersionContent", content).apply();
    }

    public String getAdVolumeOption() {
        String[] options = appContext.getResources().getStringArray(R.array.volume_options);
        // The default is the first entry of R.array.volume_options; "ON" is used only when that
        // array is empty.
        return preferences.getString("adVolumeOption", options.length > 0 ? options[0] : "ON");
    }

    public void setAdVolumeOption(String option) {
        preferences.edit().putString("adVolumeOption", option).apply();
    }

    /**
     * Index of the saved topic mode in R.array.topics_notification_mode, 0 when none is saved.
     */
    public int getCurNotificationModeIndex(Context context) {
        // The saved mode is compared ignoring case. An unknown mode, or no saved mode, gives index
        // 0.
        String mode = preferences.getString("notificationMode", "");
        String[] modes = context.getResources().getStringArray(R.array.topics_notification_mode);
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equalsIgnoreCase(mode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Subscribes to the topic of the chosen mode, unsubscribes from the other modes' topics and
     * saves the mode.
     */
    public void subscribeForIPONotification(String topicMode) {
        // Every other mode's topic is unsubscribed before the chosen one is subscribed, so at most
        // one mode's topic stays active. The subscriptions run asynchronously in
        // FirebaseMessaging, and the mode is saved without waiting for them.
        String[] modes = appContext.getResources().getStringArray(R.array.topics_notification_mode);
        for (String mode : modes) {
            if (!mode.equalsIgnoreCase(topicMode)) {
                shouldSubscribeForTopic(false, mode);
            }
        }
        shouldSubscribeForTopic(true, topicMode);
        preferences.edit().putString("notificationMode", topicMode).apply();
    }

    public void shouldSubscribeForTopic(boolean subscribe, String topic) {
        // An empty or null topic is ignored, so saving an empty mode makes no subscription.
        if (isStringNullOrEmpty(topic)) {
            return;
        }
        AppDebugLog.println("Topic subscription : " + subscribe + " : " + topic);
        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    public String getShareApplicationMsg() {
        return "<b>" + appContext.getString(R.string.app_name) + "</b><br/>"
                + "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
    }

    public int getSelectedMenuOptionId() {
        return selectedMenuOptionId;
    }

    public void setSelectedMenuOptionId(int id) {
        // Kept in memory only, unlike setCurrentOfferingId.
        selectedMenuOptionId = id;
    }

    /**
     * Saves the chat user as "name~mobile~email".
     */
    public void setUserDetails(String details) {
        // Fields are joined with "~", so a "~" inside a value would shift the fields that setUser
        // reads back.
        preferences.edit().putString("userDetails", details).apply();
    }

    public void setUser() {
        // The -1 limit keeps trailing empty fields: "Ann~~" gives ["Ann", "", ""]. Missing fields
        // become "", and details[0] always exists, even for "".
        String[] details = preferences.getString("userDetails", "").split("~", -1);
        user = new User();
        user.setName(details[0]);
        user.setMobileNo(details.length > 1 ? details[1] : "");
        user.setEmail(details.length > 2 ? details[2] : "");
    }

    public User getUser() {
        return user;
    }

    /**
     * Name of the first Google account, "" when there is none.
     */
    public String getPrimaryEmailAddress() {
        // The first Google account as the AccountManager lists it, or "" when there is none.
        Account[] accounts = AccountManager.get(appContext).getAccountsByType(AppConstant.ACCOUNT_TYPE_GOOGLE);
        return accounts.length > 0 ? accounts[0].name : "";
    }

    public Date getLastFullScreenAddVisibleTime() {
        return lastFullScreenAddVisibleTime;
    }

    public void setLastFullScreenAddVisibleTime(Date time) {
        // null is stored as the epoch, so getLastFullScreenAddVisibleTime never returns null.
        lastFullScreenAddVisibleTime = time == null ? new Date(0) : time;
    }

    // endregion

    // region Offerings, requests and navigation

    public Offering getOfferingById(int id) {
        // This is a linear search over the eleven entries. Any id outside 1 to 11 gives null.
        for (Offering offering : offerings) {
            if (offering.getId() == id) {
                return offering;
            }
        }
        return null;
    }

    public int getCurrentOfferingId() {
        return currentOfferingId;
    }

    public void setCurrentOfferingId(int id) {
        currentOfferingId = id;
        // The id is saved for the next process; currentOffering changes only when
        // setCurrentOffering is called.
        preferences.edit().putInt("currentOfferingId", id).apply();
    }

    public Offering getCurrentOffering() {
        return currentOffering;
    }

    /**
     * The current offering becomes the one of the current id; an unknown id gives offering 1.
     */
    public void setCurrentOffering() {
        Offering offering = getOfferingById(currentOfferingId);
        // For example, a saved id of 12 matches nothing, so offering 1 becomes current.
        currentOffering = offering != null ? offering : getOfferingById(1);
    }

    public ArrayList<Integer> getRequestedOfferings() {
        return requestedOfferings;
    }

    /**
     * Builds, starts and returns the list request of the offering. A paging request goes to the
     * paging URL with the cursor of its list; the proposed tab of IPOs, buy backs and right issues
     * pages with request types 7, 10 and 15. Body:
     * &lt;data&gt;&lt;type&gt;T&lt;/type&gt;&lt;vdate&gt;contentDate&lt;/vdate&gt;&lt;recordID&gt;cursor&lt;/recordID&gt;&lt;/data&gt;
     */
    public RequestTask getOfferingRequestTask(Activity activity, Offering offering, boolean isPaging) {
        int requestType = offering.getId();
        // The request type is the offering id, except when paging the proposed tab (tab index 2)
        // of OfferingsActivity: there 1 becomes 7, 4 becomes 10 and 6 becomes 15. Other offerings
        // keep their id on that tab.
        if (isPaging && activity instanceof OfferingsActivity && ((OfferingsActivity) activity).getCurTabIndex() == 2) {
            if (requestType == 1) {
                requestType = 7;
            } else if (requestType == 4) {
                requestType = 10;
            } else if (requestType == 6) {
                requestType = 15;
            }
        }
        // Both values are stored before sending, so isPagingRequest() and getOfferingRequestType()
        // describe this request while its response is handled.
        this.isPagingRequest = isPaging;
        this.offeringRequestType = requestType;

        String url = OFFERING_BASE_URL + (isPaging ? offering.getPagingUrl() : offering.getListUrl());
        String cursor = "";
        // The cursor is looked up by the mapped type, 7 for proposed IPOs, for example. A first
        // page, or a type with no cursor yet, sends an empty recordID.
        if (isPaging && pagingRecordIds.containsKey(requestType)) {
            cursor = pagingRecordIds.get(requestType);
        }
        // Locale.US keeps the %d digits ASCII. vdate is the content date of the offering id, not
        // of the mapped type, so proposed and current IPO paging send the same date.
        String postContent = String.format(Locale.US, "<data><type>%d</type><vdate>%s</vdate><recordID>%s</recordID></data>",
                requestType, getContentDate(offering.getId()), cursor);
        AppDebugLog.println("Offering request : " + url + " : " + postContent);

        RequestTask task = new RequestTask(url, HttpRequestType.OfferingRequest, offering);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks, instead of
        // queuing behind them on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postContent);
        return task;
    }

    /**
     * Lists are paged unless the whole content of the offering was downloaded from settings.
     */
    public boolean isPagingRequest(Offering offering) {
        // An offering whose id is among the downloaded content ids is requested in one go; every
        // other offering is paged.
        return !isContentAlreadyDownloaded(offering);
    }

    /**
     * Flag of the last offering request built.
     */
    public boolean isPagingRequest() {
        return isPagingRequest;
    }

    public int getOfferingRequestType() {
        return offeringRequestType;
    }

    public ArrayList<Integer> getPagingInfo() {
        return pagingInfo;
    }

    public void setIPOPagingRecordID(String id) {
        // The cursor setters are keyed by request type: 1 to 6 for the main lists, and 7, 10 and
        // 15 for the proposed IPO, buy back and right issue lists, matching the mapping in
        // getOfferingRequestTask.
        pagingRecordIds.put(1, id);
    }

    public void setProposedIPOPagingRecordID(String id) {
        pagingRecordIds.put(7, id);
    }

    public void setSMEIPOPagingRecordID(String id) {
        pagingRecordIds.put(2, id);
    }

    public void setNCDBondPagingRecordID(String id) {
        pagingRecordIds.put(3, id);
    }

    public void setBuyBackPagingRecordID(String id) {
        pagingRecordIds.put(4, id);
    }

    public void setProposedBuyBackPagingRecordID(String id) {
        pagingRecordIds.put(10, id);
    }

    public void setOFSSectionPagingRecordID(String id) {
        pagingRecordIds.put(5, id);
    }

    public void setRightIssuesPagingRecordID(String id) {
        pagingRecordIds.put(6, id);
    }

    public void setProposedRIPagingRecordID(String id) {
        pagingRecordIds.put(15, id);
    }

    private String getContentDate(int offeringId) {
        // The key is "contentDate" plus the offering id, for example contentDate3 for NCD bonds.
        // It holds "" until first set, and "" is then sent as vdate.
        return preferences.getString("contentDate" + offeringId, "");
    }

    private void setContentDate(int offeringId, String date) {
        // A null date is stored as "", so getContentDate never returns null.
        preferences.edit().putString("contentDate" + offeringId, date == null ? "" : date).apply();
    }

    public String getIPOContentDate() {
        return getContentDate(1);
    }

    public void setIPOContentDate(String date) {
        setContentDate(1, date);
    }

    public String getSMEIPOContentDate() {
        return getContentDate(2);
    }

    public void setSMEIPOContentDate(String date) {
        setContentDate(2, date);
    }

    public void setNCDBondContentDate(String date) {
        setContentDate(3, date);
    }

    public void setBuyBackContentDate(String date) {
        setContentDate(4, date);
    }

    public void setOFSSectionContentDate(String date) {
        setContentDate(5, date);
    }

    public void setRightIssuesContentDate(String date) {
        setContentDate(6, date);
    }

    public void resetOfferingContentDates() {
        // Every section's date is cleared, so the next list request of each sends an empty vdate.
        for (int id = 1; id <= 6; id++) {
            setContentDate(id, "");
        }
    }

    public String getContentUpdateTime() {
        return preferences.getString("contentUpdateTime", "");
    }

    public void setContentUpdateTime(String time) {
        preferences.edit().putString("contentUpdateTime", time).apply();
    }

    public String getOfferingContentDownloadIDs() {
        return preferences.getString("offeringContentDownloadIDs", "");
    }

    public void setOfferingContentDownloadIDs(String ids) {
        preferences.edit().putString("offeringContentDownloadIDs", ids == null ? "" : ids).apply();
    }

    public boolean isOfferingUpdated(String oldIds) {
        // The comparison is on the whole string, so "1~2" and "2~1" count as a change.
        return !getOfferingContentDownloadIDs().equals(oldIds);
    }

    public boolean isContentAlreadyDownloaded(Offering offering) {
        // The stored ids are split on "~" and each token is compared whole. With "1~4~6", offering
        // 4 matches, but offering 14 would not match the token "1". An empty setting gives [""]
        // and matches nothing.
        for (String id : getOfferingContentDownloadIDs().split("~")) {
            if (id.equals(Integer.toString(offering.getId()))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private ArrayList getRecordsOfType(int offeringId) {
        // Section ids 1 to 6 map to their record lists; any other id gives null, so callers skip
        // non-offering entries.
        switch (offeringId) {
            case 1:
                return ipos;
            case 2:
                return smeIPOs;
            case 3:
                return ncdBonds;
            case 4:
                return buyBacks;
            case 5:
                return ofsSections;
            case 6:
                return rightIssues;
        }
        return null;
    }

    private Date getToday() {
        // Formatting and parsing with yyyy-MM-dd drops the time of day, leaving midnight of today
        // in the default time zone for day comparisons.
        return getDateFromDateString(AppConstant.ipoDateFormat, getDateStringFromDate(AppConstant.ipoDateFormat, new Date()));
    }

    /**
     * True when the date string is today or later.
     */
    private boolean isTodayOrLater(String dateStr) {
        // A date equal to today counts as later. An empty or unparseable date gives false, so such
        // a record is treated as past.
        Date date = getDateFromDateString(AppConstant.ipoDateFormat, dateStr);
        return date != null && !date.before(getToday());
    }

    /**
     * 1 current (open or upcoming), 2 past, 3 proposed (no dates yet), computed from the record's
     * dates.
     */
    private int computeOfferingDateType(Object record) {
        String startDate = "", endDate = "";
        // A buy back decides on its own flag first. An ongoing one is current. Without start and
        // end dates, it is past when it has a record date and proposed when it has none.
        if (record instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) record;
            if (buyBack.isOngoingRecord()) {
                return 1;
            }
            if (buyBack.getStartDate().length() == 0 && buyBack.getEndDate().length() == 0) {
                return buyBack.getRecordDate().length() == 0 ? 3 : 2;
            }
            startDate = buyBack.getStartDate();
            endDate = buyBack.getEndDate();
        } else if (record instanceof IPO) {
            startDate = ((IPO) record).getStartDate();
            endDate = ((IPO) record).getEndDate();
        } else if (record instanceof SMEIPO) {
            startDate = ((SMEIPO) record).getStartDate();
            endDate = ((SMEIPO) record).getEndDate();
        } else if (record instanceof NCDBond) {
            startDate = ((NCDBond) record).getStartDate();
            endDate = ((NCDBond) record).getEndDate();
        } else if (record instanceof OFSSection) {
            startDate = ((OFSSection) record).getStartDate();
            endDate = ((OFSSection) record).getEndDate();
        } else if (record instanceof RightIssues) {
            startDate = ((RightIssues) record).getStartDate();
            endDate = ((RightIssues) record).getEndDate();
        }
        // For the other types, empty start and end mean proposed (3). Otherwise the end date
        // decides, or the start date when the end is empty: an end of yesterday gives past (2),
        // and an end of today or later gives current (1).
        if (startDate.length() == 0 && endDate.length() == 0) {
            return 3;
        }
        return isTodayOrLater(endDate.length() > 0 ? endDate : startDate) ? 1 : 2;
    }

    private void setRecordDateType(Object record, int dateType) {
        // Stores the computed type on the record itself, so getOfferingDateType reads back the
        // same value later; objects of other types are ignored.
        if (record instanceof IPO) {
            ((IPO) record).setOfferingDateType(dateType);
        } else if (record instanceof SMEIPO) {
            ((SMEIPO) record).setOfferingDateType(dateType);
        } else if (record instanceof NCDBond) {
            ((NCDBond) record).setOfferingDateType(dateType);
        } else if (record instanceof BuyBack) {
            ((BuyBack) record).setOfferingDateType(dateType);
        } else if (record instanceof OFSSection) {
            ((OFSSection) record).setOfferingDateType(dateType);
        } else if (record instanceof RightIssues) {
            ((RightIssues) record).setOfferingDateType(dateType);
        }
    }

    /**
     * Splits the stored records of the offering's type into its current, past and proposed lists
     * by their dates, and sorts the lists when sortRecords is set.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setOfferingRecordsAsPerDates(Offering offering, boolean sortRecords) {
        ArrayList records = getRecordsOfType(offering.getId());
        // Ids 7 to 11 have no record list and return without touching the offering.
        if (records == null) {
            return;
        }
        // The offering is cleared first; then every record goes into exactly one of the three
        // lists, according to the type just stored on it.
        offering.clear();
        for (Object record : records) {
            int dateType = computeOfferingDateType(record);
            setRecordDateType(record, dateType);
            if (dateType == 1) {
                offering.getRecords().add(record);
            } else if (dateType == 2) {
                offering.getPastRecords().add(record);
            } else {
                offering.getProposedRecords().add(record);
            }
        }
        // Each list is sorted with an OfferingComparator for its date type. The past list goes
        // through sortPastOfferingRecords so other callers can restore the same default order.
        if (sortRecords) {
            sortRecords(offering.getRecords(), 1);
            sortPastOfferingRecords(offering);
            sortRecords(offering.getProposedRecords(), 3);
        }
        AppDebugLog.println("setOfferingRecordsAsPerDates : " + offering.getId() + " : " + offering.getRecords().size()
                + " : " + offering.getPastRecords().size() + " : " + offering.getProposedRecords().size());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void sortRecords(ArrayList records, int dateType) {
        try {
            // Any exception from the comparator or from the sort is logged, not thrown, so a bad
            // record cannot stop the split.
            Collections.sort(records, new OfferingComparator(dateType));
        } catch (Exception e) {
            AppDebugLog.println("Exception in sortRecords : " + dateType + " : " + e.getLocalizedMessage());
        }
    }

    /**
     * Default order of the past list.
     */
    public void sortPastOfferingRecords(Offering offering) {
        sortRecords(offering.getPastRecords(), 2);
    }

    public int getOfferingDateType(Object record) {
        // Returns the type stored by setOfferingRecordsAsPerDates, or -1 for objects that are not
        // one of the six offering types.
        if (record instanceof IPO) {
            return ((IPO) record).getOfferingDateType();
        } else if (record instanceof SMEIPO) {
            return ((SMEIPO) record).getOfferingDateType();
        } else if (record instanceof NCDBond) {
            return ((NCDBond) record).getOfferingDateType();
        } else if (record instanceof BuyBack) {
            return ((BuyBack) record).getOfferingDateType();
        } else if (record instanceof OFSSection) {
            return ((OFSSection) record).getOfferingDateType();
        } else if (record instanceof RightIssues) {
            return ((RightIssues) record).getOfferingDateType();
        }
        return -1;
    }

    /**
     * Date type (1 current, 2 past, 3 proposed) of the record of that type and id, -1 if unknown.
     */
    public int getOfferingDateTypeById(Offering offering, int type, int recordId) {
        // A stock tip (type 11) is found by getRecordByType but gives -1 here, since it is not an
        // offering record type.
        Object record = getRecordByType(type, recordId);
        return record == null ? -1 : getOfferingDateType(record);
    }

    private Object getRecordByType(int type, int recordId) {
        // Types 1 to 6 search the matching offering list and 11 the stock tips; any other type
        // gives null.
        switch (type) {
            case 1:
                return getIPOById(recordId);
            case 2:
                return getSMEIPOById(recordId);
            case 3:
                return getNCDBondById(recordId);
            case 4:
                return getBuyBackById(recordId);
            case 5:
                return getOFSSectionById(recordId);
            case 6:
                return getRightIssuesById(recordId);
            case 11:
                return getStockById(recordId);
        }
        return null;
    }

    public Object getOfferingRecordById(Offering offering, int recordId) {
        // The offering's id is used as the record type, so only sections 1 to 6 and stock tips
        // (11) can be found.
        return offering == null ? null : getRecordByType(offering.getId(), recordId);
    }

    /**
     * 1 when the record is live: a current offering open today, or a past one whose allotment or
     * listing is still to come; 2 otherwise.
     */
    public int getOfferingCellStatus(Object record) {
        // For a current record, a buy back is live only while it is ongoing.
        int dateType = getOfferingDateType(record);
        if (dateType == 1) {
            if (record instanceof BuyBack) {
                return ((BuyBack) record).isOngoingRecord() ? 1 : 2;
            }
            String startDate = "", endDate = "";
            if (record instanceof IPO) {
                startDate = ((IPO) record).getStartDate();
                endDate = ((IPO) record).getEndDate();
            } else if (record instanceof SMEIPO) {
                startDate = ((SMEIPO) record).getStartDate();
                endDate = ((SMEIPO) record).getEndDate();
            } else if (record instanceof NCDBond) {
                startDate = ((NCDBond) record).getStartDate();
                endDate = ((NCDBond) record).getEndDate();
            } else if (record instanceof OFSSection) {
                startDate = ((OFSSection) record).getStartDate();
                endDate = ((OFSSection) record).getEndDate();
            } else if (record instanceof RightIssues) {
                startDate = ((RightIssues) record).getStartDate();
                endDate = ((RightIssues) record).getEndDate();
            }
            Date start = getDateFromDateString(AppConstant.ipoDateFormat, startDate);
            // A current offering is live when it has started and has not ended. For example, start
            // yesterday and end tomorrow give 1, while start tomorrow gives 2. An empty or
            // unparseable start counts as started, so only the end date, or the start when no end
            // is set, decides.
            return (start == null || !start.after(getToday())) && isTodayOrLater(endDate.length() > 0 ? endDate : startDate) ? 1 : 2;
        } else if (dateType == 2) {
            // A past IPO or SME IPO stays live while its allotment or listing date is today or
            // later. A past right issue stays live only by its allotment date, and other past
            // types are never live.
            if (record instanceof IPO) {
                IPO ipo = (IPO) record;
                return isTodayOrLater(ipo.getAllotmentDate()) || isTodayOrLater(ipo.getListingDate()) ? 1 : 2;
            } else if (record instanceof SMEIPO) {
                SMEIPO smeipo = (SMEIPO) record;
                return isTodayOrLater(smeipo.getAllotmentDate()) || isTodayOrLater(smeipo.getListingDate()) ? 1 : 2;
            } else if (record instanceof RightIssues) {
                return isTodayOrLater(((RightIssues) record).getAllotmentDate()) ? 1 : 2;
            }
        }
        return 2;
    }

    public String getOfferingStatus(Object record) {
        // IPO and BuyBack expose getOfferingStatus, while the other types use getStatus; unknown
        // objects give "".
        if (record instanceof IPO) {
            return ((IPO) record).getOfferingStatus();
        } else if (record instanceof BuyBack) {
            return ((BuyBack) record).getOfferingStatus();
        } else if (record instanceof SMEIPO) {
            return ((SMEIPO) record).getStatus();
        } else if (record instanceof NCDBond) {
            return ((NCDBond) record).getStatus();
        } else if (record instanceof OFSSection) {
            return ((OFSSection) record).getStatus();
        } else if (record instanceof RightIssues) {
            return ((RightIssues) record).getStatus();
        }
        return "";
    }

    private String getRecordName(Object record) {
        if (record instanceof IPO) {
            return ((IPO) record).getName();
        } else if (record instanceof SMEIPO) {
            return ((SMEIPO) record).getName();
        } else if (record instanceof NCDBond) {
            return ((NCDBond) record).getName();
        } else if (record instanceof BuyBack) {
            return ((BuyBack) record).getName();
        } else if (record instanceof OFSSection) {
            return ((OFSSection) record).getName();
        } else if (record instanceof RightIssues) {
            return ((RightIssues) record).getName();
        }
        return "";
    }

    private int getRecordId(Object record) {
        if (record instanceof IPO) {
            // Ids are cast to int for intent extras and lookups. An object of no known type gives
            // -1.
            return (int) ((IPO) record).getId();
        } else if (record instanceof SMEIPO) {
            return (int) ((SMEIPO) record).getId();
        } else if (record instanceof NCDBond) {
            return (int) ((NCDBond) record).getId();
        } else if (record instanceof BuyBack) {
            return (int) ((BuyBack) record).getId();
        } else if (record instanceof OFSSection) {
            return (int) ((OFSSection) record).getId();
        } else if (record instanceof RightIssues) {
            return (int) ((RightIssues) record).getId();
        }
        return -1;
    }

    private int getRecordType(Object record) {
        // These type numbers are the offering ids 1 to 6, so they can be passed straight to
        // getRecordByType.
        if (record instanceof IPO) {
            return 1;
        } else if (record instanceof SMEIPO) {
            return 2;
        } else if (record instanceof NCDBond) {
            return 3;
        } else if (record instanceof BuyBack) {
            return 4;
        } else if (record instanceof OFSSection) {
            return 5;
        } else if (record instanceof RightIssues) {
            return 6;
        }
        return -1;
    }

    private String getCompanyCode(Object record) {
        // NCD bonds and other objects get "", so an NCD bond is matched in the price maps only by
        // an entry with an empty key.
        if (record instanceof IPO) {
            return ((IPO) record).getCompanyCode();
        } else if (record instanceof SMEIPO) {
            return ((SMEIPO) record).getCompanyCode();
        } else if (record instanceof BuyBack) {
            return ((BuyBack) record).getCompanyCode();
        } else if (record instanceof OFSSection) {
            return ((OFSSection) record).getCompanyCode();
        } else if (record instanceof RightIssues) {
            return ((RightIssues) record).getCompanyCode();
        }
        return "";
    }

    /**
     * True when the record's name contains the query, ignoring case.
     */
    public boolean isMatchedRecord(Object record, String query) {
        // Both sides are lower-cased in the default locale. An empty query matches every record.
        return getRecordName(record).toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    public OfferingChangeListener getOfferingChangeListener() {
        return offeringChangeListener;
    }

    public void setOfferingChangeListener(OfferingChangeListener listener) {
        offeringChangeListener = listener;
    }

    public void setOfferingsFragment(OfferingsFragment fragment) {
        offeringsFragment = fragment;
    }

    public PastOfferingsFragment getPastOfferingsFragment() {
        return pastOfferingsFragment;
    }

    public void setPastOfferingsFragment(PastOfferingsFragment fragment) {
        pastOfferingsFragment = fragment;
    }

    public ProposedOfferingsFragment getProposedOfferingsFragment() {
        return proposedOfferingsFragment;
    }

    public void setProposedOfferingsFragment(ProposedOfferingsFragment fragment) {
        proposedOfferingsFragment = fragment;
    }

    public boolean isGetCurrentPrice() {
        return isGetCurrentPrice;
    }

    public void setGetCurrentPrice(boolean getCurrentPrice) {
        isGetCurrentPrice = getCurrentPrice;
    }

    public boolean isCalendarNewDataRequired() {
        return isCalendarNewDataRequired;
    }

    public void setCalendarNewDataRequired(boolean required) {
        isCalendarNewDataRequired = required;
    }

    public void goToOfferingDetails(Activity activity, int type, int recordId, String title, int dateType) {
        Intent intent = new Intent(activity, OfferingDetailActivity.class);
        // OfferingDetailActivity reads these four extras; dateType tells it which list the record
        // came from.
        intent.putExtra("type", type);
        intent.putExtra("recordId", recordId);
        intent.putExtra("recordTitle", title);
        intent.putExtra("offeringDateType", dateType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    public void goToDiscussion(Activity activity, View view) {
        // The record travels as the button's tag under the R.id.btnChat key. An untagged view
        // gives type -1, id -1 and an empty title.
        Object record = view.getTag(R.id.btnChat);
        Intent intent = new Intent(activity, DiscussionActivity.class);
        intent.putExtra("recordId", getRecordId(record));
        intent.putExtra("type", getRecordType(record));
        intent.putExtra("recordTitle", getRecordName(record));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * Opens the live subscription of the record tagged on the button. The subscription label's
     * TextView is parked in the tmp slot so that screen can write the new figure into it.
     */
    public void showLiveSubscription(Activity activity, View view) {
        Object record = view.getTag(R.id.btnSubscription);
        Object lblView = view.getTag(R.id.txtSubscription);
        // Only a CustomLblView tag is parked; otherwise the tmp slot keeps whatever an earlier
        // call left there.
        if (lblView instanceof CustomLblView) {
            setTmpObject(((CustomLblView) lblView).getTxtLbl2());
        }
        Intent intent = new Intent(activity, LiveSubscriptionActivity.class);
        intent.putExtra("recordId", getRecordId(record));
        intent.putExtra("type", getRecordType(record));
        intent.putExtra("recordTitle", getRecordName(record));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * Opens the allotment status page of the record, when it has one.
     */
    public void showOfferingStatus(Activity activity, Object record) {
        String url = "";
        // Right issues use their allotment URL, while IPOs, SME IPOs and NCD bonds use their
        // allotment status. Any other record, or an empty value, opens nothing.
        if (record instanceof IPO) {
            url = ((IPO) record).getAllotmentStatus();
        } else if (record instanceof SMEIPO) {
            url = ((SMEIPO) record).getAllotmentStatus();
        } else if (record instanceof NCDBond) {
            url = ((NCDBond) record).getAllotmentStatus();
        } else if (record instanceof RightIssues) {
            url = ((RightIssues) record).getAllotmentUrl();
        }
        if (isStringNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, CustomWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getRecordName(record));
        activity.startActivity(intent);
    }

    /**
     * Opens the menu in place of the calling screen.
     */
    public void menuClicked(Activity activity) {
        activity.startActivity(new Intent(activity, MenuActivity.class));
        // The calling screen is finished after the menu starts, so Back from the menu does not
        // return to it. The transition is set afterwards and applies to this change.
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    public void showAppExitConfirmation(final Activity activity) {
        showConfirmationAlert(activity, activity.getString(R.string.alert_title_confirm), activity.getString(R.string.alert_body_exit_app),
                activity.getString(R.string.btn_yes), activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button has no listener and only dismisses the dialog; the
                        // positive one closes the dialog and finishes the activity.
                        dialog.cancel();
                        activity.finish();
                    }
                }, null);
    }

    // endregion

    // region Share

    private void shareText(Activity activity, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the sharing app each time; the subject is always the app
        // name.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.title_share_msg)));
    }

    /**
     * Appends "label : value" unless the value is empty or an unset number.
     */
    private void appendLine(StringBuilder builder, String label, String value) {
        // Any value beginning with "-1", such as "-1" or "-1.0" from Double.toString, is left out,
        // and so is an empty value.
        if (isStringNullOrEmpty(value) || value.startsWith("-1")) {
            return;
        }
        builder.append("\n").append(label).append(" : ").append(value);
    }

    /**
     * Kind 1 shares a current offering, 2 a past one (with its listing price).
     */
    public void shareOffering(Activity activity, String name, String startDate, String endDate, String price1, String price2,
                              String listingPrice, String subscription, String lotSize, String rating, int kind) {
        StringBuilder builder = new StringBuilder(name);
        appendLine(builder, activity.getString(R.string.lbl_offer_date), startDate + " - " + endDate);
        // Equal prices are shown once: "100" and "100" give "100", while "95" and "100" give "95 -
        // 100".
        appendLine(builder, activity.getString(R.string.lbl_offer_price), price1.equals(price2) ? price1 : price1 + " - " + price2);
        // Only kind 2 adds the listing price; kind 1 shares the other lines only.
        if (kind == 2) {
            appendLine(builder, activity.getString(R.string.lbl_listing_price), listingPrice);
        }
        appendLine(builder, activity.getString(R.string.lbl_subscription), subscription);
        appendLine(builder, activity.getString(R.string.lbl_lot_size), lotSize);
        appendLine(builder, activity.getString(R.string.lbl_rating), rating);
        shareText(activity, builder.toString());
    }

    public void shareProposedOffering(Activity activity, String name, String drhpDate) {
        StringBuilder builder = new StringBuilder(name);
        appendLine(builder, "DRHP", drhpDate);
        shareText(activity, builder.toString());
    }

    public void shareBuyBack(Activity activity, BuyBack buyBack, int kind) {
        StringBuilder builder = new StringBuilder(buyBack.getName());
        appendLine(builder, activity.getString(R.string.lbl_board_meeting_date), buyBack.getBoardMeetingDate());
        appendLine(builder, activity.getString(R.string.lbl_rec_date), buyBack.getRecordDate());
        // The buy back period is added only when a start date exists; the price line drops out
        // when the price is -1.0.
        if (buyBack.getStartDate().length() > 0) {
            appendLine(builder, activity.getString(R.string.lbl_buy_back_period), buyBack.getStartDate() + " - " + buyBack.getEndDate());
        }
        appendLine(builder, activity.getString(R.string.lbl_buy_back_price), Double.toString(buyBack.getBuyBackPrice()));
        appendLine(builder, activity.getString(R.string.lbl_rating), buyBack.getRating());
        shareText(activity, builder.toString());
    }

    public void shareOFSSection(Activity activity, OFSSection ofsSection, int kind) {
        StringBuilder builder = new StringBuilder(ofsSection.getName());
        appendLine(builder, activity.getString(R.string.lbl_offer_date), ofsSection.getStartDate() + " - " + ofsSection.getEndDate());
        appendLine(builder, activity.getString(R.string.lbl_floor_price), Double.toString(ofsSection.getFloorPrice()));
        appendLine(builder, activity.getString(R.string.lbl_subscription), Double.toString(ofsSection.getSubscription()));
        appendLine(builder, activity.getString(R.string.lbl_rating), ofsSection.getRating());
        shareText(activity, builder.toString());
    }

    public void shareRightIssues(Activity activity, RightIssues rightIssue, int kind) {
        StringBuilder builder = new StringBuilder(rightIssue.getName());
        // Kind 3, a proposed issue, has only the dates its row shows.
        if (kind == 3) {
            appendLine(builder, activity.getString(R.string.lbl_drhp_date), rightIssue.getDrhpDate());
            appendLine(builder, activity.getString(R.string.lbl_approval_date), rightIssue.getIpoApprovalDate());
            shareText(activity, builder.toString());
            return;
        }
        // For current and past issues, the record date, offer period, price, ratio and rating are
        // added. The period is shown only when a start date exists.
        appendLine(builder, activity.getString(R.string.lbl_rec_date), rightIssue.getRecordDate());
        if (rightIssue.getStartDate().length() > 0) {
            appendLine(builder, activity.getString(R.string.lbl_offer_period), rightIssue.getStartDate() + " - " + rightIssue.getEndDate());
        }
        appendLine(builder, activity.getString(R.string.lbl_offer_price), Double.toString(rightIssue.getOfferPrice()));
        appendLine(builder, "Ratio", rightIssue.getEntitlementRatio());
        appendLine(builder, activity.getString(R.string.lbl_rating), rightIssue.getRating());
        shareText(activity, builder.toString());
    }

    // endregion

    // region Records and database

    public ArrayList<IPO> getIpos() {
        return ipos;
    }

    public ArrayList<SMEIPO> getSmeIPOs() {
        return smeIPOs;
    }

    public ArrayList<NCDBond> getNcdBonds() {
        return ncdBonds;
    }

    public ArrayList<BuyBack> getBuyBacks() {
        return buyBacks;
    }

    public ArrayList<OFSSection> getOfsSections() {
        return ofsSections;
    }

    public ArrayList<RightIssues> getRightIssues() {
        return rightIssues;
    }

    public IPO getIPOById(int id) {
        // Every lookup here is a linear search by id, returning null when the id is absent.
        for (IPO record : ipos) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public SMEIPO getSMEIPOById(int id) {
        for (SMEIPO record : smeIPOs) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public NCDBond getNCDBondById(int id) {
        for (NCDBond record : ncdBonds) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public BuyBack getBuyBackById(int id) {
        for (BuyBack record : buyBacks) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public OFSSection getOFSSectionById(int id) {
        for (OFSSection record : ofsSections) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public RightIssues getRightIssuesById(int id) {
        for (RightIssues record : rightIssues) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public void insertIPO(IPO record) {
        // Inserts add the record to both the in-memory list and the table. Updates write only the
        // table, so the list reflects a change only when it holds the same object the caller
        // changed.
        ipos.add(record);
        ipoReader.insertRecord(database, record);
    }

    public void updateIPO(IPO record) {
        ipoReader.updateRecord(database, record);
    }

    public int deleteIPO(IPO record) {
        // The record is removed from the list by equals, and the reader's return value is passed
        // through to the caller.
        ipos.remove(record);
        return ipoReader.deleteRecord(database, record);
    }

    public void insertSMEIPO(SMEIPO record) {
        smeIPOs.add(record);
        smeIPOReader.insertRecord(database, record);
    }

    public void updateSMEIPO(SMEIPO record) {
        smeIPOReader.updateRecord(database, record);
    }

    public int deleteSMEIPO(SMEIPO record) {
        smeIPOs.remove(record);
        return smeIPOReader.deleteRecord(database, record);
    }

    public void insertNCDBond(NCDBond record) {
        ncdBonds.add(record);
        ncdBondReader.insertRecord(database, record);
    }

    public void updateNCDBond(NCDBond record) {
        ncdBondReader.updateRecord(database, record);
    }

    public int deleteNCDBond(NCDBond record) {
        ncdBonds.remove(record);
        return ncdBondReader.deleteRecord(database, record);
    }

    public void insertBuyBack(BuyBack record) {
        buyBacks.add(record);
        buyBackReader.insertRecord(database, record);
    }

    public void updateBuyBack(BuyBack record) {
        buyBackReader.updateRecord(database, record);
    }

    public int deleteBuyBack(BuyBack record) {
        buyBacks.remove(record);
        return buyBackReader.deleteRecord(database, record);
    }

    public void insertOFSection(OFSSection record) {
        ofsSections.add(record);
        ofsSectionReader.insertRecord(database, record);
    }

    public void updateOFSection(OFSSection record) {
        ofsSectionReader.updateRecord(database, record);
    }

    public int deleteOFSection(OFSSection record) {
        ofsSections.remove(record);
        return ofsSectionReader.deleteRecord(database, record);
    }

    public void insertRightIssues(RightIssues record) {
        rightIssues.add(record);
        rightIssuesReader.insertRecord(database, record);
    }

    public void updateRightIssues(RightIssues record) {
        rightIssuesReader.updateRecord(database, record);
    }

    public int deleteRightIssues(RightIssues record) {
        rightIssues.remove(record);
        return rightIssuesReader.deleteRecord(database, record);
    }

    /**
     * The stored list; with sorted set it is first put in order, newest first.
     */
    public ArrayList<NotificationRecord> getNotifications(boolean sorted) {
        if (sorted) {
            // Sorting happens in place, so the order changes for every holder of the shared list.
            Collections.sort(notifications);
        }
        return notifications;
    }

    public NotificationRecord getNotificationById(int id) {
        for (NotificationRecord record : notifications) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public void insertNotifications(NotificationRecord record) {
        // The record goes into both the list and the table, like the offering inserts.
        notifications.add(record);
        notificationReader.insertRecord(database, record);
    }

    public boolean shouldSendNotificationRequest() {
        return shouldSendNotificationRequest;
    }

    public void setShouldSendNotificationRequest(boolean shouldSend) {
        shouldSendNotificationRequest = shouldSend;
    }

    // endregion

    // region Dates

    /**
     * Parsed date, or null when the string is null or does not parse.
     */
    public Date getDateFromDateString(DateFormat format, String dateStr) {
        if (dateStr == null) {
            return null;
        }
        try {
            // The shared AppConstant formats are SimpleDateFormat, which is not thread safe, so
            // each parse locks the format. Any parse failure gives null. Text after a valid date
            // is ignored, because DateFormat.parse reads only from the start.
            synchronized (format) {
                return format.parse(dateStr);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Orders dates for sorting: a missing one (null) before any date, two missing ones equal.
     */
    public int compareDates(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            // For example, (null, date) gives -1, (date, null) gives 1 and (null, null) gives 0.
            // Two real dates are compared in time order.
            return date1 != null ? 1 : (date2 != null ? -1 : 0);
        }
        return date1.compareTo(date2);
    }

    /**
     * Formatted date, "" for a null date.
     */
    public String getDateStringFromDate(DateFormat format, Date date) {
        if (date == null) {
            return "";
        }
        // The shared format is locked for the same reason as in getDateFromDateString.
        synchronized (format) {
            return format.format(date);
        }
    }

    // endregion

    // region Alerts

    public void showUserAlert(Activity activity, String title, String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.btn_ok), okListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Shows a two-button dialog and returns its builder.
     */
    public AlertDialog.Builder showConfirmationAlert(Activity activity, String title, String msg, String posBtn, String negBtn,
                                                     DialogInterface.OnClickListener posListener,
                                                     DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(posBtn, posListener)
                .setNegativeButton(negBtn, negListener)
                .setCancelable(false);
        // builder.show() creates and shows the dialog. The returned builder is not that dialog and
        // cannot dismiss it; calling show on it again opens a second dialog.
        builder.show();
        return builder;
    }

    public void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public void openApplicationInPlayStore(Activity activity, String packageName) {
        try {
            // The store app's market link is tried first; without an app to handle it, the same
            // page opens on the web.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // endregion

    // region Notifications and alarms

    public NotificationChannel getNotificationChannel(int type) {
        // The channel id is "dorravex_" plus the type. The returned object takes effect only after
        // it is registered with NotificationManager.createNotificationChannel.
        return new NotificationChannel("dorravex_" + type, appContext.getString(R.string.app_name) + " " + type,
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public Notification.Builder createNotificationBuilder(Context context, NotificationChannel channel) {
        // Before Android O, or without a channel, the builder is created without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            return new Notification.Builder(context, channel.getId());
        }
        return new Notification.Builder(context);
    }

    public NotificationCompat.Builder createNotificationCompatBuilder(Context context, NotificationChannel channel) {
        String channelId = "";
        // Before Android O, or without a channel, an empty channel id is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            channelId = channel.getId();
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    private PendingIntent getAlarmIntent(Context context, int id, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and target. FLAG_IMMUTABLE is added from Android M onwards.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * Sets an alarm to NotificationReceiver at the given time and returns its id, or -1 when the
     * time is unknown or already passed.
     */
    private int scheduleAlarm(Context context, int recordId, int type, String msg, Date time) {
        // An unknown time, or one not in the future, schedules nothing and returns -1.
        if (time == null || !time.after(new Date())) {
            return -1;
        }
        if (context == null) {
            context = appContext;
        }
        // Alarm ids come from a saved counter starting at 1001, and each alarm's id is also its
        // PendingIntent request code, so alarms do not replace one another.
        int id = preferences.getInt("alarmId", 1000) + 1;
        preferences.edit().putInt("alarmId", id).apply();

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("reqCode", id);
        intent.putExtra("msg", msg);
        intent.putExtra("recordId", recordId);
        intent.putExtra("type", type);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Since API 19, set may deliver the
        // alarm later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), getAlarmIntent(context, id, intent));
        AppDebugLog.println("Alarm set : " + id + " : " + time + " : " + msg);
        return id;
    }

    private Date getAlarmTime(String dateStr) {
        if (isStringNullOrEmpty(dateStr)) {
            return null;
        }
        // The time is always 10:00 AM of that day: the date plus " 10:00 AM" is parsed with
        // ipoDateTimeFormat. An empty or unparseable date gives null.
        return getDateFromDateString(AppConstant.ipoDateTimeFormat, dateStr + " 10:00 AM");
    }

    /**
     * Reminder at 10:00 AM of the start date, or of the end date once the start has passed.
     */
    public int getNotificationIdForUpcomingOffering(Context context, int recordId, String typeLabel, int type, String name,
                                                    String rating, String startDate, String endDate) {
        Date startTime = getAlarmTime(startDate);
        // When the start is still ahead, the start alarm is set. Otherwise the end-date alarm is
        // tried, which returns -1 when the end date is missing or already past.
        if (startTime != null && startTime.after(new Date())) {
            String msg = String.format(Locale.getDefault(), appContext.getString(R.string.offering_start_alarm_message), name, typeLabel, rating);
            return scheduleAlarm(context, recordId, type, msg, startTime);
        }
        String msg = String.format(Locale.getDefault(), appContext.getString(R.string.offering_end_alarm_message), name, typeLabel, rating);
        return scheduleAlarm(context, recordId, type, msg, getAlarmTime(endDate));
    }

    /**
     * Reminder at 10:00 AM of the allotment date, or of the listing date once the allotment has
     * passed.
     */
    public int getNotificationIdForPastOffering(Context context, int recordId, String typeLabel, int type, String name,
                                                String allotmentDate, String listingDate) {
        Date allotmentTime = getAlarmTime(allotmentDate);
        // When the allotment is still ahead, the allotment alarm is set. Otherwise the listing
        // date is tried, which returns -1 when that date is also missing or past.
        if (allotmentTime != null && allotmentTime.after(new Date())) {
            String msg = String.format(Locale.getDefault(), appContext.getString(R.string.offering_allotment_alarm_message), name, typeLabel);
            return scheduleAlarm(context, recordId, type, msg, allotmentTime);
        }
        String msg = String.format(Locale.getDefault(), appContext.getString(R.string.offering_listing_alarm_message), name, typeLabel);
        return scheduleAlarm(context, recordId, type, msg, getAlarmTime(listingDate));
    }

    /**
     * Reminder at alarmStr (AppConstant.dateTimeFormat) ahead of the buy back's record date.
     */
    public int getNotificationIdForBuyBackRecordDate(Context context, int recordId, String typeLabel, int type, String name,
                                                     String rating, String recordDate, String alarmStr) {
        String msg = name + " " + typeLabel + " : " + appContext.getString(R.string.lbl_rec_date) + " " + recordDate;
        // The alarm time is parsed with AppConstant.dateTimeFormat; an unparseable value gives -1.
        return scheduleAlarm(context, recordId, type, msg, getDateFromDateString(AppConstant.dateTimeFormat, alarmStr));
    }

    public void cancelNotification(int id) {
        // A PendingIntent matches on target and request code, not extras, so an Intent without
        // extras finds the alarm scheduled with this id. Both the alarm and the PendingIntent are
        // cancelled.
        PendingIntent pendingIntent = getAlarmIntent(appContext, id, new Intent(appContext, NotificationReceiver.class));
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public int getNotificationCounter() {
        return preferences.getInt("notificationCounter", 0);
    }

    public void setNotificationCounter(int counter) {
        preferences.edit().putInt("notificationCounter", counter).apply();
    }

    /**
     * Counts are kept per record; chat types 101-106 share the key of their offering type.
     */
    private String getNotificationCountKey(int type, int recordId) {
        // For example, chat type 103 with record 5 gives "notificationCount_3_5", the same key as
        // type 3, so chat and offering notifications share one count.
        return "notificationCount_" + getRecordTypeForNotification(type) + "_" + recordId;
    }

    public int getNotificationCountForOffering(int type, int recordId) {
        return preferences.getInt(getNotificationCountKey(type, recordId), 0);
    }

    public void setNotificationCountForOffering(int type, int recordId, int count) {
        preferences.edit().putInt(getNotificationCountKey(type, recordId), count).apply();
    }

    public void clearNotificationCountForAllRecords() {
        SharedPreferences.Editor editor = preferences.edit();
        // All per-record counts are removed in one editor and applied once. Other preferences are
        // untouched, including the global notificationCounter.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("notificationCount_")) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public boolean isChatNotification(int type) {
        return type >= 101 && type <= 106;
    }

    public boolean isAllotmentNotification(int type) {
        return type >= 1001 && type <= 1003;
    }

    /**
     * Chat types 101-106 give 1-6; allotment 1001 gives 1, 1002 gives 2, 1003 gives 6; others
     * stay.
     */
    public int getRecordTypeForNotification(int type) {
        if (isChatNotification(type)) {
            // For example, 104 gives 4, and 1003 gives 6 (right issues). Any other type, such as
            // 11, is returned unchanged.
            return type - 100;
        }
        switch (type) {
            case 1001:
                return 1;
            case 1002:
                return 2;
            case 1003:
                return 6;
        }
        return type;
    }

    public DiscussionActivity getDiscussionActivity() {
        return discussionActivity;
    }

    public void setDiscussionActivity(DiscussionActivity activity) {
        discussionActivity = activity;
    }

    // endregion

    // region Latest application

    /**
     * Parses "imgUrl~package~type" into the latest application.
     */
    public void setLatestApplication(String content) {
        // split drops trailing empty parts, so "img~pkg~" gives two parts. A missing package
        // becomes "", and a non-numeric type leaves the LatestApplication default.
        String[] parts = content.split("~");
        LatestApplication application = new LatestApplication();
        application.setAppImgUrl(parts[0]);
        application.setAppPakageName(parts.length > 1 ? parts[1] : "");
        if (parts.length > 2 && isValidNumber(parts[2], false)) {
            application.setType(Integer.parseInt(parts[2].trim()));
        }
        latestApplication = application;
    }

    public LatestApplication getLatestApplication() {
        return latestApplication;
    }

    /**
     * Content already shown (not the field latestAppContent, which holds the one just received).
     */
    public String getLatestAppContent() {
        // The preference holds the content already shown, so a newly received value can be
        // compared with it.
        return preferences.getString("latestAppContent", "");
    }

    public void setLatestAppContent(String content) {
        preferences.edit().putString("latestAppContent", content).apply();
    }

    public boolean shouldLatestAppDialogShow() {
        return shouldLatestAppDialogShow;
    }

    public void setShouldLatestAppDialogShow(boolean shouldShow) {
        shouldLatestAppDialogShow = shouldShow;
    }

    public int getNoOfTimesAppOpenedLatestApp() {
        return preferences.getInt("noOfTimesAppOpenedLatestApp", 0);
    }

    public void setNoOfTimesAppOpenedLatestApp(int count) {
        preferences.edit().putInt("noOfTimesAppOpenedLatestApp", count).apply();
    }

    // endregion

    // region Stock prices, live subscription and stock tips

    public String getStockPricesFilePath() {
        return preferences.getString("stockPricesFilePath", "");
    }

    public void setStockPricesFilePath(String path) {
        preferences.edit().putString("stockPricesFilePath", path).apply();
    }

    public String getStockPriceReadDate() {
        return preferences.getString("stockPriceReadDate", "");
    }

    public void setStockPriceReadDate(String date) {
        preferences.edit().putString("stockPriceReadDate", date).apply();
    }

    public String getBhavCopyDownloadDate() {
        return preferences.getString("bhavCopyDownloadDate", "");
    }

    public void setBhavCopyDownloadDate(String date) {
        preferences.edit().putString("bhavCopyDownloadDate", date).apply();
    }

    /**
     * Splits a bhavcopy line into trimmed fields; null for the header, or a line with fewer than
     * nine fields.
     */
    private String[] getBhavCopyRow(String line) {
        String[] fields = line.split(",");
        // The split on "," does not handle quotes. A row needs at least nine fields, because the
        // date is read from index 2 and the price from index 8, and a first field of "SYMBOL"
        // marks the header.
        if (fields.length < 9 || fields[0].trim().equalsIgnoreCase("SYMBOL")) {
            return null;
        }
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    /**
     * Date (AppConstant.dateFormat) in the DATE1 column of the stored bhavcopy, "" when there is
     * no valid file.
     */
    public String getStockPriceFileDate() {
        // A missing or unset file path gives "".
        File file = new File(getStockPricesFilePath());
        if (!file.isFile()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = getBhavCopyRow(line);
                if (row != null) {
                    // Only the first data row is used. Its DATE1 is parsed and reformatted with
                    // the same format, and an unparseable date returns "" through the null date.
                    Date date = getDateFromDateString(AppConstant.dateFormat, row[2]);
                    return getDateStringFromDate(AppConstant.dateFormat, date);
                }
            }
        } catch (Exception e) {
            AppDebugLog.println("Exception in getStockPriceFileDate : " + e.getLocalizedMessage());
        }
        return "";
    }

    public String getNSEPriceFileDate() {
        return getStockPriceFileDate();
    }

    public HashMap<String, ArrayList<String[]>> getNseStockCodeRowsMap() {
        return nseStockCodeRowsMap;
    }

    /**
     * Reads the stored bhavcopy into SYMBOL → rows.
     */
    public void setNSEStockCodeRowsMap() {
        HashMap<String, ArrayList<String[]>> map = new HashMap<>();
        // Rows are collected into a new map first; a read error keeps the rows read before it, and
        // a missing file leaves the map empty.
        try (BufferedReader reader = new BufferedReader(new FileReader(getStockPricesFilePath()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = getBhavCopyRow(line);
                if (row == null) {
                    continue;
                }
                ArrayList<String[]> rows = map.get(row[0]);
                if (rows == null) {
                    rows = new ArrayList<>();
                    map.put(row[0], rows);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            AppDebugLog.println("Exception in setNSEStockCodeRowsMap : " + e.getLocalizedMessage());
        }
        // The existing map is cleared and refilled rather than replaced, so a map obtained earlier
        // from getNseStockCodeRowsMap sees the new rows.
        nseStockCodeRowsMap.clear();
        nseStockCodeRowsMap.putAll(map);
        AppDebugLog.println("NSE stock codes : " + nseStockCodeRowsMap.size());
    }

    public HashMap<String, String> getBseStockCodeRowsMap() {
        return bseStockCodeRowsMap;
    }

    /**
     * Sets the current price and the result (% against the offer, buy back, clearing or floor
     * price) of one record.
     */
    private void setRecordPrice(Object record, double price) {
        if (record instanceof IPO) {
            IPO ipo = (IPO) record;
            ipo.setCurrentPrice(price);
            // IPO, SME IPO, OFS and right issue results come from getResult against their base
            // price. NCD bonds and other objects are not priced.
            ipo.setResult(getResult(price, ipo.getOfferPrice2()));
        } else if (record instanceof SMEIPO) {
            SMEIPO smeipo = (SMEIPO) record;
            smeipo.setCurrentPrice(price);
            smeipo.setResult(getResult(price, smeipo.getOfferPrice2()));
        } else if (record instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) record;
            buyBack.setCurrentPrice(price);
            double buyBackPrice = buyBack.getBuyBackPrice();
            // A buy back's result runs the other way, from the buy back price down to the market
            // price. For example, a buy back at 200 with a price of 150 gives floor(50 * 100 /
            // 200) = 25.
            buyBack.setResult(price > 0 && buyBackPrice > 0 ? Math.floor((buyBackPrice - price) * 100 / buyBackPrice) : 0);
        } else if (record instanceof OFSSection) {
            OFSSection ofsSection = (OFSSection) record;
            // An OFS record in the current offering's past list is measured against its clearing
            // price, and any other against its floor price. This relies on currentOffering being
            // the OFS section when it is called.
            double basePrice = currentOffering.getPastRecords().contains(ofsSection) ? ofsSection.getRclearingPrice() : ofsSection.getFloorPrice();
            ofsSection.setCurrentPrice(price);
            ofsSection.setResult(getResult(price, basePrice));
        } else if (record instanceof RightIssues) {
            RightIssues rightIssue = (RightIssues) record;
            rightIssue.setCurrentPrice(price);
            rightIssue.setResult(getResult(price, rightIssue.getOfferPrice()));
        }
    }

    private double getResult(double price, double basePrice) {
        // A missing or non-positive price gives 0. Otherwise the percent change is floored: 120
        // against 100 gives 20, and 99.5 against 100 gives floor(-0.5) = -1.
        if (price <= 0 || basePrice <= 0) {
            return 0;
        }
        return Math.floor((price - basePrice) * 100 / basePrice);
    }

    /**
     * Prices the records from the NSE rows by their company code; with several rows the series
     * order picks one. A null list does nothing.
     */
    @SuppressWarnings("rawtypes")
    public void setRecordsPriceFromNSEData(ArrayList records, String[] seriesPriority) {
        if (records == null) {
            return;
        }
        for (Object record : records) {
            // Records are matched by company code. A code with no rows is skipped and keeps its
            // old price.
            ArrayList<String[]> rows = nseStockCodeRowsMap.get(getCompanyCode(record));
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            // A single row is used whatever its series. With several rows, the first series in
            // seriesPriority that has a row wins: with priority EQ, BE and rows for BE and EQ, the
            // EQ row is taken. No match leaves row null, and the record is skipped.
            String[] row = rows.get(0);
            if (rows.size() > 1) {
                row = null;
                for (String series : seriesPriority) {
                    for (String[] stockRow : rows) {
                        if (row == null && stockRow[1].equalsIgnoreCase(series)) {
                            row = stockRow;
                        }
                    }
                }
            }
            // The price at index 8 must parse and be above 0 before it is applied.
            if (row != null && isValidNumber(row[8], true) && Double.parseDouble(row[8]) > 0) {
                setRecordPrice(record, Double.parseDouble(row[8]));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public void setRecordsPriceFromBSEData(ArrayList records) {
        if (records == null) {
            return;
        }
        for (Object record : records) {
            String price = bseStockCodeRowsMap.get(getCompanyCode(record));
            // A missing or non-positive BSE price leaves the record unchanged; the string is
            // trimmed before parsing.
            if (isValidNumber(price, true) && Double.parseDouble(price.trim()) > 0) {
                setRecordPrice(record, Double.parseDouble(price.trim()));
            }
        }
    }

    public void setNseSubscriptionHTML(String html) {
        nseSubscriptionHTML = html;
    }

    public void setBseSubscriptionHTML(String html) {
        bseSubscriptionHTML = html;
    }

    public LiveSubscription.Category getLiveSubscriptionCategoryFromId(LiveSubscription liveSubscription, int id) {
        // A linear search of the categories by id; null when none matches.
        for (LiveSubscription.Category category : liveSubscription.getCategories()) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public ArrayList<StockTip> getStockTips() {
        return stockTips;
    }

    /**
     * Fills the list with the tips still open (status other than "CLOSE").
     */
    public void setCurStockTips(ArrayList<StockTip> list) {
        // Appends to the caller's list without clearing it. Status is compared ignoring case, so
        // "close" also counts as closed.
        for (StockTip tip : stockTips) {
            if (!tip.getStatus().equalsIgnoreCase("CLOSE")) {
                list.add(tip);
            }
        }
    }

    /**
     * Fills the list with the closed tips.
     */
    public void setPastStockTips(ArrayList<StockTip> list) {
        for (StockTip tip : stockTips) {
            if (tip.getStatus().equalsIgnoreCase("CLOSE")) {
                list.add(tip);
            }
        }
    }

    public StockTip getStockById(int id) {
        for (StockTip tip : stockTips) {
            if (tip.getId() == id) {
                return tip;
            }
        }
        return null;
    }

    // endregion

    // region Quiz

    public ArrayList<QuizQuestion> getQuizQuestions() {
        return quizQuestions;
    }

    public QuizQuestion getQuizQuestionRecordById(int id) {
        for (QuizQuestion question : quizQuestions) {
            if (question.getId() == id) {
                return question;
            }
        }
        return null;
    }

    public void insertQuizQuestion(QuizQuestion question) {
        quizQuestions.add(question);
        quizReader.insertRecord(database, question);
    }

    /**
     * usageOnly writes only the used flag.
     */
    public void updateQuizQuestion(QuizQuestion question, boolean usageOnly) {
        // The usage-only path writes just the used flag, which is what generateQuizQuestions needs
        // on every pick.
        if (usageOnly) {
            quizReader.updateQuestionUsage(database, question);
        } else {
            quizReader.updateRecord(database, question);
        }
    }

    /**
     * Puts the question in the group of its level, taking it out of any other group.
     */
    public void setQuestionAsPerLevel(QuizQuestion question) {
        // The question is removed from every group first, so a changed level moves it instead of
        // listing it twice.
        for (ArrayList<QuizQuestion> questions : levelQuestions.values()) {
            questions.remove(question);
        }
        ArrayList<QuizQuestion> questions = levelQuestions.get(question.getLevel());
        if (questions == null) {
            questions = new ArrayList<>();
            levelQuestions.put(question.getLevel(), questions);
        }
        questions.add(question);
    }

    public void setQuestionsAsPerLevel() {
        // All groups are cleared before regrouping, so a level with no questions left disappears.
        levelQuestions.clear();
        for (QuizQuestion question : quizQuestions) {
            setQuestionAsPerLevel(question);
        }
    }

    /**
     * Fills out with the quiz of that level: random questions not used yet (all are free again
     * once too few are left), marked used.
     */
    public void generateQuizQuestions(int level, ArrayList<QuizQuestion> out) {
        out.clear();
        ArrayList<QuizQuestion> questions = levelQuestions.get(level);
        if (questions == null) {
            return;
        }
        // The count comes from preferences, defaulting to 10; a saved zero or negative count also
        // falls back to 10.
        int count = preferences.getInt("quizQuestionsCount", 10);
        if (count <= 0) {
            count = 10;
        }
        ArrayList<QuizQuestion> unused = new ArrayList<>();
        for (QuizQuestion question : questions) {
            if (!question.isUsed()) {
                unused.add(question);
            }
        }
        // When fewer unused questions remain than the count, every question of the level is marked
        // unused, in memory and in the table, and all are drawn from. For example, a level of 25
        // questions with 4 unused resets all 25 and then takes 10.
        if (unused.size() < count) {
            for (QuizQuestion question : questions) {
                question.setUsed(false);
                updateQuizQuestion(question, true);
            }
            unused = new ArrayList<>(questions);
        }
        // After the shuffle, the first count questions are taken, or all of them when the level
        // has fewer. Each one is marked used and written at once.
        Collections.shuffle(unused);
        for (int i = 0; i < unused.size() && i < count; i++) {
            QuizQuestion question = unused.get(i);
            question.setUsed(true);
            updateQuizQuestion(question, true);
            out.add(question);
        }
    }

    public QuizResult getQuizResult() {
        return quizResult;
    }

    public String getQuizQuestionsContentDate() {
        return preferences.getString("quizQuestionsContentDate", "");
    }

    public void setQuizQuestionsContentDate(String date) {
        preferences.edit().putString("quizQuestionsContentDate", date).apply();
    }

    public void setQuizQuestionsCount(int count) {
        preferences.edit().putInt("quizQuestionsCount", count).apply();
    }

    public boolean shouldSendQuizQuestionRequest() {
        return shouldSendQuizQuestionRequest;
    }

    public void setShouldSendQuizQuestionRequest(boolean shouldSend) {
        shouldSendQuizQuestionRequest = shouldSend;
    }

    // endregion

    // region FAQ

    public ArrayList<FAQCategory> getFaqCategories() {
        return faqCategories;
    }

    public ArrayList<FAQ> getFaqList() {
        return faqList;
    }

    public FAQCategory getFAQCategoryById(int id) {
        for (FAQCategory category : faqCategories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public FAQ getFAQById(int id) {
        for (FAQ faq : faqList) {
            if (faq.getID() == id) {
                return faq;
            }
        }
        return null;
    }

    public void insertFAQCategory(FAQCategory category) {
        faqCategories.add(category);
        faqCategoryReader.insertRecord(database, category);
    }

    public void updateFAQCategory(FAQCategory category) {
        faqCategoryReader.updateRecord(database, category);
    }

    public void insertFAQ(FAQ faq) {
        faqList.add(faq);
        faqReader.insertRecord(database, faq);
    }

    public void updateFAQ(FAQ faq) {
        faqReader.updateRecord(database, faq);
    }

    public int deleteFAQ(FAQ faq) {
        faqList.remove(faq);
        return faqReader.deleteRecord(database, faq);
    }

    /**
     * Rebuilds each category's FAQ list from the FAQs' category ids.
     */
    public void setFAQCategoryWise() {
        // Every category's list is cleared and refilled from faqList; an FAQ whose category id is
        // unknown is left out.
        for (FAQCategory category : faqCategories) {
            category.getFaqs().clear();
        }
        for (FAQ faq : faqList) {
            FAQCategory category = getFAQCategoryById(faq.getCatId());
            if (category != null) {
                category.getFaqs().add(faq);
            }
        }
    }

    public String getFAQContentDate() {
        return preferences.getString("faqContentDate", "");
    }

    public void setFAQContentDate(String date) {
        preferences.edit().putString("faqContentDate", date).apply();
    }

    // endregion

    // region Videos

    public ArrayList<VideoCategoryRecord> getVideoCategoryRecords() {
        return videoCategoryRecords;
    }

    public VideoCategoryRecord getVideoCategoryRecordById(int id) {
        for (VideoCategoryRecord record : videoCategoryRecords) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public ArrayList<VideoRecord> getAllVideoRecords() {
        return videoRecords;
    }

    public VideoRecord getVideoRecordById(int id) {
        for (VideoRecord record : videoRecords) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    /**
     * Video id of a URL: the "v" parameter, otherwise the last path part.
     */
    public String getVideoId(String url) {
        if (isStringNullOrEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String videoId = null;
        // getQueryParameter works only on hierarchical URIs, so an opaque one skips straight to
        // the last path segment. For example, a URL with ?v=abc gives abc, and one ending in
        // /embed/abc also gives abc.
        if (uri.isHierarchical()) {
            videoId = uri.getQueryParameter("v");
        }
        if (isStringNullOrEmpty(videoId)) {
            videoId = uri.getLastPathSegment();
        }
        return videoId == null ? "" : videoId;
    }

    public void setVideosAsPerCategory() {
        // Every category's videos are cleared and refilled by category id; videos with an unknown
        // category are left out.
        for (VideoCategoryRecord category : videoCategoryRecords) {
            category.getVideos().clear();
        }
        for (VideoRecord video : videoRecords) {
            VideoCategoryRecord category = getVideoCategoryRecordById(video.getCatId());
            if (category != null) {
                category.getVideos().add(video);
            }
        }
    }

    // endregion

    // region Server response, messages, apps

    public HTTPResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(HTTPResponseCode code) {
        responseCode = code;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String msg) {
        responseMsg = msg;
    }

    public Message getMessageById(ArrayList<Message> messages, int id) {
        // A linear search of the given list, not of a field; null when the id is absent.
        for (Message message : messages) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    public boolean isValidMessage(String message) {
        // Whitespace alone does not count as a message, unlike in isStringNullOrEmpty.
        return message != null && message.trim().length() > 0;
    }

    public ArrayList<LPSApplication> getLpsApplications() {
        return lpsApplications;
    }

    // endregion
}
