/*
 * Hosts a two-page offerings screen, titled from lbl_ncd_bonds_guide, with current offerings at
 * position 0 and past offerings at position 1, each backed by its own fragment. onCreate binds the
 * views and calls initialize, which registers the activity with the shared ApplicationData, builds
 * the pager and then handles notification extras in the launching intent. Tab callbacks, search
 * keys and list refreshes are routed through currentTabIndex to the fragment of the active tab.
 * While the progress bar is visible, window touches and the back key are ignored.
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

public class NCDBondsActivity extends OfferingsActivity implements TabLayout.OnTabSelectedListener, OfferingChangeListener, SearchListInterface {

    private Handler handler = new Handler();

    private ProgressBar progress;
    private OfferingsFragment offeringsFragment;
    private PastOfferingsFragment pastOfferingsFragment;
    private ApplicationData appData;
    private Toolbar toolbar;
    private AppTheme appTheme;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Position of the tab treated as active, 0 for current and 1 for past; it is written only
     * through setCurrentTabIndex so the superclass copy stays equal.
     */
    private int currentTabIndex;
    /**
     * Stays null until onCreateOptionsMenu has run.
     */
    public MenuItem btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerings);

        // Views must be bound before initialize, which reads progress, toolbar, tabLayout and
        // viewPager.
        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progress);

        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        initialize();
    }

    private void initialize() {

        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        // Starts at 0 so checkForNotification, run at the end of this method, sees the current tab
        // before the record's date type can move it.
        setCurrentTabIndex(0);
        appData.setOfferingChangeListener(this);

        appData.logActivityEvent(this);

        // Hidden at start so back presses and touches are not blocked.
        progress.setVisibility(View.GONE);

        setSuperViews(this, toolbar, getToolBarTitle(), this, findViewById(R.id.bgrLatestAppDialog));
        setInitialUI();
        // Runs after setInitialUI because it moves viewPager, which needs its adapter set first.
        checkForNotification();
    }

    @Override
    public void onBackPressed() {
        // While the progress bar shows, the back press is swallowed and the screen stays open.
        if (progress.getVisibility() == View.VISIBLE) return;
        super.onBackPressed();
    }

    private String getToolBarTitle() {
        return getString(R.string.lbl_ncd_bonds_guide);
    }

    private void setInitialUI() {
        setDivider(findViewById(R.id.divider));

        // Fragments must exist before setUpViewPager adds them, or the adapter would hold nulls.
        initializeFragments();
        setUpViewPager();
    }

    // <editor-fold defaultstate="collapsed" desc="Fragments">
    private void initializeFragments() {
        // Each field holds what restoredFragmentOr returns when given a fresh instance.
        offeringsFragment = restoredFragmentOr(new OfferingsFragment());
        pastOfferingsFragment = restoredFragmentOr(new PastOfferingsFragment());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offerings_screen, menu);

        // Takes the first item of menu_offerings_screen as the refresh action and tints its icon
        // with the theme's navigation bar colour.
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
            case R.id.action_refresh:
                // A manual refresh always passes false as the second argument, where updateList
                // passes the paging state of the current offering.
                super.sendNewDataRequest(this, false);
                break;

            case R.id.action_settings:
                goToSettings();
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    private void checkForNotification() {
        // Runs only when the intent carries a recordId extra; a missing type or recordId int reads
        // as -1.
        if (getIntent().hasExtra("recordId")) {

            final int offeringType = getIntent().getIntExtra("type", -1);
            final int recordId = getIntent().getIntExtra("recordId", -1);
            final String recordTitle = getIntent().getStringExtra("recordTitle");

            int offeringDateType = appData.getOfferingDateTypeById(appData.getCurrentOffering(), offeringType, recordId);
            AppDebugLog.println("offeringDateType in checkForNotification :" + offeringDateType);

            // currentTabIndex is still 0 from initialize here, so the first branch runs; both
            // branches make the same call and differ only in which fragment must be non-null.
            if (currentTabIndex == 0) {

                if (offeringsFragment != null)
                    appData.goToOfferingDetails(this, offeringType, recordId, recordTitle, offeringDateType);

            } else if (currentTabIndex == 1) {

                if (pastOfferingsFragment != null)
                    appData.goToOfferingDetails(this, offeringType, recordId, recordTitle, offeringDateType);

            }

            // Date type 1 opens the current tab, date type 2 the past tab
            switch (offeringDateType) {
                case 1:
                    setCurrentTabIndex(0);
                    break;

                case 2:
                    setCurrentTabIndex(1);
                    break;
            }

            AppDebugLog.println("currentTabIndex in checkForNotification :" + currentTabIndex);
            // Example: a record of date type 2 sets the index to 1 and the pager animates to the
            // past tab; a date type of -1 keeps tab 0.
            viewPager.setCurrentItem(currentTabIndex, true);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ViewPager">
    private void setUpViewPager() {
        // The adapter is made once and cleared with reset, so a second call does not stack
        // duplicate pages.
        if (viewPagerAdapter == null) viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.reset();

        // Add order fixes positions, current at 0 and past at 1, matching the values
        // currentTabIndex takes.
        viewPagerAdapter.addFragment(offeringsFragment, getString(R.string.tab_current));
        viewPagerAdapter.addFragment(pastOfferingsFragment, getString(R.string.tab_past));
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
    }

    private void setCurrentTabIndex(int index) {
        // Keeps the local index and the superclass copy the same.
        currentTabIndex = index;
        super.setCurTabIndex(index);
    }

    private void tabChanged(TabLayout.Tab tab) {
        int position = tab.getPosition();
        setCurrentTabIndex(position);
        AppDebugLog.println("In tabChanged : " + currentTabIndex);

        // Only the newly selected tab's fragment is told; the other is not notified here.
        if (currentTabIndex == 0) {
            offeringsFragment.tabChanged();

        } else if (currentTabIndex == 1) {
            pastOfferingsFragment.tabChanged();
        }

        // Moves the pager to match the tab chosen on the strip.
        viewPager.setCurrentItem(position, true);
    }

    private void tabUnSelected(TabLayout.Tab tab) {
        // Here the index becomes the tab being left; TabLayout sends the unselect before the
        // select, so tabChanged then sets the final index.
        setCurrentTabIndex(tab.getPosition());
        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);

        if (currentTabIndex == 0) {
            // Sends the empty key through the same call searchList uses, so the tab being left is
            // updated without a search key.
            offeringsFragment.updateList("");
            offeringsFragment.tabUnSelected();

        } else if (currentTabIndex == 1) {
            pastOfferingsFragment.updateList("");
            pastOfferingsFragment.tabUnSelected();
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
        // Reselecting the active tab only logs.
        AppDebugLog.println("In onTabReselected : " + tab.getPosition());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Searching">
    @Override
    public void searchList(String key) {
        // The key goes only to the active tab's fragment and only once it is attached; otherwise
        // it is dropped.
        if (currentTabIndex == 0) {

            if (offeringsFragment != null && offeringsFragment.isAdded()) {
                offeringsFragment.updateList(key);
            }

        } else if (currentTabIndex == 1) {

            if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded()) {
                pastOfferingsFragment.updateList(key);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lists">
    @Override
    public void updateList(boolean isNewDataRequired) {
        // The title is set again on every call.
        getSupportActionBar().setTitle(getToolBarTitle());
        AppDebugLog.println("isNewDataRequired In updateList of NCDBondsActivity : " + isNewDataRequired);

        if (isNewDataRequired) {
            // With new data required, only a request is sent, carrying whether the current
            // offering is paging; fragments are not refreshed here.
            super.sendNewDataRequest(this, appData.isPagingRequest(appData.getCurrentOffering()));
        } else {
            AppDebugLog.println("Fragments In updateList of NCDBondsActivity : " + offeringsFragment.isAdded() + " : " + pastOfferingsFragment.isAdded());
            // Without new data, both attached fragments redraw, not just the active one.
            if (offeringsFragment != null && offeringsFragment.isAdded()) {
                offeringsFragment.setList();
            }

            if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded()) {
                // Passes false here, where OFSSectionActivity passes true for the same call.
                pastOfferingsFragment.setList(false);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Progress dialog">
    public void showProgressDialog() {
        progress.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until cancelProgressDialog clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void cancelProgressDialog() {
        // Must pair with showProgressDialog, or the window stays untouchable.
        progress.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Adapter">
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void reset(){
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside zero to size minus one throws IndexOutOfBoundsException from the
            // list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Follows the fragment list, so it is 0 after reset until pages are added.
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
    // </editor-fold>
}
