/*
 * Shows an offerings screen titled from lbl_ipo_guide as three fragments for current, past and
 * proposed offerings in a tabbed pager, with currentTabIndex kept in step with the selected tab
 * and passed to the superclass. Creation finds the views, registers with the shared
 * ApplicationData and builds the pager, taking its start tab from the superclass. If the launch
 * intent carries a record, it opens that record's details and moves to the tab for its date type.
 * Tab events, search text and data-change callbacks reach the fragment at the current index. While
 * a request runs, touches and back presses are blocked.
 */
package com.dorravex.ui.offerings;

import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.google.android.material.tabs.TabLayout.Tab;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.CustomViewPager;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.OfferingChangeListener;
import com.dorravex.interfaces.SearchListInterface;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.List;

public class IPOActivity extends OfferingsActivity implements
        TabLayout.OnTabSelectedListener, OfferingChangeListener,
        SearchListInterface {

    private Toolbar toolbar;
    private ProgressBar progress;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private OfferingsFragment offeringsFragment;
    private PastOfferingsFragment pastOfferingsFragment;
    private ProposedOfferingsFragment proposedOfferingsFragment;
    private ApplicationData appData;
    private AppTheme appTheme;
    /**
     * Selected tab position: 0 current, 1 past, 2 proposed, as added in setUpViewPager. Set it
     * through setCurrentTabIndex so the superclass holds the same value.
     */
    private int currentTabIndex;

    /**
     * Refresh action item, null until onCreateOptionsMenu has run.
     */
    public MenuItem btnRefresh;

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

        // Comes after every view lookup, since initialize uses progress, toolbar, tabLayout and
        // viewPager.
        initialize();
    }

    private void initialize() {

        appData = ApplicationData.getSharedInstance();

        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);

        // Starting value only; setInitialUI replaces it with the index the superclass picks for
        // the pager.
        setCurrentTabIndex(0);

        appData.setOfferingChangeListener(this);

        progress.setVisibility(View.GONE);

        super.setSuperViews(this, toolbar, getToolBarTitle(), this, findViewById(R.id.bgrLatestAppDialog));

        setInitialUI();

        // Kept last so the pager and fragments exist before it changes page.
        checkForNotification();
    }

    @Override
    public void onBackPressed() {

        //ignore back while a request is in progress
        if (progress.getVisibility() == View.VISIBLE)
            return;

        super.onBackPressed();
    }

    private String getToolBarTitle() {

        return getString(R.string.lbl_ipo_guide);
    }

    private void setInitialUI() {

        setDivider(findViewById(R.id.divider));

        // The fragments are created first because setUpViewPager adds them to the adapter.
        initializeFragments();
        setUpViewPager();

        // The start index is whatever changeTabIfRequired returns for the built pager, not a fixed
        // 0, so checkForNotification's first branch depends on that result.
        setCurrentTabIndex(currentTabIndex = super.changeTabIfRequired(viewPager));
    }

    private void initializeFragments() {

        offeringsFragment = restoredFragmentOr(new OfferingsFragment());
        pastOfferingsFragment = restoredFragmentOr(new PastOfferingsFragment());
        proposedOfferingsFragment = restoredFragmentOr(new ProposedOfferingsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_offerings_screen, menu);

        // The refresh item is assumed to be first in menu_offerings_screen; its icon takes the
        // theme's navigation bar tint.
        btnRefresh = menu.getItem(0);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        btnRefresh.setVisible(true);

        super.setSearchView(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:
                // A manual refresh passes false, unlike updateList, which passes the paging flag
                // for the current offering.
                super.sendNewDataRequest(this, false);
                break;

            case R.id.action_sort:
                // Sort applies only to the past list, once that fragment is attached.
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded()) {
                    pastOfferingsFragment.showSortItemDialog();
                }
                break;

            case R.id.action_settings:
                goToSettings();
                break;
        }

        // Returns false for every item, including ones handled above.
        return false;
    }

    /**
     * Runs only when the intent has recordId; missing type or recordId read as -1. Details open
     * first using the index chosen at start, then the tab follows the record's date type:
     * offeringDateType 3 sets index 2 and the pager scrolls to the proposed list. Any other date
     * type keeps the current tab.
     */
    private void checkForNotification() {

        if (getIntent().hasExtra("recordId")) {

            int type = getIntent().getIntExtra("type", -1);
            int recordId = getIntent().getIntExtra("recordId", -1);
            String scriptName = getIntent().getStringExtra("recordTitle");

            int offeringDateType = appData.getOfferingDateTypeById(appData.getCurrentOffering(), type, recordId);

            AppDebugLog.println("offeringDateType in checkForNotification :" + offeringDateType);

            // The call is the same in each branch; the index only picks which fragment must be
            // non-null.
            if (currentTabIndex == 0) {

                if (offeringsFragment != null) {
                    appData.goToOfferingDetails(this, type, recordId, scriptName, offeringDateType);
                }

            } else if (currentTabIndex == 1) {

                if (pastOfferingsFragment != null) {
                    appData.goToOfferingDetails(this, type, recordId, scriptName, offeringDateType);
                }

            } else if (currentTabIndex == 2) {

                if (proposedOfferingsFragment != null) {
                    appData.goToOfferingDetails(this, type, recordId, scriptName, offeringDateType);
                }
            }

            // offering date type: 1 current, 2 past, 3 proposed
            switch (offeringDateType) {

                case 1:
                    setCurrentTabIndex(0);
                    break;

                case 2:
                    setCurrentTabIndex(1);
                    break;

                case 3:
                    setCurrentTabIndex(2);
                    break;
            }

            AppDebugLog.println("currentTabIndex in checkForNotification :" + currentTabIndex);

            viewPager.setCurrentItem(currentTabIndex, true);
        }
    }

    /**
     * reset clears the adapter before the fragments are re-added, so calling this again does not
     * duplicate pages; the add order fixes positions 0, 1 and 2.
     */
    private void setUpViewPager() {

        if (viewPagerAdapter == null)
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.reset();

        viewPagerAdapter.addFragment(offeringsFragment, getString(R.string.tab_current));
        viewPagerAdapter.addFragment(pastOfferingsFragment, getString(R.string.tab_past));
        viewPagerAdapter.addFragment(proposedOfferingsFragment, getString(R.string.tab_proposed));

        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(this);
    }

    private void setCurrentTabIndex(final int tabIndex) {

        currentTabIndex = tabIndex;

        super.setCurTabIndex(tabIndex);
    }

    /**
     * Stores the position, tells the matching fragment, then scrolls the pager; positions outside
     * 0 to 2 change the index but call no fragment.
     */
    private void tabChanged(final Tab tab) {

        final int position = tab.getPosition();

        setCurrentTabIndex(position);

        AppDebugLog.println("In tabChanged : " + currentTabIndex);

        if (currentTabIndex == 0)
            offeringsFragment.tabChanged();
        else if (currentTabIndex == 1)
            pastOfferingsFragment.tabChanged();
        else if (currentTabIndex == 2)
            proposedOfferingsFragment.tabChanged();

        viewPager.setCurrentItem(position, true);
    }

    /**
     * Gets the tab being left, so the index is set to the old position for a moment; TabLayout
     * reports the new selection next and tabChanged overwrites it. Moving from 0 to 1 sets 0 here
     * and clears the current list's filter with an empty string, then sets 1. Leaving tab 2 clears
     * nothing.
     */
    private void tabUnSelected(final Tab tab) {

        setCurrentTabIndex(tab.getPosition());

        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);

        if (currentTabIndex == 0) {
            offeringsFragment.updateList("");
            offeringsFragment.tabUnSelected();
        } else if (currentTabIndex == 1) {
            pastOfferingsFragment.updateList("");
            pastOfferingsFragment.tabUnSelected();
        }
    }

    @Override
    public void onTabSelected(final Tab tab) {

        tabChanged(tab);
    }

    @Override
    public void onTabUnselected(final Tab tab) {

        AppDebugLog.println("In onTabUnselected : " + tab.getPosition());

        tabUnSelected(tab);
    }

    @Override
    public void onTabReselected(final Tab tab) {

        AppDebugLog.println("In onTabReselected : " + tab.getPosition());
    }

    /**
     * Routes the text to the current tab's fragment only if it is attached; other indexes ignore
     * it.
     */
    @Override
    public void searchList(final String searchText) {

        switch (currentTabIndex) {

            case 0:
                if (offeringsFragment != null && offeringsFragment.isAdded()) {
                    offeringsFragment.updateList(searchText);
                }
                break;

            case 1:
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded()) {
                    pastOfferingsFragment.updateList(searchText);
                }
                break;

            case 2:
                if (proposedOfferingsFragment != null && proposedOfferingsFragment.isAdded()) {
                    proposedOfferingsFragment.updateList(searchText);
                }
                break;
        }
    }

    /**
     * The title is restored first. With isNewDataRequired a new request goes out, paging or not
     * per the shared data for the current offering; otherwise each attached fragment refreshes
     * from held data, visible or not.
     */
    @Override
    public void updateList(final boolean isNewDataRequired) {

        getSupportActionBar().setTitle(getToolBarTitle());

        AppDebugLog.println("isNewDataRequired In updateList of IPOActivity : " + isNewDataRequired);
        AppDebugLog.println("currentTabIndex In updateList of IPOActivity : " + currentTabIndex);

        if (isNewDataRequired)
            super.sendNewDataRequest(this, appData.isPagingRequest(appData.getCurrentOffering()));
        else {
            if (offeringsFragment != null && offeringsFragment.isAdded())
                offeringsFragment.setList();

            // The past list's setList alone takes a flag, passed as true.
            if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                pastOfferingsFragment.setList(true);

            if (proposedOfferingsFragment != null && proposedOfferingsFragment.isAdded())
                proposedOfferingsFragment.setList();

        }
    }

    public ProgressBar getProgress() {
        return progress;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches and the visible spinner makes
     * onBackPressed return early; only cancelProgressDialog undoes both, so calls must be paired.
     */
    public void showProgressDialog() {

        progress.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void cancelProgressDialog() {

        progress.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Stores pages and titles in parallel lists by position; every add and reset touches both, so
     * getItem and getPageTitle always line up.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(final FragmentManager manager) {
            super(manager);
        }

        public void reset() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(final Fragment fragment, final String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
