/*
 * Shows the outcome of a finished quiz. It takes the shared QuizResult from ApplicationData and
 * fills in its counts, score and percentage. It then shows the result on two tabbed pages, a
 * report and an answer sheet, with a theme-tinted toolbar, a divider, a banner ad and a share
 * action. The call order matters: views are looked up, the result is tallied, fragments are built
 * and paged, and only then are the tabs bound. Tab events go to the fragment at the matching
 * position.
 */
package com.dorravex.ui.quiz;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.data.quiz.QuizResult;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own tab listener, so TabLayout events arrive here and are passed on by position.
 */
public class QuizResultActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener {

    private QuizReportFragment quizReportFragment;
    private QuizAnswerSheetFragment quizAnswerSheetFragment;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Set by both select and unselect events, so it holds the position from the most recent tab
     * event of either kind.
     */
    private int currentTabIndex;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private ApplicationData appData;
    private AppTheme appTheme;
    /**
     * Fetched from ApplicationData and filled in place by setQuizResult; other code reads it
     * through getQuizResult.
     */
    private QuizResult quizResult;
    private Toolbar toolbar;

    /*
        Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        // Runs after the view lookups because the steps inside use toolbar, tabLayout and
        // viewPager.
        initialize();
    }

    private void initialize(){

        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);

        currentTabIndex = 0; //Maintain the current tab index

        setToolbar();

        ImageView divider = (ImageView) findViewById(R.id.divider);
        divider.setBackgroundColor(appTheme.getSelectedBackgroundColor());

        // Tallies the result before the fragments are created, so any later caller of
        // getQuizResult sees filled counts.
        setQuizResult();

        setAdView((RelativeLayout) findViewById(R.id.adContainer));

        initializeFragments();
        setupViewPager();
        // Called after the adapter is set, so each tab takes its text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(this);
    }

    private void setToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_test_result_screen));

        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        //Drawer Menu
        Drawable drawerArrow = ContextCompat.getDrawable(this, R.drawable.icon_menu);
        // SRC_ATOP keeps the icon's shape but replaces its colour with the theme tint.
        drawerArrow.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawerArrow);

        // The navigation icon opens the app menu through ApplicationData instead of navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClicked();
            }
        });
    }

    private void menuClicked(){
        appData.menuClicked(this);
    }

    /* Handle the Back Button Pressed
    *
    */
    @Override
    public void onBackPressed() {
        // Back asks the user to confirm leaving the app instead of simply finishing this screen.
        appData.showAppExitConfirmation(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz_result, menu);
        // Treats the first item of menu_quiz_result as the share action and tints it to match the
        // navigation icon.
        Drawable actionShareIcon = menu.getItem(0).getIcon();
        actionShareIcon.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the share item is handled here; returning false leaves any other item to default
        // handling.
        if (id != R.id.action_share) {
            return false;
        }
        shareQuizResult();
        return true;
    }

    private void setQuizResult(){

        quizResult = appData.getQuizResult();

        //Iterate over the questions

        ArrayList<QuizQuestion> questions = quizResult.getQuestions();

        int totalQuestions = questions.size();
        int answeredQuestions  = 0;
        int rightQuestions  = 0;
        int wrongQuestions  = 0;
        int skippedQuestions  = 0;

        for(QuizQuestion question:questions){

            // A selected index of -1 marks a skipped question. Answers are checked against the
            // index after shuffling, because the shown options may be reordered.
            if(question.getSelectedAnsIndex() == -1){
                skippedQuestions++;
            }else{
                answeredQuestions++;
                if(question.getSelectedAnsIndex() == question.getCorAnsIndexAfterShuffle()){
                    rightQuestions++;
                }
            }
        }

        quizResult.setTotalQuestions(totalQuestions);
        quizResult.setAnsweredQuestions(answeredQuestions);
        quizResult.setRightQuestions(rightQuestions);
        // Wrong answers are derived rather than counted. For example, with 10 questions, 7
        // answered and 5 right, wrong is 2 and skipped is 3.
        wrongQuestions = answeredQuestions - rightQuestions;
        quizResult.setWrongQuestions(wrongQuestions);
        quizResult.setSkippedQuestions(skippedQuestions);

        // The score stays unset when there are no questions, so nothing like "0/0" is stored.
        if(totalQuestions != 0){
            String score = rightQuestions + "/"+ totalQuestions;
            quizResult.setScore(score);
        }

        // Integer division truncates, so 5 right out of 7 gives 500/7 = 71 and becomes "71%". With
        // zero questions the result is "0%", avoiding division by zero.
        String percentage = (totalQuestions != 0 ? rightQuestions * 100/totalQuestions : 0) + "%";
        quizResult.setResult(percentage);
    }

    private void shareQuizResult() {
        try {

            // Fills the share text resource with the percentage string and a fixed address, using
            // the device locale.
            String body =   String.format(Locale.getDefault(),getString(R.string.alert_body_share_quiz_result),
                            quizResult.getResult(),"http://share.example/quiz");

            AppDebugLog.println("extraText in shareQuizResult :" + body);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            sharingIntent.setType("text/plain");
            // The chooser lets the user pick the receiving app. Any exception on the way is only
            // printed and logged, so the screen stays open.
            startActivity(Intent.createChooser(sharingIntent,getString(R.string.btn_share)));

        } catch (Exception e) {
            e.printStackTrace();
            AppDebugLog.println("Exception in shareQuizResult :" + e.getLocalizedMessage());
        }
    }

    public QuizResult getQuizResult(){
        return quizResult;
    }

    private void initializeFragments(){

        //Initialize the fragments
        quizReportFragment      = restoredFragmentOr(new QuizReportFragment());
        quizAnswerSheetFragment = restoredFragmentOr(new QuizAnswerSheetFragment());
    }


    private void setupViewPager(){

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of adding sets the positions: the report is 0 and the answer sheet is 1,
        // matching the cases in tabChanged and tabUnSelected.
        viewPagerAdapter.addFragment(quizReportFragment,      getString(R.string.title_quiz_test_report).toLowerCase());
        viewPagerAdapter.addFragment(quizAnswerSheetFragment, getString(R.string.title_quiz_test_answer_sheet).toLowerCase());

        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Keeps two parallel lists; index i in each belongs to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList      = new ArrayList<>();
        private final List<String> mFragmentTitleList   = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together so titles stay aligned with their fragments.
         */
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
     * Tells the fragment at the selected position that its tab is now active, then moves the pager
     * there.
     */
    private void tabChanged(TabLayout.Tab tab){
        int position = tab.getPosition();
        currentTabIndex = position;
        switch (position){
            case 0:
                quizReportFragment.tabChanged();
                break;
            case 1:
                quizAnswerSheetFragment.tabChanged();
                break;
        }
        // The second argument animates the page change.
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Passes the unselect event to the fragment whose tab is losing focus; positions other than 0
     * and 1 are ignored.
     */
    private void tabUnSelected(TabLayout.Tab tab){
        int position = tab.getPosition();
        currentTabIndex = position;
        switch (position){
            case 0:
                quizReportFragment.tabUnSelected();
                break;
            case 1:
                quizAnswerSheetFragment.tabUnSelected();
                break;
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

    }
}
