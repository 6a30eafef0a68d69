/*
 * Shows the details of one stock tip, chosen by the "recordId" intent extra and looked up in the
 * shared ApplicationData; the screen closes at once if no tip matches. If the tip already has
 * description HTML, that HTML is shown in the WebView. Otherwise the screen posts a details
 * request and, when backgroundActivityComp reports Success, reads the description again from the
 * same StockTip instance that was handed to the RequestTask. Leaving by the back arrow or the back
 * key goes through the interstitial ad, and the screen finishes when InterstitialAdClosed is
 * called back. A menu item opens DiscussionActivity for the same record.
 */
package com.dorravex.ui.stocktips;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.InterstitialAdActivity;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.stock.StockTip;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.nortevia.dorravex.R;

public class StockDetailsActivity extends InterstitialAdActivity implements InterstitialAdInterface, RequestTaskDelegate{

	private ApplicationData appData;
	private AppTheme appTheme;
	private Toolbar toolbar;
	private InterstitialAd interstitialAd;
	private WebView webview;
	private StockTip stockTip;
	/**
	 * Null whenever no progress dialog is held; showDialog creates one only when this is null, so
	 * at most one exists at a time.
	 */
	private ProgressDialog pDialog;
	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the menu has been created.
	 */
	public MenuItem btnDiscussion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_details);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		webview = (WebView)findViewById(R.id.webView);

		this.initialize();
	}

	private void initialize(){
		this.appData = ApplicationData.getSharedInstance();
		this.appTheme = appData.getAppTheme();

		// Without the extra, stockTip stays null and the check below finishes the screen; an extra
		// of -1 behaves the same way when no tip has that id.
		if(getIntent().hasExtra("recordId")){
			int recordId = getIntent().getIntExtra("recordId",-1);
			this.stockTip = appData.getStockById(recordId);
		}

		// Returning right after finish() keeps the toolbar, the WebView and the ad setup from ever
		// touching a null stockTip.
		if(stockTip == null){
			this.finish();
			return;
		}
		this.setToolbar();

		// An empty description, length 0, means the detail text has not been fetched yet, so the
		// network path is taken.
		if (stockTip.getDesc().length() > 0) {
			this.setWebView();
		} else {
			this.sendDetailsRequest();
		}
		// The ad is set up on both paths, even while the details request is still pending, so back
		// navigation works during loading.
		this.setSuperViews();
	}

	private void setToolbar(){
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(stockTip.getName());
		toolbar.setTitleTextColor( appTheme.getNavigationBarTitleColor());
		Drawable upArrow =  ContextCompat.getDrawable(this, R.drawable.icon_back);
		upArrow.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(upArrow);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backClicked();
			}
		});

	}

	private void setSuperViews(){
		// The interface is registered before the ad loads, so the closed-ad callback reaches this
		// activity and can finish it.
		super.setAdInterface(this);
		super.loadInterstitialAd();
	}

	@Override
	public void InterstitialAdClosed() {
		this.closeScreen();
	}

	/**
	 * Back does not call finish here; the screen closes only through InterstitialAdClosed.
	 */
	private void backClicked(){
		super.showInterstitialAd();
	}

	@Override
	public void onBackPressed() {
		// The back key skips super so that it cannot finish the activity directly and bypass the
		// ad.
		this.backClicked();
	}

	private void closeScreen(){
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_offering_details, menu);

		// Index 0 assumes the discussion item is the first item in menu_offering_details, while
		// clicks are matched by the action_chat id.
		btnDiscussion = menu.getItem(0);
		btnDiscussion.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
		btnDiscussion.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_chat) {
			goToDiscussion();
			return false;
		}
		return false;
	}


	private void goToDiscussion(){
		int recordId = stockTip.getId();
		String recordTitle = stockTip.getName();

		Intent intent = new Intent(this,DiscussionActivity.class);
		intent.putExtra("recordId",recordId);
		intent.putExtra("type",11);
		intent.putExtra("recordTitle",recordTitle);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}

	private void sendDetailsRequest() {
		// When offline with no description, the screen has nothing to show, so dismissing the
		// alert closes it.
		if(!appData.isNetworkAvailable()){

			appData.showUserAlert(this, getResources().getString(R.string.alert_title_error), getResources().getString(R.string.alert_body_network_error), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeScreen();
				}
			});
			return;
		}

		// The dialog is opened before the request, so cancelDialog in backgroundActivityComp has
		// something to clear.
		this.showDialog(getResources().getString(R.string.alert_title_loading), getResources().getString(R.string.alert_body_wait));

		String requestUrl = "https://webservice.stocktips.example/getstockdetail.php";
		// The post body carries the record id, for example id 42 gives
		// "<data><recordid>42</recordid></data>".
		String postData = String.format("<data><recordid>%s</recordid></data>", stockTip.getId());

		// The tip itself is passed to the task, and setWebView later reads its description from
		// this same object.
		RequestTask requestTask = new RequestTask(requestUrl, AppConstant.HttpRequestType.StockTipDetailsRequest,stockTip);
		requestTask.delegate = this;
		requestTask.execute(requestUrl,postData);
	}

	private void setWebView(){
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setSaveFormData(true);
		// 0x00000000 is fully transparent ARGB, so the layout behind the WebView shows through.
		webview.setBackgroundColor(0x00000000);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		String content = stockTip.getDesc();

		AppDebugLog.println("Content :"+content);
		webview.setWebViewClient(new HelloWebViewClient());
		// The description is loaded as an HTML string with an empty base URL instead of being
		// fetched from a URL.
		webview.loadDataWithBaseURL("", content, "text/html; charset=utf-8", "UTF_8", "");
	}

	/**
	 * Only backgroundActivityComp reacts to the details request; these three callbacks do nothing.
	 */
	@Override public void percentageDownloadCompleted(int completedPercentage, Object resultArr) {}
	@Override public void timeOut() {}
	@Override public void codeError(int code) {}

	@Override
	public void backgroundActivityComp(String requestUrl, AppConstant.HttpRequestType httpRequestType, Object result) {

		// The dialog is cleared before any branch runs, so each outcome removes it.
		cancelDialog();
		AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();

		// During maintenance only the server's message is shown, and the screen stays open without
		// content.
		if(responseCode ==  AppConstant.HTTPResponseCode.ServerMaintenance){
			appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
			return;
		}

		switch (httpRequestType){
			case StockTipDetailsRequest:
				if(responseCode == AppConstant.HTTPResponseCode.Success){
					this.setWebView();
				}else if(responseCode == AppConstant.HTTPResponseCode.ServerError){
					appData.showUserAlert(this, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);
				}
				break;

            default:
                break;
		}
	}

	private void showDialog(String title, String message){
		// No dialog is opened on an activity that is already finishing.
		if(this.isFinishing()){
			return;
		}

		if(pDialog!=null){
			return;
		}

		this.pDialog = ProgressDialog.show(this, title, message);
		this.pDialog.setCancelable(false);
	}

	private void cancelDialog(){

		if(this.isFinishing()){
			return;
		}

		if(this.pDialog == null){
			return;
		}

		// The reference is cleared only when the dialog is showing; a dialog that is held but not
		// showing keeps pDialog non-null, so showDialog will not create another.
		if(pDialog.isShowing()){
			pDialog.cancel();
			this.pDialog=null;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here directly because cancelDialog returns early once
		// isFinishing() is true.
		if(this.pDialog != null){
			pDialog.dismiss();
			this.pDialog = null;
		}
		this.cancelDialog();
		super.onDestroy();
	}

	/**
	 * Each link the page navigates to is loaded inside this same WebView, and pages with SSL
	 * errors are not loaded.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Cancelling the handler stops loading a page whose certificate check failed.
			handler.cancel();
		}
	}

}
