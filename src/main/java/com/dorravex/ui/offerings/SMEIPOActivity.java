/*
 * Hosts a two-tab pager of offering lists (current and past) under a toolbar with refresh,
 * settings, search and sort actions. onCreate binds the views and the shared ApplicationData.
 * initialize then registers this activity for offering changes, builds both fragments and the
 * pager, and opens any record named in the launching intent. currentTabIndex is the shared state:
 * tab callbacks, the notification handler and searchList read or write it, and setCurrentTabIndex
 * mirrors it into the superclass. Fetches go through the superclass sendNewDataRequest, and
 * updateList redraws both attached fragments.
 */
package com.dorravex.ui.offerings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.CustomViewPager;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.OfferingChangeListener;
import com.dorravex.interfaces.SearchListInterface;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.List;

public class SMEIPOActivity extends OfferingsActivity implements TabLayout.OnTabSelectedListener,
        OfferingChangeListener, SearchListInterface {
    private Toolbar toolbar;
    private ProgressBar progress;
    public MenuItem btnRefresh;
    private Handler handler = new Handler();
    private CustomViewPager viewPager;
    private ApplicationData appData;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Position treated as the active tab; 0 is current and 1 is past, following the add order in
     * setUpViewPager.
     */
    private int currentTabIndex;
    private OfferingsFragment offeringsFragment;
    private PastOfferingsFragment pastOfferingsFragment;
    private AppTheme appTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerings);

        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progress);
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        // Runs after the view lookups because initialize uses progress, toolbar, tabLayout and
        // viewPager.
        initialize();
    }

    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);
        // Set to 0 before the fragments and notification handling, so checkForNotification starts
        // in its current-offerings branch.
        setCurrentTabIndex(0);

        appData.setOfferingChangeListener(this);
        progress.setVisibility(View.GONE);
        setSuperViews(this, toolbar, getToolBarTitle(), this, findViewById(R.id.bgrLatestAppDialog));

        // Fragments and pager must exist before checkForNotification checks the fragments and
        // moves the pager.
        setInitialUI();
        checkForNotification();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while progress shows, matching the touch block in showProgressDialog.
        if (progress.getVisibility() == View.VISIBLE)
            return;

        super.onBackPressed();
    }

    private String getToolBarTitle() {
        return getString(R.string.lbl_sme_ipo_guide);
    }

    private void setInitialUI() {
        setDivider((View) findViewById(R.id.divider));
        initializeFragments();
        setUpViewPager();
    }

    private void initializeFragments() {
        offeringsFragment = restoredFragmentOr(new OfferingsFragment());
        // Each field holds what restoredFragmentOr returns when given a fresh instance.
        pastOfferingsFragment = restoredFragmentOr(new PastOfferingsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offerings_screen, menu);
        // Item 0 is taken as refresh and tinted with the theme's navigation bar color; sort is not
        // hidden here, so its visibility is whatever the menu resource sets.
        btnRefresh = menu.getItem(0);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        btnRefresh.setVisible(true);

        super.setSearchView(menu);
        return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                goToSettings();
                break;

            case R.id.action_refresh:
                // The manual refresh passes false as the paging flag, unlike updateList.
                super.sendNewDataRequest(this, false);
                break;

            case R.id.action_sort:
                // Sort applies only to the past tab and only while that fragment is attached.
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                    pastOfferingsFragment.showSortItemDialog();
                break;
        }

        // Returns false whether or not the item was handled.
        return false;
    }

    private void checkForNotification() {
        // Acts only when the intent carries recordId; a missing type extra defaults to -1.
        if (getIntent().hasExtra("recordId")) {
            int recordType = getIntent().getIntExtra("type", -1);
            int recordId = getIntent().getIntExtra("recordId", -1);
            String recordTitle = getIntent().getStringExtra("recordTitle");
            // The record's date type within the current offering decides the tab shown below.
            int offeringDateType = appData.getOfferingDateTypeById(appData.getCurrentOffering(), recordType, recordId);
            AppDebugLog.println("offeringDateType in checkForNotification :" + offeringDateType);

            // Both branches open the same details screen; they differ only in which fragment they
            // null-check.
            if (currentTabIndex == 0) {
                if (offeringsFragment != null)
                    appData.goToOfferingDetails(this, recordType, recordId, recordTitle, offeringDateType);
            }
            else if (currentTabIndex == 1) {
                if (pastOfferingsFragment != null)
                    appData.goToOfferingDetails(this, recordType, recordId, recordTitle, offeringDateType);
            }

            // Date type 1/2 maps to current/past tab
            switch (offeringDateType) {
                case 1:
                    setCurrentTabIndex(0);
                    break;

                case 2:
                    setCurrentTabIndex(1);
                    break;
            }

            AppDebugLog.println("currentTabIndex in checkForNotification :" + currentTabIndex);
            // Date types other than 1 or 2 leave the index unchanged. For example, type 1 gives
            // index 0, so the pager stays on the current tab.
            viewPager.setCurrentItem(currentTabIndex, true);
        }
    }

    private void setUpViewPager() {
        // The adapter is built once; reset empties it so that rebuilding does not duplicate pages.
        if (viewPagerAdapter == null)
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.reset();
        // This add order defines positions 0 and 1, which every index check in this class assumes.
        viewPagerAdapter.addFragment(offeringsFragment, getString(R.string.tab_current));
        viewPagerAdapter.addFragment(pastOfferingsFragment, getString(R.string.tab_past));
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Attached after setupWithViewPager so that tab changes reach this class's callbacks.
        tabLayout.setOnTabSelectedListener(this);
    }

    private void setCurrentTabIndex(int index) {
        currentTabIndex = index;
        // Every index change in this class passes through here, keeping the superclass copy equal.
        super.setCurTabIndex(currentTabIndex);
    }

    private void tabChanged(final TabLayout.Tab tab) {
        // Notifies only the newly selected fragment, then scrolls the pager to the same position.
        int index = tab.getPosition();
        setCurrentTabIndex(index);
        AppDebugLog.println("In tabChanged : " + currentTabIndex);
        if (currentTabIndex == 0)
            offeringsFragment.tabChanged();

        else if (currentTabIndex == 1)
            pastOfferingsFragment.tabChanged();

        viewPager.setCurrentItem(index, true);
    }
    
    private void tabUnSelected(final TabLayout.Tab tab) {
        // Called for the tab being left, before onTabSelected for the new tab, so the index
        // briefly holds the old position.
        setCurrentTabIndex(tab.getPosition());
        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);
        if (currentTabIndex == 0) {
            // The empty string clears the leaving tab's search before its fragment is told it lost
            // selection.
            offeringsFragment.updateList("");
            offeringsFragment.tabUnSelected();

        }
        else if (currentTabIndex == 1) {
            pastOfferingsFragment.updateList("");
            pastOfferingsFragment.tabUnSelected();
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        tabChanged(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabUnSelected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselection only logs.
        AppDebugLog.println("In onTabReselected : " + tab.getPosition());
    }

    /**
     * Parallel lists: entry i of each holds the fragment and the title of page i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Both lists are cleared together so their lengths match.
         */
        public void reset() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // An out-of-range position throws from ArrayList.get.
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

    @Override
    public void searchList(String searchString) {
        // Only the current tab's attached fragment receives the search text; other indices are
        // ignored.
        switch (currentTabIndex) {
            case 0:
                if (offeringsFragment != null && offeringsFragment.isAdded())
                    offeringsFragment.updateList(searchString);
                break;

            case 1:
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                    pastOfferingsFragment.updateList(searchString);
                break;
        }
    }

    @Override
    public void updateList(boolean isNewDataRequired) {
        // The title is reapplied on every change callback.
        getSupportActionBar().setTitle(getToolBarTitle());
        AppDebugLog.println("isNewDataRequired In updateList of SMEIPOActivity : " + isNewDataRequired);
        if (isNewDataRequired){
            // The paging flag is read from ApplicationData for the current offering before the
            // superclass fetch. Otherwise both attached fragments redraw their existing data.
            boolean isPagingNew = appData.isPagingRequest(appData.getCurrentOffering());
            super.sendNewDataRequest(this, isPagingNew);
        }
        else {
            AppDebugLog.println("currentTabIndex In updateList of SMEIPOActivity : " + currentTabIndex);
            if (offeringsFragment != null && offeringsFragment.isAdded())
                offeringsFragment.setList();

            if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                pastOfferingsFragment.setList(true);
        }
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void showProgressDialog() {
        // Touches stay blocked until cancelProgressDialog clears the flag.
        progress.setVisibility(View.VISIBLE);
        //block touches while loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void cancelProgressDialog() {
        // Hiding progress here also lets onBackPressed work again.
        progress.setVisibility(View.GONE);
        //allow touches again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
