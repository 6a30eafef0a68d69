/*
 * Shows the live subscription figures, per investor category, for one offering picked by the
 * intent extras "recordId" and "type", and lets the user refresh, share or send them. initialize
 * checks the extras, then setInitialUI resolves the offering object from ApplicationData and
 * starts the first request. Requests report back through backgroundActivityComp, which hides the
 * progress bar and either chains a second request for a main IPO or fills the list through
 * setList. The field subscriptionUrl carries state between these calls: when it is non-empty, a
 * second URL is still waiting to be requested. Back navigation goes through the interstitial ad,
 * and the screen closes in the ad-closed callback.
 */
package com.dorravex.ui.offerings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.InterstitialAdActivity;
import com.dorravex.customviews.basicviews.CustomButton;
import com.dorravex.customviews.basicviews.CustomTextView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.LiveSubscription;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.dorravex.network.MultipartRequestTask;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

public class LiveSubscriptionActivity extends InterstitialAdActivity implements
        InterstitialAdInterface, RequestTaskDelegate, TaskCompleteInterface {

    private ApplicationData appData;
    private Toolbar toolbar;
    private AppTheme appTheme;
    /**
     * subscriptionUrl is empty when no request chain is running; getMainIPOLiveSubscription stores
     * a pending second URL here.
     */
    private String recordTitle,subscriptionUrl;
    private int recordId, recordType;
    private LiveSubscription liveSubscription;
    /**
     * Holds whichever offering model matched recordType (IPO, SMEIPO, NCDBond, OFSSection or
     * RightIssues); getLiveSubscription casts it back.
     */
    private Object offeringObj;
    private ListAdapter adapter;
    private ListView listView;
    private MenuItem btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_subscription);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        initialize();
    }

    private void initialize() {
        recordTitle = getIntent().getStringExtra("recordTitle");
        if (recordTitle == null || recordTitle.length() <= 0) {
            recordTitle = getString(R.string.live_subscription);
        }
        // A missing extra reads as -1, which the check below treats as invalid.
        recordId = getIntent().getIntExtra("recordId", -1);
        recordType = getIntent().getIntExtra("type", -1);
        AppDebugLog.println("In initialize : "+recordType+" : "+recordId+" : "+recordTitle);
        if (recordId == -1 || recordType == -1) {
            // Returning here leaves appData, the toolbar and the list untouched, so none of the
            // later setup runs.
            exit();
            return;
        }
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        appData.logActivityEvent(LiveSubscriptionActivity.this);
        CustomButton btnSend = findViewById(R.id.btnSend);
        btnSend.setVisibility(View.GONE);
        setToolbar();
        setInitialUI();
    }

    private void setInitialUI() {
        findViewById(R.id.cardView).setVisibility(View.GONE);
        setSuperViews();
        setListeners();
        // Clears any progress overlay and touch block before the first request turns them on
        // again.
        cancelProgressDialog();
        // Must run before getLiveSubscription, which casts offeringObj and resets
        // liveSubscription.
        setOfferingObject();
        getLiveSubscription();
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(recordTitle);
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_back);
        drawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        // The toolbar arrow takes the same ad-then-close path as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        btnRefresh = menu.findItem(R.id.action_refresh);
        // Tints the refresh icon to match the navigation bar, as setToolbar does for the back
        // arrow.
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // If a pending second URL is still stored in subscriptionUrl, a refresh requests that URL
        // instead of starting over from the first.
        if (id == R.id.action_refresh) {
            getLiveSubscription();
        }
        return false;
    }

    private void setListeners() {
    }

    private void setSuperViews() {
        // Registers this activity for ad callbacks before loading the ad, so InterstitialAdClosed
        // can reach closeScreen.
        super.setAdInterface(this);
        super.loadInterstitialAd();
        RelativeLayout advContainer = findViewById(R.id.adContainer);
        setAdView(advContainer);
    }

    @Override
    public void InterstitialAdClosed() {
        // Closing the screen depends on this callback, because backClicked only asks the base
        // class to show the ad.
        closeScreen();
    }

    private void backClicked() {
        super.showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    private void closeScreen() {
        finish();
        // Plays the left-in/right-out animation so leaving looks like a back step; exit() finishes
        // without it.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    private void exit() {
        finish();
    }

    private void setOfferingObject(){
        subscriptionUrl = "";
        // Types 1, 2, 3, 5 and 6 are handled; any other value leaves liveSubscription and
        // offeringObj null.
        switch (recordType){
            case 1:
                IPO ipo = appData.getIPOById(recordId);
                liveSubscription = ipo.getLiveSubscription();
                offeringObj = ipo;
                break;
            case 2:
                SMEIPO smeipo = appData.getSMEIPOById(recordId);
                liveSubscription = smeipo.getLiveSubscription();
                offeringObj = smeipo;
                break;
            case 3:
                NCDBond ncdBond = appData.getNCDBondById(recordId);
                liveSubscription = ncdBond.getLiveSubscription();
                offeringObj = ncdBond;
                break;
            case 5:
                OFSSection ofsSection = appData.getOFSSectionById(recordId);
                liveSubscription = ofsSection.getLiveSubscription();
                offeringObj = ofsSection;
                break;
            case 6:
                RightIssues rightIssues = appData.getRightIssuesById(recordId);
                liveSubscription = rightIssues.getLiveSubscription();
                offeringObj = rightIssues;
                break;
        }
    }
    private void getLiveSubscription(){
        // Branches on the offering id kept in ApplicationData, not on recordType, and the casts
        // below assume offeringObj has the matching class. Ids other than 1 and 2 send no request.
        int offeringId = appData.getCurrentOfferingId();
        switch (offeringId){
            case 1:
                IPO ipo = (IPO)offeringObj;
                getMainIPOLiveSubscription(ipo);
                break;
            case 2:
                SMEIPO smeipo = (SMEIPO)offeringObj;
                getSMEIPOLiveSubscription(smeipo);
                break;
        }
    }

    private void getMainIPOLiveSubscription(IPO ipo){
        if (appData.isNetworkAvailable()) {

            String requestURL = subscriptionUrl;
            // An empty subscriptionUrl starts a fresh chain: reset the old figures and request the
            // first URL. A non-empty value means the first response has already arrived, so the
            // stored second URL is requested and the field is cleared.
            if(requestURL.length() == 0){
                if(liveSubscription != null){
                    liveSubscription.reset();
                }
                // A second URL after "~" is kept and requested once the first response arrives
                String[] urls = (ipo.getSubscriptionUrl()).split("~");
                // Example: "A~B" requests A and stores B, then the response handler sees B and
                // calls back here to request it. "A" alone stores nothing. With "A~B~C" only A is
                // requested, since the length is not 2.
                if(urls.length == 2){
                    subscriptionUrl = urls[1];
                }
                requestURL = urls[0];
            }else{
                // Clearing before the request makes the response handler call setList instead of
                // chaining again. liveSubscription is not reset on this leg, so it still holds the
                // data from the first response.
                subscriptionUrl = "";
            }
            AppDebugLog.println("requestURL in getLiveSubscription :" + requestURL);
            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.LiveSubscriptionMainIPORequest,offeringObj);
            requestTask.delegate = this;
            // Runs on the thread-pool executor so this request can run alongside other async tasks
            // instead of waiting in the serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
            } else {
                requestTask.execute(requestURL);
            }
            // Blocks touches until backgroundActivityComp calls cancelProgressDialog.
            showProgressDialog();
        }else{
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error),null);
        }
    }

    private void getSMEIPOLiveSubscription(SMEIPO smeipo){
        if (appData.isNetworkAvailable()) {
            String requestURL = subscriptionUrl;
            if(requestURL.length() == 0){
                if(liveSubscription != null){
                    liveSubscription.reset();
                }
                // Only the part before "~" is used for an SME IPO, so no second request is chained
                // here.
                String[] urls = (smeipo.getSubscriptionUrl()).split("~");
                requestURL = urls[0];
            }else{
                // This branch runs only if a value is left in subscriptionUrl; clearing it makes
                // the next call start fresh.
                subscriptionUrl = "";
            }

            AppDebugLog.println("requestURL in getLiveSubscription :" + requestURL);
            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.LiveSubscriptionSMEIPORequest,offeringObj);
            requestTask.delegate = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
            } else {
                requestTask.execute(requestURL);
            }
            showProgressDialog();
        }else{
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error),null);
        }
    }
    /**
     * Requests subscriptionUrl exactly as stored, with no splitting. The response goes to the
     * LiveSubscriptionRequest case, which draws the list only on a Success code.
     */
    private void getLiveSubscriptionOLD() {
        if (appData.isNetworkAvailable()) {
            if(liveSubscription != null){
                liveSubscription.reset();
            }
            String requestURL = subscriptionUrl;
            AppDebugLog.println("requestURL in getLiveSubscription :" + requestURL);
            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.LiveSubscriptionRequest,offeringObj);
            requestTask.delegate = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
            } else {
                requestTask.execute(requestURL);
            }
            showProgressDialog();
        }else{
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error),null);
        }
    }
    private void setList(){
        // With no model or no categories, the card stays hidden, but the subscription total below
        // is still updated.
        if(liveSubscription == null || liveSubscription.getCategories().size() <= 0){
            findViewById(R.id.cardView).setVisibility(View.GONE);
        }else{
            TextView txtOfferingName = findViewById(R.id.txtOfferingName);
            txtOfferingName.setText(recordTitle);
            findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            TextView txtLastUpdateTime = findViewById(R.id.txtLastUpdateTime);
            txtLastUpdateTime.setText(liveSubscription.getLastUpdateTime());
            // The adapter copies and filters the categories once in its constructor; later calls
            // only redraw rows from that copy.
            if(adapter == null){
                adapter = new ListAdapter(LiveSubscriptionActivity.this);
                listView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

        }
        // Runs on both branches, so the total is pushed out even when the card is hidden.
        updateSubscriptionCellValue();
    }
    private void updateSubscriptionCellValue(){
        // Stays 0 for an unhandled record type, which skips the update below.
        double ipoNum = 0;
        switch (recordType){
            case 1:
                IPO ipo = appData.getIPOById(recordId);
                ipoNum = ipo.getSubscription();
                break;
            case 2:
                SMEIPO smeipo = appData.getSMEIPOById(recordId);
                ipoNum = smeipo.getSubscription();
                break;
            case 3:
                NCDBond ncdBond = appData.getNCDBondById(recordId);
                ipoNum = ncdBond.getSubscription();
                break;
            case 5:
                OFSSection ofsSection = appData.getOFSSectionById(recordId);
                ipoNum = ofsSection.getSubscription();
                break;
            case 6:
                RightIssues rightIssues = appData.getRightIssuesById(recordId);
                ipoNum = rightIssues.getSubscription();
                break;
        }

        if(ipoNum > 0){
            // The shared temporary object in ApplicationData is written only when it is a
            // TextView. For example, 12.5 is shown as "12.5", and 3 is shown as "3.0" because of
            // Double.toString.
            Object tmpObj = appData.getTmpObject();
            if(tmpObj instanceof TextView){
                TextView tmpTxt = (TextView)tmpObj;
                if(tmpTxt != null){
                    tmpTxt.setText(Double.toString(ipoNum).trim());
                }
            }
        }
    }
    /**
     * Builds plain text from the title, the last update time and one formatted line per category
     * shown in the list, then opens the system share chooser. Any exception, such as a list not
     * yet loaded, is logged and no chooser appears.
     */
    public void shareLiveSubscription(View v) {
        try {
            String heading = recordTitle;
            String updateTime = liveSubscription.getLastUpdateTime();
            // Uses the adapter's filtered categories, so the shared text matches the rows on
            // screen.
            ArrayList<LiveSubscription.Category> categories = adapter.getCategories();
            String categoriesStr = "";
            for (LiveSubscription.Category category : categories) {
                // The format string receives the name, the bid shares and the subscription, in
                // that order; each line starts with a newline.
                categoriesStr += "\n" + String.format(getString(R.string.msg_category_value), category.getCatName(), category.getBidShares(), category.getSubscription());
            }
            String extraText = String.format(getString(R.string.msg_share_live_subscription), heading, updateTime, categoriesStr);
            AppDebugLog.println("extraText in shareLiveSubscription : " + extraText);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(com.caldroid.R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, extraText);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getString(R.string.title_share_msg)));
        } catch (Exception ex) {
            ex.printStackTrace();
            AppDebugLog.println("Exception in shareLiveSubscription :" + ex.getLocalizedMessage());
        }
    }
    public void sendLiveSubscriptionOLD(View v){
        if (appData.isNetworkAvailable()) {
            // Sends the record type and id as extra string parameters after the URL.
            // SendSubscriptionRequest has no case in backgroundActivityComp, so its reply only
            // hides the progress bar.
            String requestURL = "http://192.168.1.7:8888/ipo/webservices/setSubscription.php";
            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.SendSubscriptionRequest,null);
            requestTask.delegate = this;
            String[] requestParams = new String[]{requestURL,recordType+"",recordId+""};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
            } else {
                requestTask.execute(requestParams);
            }
            showProgressDialog();
        }else{
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error),null);
        }
    }

    /**
     * The progress bar is shown before the task starts, and taskCompleted hides it when this
     * activity is called back as the TaskCompleteInterface.
     */
    public void sendLiveSubscription(View v) {

        if (appData.isNetworkAvailable()) {
            showProgressDialog();
            MultipartRequestTask multipartRequestTask = new MultipartRequestTask(this);
            multipartRequestTask.setIpoType(recordType);
            multipartRequestTask.setRecordID(recordId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                multipartRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                multipartRequestTask.execute();
            }
        } else {
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
        }
    }

    @Override
    public void taskCompleted(Object httpResp) {
        cancelProgressDialog();
    }

    private void showProgressDialog() {
        // Brought to the front so the spinner draws above the card and list.
        findViewById(R.id.progressBar).bringToFront();
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so every path that shows the
        // spinner must reach cancelProgressDialog.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void cancelProgressDialog() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void backgroundActivityComp(String response, AppConstant.HttpRequestType requestType, Object obj) {
        cancelProgressDialog();
        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();
        if (responseCode == null || responseCode == AppConstant.HTTPResponseCode.ServerError) {
            appData.showUserAlert(LiveSubscriptionActivity.this, getString(R.string.alert_title_error),
                    getString(R.string.alert_body_server_error), null);
        } else {
            switch (requestType) {
                case LiveSubscriptionRequest:
                    // Only this request type checks for Success; the two types below draw the list
                    // for any code that is not null and not ServerError.
                    if (responseCode == AppConstant.HTTPResponseCode.Success) {
                       setList();
                    }
                    break;
                case LiveSubscriptionMainIPORequest:
                {
                    // A non-empty subscriptionUrl means the first of two URLs just answered, so
                    // the second is requested before anything is drawn.
                    if(subscriptionUrl.length() > 0){
                        getMainIPOLiveSubscription((IPO)obj);
                    }else{
                        setList();
                    }
                }
                    break;
                case LiveSubscriptionSMEIPORequest:
                    setList();
                    break;
            }
        }
    }

    @Override
    public void percentageDownloadCompleted(int downloadPercentage, Object percentObject) {
    }

    @Override
    public void timeOut() {
    }

    @Override
    public void codeError(int responseCode) {
    }

    /**
     * Row source for the category list; it reads the enclosing activity's liveSubscription once,
     * when it is built.
     */
    private class ListAdapter extends BaseAdapter {

        private Activity context;
        private ArrayList<LiveSubscription.Category> categories;
        private LayoutInflater inflater;


        public ListAdapter(Activity context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            categories = new ArrayList<>();

            // Categories with an empty total-share string are skipped. When the data is combined,
            // ids greater than 1 are kept; otherwise ids up to 5 are kept. For example, with ids 1
            // to 6 all carrying shares, combined keeps 2 to 6 and not combined keeps 1 to 5.
            for(LiveSubscription.Category category : liveSubscription.getCategories()) {
                String totalShares = category.getTotalShares();
                AppDebugLog.println("Category in ListAdapter : "+category);
                if(totalShares.length() > 0){
                    if(liveSubscription.isCombinedCase()){
                        if(category.getId() > 1){
                            categories.add(category);
                        }
                    }else{
                        if(category.getId() <= 5){
                            categories.add(category);
                        }
                    }
                }
            }
        }

        public ArrayList<LiveSubscription.Category> getCategories() {
            return categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder;
            // A new row is inflated only when there is no view to recycle; its text views are
            // cached in a CellHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new CellHolder();
                convertView = inflater.inflate(R.layout.cell_live_subscription, parent, false);
                holder.txtCatName = convertView.findViewById(R.id.txtCatName);
                holder.txtOfferedShares = convertView.findViewById(R.id.txtOfferedShares);
                holder.txtSubscription = convertView.findViewById(R.id.txtSubscription);
                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }
            LiveSubscription.Category category = categories.get(position);
            holder.txtCatName.setText(category.getCatName());
            String shares = category.getTotalShares();
            // A non-empty share count is parsed as a double and shown through the shared currency
            // formatter; an empty one shows "-".
            if (shares.length() > 0) {
                shares = AppConstant.currencyFormat.format(Double.parseDouble(category.getTotalShares()));
            } else {
                shares = "-";
            }
            holder.txtOfferedShares.setText(shares);

            String totalShares = category.getBidShares();
            String subscription = category.getSubscription();
            String strSubscription = "-";
            // The subscription text appears only when both bid shares and the subscription value
            // are present; otherwise the cell shows "-".
            if(totalShares.length() > 0 && subscription.length() > 0){
                totalShares = AppConstant.currencyFormat.format(Double.parseDouble(category.getBidShares()));
                strSubscription = String.format(getString(R.string.txt_subscription), totalShares,subscription);
            }

            holder.txtSubscription.setText(strSubscription);
            // The last row holds the total and is shown in bold
            String fontName = position == (categories.size() - 1)?getString(R.string.font_bold):getString(R.string.font_normal);
            // The font is set on every call because a recycled row may still carry the bold font
            // from a former last row.
            holder.txtCatName.setCustomFont(context, fontName );
            holder.txtOfferedShares.setCustomFont(context, fontName);
            holder.txtSubscription.setCustomFont(context, fontName);
            return convertView;
        }

        /**
         * Caches the three text views of one row so they are looked up once per inflated view.
         */
        private class CellHolder {
            private CustomTextView txtCatName;
            private CustomTextView txtOfferedShares;
            private CustomTextView txtSubscription;
        }
    }
}
