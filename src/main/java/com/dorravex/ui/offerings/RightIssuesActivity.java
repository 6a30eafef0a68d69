/*
 * Hosts a three-tab pager of offering lists (current, past and proposed) under a toolbar with
 * refresh, settings and search actions. onCreate binds the views and the shared ApplicationData.
 * initialize then registers this activity as the offering change listener, builds the fragments
 * and pager, and handles any notification extras in the launching intent. currentTabIndex is the
 * shared state: the tab callbacks, the notification handler and searchList all read or write it,
 * and setCurrentTabIndex mirrors it into the superclass. Refreshes go through the superclass
 * sendNewDataRequest, and updateList redraws each attached fragment.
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

public class RightIssuesActivity extends OfferingsActivity implements TabLayout.OnTabSelectedListener,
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
     * Position treated as the active tab; 0, 1 and 2 match the order in which setUpViewPager adds
     * the fragments.
     */
    private int currentTabIndex;
    private OfferingsFragment offeringsFragment;
    private PastOfferingsFragment pastOfferingsFragment;
    private ProposedOfferingsFragment proposedOfferingsFragment;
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

        // initialize uses the views found above, so it must run after they are assigned.
        initialize();
    }

    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);
        // The index is set to 0 before setInitialUI and checkForNotification, so the notification
        // handler starts from the current-offerings branch.
        setCurrentTabIndex(0);
        // Registers this activity as the OfferingChangeListener that ApplicationData holds.
        appData.setOfferingChangeListener(this);
        progress.setVisibility(View.GONE);
        setSuperViews(this, toolbar, getToolBarTitle(), this, findViewById(R.id.bgrLatestAppDialog));
        // The fragments must exist before checkForNotification checks them for null.
        setInitialUI();
        checkForNotification();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress bar is visible, matching the touch block set in
        // showProgressDialog.
        if (progress.getVisibility() == View.VISIBLE)
            return;
        
        super.onBackPressed();
    }

    private String getToolBarTitle() {
        return getString(R.string.lbl_right_issues);
    }

    private void setInitialUI() {
        setDivider((View) findViewById(R.id.divider));
        initializeFragments();
        setUpViewPager();
    }

    private void initializeFragments() {
        // Each field takes whatever restoredFragmentOr returns when given a fresh instance; tab
        // order is set later in setUpViewPager, not here.
        offeringsFragment = restoredFragmentOr(new OfferingsFragment());
        pastOfferingsFragment = restoredFragmentOr(new PastOfferingsFragment());
        proposedOfferingsFragment = restoredFragmentOr(new ProposedOfferingsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offerings_screen, menu);
        // The first menu item is taken as the refresh button, and its icon is tinted with the
        // theme's navigation bar tint color.
        btnRefresh = menu.getItem(0);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        btnRefresh.setVisible(true);
        
        MenuItem btnSort = menu.findItem(R.id.action_sort);
        // Sort stays hidden on this screen, although onOptionsItemSelected still routes
        // action_sort to the past tab.
        btnSort.setVisible(false);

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
                // Refresh always passes false as the paging flag, while updateList asks
                // ApplicationData for it.
                super.sendNewDataRequest(this, false);
                break;

            case R.id.action_sort:
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                    pastOfferingsFragment.showSortItemDialog();
                break;
        }

        // Returns false for every item, including the ones handled above.
        return false;
    }

    private void checkForNotification() {
        // Runs only when the launching intent has a recordId extra; a missing type extra reads as
        // -1.
        if (getIntent().hasExtra("recordId")) {
            int recordType = getIntent().getIntExtra("type", -1);
            int recordId = getIntent().getIntExtra("recordId", -1);
            String recordTitle = getIntent().getStringExtra("recordTitle");
            // The date type is looked up for this record within the current offering, and it
            // drives both the details call and the tab choice below.
            int offeringDateType = appData.getOfferingDateTypeById(appData.getCurrentOffering(), recordType, recordId);
            AppDebugLog.println("offeringDateType in checkForNotification :" + offeringDateType);

            // Each branch opens the details with the same arguments and differs only in which
            // fragment it null-checks; with the index set to 0 in initialize, the first branch is
            // normally the one taken.
            if (currentTabIndex == 0) {
                if (offeringsFragment != null)
                    appData.goToOfferingDetails(this, recordType, recordId, recordTitle, offeringDateType);
            }
            else if (currentTabIndex == 1) {
                if (pastOfferingsFragment != null)
                    appData.goToOfferingDetails(this, recordType, recordId, recordTitle, offeringDateType);
            }
            else if (currentTabIndex == 2) {
                if (proposedOfferingsFragment != null)
                    appData.goToOfferingDetails(this, recordType, recordId, recordTitle, offeringDateType);
            }

            // Date type 1/2/3 maps to current/past/proposed tab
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
            // A date type other than 1, 2 or 3 leaves the index unchanged. For example, type 2
            // sets index 1, and the pager scrolls to the past tab.
            viewPager.setCurrentItem(currentTabIndex, true);
        }
    }

    private void setUpViewPager() {
        // The adapter is created once and reused; reset below empties it, so a repeat call does
        // not duplicate the tabs.
        if (viewPagerAdapter == null)
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.reset();
        // Add order fixes the positions (current 0, past 1, proposed 2) that every index switch in
        // this class relies on.
        viewPagerAdapter.addFragment(offeringsFragment, getString(R.string.tab_current));
        viewPagerAdapter.addFragment(pastOfferingsFragment, getString(R.string.tab_past));
        viewPagerAdapter.addFragment(proposedOfferingsFragment, getString(R.string.tab_proposed));
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Set after setupWithViewPager so that tab changes reach tabChanged and tabUnSelected
        // through this class's callbacks.
        tabLayout.setOnTabSelectedListener(this);
    }

    private void setCurrentTabIndex(int index) {
        currentTabIndex = index;
        // Keeps the superclass copy in step with this field; every index change in this class goes
        // through here.
        super.setCurTabIndex(currentTabIndex);
    }

    private void tabChanged(final TabLayout.Tab tab) {
        // Stores the new position, notifies only that tab's fragment, then scrolls the pager to
        // match; a position above 2 notifies no fragment.
        int index = tab.getPosition();
        setCurrentTabIndex(index);
        AppDebugLog.println("In tabChanged : " + currentTabIndex);
        if (currentTabIndex == 0)
            offeringsFragment.tabChanged();

        else if (currentTabIndex == 1)
            pastOfferingsFragment.tabChanged();

        else if (currentTabIndex == 2)
            proposedOfferingsFragment.tabChanged();

        viewPager.setCurrentItem(index, true);
    }
    
    private void tabUnSelected(final TabLayout.Tab tab) {
        // TabLayout reports the old tab as unselected before it reports the new one as selected,
        // so currentTabIndex briefly holds the old position until tabChanged overwrites it.
        setCurrentTabIndex(tab.getPosition());
        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);
        if (currentTabIndex == 0) {
            // An empty string clears the leaving tab's search filter; the proposed tab gets only
            // this reset and no tabUnSelected call.
            offeringsFragment.updateList("");
            offeringsFragment.tabUnSelected();

        }
        else if (currentTabIndex == 1) {
            pastOfferingsFragment.updateList("");
            pastOfferingsFragment.tabUnSelected();
        }
        else if (currentTabIndex == 2) {
            proposedOfferingsFragment.updateList("");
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
        // Reselecting a tab only logs; it neither refreshes nor clears the search.
        AppDebugLog.println("In onTabReselected : " + tab.getPosition());
    }

    /**
     * Backed by two parallel lists in which index i holds both the fragment and the title of page
     * i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Clears both lists together so they stay the same length.
         */
        public void reset() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the list throws IndexOutOfBoundsException from ArrayList.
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
        // Filters only the fragment for the current index, skips it if it is not attached, and
        // ignores any other index.
        switch (currentTabIndex) {
            case 0:
                if (offeringsFragment != null && offeringsFragment.isAdded())
                    offeringsFragment.updateList(searchString);
                break;

            case 1:
                if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                    pastOfferingsFragment.updateList(searchString);
                break;

            case 2:
                if (proposedOfferingsFragment != null && proposedOfferingsFragment.isAdded())
                    proposedOfferingsFragment.updateList(searchString);
                break;
        }
    }

    @Override
    public void updateList(boolean isNewDataRequired) {
        // The title is reset on every call, whether or not new data is fetched.
        getSupportActionBar().setTitle(getToolBarTitle());
        AppDebugLog.println("isNewDataRequired In updateList of RightIssuesActivity : " + isNewDataRequired);
        if (isNewDataRequired) {
            // When new data is required, the paging flag comes from ApplicationData for the
            // current offering and the superclass does the fetch. Otherwise every attached
            // fragment redraws its existing data, not only the current tab.
            boolean isPagingNew = appData.isPagingRequest(appData.getCurrentOffering());
            super.sendNewDataRequest(this, isPagingNew);
        }
        else {
            AppDebugLog.println("currentTabIndex In updateList of RightIssuesActivity : " + currentTabIndex);
            if (offeringsFragment != null && offeringsFragment.isAdded())
                offeringsFragment.setList();

            if (pastOfferingsFragment != null && pastOfferingsFragment.isAdded())
                pastOfferingsFragment.setList(true);

            if (proposedOfferingsFragment != null && proposedOfferingsFragment.isAdded())
                proposedOfferingsFragment.setList();
        }
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void showProgressDialog() {
        // Must be paired with cancelProgressDialog; until then the window ignores touches and
        // onBackPressed ignores back.
        progress.setVisibility(View.VISIBLE);
        //block touches while loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void cancelProgressDialog() {
        progress.setVisibility(View.GONE);
        //allow touches again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
