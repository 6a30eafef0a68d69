/*
 * Activity that shows a URL passed in the intent in an embedded WebView, with its own back,
 * forward, stop and refresh handlers. A progress bar is shown when a load starts and hidden when a
 * page finishes. The toolbar title comes from the intent and decides the mode: on the terms screen
 * no back icon is set and an agree button may be shown, and otherwise the agree button is hidden.
 * Agreeing records acceptance in the default shared preferences and opens the screen for the
 * current offering. setToolbar must run before the title check in initialize, because it is what
 * assigns title.
 */
package com.dorravex.customviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.RootActivity;
import com.dorravex.customviews.basicviews.CustomButton;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.offerings.BuyBacksActivity;
import com.dorravex.ui.offerings.IPOActivity;
import com.dorravex.ui.offerings.NCDBondsActivity;
import com.dorravex.ui.offerings.OFSSectionActivity;
import com.dorravex.ui.offerings.RightIssuesActivity;
import com.dorravex.ui.offerings.SMEIPOActivity;
import com.nortevia.dorravex.R;

public class CustomWebView extends RootActivity {

    /**
     * Address to load, read from the "url" extra in initialize and passed straight to loadUrl.
     */
    String url = "";
    private WebView webview;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private CustomButton btnAgree;
    private ProgressBar progress;
    private AppTheme appTheme;
    /**
     * Toolbar title. It falls back to the app name when the intent has no "title" extra, and is
     * compared with the terms-screen string to choose the mode.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customwebview);
        btnAgree = findViewById(R.id.btnAgree);
        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progress);
        initialize();
    }

    private void initialize() {
        // The theme must be fetched before setToolbar, which reads its navigation bar title and
        // tint colors.
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        setToolbar();
        ApplicationData.getSharedInstance().setActivityOrientation(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progress.setVisibility(View.GONE);

        url = getIntent().getStringExtra("url");
        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setSaveFormData(true);
        // Installing the client before loadUrl keeps link navigation inside this WebView and lets
        // onPageFinished hide the progress bar.
        webview.setWebViewClient(new HelloWebViewClient());
        webview.loadUrl(url);
        showProgressDialog();

        // Only the terms screen consults the isAgreeBtnVisible extra; both branches log the title.
        if (title.equals(getString(R.string.title_terms_screen))) {
            AppDebugLog.println("title in initialize :" + title);
            setDetails();
        } else {
            AppDebugLog.println("title in initialize :" + title);
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * The slide transition is applied right after finish so it replaces the default closing
     * animation. Both the back key and the toolbar navigation icon close the screen through here.
     */
    private void closeScreen() {
        CustomWebView.this.finish();
        CustomWebView.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    private void setToolbar() {
        title = getString(R.string.app_name);
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        // On the terms screen no navigation icon is installed, so leaving relies on the back key.
        // The agree button keeps the visibility set in the layout until setDetails runs.
        if (title.equals(getString(R.string.title_terms_screen))) {
            title = getString(R.string.title_terms_screen);
        } else {
            btnAgree.setVisibility(View.GONE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_back);
            // SRC_ATOP recolors the icon's opaque pixels with the theme tint while keeping its
            // shape.
            drawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeScreen();
                }
            });
        }
    }

    private void setDetails() {
        boolean isAgreeBtnVisible = false;
        // The button is shown only when the extra is present and true. A missing or false extra
        // leaves it as the layout set it.
        if (getIntent().hasExtra("isAgreeBtnVisible")) {
            isAgreeBtnVisible = getIntent().getBooleanExtra("isAgreeBtnVisible", false);
        }
        if (isAgreeBtnVisible) {
            btnAgree.setVisibility(View.VISIBLE);
        }
    }

    public void agreeClicked(View view) {
        // commit writes synchronously, so the flag is stored before the next activity is started.
        preferences.edit().putBoolean("isTermsAccepted", true).commit();
        Intent intent = null;
        // Offering ids 1 to 6 open the IPO, SME IPO, NCD bonds, buybacks, OFS and rights issue
        // screens. This activity then finishes, so pressing back does not return to the terms
        // page.
        switch (ApplicationData.getSharedInstance().getCurrentOfferingId()) {
            case 1:
                intent = new Intent(CustomWebView.this, IPOActivity.class);
                break;
            case 2:
                intent = new Intent(CustomWebView.this, SMEIPOActivity.class);
                break;
            case 3:
                intent = new Intent(CustomWebView.this, NCDBondsActivity.class);
                break;
            case 4:
                intent = new Intent(CustomWebView.this, BuyBacksActivity.class);
                break;
            case 5:
                intent = new Intent(CustomWebView.this, OFSSectionActivity.class);
                break;
            case 6:
                intent = new Intent(CustomWebView.this, RightIssuesActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }

    /***************************Browser Button Handlers***************************/

    public void browserForwardButtonPressed(View view) {
        // Progress is shown only when history allows the move, so a press with nothing ahead
        // leaves the indicator as it was.
        if (webview.canGoForward()) {
            showProgressDialog();
            webview.goForward();
        }
    }

    public void browserBackButtonPressed(View view) {
        if (webview.canGoBack()) {
            showProgressDialog();
            webview.goBack();
        }
    }

    public void browserStopButtonPressed(View view) {
        cancelProgressDialog();
        webview.stopLoading();
    }

    public void browserRefreshButtonPressed(View view) {
        // Stopping any load in progress first makes the reload start fresh; onPageFinished hides
        // the bar again afterwards.
        webview.stopLoading();
        showProgressDialog();
        webview.reload();
    }

    /***************************Browser Button Handlers***************************/

    /**
     * *****************************ProgressDialog*********************************
     */

    private void showProgressDialog() {
        progress.setVisibility(View.VISIBLE);
    }

    private void cancelProgressDialog() {
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        //hide the progress indicator
        cancelProgressDialog();
        super.onDestroy();
    }



    //WebViewClient class for overriding WebView
    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each requested URL in this same WebView and returns true to tell WebView the
            // navigation was handled, so links stay in this screen instead of going to an external
            // browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //When loading process completes hide the progress indicator
            cancelProgressDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler aborts the load, so a page with a certificate error is not
            // displayed.
            handler.cancel();
        }
    }
}
