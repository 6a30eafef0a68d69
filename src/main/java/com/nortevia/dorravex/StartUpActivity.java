/*
 * Runs the launch screen: it checks permissions, registers the device token, checks for a newer
 * app version, preloads offering data and then opens the next screen. The work is a chain of
 * callbacks. startApp leads to requestGranted and then to sendRequests. The registration,
 * update-check and offering requests each answer in backgroundActivityComp, which starts the next
 * step, and closeScreen is the final step on every path. Notification data that arrives with the
 * launch intent is copied into that intent's extras first, so closeScreen can send the user
 * straight to the record the notification refers to.
 */
package com.nortevia.dorravex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.PermissionRequestActivity;
import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppConstant.HTTPResponseCode;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.fcm.MyFcmListenerService;
import com.dorravex.interfaces.PermissionRequestInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.dorravex.ui.offerings.BuyBacksActivity;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.dorravex.ui.offerings.IPOActivity;
import com.dorravex.ui.offerings.NCDBondsActivity;
import com.dorravex.ui.offerings.OFSSectionActivity;
import com.dorravex.ui.offerings.RightIssuesActivity;
import com.dorravex.ui.offerings.SMEIPOActivity;
import com.dorravex.ui.stocktips.StockTipsActivity;
import com.dorravex.ui.videos.VideoListActivity;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class StartUpActivity extends PermissionRequestActivity implements PermissionRequestInterface, RequestTaskDelegate {

    /**
     * Matched against the numeric tag of the button passed to optionSelected: 1 restarts the
     * launch chain and 2 shares the debug file.
     */
    private final int OPTION_CONTINUE = 1;
    private final int OPTION_SHARE = 2;

    private TextView appVersionText;
    private ApplicationData appData;
    private ProgressBar progress;
    private SharedPreferences preferences;
    private AppTheme appTheme;

    /**
     * Set in sendRequests and read in closeScreen to log how many whole seconds the startup chain
     * took.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Holds the running two-second timer; nothing in this class reads it back or cancels it.
     */
    private CountDownTimer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        progress = (ProgressBar)findViewById(R.id.progress);
        appVersionText = (TextView)findViewById(R.id.versionCode);

        initialize();
    }

    /**
     * The order matters: notification extras must be copied into the intent before startApp begins
     * the chain, because any later step may call closeScreen, which reads them.
     */
    private void initialize() {
        appData = ApplicationData.getSharedInstance();

        AppDebugLog.println("In initialize of StartUpActivity : ");
        appData.setActivityOrientation(this);
        appTheme = appData.getAppTheme();
        progress.setVisibility(View.INVISIBLE);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // When the flag is absent or false, false is written, so the key always exists after the
        // first launch; commit writes synchronously, before closeScreen can read it.
        if(!preferences.getBoolean("isTermsAccepted", false)) {
            preferences.edit().putBoolean("isTermsAccepted", false).commit();
        }

        setVersion();

        checkForBackgroundNotifications();

        // The retry and share buttons stay hidden; optionSelected is reached only if something
        // makes them visible again.
        findViewById(R.id.btnsContainer).setVisibility(View.INVISIBLE);

        startApp();
    }

    /**
     * When the app is opened from a notification delivered in the background, its payload arrives
     * as a JSON string under MyFcmListenerService.KEY_DATA.
     */
    private void checkForBackgroundNotifications() {
        try {
            Intent intent = getIntent();

            Bundle bundle = intent.getExtras();
            AppDebugLog.println("bundle in checkForBackgroundNotifications : "+bundle);

            if(bundle != null) {
                Set<String> keys = bundle.keySet();
                // Only logs every extra for debugging; it changes nothing.
                for (String key : keys) {
                    AppDebugLog.println("Key : "+key+" : "+ bundle.get(key));
                }

                if(bundle.containsKey(MyFcmListenerService.KEY_DATA)) {
                    String dataContent = bundle.getString(MyFcmListenerService.KEY_DATA);
                    AppDebugLog.println("dataContent : "+dataContent);
                    JSONObject json = new JSONObject(dataContent);

                    // The fields are written into the same Intent that getIntent() returns later,
                    // so closeScreen sees them as ordinary extras. If a JSON key is missing, the
                    // exception stops the copying partway. For example, type may already be stored
                    // while recordId is not, and closeScreen then uses its -1 default for
                    // recordId.
                    intent.putExtra("type", json.getInt(MyFcmListenerService.KEY_RECORD_TYPE));
                    intent.putExtra("recordId", json.getInt(MyFcmListenerService.KEY_RECORD_ID));
                    intent.putExtra("recordTitle", json.getString(MyFcmListenerService.KEY_TITLE));
                    intent.putExtra("msg", json.getString(MyFcmListenerService.KEY_MESSAGE));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            AppDebugLog.println("Exception in checkForBackgroundNotifications of : "+this+" : "+e.getLocalizedMessage());
        }
    }

    /**
     * Picks the next screen, starts it and finishes this one, so Back cannot return to the splash.
     * The choice uses the type extra, which falls back to the current offering id. Codes 1001–1003
     * open the record's allotment page when its URL is non-empty. Codes 101–106 open the
     * discussion screen, 11 opens stock tips and 99 opens videos, and any other code falls back to
     * the IPO screen with offering 1. Until the terms are accepted, the bundled terms page with an
     * agree button is shown instead.
     */
    private void closeScreen() {
        Intent intent = null;

        if(preferences.getBoolean("isTermsAccepted", false)) {
            int offeringType = getIntent().getIntExtra("type", appData.getCurrentOfferingId());
            // -1 marks "no record". It is forwarded only when the launch intent really has a
            // recordId extra.
            int recordId = getIntent().getIntExtra("recordId", -1);
            String recordTitle = getIntent().getStringExtra("recordTitle");

            AppDebugLog.println("offeringType In closeScreen : "+offeringType);

            // Types 1 to 6 become the current offering, as their screens read it; section and
            // notification types leave it unchanged.
            if(offeringType <= 6) {
                appData.setCurrentOfferingId(offeringType);
                appData.setCurrentOffering();
            }

            // Starts empty, so an unknown record id or a missing record fails the length check
            // below and falls back to that offering's list screen.
            String url = "";

            switch (offeringType) {
                case 2: {
                    intent = new Intent(StartUpActivity.this, SMEIPOActivity.class);
                    break;
                }
                case 3: {
                    intent = new Intent(StartUpActivity.this, NCDBondsActivity.class);
                    break;
                }
                case 1: {
                    intent = new Intent(StartUpActivity.this, IPOActivity.class);
                    break;
                }
                case 4: {
                    intent = new Intent(StartUpActivity.this, BuyBacksActivity.class);
                    break;
                }
                case 6: {
                    intent = new Intent(StartUpActivity.this, RightIssuesActivity.class);
                    break;
                }
                case 5: {
                    intent = new Intent(StartUpActivity.this, OFSSectionActivity.class);
                    break;
                }
                // IPO allotment update
                case 1001: {
                    // Example: type 1001 with recordId 42 looks up IPO 42. A non-empty allotment
                    // URL opens it in CustomWebView, titled with the notification title; otherwise
                    // IPOActivity opens.
                    IPO ipo = appData.getIPOById(recordId);
                    if(ipo != null) {
                        url = ipo.getAllotmentStatus();
                    }

                    if(url.length() > 0) {
                        intent = new Intent(StartUpActivity.this, CustomWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", recordTitle);
                    } else {
                        intent = new Intent(StartUpActivity.this, IPOActivity.class);
                    }
                    break;
                }
                // SME IPO allotment update
                case 1002: {
                    SMEIPO smeIpo = appData.getSMEIPOById(recordId);
                    if(smeIpo != null) {
                        url = smeIpo.getAllotmentStatus();
                    }

                    if(url.length() > 0) {
                        intent = new Intent(StartUpActivity.this, CustomWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", recordTitle);
                    } else {
                        intent = new Intent(StartUpActivity.this, SMEIPOActivity.class);
                    }
                    break;
                }
                // Rights issue allotment update
                case 1003: {
                    RightIssues rightIssues = appData.getRightIssuesById(recordId);
                    if(rightIssues != null) {
                        url = rightIssues.getAllotmentUrl();
                    }

                    if(url.length() > 0) {
                        intent = new Intent(StartUpActivity.this, CustomWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", recordTitle);
                    } else {
                        intent = new Intent(StartUpActivity.this, RightIssuesActivity.class);
                    }
                    break;
                }
                // Discussion notifications
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106: {
                    intent = new Intent(StartUpActivity.this, DiscussionActivity.class);
                    // Tells the discussion screen that it was opened from a notification.
                    intent.putExtra("isFromNotification", true);
                    break;
                }
                // Stock tips
                case 11: {
                    intent = new Intent(StartUpActivity.this, StockTipsActivity.class);
                    break;
                }
                // Videos
                case 99: {
                    intent = new Intent(StartUpActivity.this, VideoListActivity.class);
                    break;
                }
            }
            // Reached for any type without a case, for example 7 or 500. It resets the current
            // offering to IPO so that the screen and the offering agree.
            if(intent == null) {
                offeringType = 1;
                appData.setCurrentOfferingId(offeringType);
                appData.setCurrentOffering();
                intent = new Intent(StartUpActivity.this, IPOActivity.class);
                AppDebugLog.println("Default Next Screen : " + intent);
            }
            // Forwards the record to the next screen. The type is converted through
            // getRecordTypeForNotification, using offeringType after the fallback above; for an
            // unknown type that value is therefore 1.
            if (getIntent().hasExtra("recordId")) {
                intent.putExtra("recordId", recordId);
                intent.putExtra("type", appData.getRecordTypeForNotification(offeringType));
                intent.putExtra("recordTitle", recordTitle);
            }
        } else {
            intent = new Intent(StartUpActivity.this, CustomWebView.class);
            // A local asset, so the terms page can be shown without a network connection.
            intent.putExtra("url", "file:///android_asset/terms.html");
            intent.putExtra("title", getString(R.string.title_terms_screen));
            intent.putExtra("isAgreeBtnVisible", true);
        }

        // Cleared on every path, whether or not the user opened the app from a notification.
        appData.clearNotificationCountForAllRecords();
        AppDebugLog.println("Go To Next Screen : " + intent);

        if(intent != null) {
            startActivity(intent);
            finish();
        }

        endTime = new Date();

        // Uses the startTime set by sendRequests; the division by 1000 drops milliseconds, so for
        // example 2750 ms is logged as 2.
        long difference = endTime.getTime() - startTime.getTime();
        AppDebugLog.println("Total Time : " + (difference/1000l) + " : " + endTime + " : " + startTime);
    }

    /**
     * Click handler for the retry and share buttons. Each button's tag must be a numeric string,
     * or parseInt throws; any number other than 1 or 2 does nothing.
     */
    @SuppressWarnings("unused")
    public void optionSelected(View view) {
        LinearLayout btnsContainer = (LinearLayout) findViewById(R.id.btnsContainer);

        int option = Integer.parseInt(view.getTag().toString());

        switch (option) {
            case OPTION_CONTINUE: {
                startApp();
                break;
            }
            case OPTION_SHARE: {
                appData.shareDebugFile(this);
                break;
            }
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M). On older versions the permissions are
     * granted at install time, so the chain continues at once.
     */
    private void startApp() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionList[] = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK};
            // Passes this activity as the PermissionRequestInterface, whose requestGranted is the
            // callback that continues the chain.
            super.setPermissionView(permissionList, this);
        } else {
            requestGranted();
        }
    }

    /**
     * Entry point once permissions are granted, whether on older API versions or through the
     * permission view.
     */
    @Override
    public void requestGranted() {
        startTimer();
        sendRequests();
    }

    private void setVersion() {
        try {
            // Reads the installed package's versionName; if the package cannot be found, the label
            // is hidden rather than left blank.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionString = getResources().getString(R.string.lbl_version) + " " + pInfo.versionName;
            appVersionText.setText(versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionText.setVisibility(View.GONE);
        }
    }

    // Methods related to Network Requests

    private void sendRequests() {
        // The timing starts here, not in onCreate, so time spent on the permission step is not
        // counted.
        startTime = new Date();

        String gcmToken = appData.getGCMTokenId();

        AppDebugLog.println("In sendRequests : "+appData.isRegistrationComplete() + " : "+gcmToken);

        // Registers only when no registration has completed yet and a token exists; "-1" is the
        // value treated as "no token". Otherwise the chain goes straight to the update check.
        if(!appData.isRegistrationComplete() && !gcmToken.equalsIgnoreCase("-1")) {
            sendRegistrationRequest(gcmToken);
        } else {
            sendLatestAppRequest();
        }
    }

    private void startTimer() {
        AppDebugLog.println("In startTimer : ");
        // Counts two seconds in 100 ms ticks, but both callbacks are empty, so the timer neither
        // delays nor triggers navigation; the network callbacks decide when the screen closes.
        splashTimer = new CountDownTimer(2000L, 100L) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                //Nothing to do here my friend just wait for the transaction complete.
            }
        }.start();
    }

    // Method to send registration request
    private void sendRegistrationRequest(String tokenId) {
        boolean isNetworkAvailable = appData.isNetworkAvailable();

        AppDebugLog.println("isNetworkAvailable In sendRegistrationRequest : "+isNetworkAvailable);

        if (isNetworkAvailable) {
            String requestURL = "https://webservice.sampleapp.example/register.php";

            AppDebugLog.println("requestURL in sendRegistrationRequest :" + requestURL);

            // The delegate must be set before execution, because backgroundActivityComp receives
            // the response as a RegisterRequest.
            RequestTask registrationTask = new RequestTask(requestURL, AppConstant.HttpRequestType.RegisterRequest, null);
            registrationTask.delegate = StartUpActivity.this;

            // API 11 and later run AsyncTask serially by default. The thread pool executor lets
            // this request run without waiting behind other queued tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL, getRegContent(tokenId));
            } else {
                registrationTask.execute(requestURL, getRegContent(tokenId));
            }
            // Blocks touches and Back until backgroundActivityComp hides the indicator again.
            showProgressDialog();
        } else {
            // Without a network, registration is skipped; sendLatestAppRequest then finds no
            // network either and closes the screen.
            sendLatestAppRequest();
        }
    }

    private String getRegContent(String registrationId) {

        // The token is inserted into the XML as is, together with device type "2" and an empty
        // email element.
        String xlmPost = String.format("<data><email></email><devicetoken>%s</devicetoken><devicetype>%s</devicetype></data>", registrationId, "2");

        AppDebugLog.println("register Post content" + xlmPost);

        return xlmPost;
    }

    //Send New Data Request
    private void sendNewDataRequest() {

        Offering currentOffering = appData.getCurrentOffering();
        AppDebugLog.println("currentOffering In sendNewDataRequest : "+currentOffering.getId());

        // Only offerings with ids up to 3 are preloaded here; others, such as 4 (buy-backs), go
        // straight to the next screen.
        if(currentOffering.getId() <= 3) {

            boolean isNetworkAvailable = appData.isNetworkAvailable();
            AppDebugLog.println("isNetworkAvailable In sendNewDataRequest : "+isNetworkAvailable);

            if(isNetworkAvailable) {

                boolean isPagingRequest = appData.isPagingRequest(currentOffering);
                AppDebugLog.println("isPagingRequest In sendNewDataRequest : "+isPagingRequest);

                // The task comes ready-made from ApplicationData, which is given this activity and
                // the paging flag. The response arrives in backgroundActivityComp as an
                // OfferingRequest, and only a success or an already-updated response closes the
                // screen.
                RequestTask offeringTask = appData.getOfferingRequestTask(this,currentOffering, isPagingRequest);
                offeringTask.delegate = this;

                showProgressDialog();

                // Records that this offering has been requested, in the list shared through
                // ApplicationData.
                appData.getRequestedOfferings().add(currentOffering.getId());
            } else {
                closeScreen();
            }
        } else {
            closeScreen();
        }
    }

    // Method to check for the latest version of the app
    private void sendLatestAppRequest() {
        if(appData.isNetworkAvailable()) {
            String requestURL = "https://webservice.sampleapp.example/crossappad/webservices/getlatestapp.php";
            // Posts the package name and the fixed language "en". The reply is handled as a
            // CheckAppUpdateRequest in backgroundActivityComp.
            String postContent = String.format(Locale.getDefault(), "<data><appPkgName>%s</appPkgName><lang>%s</lang></data>", this.getPackageName(), "en");

            AppDebugLog.println("requestURL in sendLatestAppRequest :" + requestURL);
            AppDebugLog.println("postContent in sendLatestAppRequest :" + postContent);

            RequestTask latestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.CheckAppUpdateRequest);
            latestTask.delegate = this;

            if (Build.VERSION.SDK_INT >= 11) {
                latestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL, postContent);
            } else {
                latestTask.execute(requestURL, postContent);
            }

            showProgressDialog();
        } else {
            closeScreen();
        }
    }

    /**
     * Compares the installed version name with the server's version as decimal numbers. Example:
     * installed "8.5" and server "8.6" give 8.6 > 8.5, so the update dialog appears. An equal or
     * lower server version goes straight on to sendNewDataRequest.
     */
    private void checkForApplicationUpdate() {
        try {
            final String appVersionName = appData.getAppVersionName();
            final String appVersion = appData.appVersionContent;

            AppDebugLog.println("In checkForApplicationUpdate : "+appVersionName + " : "+appVersion+" : "+appData.getAppVersionContent());

            // The prompt is skipped when the server value equals getAppVersionContent(). The No
            // thanks button stores exactly this value through setAppVersionContent. Both strings
            // must also be non-empty.
            if(appVersion != null && !appVersion.equalsIgnoreCase(appData.getAppVersionContent()) && appVersionName.length() > 0 && appVersion.length() > 0) {
                double curVersion = Double.parseDouble(appVersionName);
                double newVersion = Double.parseDouble(appVersion);

                if(newVersion > curVersion) {
                    AppDebugLog.println("Application Update Available : " + curVersion + " : " + appVersion);

                    appData.showConfirmationAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_application_update_available), getString(R.string.btn_update), getString(R.string.btn_no_thanks),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the store page and finishes this activity, so no data
                                    // is loaded and no next screen is started.
                                    appData.openApplicationInPlayStore(StartUpActivity.this, getPackageName());

                                    dialog.cancel();
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // Stores the declined version before continuing.
                                    appData.setAppVersionContent(appVersion);

                                    sendNewDataRequest();
                                }
                            }
                    );
                } else {
                    sendNewDataRequest();
                }
            } else {
                sendNewDataRequest();
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();

            AppDebugLog.println("Exception In checkForApplicationUpdate : "+e.getLocalizedMessage());

            sendNewDataRequest();
        } catch(Exception e) {
            e.printStackTrace();

            AppDebugLog.println("Exception In checkForApplicationUpdate : "+e.getLocalizedMessage());
        }
    }

    @Override
    public void backgroundActivityComp(String serverResponse, AppConstant.HttpRequestType requestType, Object data) {
        // Hidden first so that touches and Back work again whatever happens next.
        cancelProgressDialog();

        // Decisions use the code stored in ApplicationData for the last request, not the
        // serverResponse argument.
        HTTPResponseCode responseCode = appData.getResponseCode();

        // A missing code, a server error or a network error all go straight to closeScreen, so the
        // app opens with the data it already has.
        if (responseCode != null && responseCode != HTTPResponseCode.ServerError && responseCode != HTTPResponseCode.NetworkError) {

            if(responseCode == HTTPResponseCode.ServerMaintenance) {
                // During maintenance only an alert appears, and the chain stops on this screen.
                appData.showUserAlert(StartUpActivity.this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            } else {
                switch (requestType) {
                    case RegisterRequest: {
                        // LoginError is treated as a completed registration too; both lead on to
                        // the update check.
                        if (responseCode == HTTPResponseCode.Success || responseCode == HTTPResponseCode.LoginError) {
                            //The app is succcessfully registered
                            AppDebugLog.println("Registration Successfully completed : ");

                            appData.setIsRegistrationComplete(true);

                            sendLatestAppRequest();
                        }
                        break;
                    }
                    case OfferingRequest: {

                        if (responseCode == HTTPResponseCode.Success || responseCode == HTTPResponseCode.AlreadyUpdated) {
                            AppDebugLog.println("IPOs Successfully downloaded : ");

                            closeScreen();
                        }

                        break;
                    }
                    case CheckAppUpdateRequest: {

                        HTTPResponseCode httpResponse = appData.getResponseCode();

                        if(httpResponse == HTTPResponseCode.Success) {
                            checkForApplicationUpdate();
                        } else {
                            // A failed update check does not block startup; the data preload still
                            // runs.
                            sendNewDataRequest();
                        }

                        break;
                    }
                }
            }
        } else {
            closeScreen();
        }
    }

    //Method to display the network loading indicator
    private void showProgressDialog() {
        progress.setVisibility(View.VISIBLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    //Method to hide the network loading indicator
    private void cancelProgressDialog() {
        progress.setVisibility(View.INVISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void percentageDownloadCompleted(int percentage, Object data) {
        //Do Nothing
    }

    //Network Request Error Callbacks
    @Override
    public void timeOut() {
    }

    @Override
    public void codeError(int responseCode) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in progress, using the indicator's visibility as the
        // flag, so the chain cannot be cut short halfway.
        if(progress.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }
}
