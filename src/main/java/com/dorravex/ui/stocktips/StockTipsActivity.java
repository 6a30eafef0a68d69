/*
 * Shows stock tips on two tabs, active and closed, each a fragment in a ViewPager. At startup, if
 * ApplicationData already holds tips, the fragment lists are redrawn and any "recordId" extra from
 * a notification is handled; otherwise the list is downloaded. A successful list request redraws
 * the lists, handles the notification extra, and then starts CurrentPriceTask for the codes of the
 * current tab's tips. taskCompleted writes the prices back into those StockTip objects and redraws
 * again. currentTabIndex, updated by the tab callbacks, decides which fragment's tips get prices.
 * While the list request runs, a progress bar is shown, touches are blocked, and back is ignored.
 */
package com.dorravex.ui.stocktips;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.custom.curprice.CurrentPriceTask;
import com.dorravex.customviews.CustomViewPager;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.stock.StockTip;
import com.dorravex.interfaces.OfferingChangeListener;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockTipsActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener, RequestTaskDelegate, OfferingChangeListener, TaskCompleteInterface {

    private ApplicationData appData;
    private AppTheme appTheme;
    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * 0 means the active tab and 1 the closed tab, matching the order in which setUpViewPager adds
     * the fragments.
     */
    private int currentTabIndex;
    private boolean isFirstTime;
    private ViewPagerAdapter viewPagerAdapter;
    private ActiveStockTipsFragment activeStockTipsFragment;
    private ClosedStockTipsFragment closedStockTipsFragment;
    private ProgressBar progress;
    /**
     * Created on the first getCurrentPrice call and reused after that; each call gives it a fresh
     * code map.
     */
    private CurrentPriceTask currentPriceTask;

    public MenuItem btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_tips);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progress = (ProgressBar) findViewById(R.id.progress);

        this.appData = ApplicationData.getSharedInstance();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        this.initialize();
    }

    private void initialize() {
        isFirstTime = true;
        this.appData = ApplicationData.getSharedInstance();
        this.appTheme = this.appData.getAppTheme();
        this.appData.setActivityOrientation(this);
        this.appData.logActivityEvent(this);
        currentTabIndex = 0;
        // onBackPressed reads this visibility to tell whether a request is in flight, so it must
        // start hidden.
        progress.setVisibility(View.GONE);
        this.setToolbar();
        this.setInitialUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstTime && hasFocus) {
            isFirstTime = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while loading; otherwise it asks for exit confirmation instead of
        // finishing.
        if (progress.getVisibility() == View.VISIBLE) {
            return;
        }
        this.appData.showAppExitConfirmation(this);
    }

    private void setToolbar() {
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getToolBarTitle());
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_menu);
        upArrow.setColorFilter(this.appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuClicked();
            }
        });
    }

    private String getToolBarTitle() {
        return this.getString(R.string.lbl_stock_tips);
    }

    private void menuClicked() {
        this.appData.menuClicked(this);
    }

    /**
     * The fragments and the pager are set up before the data check, because updateList and
     * checkForNotification use them.
     */
    private void setInitialUI() {

        ImageView divider = (ImageView) findViewById(R.id.divider);
        divider.setBackgroundColor(appTheme.getSelectedBackgroundColor());

        this.initializeFragments();
        this.setUpViewPager();
        viewPager.setCurrentItem(currentTabIndex, false);

        // Tips already held in ApplicationData are shown without a request; an empty store
        // triggers the first download.
        int dataListCount = this.appData.getStockTips().size();
        if (dataListCount > 0) {
            this.checkForNotification();
            this.updateList(false);
        } else {
            this.sendStockTipsRequest();
        }

    }

    private void initializeFragments() {
        activeStockTipsFragment = restoredFragmentOr(new ActiveStockTipsFragment());
        closedStockTipsFragment = restoredFragmentOr(new ClosedStockTipsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_offerings_screen, menu);

        // The shared menu is reused here, with only the refresh action left visible.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);

        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);

        item = menu.findItem(R.id.action_sort);
        item.setVisible(false);

        this.btnRefresh = menu.findItem(R.id.action_refresh);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        btnRefresh.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            this.sendStockTipsRequest();
            return false;
        }
        return false;
    }

    /**
     * Handles a "recordId" left by a notification: it opens the details screen, then switches to
     * the tab that holds the tip. StockDetailsActivity finishes itself if the id has no tip.
     */
    private void checkForNotification() {

        if (this.getIntent().hasExtra("recordId")) {

            int recordId = this.getIntent().getIntExtra("recordId", -1);

            // Both branches make the same call; they differ only in which tab's fragment must
            // exist.
            if (currentTabIndex == 0) {
                if (activeStockTipsFragment != null) {
                    this.goToDetails(recordId);
                }
            } else if (currentTabIndex == 1) {
                if (closedStockTipsFragment != null) {
                    this.goToDetails(recordId);
                }
            }

            currentTabIndex = 0;

            // A tip whose status equals "CLOSE" in any letter case, such as "close", selects tab
            // 1; every other case, including an unknown id, selects tab 0.
            StockTip tip = this.appData.getStockById(recordId);
            if(tip != null && tip.getStatus().equalsIgnoreCase("CLOSE")){
                currentTabIndex = 1;
            }
            AppDebugLog.println("currentTabIndex in checkForNotification :"+currentTabIndex);

            viewPager.setCurrentItem(currentTabIndex, true);

            // The extra is removed from this activity's intent, so later calls after each
            // successful request do not reopen the details.
            this.getIntent().removeExtra("recordId");
        }
    }

    public void sendStockTipsRequest() {
        // When offline, only an alert is shown and the progress bar never appears.
        if (this.appData.isNetworkAvailable()) {
            String requestUrl = "https://webservice.stocktips.example/getstocklist.php";
            AppDebugLog.println("requestURL in sendStockTipsRequest :" + requestUrl);

            RequestTask requestTask = new RequestTask(requestUrl, AppConstant.HttpRequestType.StockTipsRequest);
            requestTask.delegate = this;
            requestTask.execute(requestUrl);
            // The progress shown here is hidden again in backgroundActivityComp.
            this.showProgressDialog();

        } else {
            this.appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
        }
    }

    /**
     * Returns null when currentTabIndex is neither 0 nor 1, and getCurrentPrice then does nothing.
     */
    private ArrayList<StockTip> getStockTips(){

        ArrayList<StockTip> tips = null;
        if (currentTabIndex == 0) {
            tips = activeStockTipsFragment.getStocks();
        } else if (currentTabIndex == 1) {
            tips = closedStockTipsFragment.getStocks();
        }

        return tips;
    }

    public void getCurrentPrice() {
        AppDebugLog.println("3. Process Start : Stocks Tip - " + appData.getCurrentDateTime());

        ArrayList<StockTip> tips = this.getStockTips();

        if (tips != null) {

            // Each code starts at 0.0, and duplicate codes share one key; for example, codes A, B,
            // A give {A=0.0, B=0.0}.
            HashMap<String, Double> codePriceMap = new HashMap<>();
            for (StockTip stockTip : tips) {
                String code = stockTip.getCode();
                codePriceMap.put(code, 0.0);
            }

            if (currentPriceTask == null) {
                currentPriceTask = new CurrentPriceTask(this, this);
                currentPriceTask.setCodePriceMap(codePriceMap);
            } else {
                currentPriceTask.setCodePriceMap(codePriceMap);
            }

            AppDebugLog.println("codePriceMap in getCurrentPrice : " + codePriceMap.size());
            currentPriceTask.execute();
        }
    }

    @Override
    public void taskCompleted(Object results) {
        // The result is cast to a code-to-price map. A null result skips the price update, but the
        // lists are still redrawn and the progress bar is hidden.
        HashMap<String, Double> codePriceMap = (HashMap<String, Double>) results;
        AppDebugLog.println("codePriceMap in taskCompleted : " + codePriceMap);
        if (codePriceMap != null) {
            // The tips are fetched again using the tab index at completion time, and only tips
            // whose code is a key in the map get a new price.
            ArrayList<StockTip> tips = this.getStockTips();
            for (StockTip stockTip : tips) {
                String code = stockTip.getCode();
                if (codePriceMap.containsKey(code)) {
                    double currentPrice = codePriceMap.get(code);
                    AppDebugLog.println("currentPrice In trackerPriceReadFinished of StockTips|Activity : " + code + " : " + codePriceMap + " : " + stockTip);
                    stockTip.setCurrentPrice(currentPrice);
                }
            }
        }

        this.updateList(false);
        cancelProgressDialog();
        AppDebugLog.println("Process End : " + appData.getCurrentDateTime());
    }

    @Override
    public void codeError(int errorCode) {

    }

    @Override
    public void percentageDownloadCompleted(int completedPercentage, Object resultArr) {

    }

    @Override
    public void timeOut() {

    }

    @Override
    public void updateList(boolean updateData) {
        this.getSupportActionBar().setTitle(this.getToolBarTitle());

        if (updateData) {
            this.sendStockTipsRequest();
        } else {
            // Fragments not yet added to the activity are skipped.
            if (activeStockTipsFragment != null && activeStockTipsFragment.isAdded()) {
                activeStockTipsFragment.setList();
            }
            if (closedStockTipsFragment != null && closedStockTipsFragment.isAdded()) {
                closedStockTipsFragment.setList();
            }
        }
    }

    @Override
    public void backgroundActivityComp(String requestUrl, AppConstant.HttpRequestType httpRequestType, Object result) {

        // The progress bar is hidden before any branch, so each outcome restores touch input.
        this.cancelProgressDialog();

        AppConstant.HTTPResponseCode responseCode = this.appData.getResponseCode();

        if (responseCode == null) return;

        // For server or network errors, the lists are redrawn from the tips already held, and no
        // alert is shown.
        if (responseCode == AppConstant.HTTPResponseCode.ServerError || responseCode == AppConstant.HTTPResponseCode.NetworkError) {
            this.updateList(false);
            return;
        }

        if (responseCode == AppConstant.HTTPResponseCode.ServerMaintenance) {
            this.appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            return;
        }

        switch (httpRequestType) {
            case StockTipsRequest: {
                // AlreadyUpdated is handled like Success: the lists are redrawn, the notification
                // is handled, and the current prices are requested.
                if (responseCode == AppConstant.HTTPResponseCode.Success || responseCode == AppConstant.HTTPResponseCode.AlreadyUpdated) {
                    this.updateList(false);
                    this.checkForNotification();
                    this.getCurrentPrice();
                }
                break;
            }
            default:
                break;
        }
    }

    private void setUpViewPager() {

        // The adapter is created once; reset empties it so that repeated calls do not add the two
        // fragments twice.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        }
        viewPagerAdapter.reset();

        viewPagerAdapter.addFragment(activeStockTipsFragment, this.getString(R.string.lbl_active));
        viewPagerAdapter.addFragment(closedStockTipsFragment, this.getString(R.string.lbl_closed));
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // The listener is attached after setupWithViewPager, and its callbacks keep
        // currentTabIndex in step with the pager.
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Each time a tab is selected, the index is set, the matching fragment is told, and prices are
     * fetched for that tab's tips.
     */
    private void tabChanged(TabLayout.Tab tab) {
        int position = tab.getPosition();
        currentTabIndex = position;
        AppDebugLog.println("In tabChanged : " + currentTabIndex);


        if (currentTabIndex == 0) {
            activeStockTipsFragment.tabChanged();
        } else if (currentTabIndex == 1) {
            closedStockTipsFragment.tabChanged();
        } else if (currentTabIndex == 2) {
            viewPager.setCurrentItem(position, true);
        }

        this.getCurrentPrice();
    }

    /**
     * This overwrites currentTabIndex with the position being left; the index points at the shown
     * tab again only once tabChanged runs for the newly selected tab.
     */
    private void tabUnSelected(TabLayout.Tab tab) {

        currentTabIndex = tab.getPosition();
        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);

        if (currentTabIndex == 0) {
            activeStockTipsFragment.tabUnSelected();
        } else if (currentTabIndex == 1) {
            closedStockTipsFragment.tabUnSelected();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabChanged(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabUnSelected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        AppDebugLog.println("In onTabReselected : " + tab.getPosition());
    }

    /**
     * Opens the details screen for the id; StockDetailsActivity does the lookup and closes itself
     * if the id has no tip.
     */
    public void goToDetails(int recordId) {
        Intent intent = new Intent(this, StockDetailsActivity.class);
        intent.putExtra("recordId", recordId);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    // Blocks touches on the window while the request runs
    private void showProgressDialog() {
        progress.setVisibility(View.VISIBLE);
        // The flag is set with itself as the mask, so only FLAG_NOT_TOUCHABLE changes;
        // cancelProgressDialog must clear it, or the window stays unresponsive.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void cancelProgressDialog() {
        progress.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Keeps two parallel lists, so position i returns the i-th fragment and the i-th title;
     * addFragment and reset keep them the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        public void reset() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
