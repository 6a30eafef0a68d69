/*
 * Shows the support screen: a themed toolbar with a back arrow, a divider, and a tab bar linked to
 * a pager holding the suggestion and contact fragments. onCreate finds the views and calls
 * initialize, which sets the theme, toolbar, fragments, divider color and then the pager, in that
 * order. Tab selection events are forwarded to the fragment at the chosen index. Both the back
 * press and the toolbar arrow leave through closeScreen, and any progress dialog is dismissed on
 * stop and destroy.
 */
package com.dorravex.ui.settings;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.customviews.CustomViewPager;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the suggestion tab (index 0) and the contact tab (index 1) in a view pager. Both fragments
 * are created in initialize, or taken from the fragment manager when it has restored them.
 */
public class SupportActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener {

    private ApplicationData appData;
    private Toolbar toolbar;
    private ProgressDialog pdialog;
    private AppTheme appTheme;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private SuggestFutureFragment suggestFutureFragment;
    private ContactUsFragment contactUsFragment;
    /**
     * Position of the tab from the latest select or unselect event.
     */
    private int currentTabIndex;
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appData = ApplicationData.getSharedInstance();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here means no progress dialog stays open once the activity is no longer
        // visible.
        cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgressDialog();
    }

    /**
     * appTheme is read before setToolbar and setInitialUI, which color views with it, and the
     * fragments are created before setupViewPager adds them to the adapter.
     */
    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        appTheme = appData.getAppTheme();
        appData.logActivityEvent(this);
        setToolbar();
        initializeFragments();
        setInitialUI();
        setupViewPager();
    }

    private void initializeFragments(){
        suggestFutureFragment = restoredFragmentOr(new SuggestFutureFragment());
        contactUsFragment = restoredFragmentOr(new ContactUsFragment());
    }

    private void setToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_support));

        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable upArrow = ContextCompat.getDrawable(SupportActivity.this, R.drawable.icon_back);
        // SRC_ATOP tints the arrow's opaque pixels with the theme color while keeping its shape.
        upArrow.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
    }

    /**
     * overridePendingTransition is called right after finish so the slide animation applies to
     * this exit.
     */
    private void closeScreen(){
        SupportActivity.this.finish();
        SupportActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    /**
     * Routes the system back button through the same exit animation as the toolbar arrow.
     */
    public void onBackPressed() {
        closeScreen();
    }

    private void showProgressDialog(String title, String msg) {
        // Skips showing while the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (pdialog == null && ! SupportActivity.this.isFinishing()) {
            pdialog = ProgressDialog.show(SupportActivity.this, title, msg);
        }
    }

    private void cancelProgressDialog() {
        if (pdialog != null) {
            pdialog.dismiss();
            pdialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationChanged();
    }

    private void orientationChanged(){
        AppDebugLog.println("In orientationChanged : ");
    }

    /**
     * Keeps fragments and titles in two parallel lists; the order of addFragment calls sets both
     * the page position and its tab label.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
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

    /**
     * Adding the suggestion fragment first and the contact fragment second makes them pages 0 and
     * 1, matching the cases in tabChanged and tabUnSelected; setupWithViewPager builds the tabs
     * from getPageTitle.
     */
    private void setupViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(suggestFutureFragment, getString(R.string.tab_sugestion));
        viewPagerAdapter.addFragment(contactUsFragment, getString(R.string.tab_contact_us));
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Records the selected position, notifies that fragment, then moves the pager to it with a
     * smooth scroll; positions other than 0 or 1 skip the notification.
     */
    private void tabChanged(TabLayout.Tab tab) {
        currentTabIndex = tab.getPosition();
        AppDebugLog.println("In tabChanged : " + currentTabIndex);

        switch (currentTabIndex) {
            case 0: {
                suggestFutureFragment.tabChanged();
                break;
            }
            case 1: {
                contactUsFragment.tabChanged();
                break;
            }
        }
        viewPager.setCurrentItem(currentTabIndex, true);
    }

    /**
     * Same dispatch for the tab being left, calling tabUnSelected on its fragment.
     */
    private void tabUnSelected(TabLayout.Tab tab) {
        currentTabIndex = tab.getPosition();
        AppDebugLog.println("In tabUnSelected : " + currentTabIndex);
        switch (currentTabIndex) {
            case 0: {
                suggestFutureFragment.tabUnSelected();
                break;
            }
            case 1: {
                contactUsFragment.tabUnSelected();
                break;
            }
        }
        viewPager.setCurrentItem(currentTabIndex, true);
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
        AppDebugLog.println("In onTabReselected : "+tab.getPosition());
    }

    /**
     * Colors the divider with the theme's selected background color.
     */
    private void setInitialUI() {
        ImageView divider = (ImageView) findViewById(R.id.divider);
        divider.setBackgroundColor(appTheme.getSelectedBackgroundColor());
    }
}
