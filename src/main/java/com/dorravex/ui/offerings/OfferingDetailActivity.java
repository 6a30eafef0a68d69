/*
 * Shows the details of one offering record in a WebView, with a button that either applies or
 * opens a status page, and a discussion menu item. initialize reads the record type, id and title
 * from the launching Intent and resolves the record through the shared ApplicationData. It then
 * renders the record's HTML description, or first fetches it with a RequestTask whose callback
 * renders it once it returns. Back navigation goes through the inherited interstitial ad, and the
 * screen finishes only when InterstitialAdClosed is called.
 */
package com.dorravex.ui.offerings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.InterstitialAdActivity;
import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.data.stock.StockTip;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

public class OfferingDetailActivity extends InterstitialAdActivity implements InterstitialAdInterface, RequestTaskDelegate {
    private ApplicationData appData;
    private AppTheme appTheme;

    private Toolbar toolbar;
    public MenuItem btnDiscussion;
    private WebView webview;
    private Button btnApply;

    /**
     * When this is 2 the record is in status mode: the button reads as a status label and
     * applyClicked opens an allotment or status URL instead of the apply screen.
     */
    private int offeringDateType;
    private int recordType;//1 - IPO, 2 - SME, 3 - NCD, 4 - BuyBack, 5 - OFS, 6 - Right, 11 - Stock
    /**
     * Stays -1 when the Intent carries no recordId, and that -1 is still passed to the lookups and
     * the detail request.
     */
    private int recordId;

    private String title;
    private String desc;

    /**
     * Holds one of the six offering record types, or null for type 11 and any other type that
     * checkForNullRecord does not handle, so each use checks the type with instanceof.
     */
    private Object offeringRecord;

    private ProgressDialog pDialog;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offering_detail);

        toolbar = findViewById(R.id.toolbar);
        webview = findViewById(R.id.webView);
        btnApply = findViewById(R.id.btnApply);

        initialize();
    }

    /**
     * The order of steps matters: the record must be resolved and any gap filled before getDesc
     * reads it, and the ad interface is set up last.
     */
    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        recordId = -1;
        title = getString(com.caldroid.R.string.app_name);

        if (getIntent().hasExtra("recordTitle")) {
            title = getIntent().getStringExtra("recordTitle");
        }
        setToolbar(title);

        // Without a "type" extra this falls back to the offering currently selected in the shared
        // data.
        recordType = getIntent().getIntExtra("type", appData.getCurrentOfferingId());

        Offering offering = appData.getOfferingById(recordType);
        String detailType = offering.getDetailUrl();

        // The record is looked up only when an id was passed; otherwise offeringRecord stays null
        // until checkForNullRecord fills it.
        if (getIntent().hasExtra("recordId")) {
            recordId = getIntent().getIntExtra("recordId", -1);
            offeringRecord = appData.getOfferingRecordById(offering, recordId);
        }

        if (getIntent().hasExtra("offeringDateType")) {
            offeringDateType = getIntent().getIntExtra("offeringDateType", 1);
        } else {
            // With no explicit extra, the date type is worked out from the offering, the type and
            // the record id, which may be -1.
            offeringDateType = appData.getOfferingDateTypeById(appData.getOfferingById(recordType),
                    recordType, recordId);
        }

        if (offeringDateType == 2) {
            btnApply.setText(getString(R.string.lbl_ipo_status));
        } else {
            btnApply.setText(getString(R.string.btn_apply));
        }

        // Buy backs (id 4) and offering id 5 have no status URL in applyClicked, so the status
        // button is hidden for them.
        if ((offering.getId() == 4 || offering.getId() == 5) && offeringDateType == 2) {
            btnApply.setVisibility(View.GONE);
        }

        AppDebugLog.println("In initialize of OfferingDetailActivity : " + offeringRecord +
                " : " + recordId +
                " : " + offeringDateType +
                " : " + recordType +
                " : " + detailType +
                " : " + title);

        // This must run before getDesc, so that a record missing from the shared data still gets
        // an object to receive the fetched description.
        checkForNullRecord();

        desc = getDesc();
        // An empty description, for example from a placeholder record, triggers a network fetch;
        // otherwise the cached HTML is shown at once.
        if (desc.length() > 0) {
            setWebView();
        } else {
            sendIPODescriptionRequest(detailType);
        }

        setSuperViews();
    }

    /**
     * If the lookup failed, builds an empty record of the class that matches recordType, carrying
     * only the id and title. Type 11 has no case here, so a stock tip leaves offeringRecord null.
     */
    private void checkForNullRecord() {
        if (offeringRecord == null) {
            switch (recordType) {
                case 1:
                    offeringRecord = new IPO();
                    ((IPO) offeringRecord).setId(recordId);
                    ((IPO) offeringRecord).setName(title);
                    break;

                case 2:
                    offeringRecord = new SMEIPO();
                    ((SMEIPO) offeringRecord).setId(recordId);
                    ((SMEIPO) offeringRecord).setName(title);
                    break;

                case 3:
                    offeringRecord = new NCDBond();
                    ((NCDBond) offeringRecord).setId(recordId);
                    ((NCDBond) offeringRecord).setName(title);
                    break;

                case 4:
                    offeringRecord = new BuyBack();
                    ((BuyBack) offeringRecord).setId(recordId);
                    ((BuyBack) offeringRecord).setName(title);
                    break;

                case 5:
                    offeringRecord = new OFSSection();
                    ((OFSSection) offeringRecord).setId(recordId);
                    ((OFSSection) offeringRecord).setName(title);
                    break;

                case 6:
                    offeringRecord = new RightIssues();
                    ((RightIssues) offeringRecord).setId(recordId);
                    ((RightIssues) offeringRecord).setName(title);
                    break;
            }

            // A placeholder was needed, so when the visible list shows this same offering type,
            // its listener is asked to update with true.
            if (recordType == appData.getCurrentOfferingId() &&
                    appData.getOfferingChangeListener() != null) {
                appData.getOfferingChangeListener().updateList(true);
            }
        }
    }

    /**
     * The back icon is tinted with the theme color. Tapping it goes through backClicked, so it
     * behaves the same as the hardware back key.
     */
    private void setToolbar(String strTitle) {
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(strTitle);
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable navDrawable = ContextCompat.getDrawable(this, R.drawable.icon_back);
        navDrawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(navDrawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
    }

    /**
     * Registers this activity as the ad callback before loading the ad, so that closing the ad can
     * reach InterstitialAdClosed and finish the screen.
     */
    private void setSuperViews() {
        super.setAdInterface(this);
        super.loadInterstitialAd();
    }

    @Override
    public void InterstitialAdClosed() {
        closeScreen();
    }

    /**
     * Back only asks the superclass to show the ad; finish() happens later, in
     * InterstitialAdClosed.
     */
    private void backClicked() {
        super.showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offering_details, menu);

        // The first item in menu_offering_details is treated as the discussion button. It is made
        // visible here, and shouldDiscussionOptionShow may then hide it again.
        btnDiscussion = menu.getItem(0);
        btnDiscussion.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        btnDiscussion.setVisible(true);

        shouldDiscussionOptionShow();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns false whether or not the chat item was handled.
        if (id == R.id.action_chat) {
            goToDiscussion();
            return false;
        }

        return false;
    }

    /**
     * Shows the discussion item only when the shared data holds a record for this type and id. For
     * example, type 2 with id 15 shows it only if getSMEIPOById(15) is non-null. Types outside 1–6
     * and 11 always hide it, and so does a record that exists only as a placeholder.
     */
    private void shouldDiscussionOptionShow() {
        boolean isDiscussionShow = false;

        switch (recordType) {
            case 1:
                IPO ipo = appData.getIPOById(recordId);
                if (ipo != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + ipo);
                }
                break;

            case 2:
                SMEIPO smeipo = appData.getSMEIPOById(recordId);
                if (smeipo != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + smeipo);
                }
                break;

            case 3:
                NCDBond ncdBond = appData.getNCDBondById(recordId);
                if (ncdBond != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + ncdBond);
                }
                break;

            case 4:
                BuyBack buyBack = appData.getBuyBackById(recordId);
                if (buyBack != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + buyBack);
                }
                break;

            case 5:
                OFSSection ofsSection = appData.getOFSSectionById(recordId);
                if (ofsSection != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + ofsSection);
                }
                break;

            case 6:
                RightIssues rightIssues = appData.getRightIssuesById(recordId);
                if (rightIssues != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + rightIssues);
                }
                break;

            case 11:
                StockTip stockTip = appData.getStockById(recordId);
                if (stockTip != null) {
                    isDiscussionShow = true;
                    AppDebugLog.println("In shouldDiscussionOptionShow : " + recordType + " : " + recordId + " : " + stockTip);
                }
                break;
        }
        AppDebugLog.println("shouldDiscussionOptionShow   : " + recordType + " : " + recordId + " : " + isDiscussionShow);
        btnDiscussion.setVisible(isDiscussionShow);
    }

    /**
     * Passes the same id, type and title extras that this screen reads, so the discussion screen
     * gets the same record.
     */
    private void goToDiscussion() {
        Intent discussionIntent = new Intent(this, DiscussionActivity.class);
        discussionIntent.putExtra("recordId", recordId);
        discussionIntent.putExtra("type", recordType);
        discussionIntent.putExtra("recordTitle", title);
        startActivity(discussionIntent);

        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * Returns "" when offeringRecord is null, is of a type not listed here such as a stock tip, or
     * when a getter throws.
     */
    private String getDesc() {
        String strDesc = "";


        try {
            if (offeringRecord instanceof IPO) {
                strDesc = ((IPO) offeringRecord).getDescription();
            } else if (offeringRecord instanceof SMEIPO) {
                strDesc = ((SMEIPO) offeringRecord).getDescription();
            } else if (offeringRecord instanceof NCDBond) {
                strDesc = ((NCDBond) offeringRecord).getDescription();
            } else if (offeringRecord instanceof BuyBack) {
                strDesc = ((BuyBack) offeringRecord).getDescription();
            } else if (offeringRecord instanceof OFSSection) {
                strDesc = ((OFSSection) offeringRecord).getDescription();
            } else if (offeringRecord instanceof RightIssues) {
                strDesc = ((RightIssues) offeringRecord).getDescription();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppDebugLog.println("Exception In getDesc : " + e.getLocalizedMessage());
        }
        return strDesc;
    }

    private void sendIPODescriptionRequest(String detailType) {

        // Without a network, an alert is shown and confirming it closes the screen, because there
        // is nothing to display.
        if (!appData.isNetworkAvailable()) {
            appData.showUserAlert(this, getResources().getString(R.string.alert_title_error), getResources().getString(R.string.alert_body_network_error), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeScreen();
                }
            });

            return;
        }

        // Shown before the request and removed in backgroundActivityComp through cancelDialog.
        showDialog(getResources().getString(R.string.alert_title_loading), getResources().getString(R.string.alert_body_wait));

        // For a recordId of 42 this gives "<data><ipoid>42</ipoid></data>"; the same tag is used
        // for every offering type.
        String postContent = String.format("<data><ipoid>%s</ipoid></data>", recordId);
        AppDebugLog.println("postContent : " + postContent);

        String strUrl = "https://webservice.offerings.example/" + detailType;
        // offeringRecord goes to the task as its record. setWebView later reads the description
        // back from this same object.
        RequestTask request = new RequestTask(strUrl, AppConstant.HttpRequestType.OfferingDetailRequest, offeringRecord);
        request.delegate = this;
        request.execute(strUrl, postContent);
    }

    /**
     * Called both directly and after a successful fetch. It reads the description again through
     * getDesc rather than relying on the desc field, so it picks up whatever the record holds at
     * that point.
     */
    private void setWebView() {

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true); /* YOU HAVE JAVASCRIPT ENABLED */
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setSaveFormData(true);
        webview.setBackgroundColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering is forced on API levels that support hardware layers.
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        desc = getDesc();
        AppDebugLog.println("Content :" + desc);
        webview.setWebViewClient(new HelloWebViewClient());
        // A null base URL loads the HTML as inline data with no page origin of its own.
        webview.loadDataWithBaseURL(null, desc, "text/html; charset=utf-8", "UTF_8", null);
    }

    /**
     * In status mode, the URL comes from the record type. BuyBack and OFSSection leave it "", but
     * initialize hides the button for offerings 4 and 5 in that mode. Outside status mode, the
     * apply screen is opened with no extras.
     */
    public void applyClicked(View view) {
        String strUrl = "";
        Intent intent;
        if (offeringDateType == 2) {
            if (offeringRecord instanceof IPO) {
                strUrl = ((IPO) offeringRecord).getAllotmentStatus();
            } else if (offeringRecord instanceof SMEIPO) {
                strUrl = ((SMEIPO) offeringRecord).getAllotmentStatus();
            } else if (offeringRecord instanceof NCDBond) {
                strUrl = ((NCDBond) offeringRecord).getAllotmentStatus();
            } else if (offeringRecord instanceof BuyBack) {

            } else if (offeringRecord instanceof RightIssues) {
                strUrl = ((RightIssues) offeringRecord).getAllotmentUrl();
            }

            intent = new Intent(this, CustomWebView.class);
            intent.putExtra("url", strUrl);
            intent.putExtra("title", title);
        } else {
            intent = new Intent(this, OfferingApplyActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void backgroundActivityComp(String response, AppConstant.HttpRequestType requestType, Object record) {
        cancelDialog();

        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();

        // A maintenance response overrides every request type and just shows the server's message.
        if (responseCode == AppConstant.HTTPResponseCode.ServerMaintenance) {
            appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            return;
        }

        switch (requestType) {
            case OfferingDetailRequest:

                if (responseCode == AppConstant.HTTPResponseCode.Success) {
                    setWebView();
                } else if (responseCode == AppConstant.HTTPResponseCode.ServerError) {
                    appData.showUserAlert(this, getString(R.string.alert_title_message),
                            getString(R.string.alert_body_server_error), null);
                }
                break;
        }
    }

    @Override
    public void timeOut() {

    }

    @Override
    public void codeError(int code) {

    }

    @Override
    public void percentageDownloadCompleted(int per, Object obj) {

    }

    /**************************** Progress Dialog methods *********************************************/
    private void showDialog(String Title, String Message) {
        // At most one dialog exists at a time; while pDialog is set, further calls do nothing.
        if (!isFinishing()) {
            if (pDialog == null)
                pDialog = ProgressDialog.show(this, Title, Message);
        }
    }

    private void cancelDialog() {
        if (!isFinishing()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.cancel();
                // The field is cleared so that the next showDialog can create a new dialog.
                pDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing, so that it does not outlive the activity's window.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    /**************************** WebView *********************************************************/
    private class HelloWebViewClient extends WebViewClient {
        /**
         * Every link tapped in the description is handed to an ACTION_VIEW intent. Returning true
         * stops the WebView from loading it itself. A URL that no app can open is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                AppDebugLog.println("Exception In shouldOverrideUrlLoading : " + e.getLocalizedMessage());
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            super.onReceivedSslError(view, handler, error);
            // The load is cancelled on any SSL error, so such a resource is never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Load errors are only logged; the page stays as far as it got.
            AppDebugLog.println("ERROR : " + error.getDescription());
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }
}
