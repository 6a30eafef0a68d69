/*
 * Runs a timed multiple-choice quiz screen. On start it either fetches questions over the network
 * or goes straight to a level dialog, and picking a level builds the question set, shuffles each
 * question's answers and starts a one-second timer. The user steps through questions with previous
 * and next buttons, taps an answer to select or clear it, and can slide in a grid of question
 * numbers to jump to any question. Moving past the last question asks for confirmation, then fills
 * the shared result object, stops the timer and asks the base class for an interstitial ad, whose
 * close callback opens the result screen.
 */
package com.dorravex.ui.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.InterstitialAdActivity;
import com.dorravex.custom.quiz.QuizQuestionAdapter;
import com.dorravex.custom.quiz.QuizQuestionCountGridAdapter;
import com.dorravex.custom.quiz.ReverseInterpolator;
import com.dorravex.customviews.quiz.QuestionCountView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.data.quiz.QuizResult;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for answer and grid taps, level choice, slide animation end,
 * network callbacks and ad close, so all of them share the fields below on the UI thread.
 */
public class QuizActivity extends InterstitialAdActivity implements AdapterView.OnItemClickListener,View.OnClickListener, Animation.AnimationListener, DialogInterface.OnClickListener, RequestTaskDelegate,InterstitialAdInterface
{
    private AppTheme appTheme;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ApplicationData appData;
    private ListView questionListView;
    private TextView txtQuestionIndex, txtTimer;
    private QuizQuestionAdapter questionAdapter;
    private GridView questionCountGridView;
    private LinearLayout quizStaticsView;
    private TranslateAnimation staticsViewAnimation;
    private QuizQuestionCountGridAdapter countGridAdapter;
    /**
     * curQuestionIndex is a zero-based index into quizQuestions, counter is elapsed seconds
     * advanced by the timer, quizLevel is the one-based level picked in the dialog, and
     * staticsViewAnimationMargin is the display width used as the slide's starting X offset.
     */
    private int curQuestionIndex, counter, quizLevel,staticsViewAnimationMargin;
    /**
     * isFirstTime limits setQuizStaticsView to the first focus gain, and isStaticsShown flips only
     * when the slide animation ends, not when it starts.
     */
    private boolean isFirstTime, isStaticsShown;
    private Timer quizTimer;
    private AlertDialog.Builder quizLevelDialog;
    private AlertDialog shownLevelDialog;
    private Random random;
    private ArrayList<QuizQuestion> allQuestions, quizQuestions;
    /**
     * Scratch list taken from appData and cleared before each question's answers are copied in and
     * shuffled.
     */
    private ArrayList tmpList;
    private String quizDateTime;

    /**
     * Values carried in button view tags and parsed in optionSelected, which acts only on 1, 2 and
     * 6.
     */
    private final int OPTION_PREV_QUESTION=1;
    private final int OPTION_NEXT_QUESTION=2;
    private final int OPTION_ATTEMPTED_QUESTIONS=3;
    private final int OPTION_SKIPPED_QUESTIONS=4;
    private final int OPTION_REMAINING_QUESTIONS=5;
    private final int OPTION_HIDE_STATISTICS=6;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        toolbar=findViewById(R.id.toolbar);
        questionListView= (ListView) findViewById(R.id.questionListView);
        txtQuestionIndex= (TextView) findViewById(R.id.txtQuestionIndex);
        txtTimer= (TextView) findViewById(R.id.txtTimer);
        progressBar=(ProgressBar)findViewById(R.id.progress);
        quizStaticsView= (LinearLayout) findViewById(R.id.quizStats);
        // Stays hidden until the question grid is first slid in.
        quizStaticsView.setVisibility(View.INVISIBLE);
        questionCountGridView= (GridView) findViewById(R.id.questionCountGridView);

        initialize();
    }//onCreate

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The display width is read on the first focus gain rather than in onCreate, and only once
        // because isFirstTime is cleared here.
        if(isFirstTime && hasFocus)
        {
            isFirstTime=false;
            setQuizStaticsView();
        }
    }//onWindowFocusChanged

    private void initialize()
    {
        appData=ApplicationData.getSharedInstance();
        appTheme=appData.getAppTheme();
        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);
        setToolbar();
        tmpList=appData.getTmpList();
        isFirstTime=true;
        random=new Random();
        allQuestions=appData.getQuizQuestions();
        quizQuestions=new ArrayList<>();
        curQuestionIndex=0;
        quizLevel=1;
        setInitialUI();
        setListeners();

        // A fetch is sent only when appData says one is due and the network is up. Otherwise the
        // level dialog uses the questions already held, and showLevelDialog itself reports an
        // error if there are none and no network.
        boolean shouldSendQuestionRequest=appData.shouldSendQuizQuestionRequest();
        if(shouldSendQuestionRequest && appData.isNetworkAvailable()) sendQuizQuestionsRequest();
        else showLevelDialog();
    }//initialize

    private void setSuperViews()
    {
        setAdView((RelativeLayout)findViewById(R.id.adContainer));
        super.setAdInterface(this);
        super.loadInterstitialAd();
    }//setSuperViews

    private void setInitialUI()
    {
        setSuperViews();
        setTheme();
        progressBar.setVisibility(View.GONE);
        ImageView btnNext= (ImageView) findViewById(R.id.btnNext);
        // Both arrow buttons are tinted with the theme's button text color.
        btnNext.setColorFilter(appTheme.getBtnTxtColor(), PorterDuff.Mode.SRC_ATOP);
        ImageView btnPrev= (ImageView) findViewById(R.id.btnPrev);
        btnPrev.setColorFilter(appTheme.getBtnTxtColor(), PorterDuff.Mode.SRC_ATOP);
    }//setInitialUI

    private void showLevelDialog()
    {
        AppDebugLog.println("allQuestions : "+allQuestions.size());

        // No dialog is shown once the activity is finishing.
        if(isFinishing()) return;

        int size=allQuestions.size();
        // The error alert needs both an empty list and no network, so with zero questions but a
        // network the level dialog still appears.
        if(size<=0 && !appData.isNetworkAvailable())
        {
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
            return;
        }

        // Any earlier level dialog is dismissed first, so at most one is held at a time.
        cancelLevelDialog();
        // The item listener is this activity, whose onClick(DialogInterface, int) gets the
        // zero-based row. The dialog is not cancelable, so the user must pick a level.
        quizLevelDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lbl_ipo_user))
                .setItems(getResources().getStringArray(R.array.quiz_levels), this)
                .setCancelable(false);
        shownLevelDialog = quizLevelDialog.create();
        shownLevelDialog.show();

    }//showLevelDialog

    private void cancelLevelDialog() {
        if (quizLevelDialog != null) {
            quizLevelDialog = null;
        }
        if (shownLevelDialog != null) {
            if (shownLevelDialog.isShowing()) shownLevelDialog.dismiss();
            shownLevelDialog = null;
        }
    }//cancelLevelDialog

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog row is zero-based, so the first item gives level 1 and the third gives level
        // 3.
        quizLevel=which+1;
        startQuiz();
    }//onClick

    private void setToolbar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.lbl_quiz));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable drawable= ContextCompat.getDrawable(this,R.drawable.icon_menu);
        drawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        // The navigation icon opens the quit confirmation with isMenu true, so confirming routes
        // to appData.menuClicked instead of finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClicked();
            }
        });
    }//setToolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        // Only the first menu item's icon is tinted.
        menu.getItem(0).getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        return true;
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_grid_menu:
                animateStaticsView();
                return true;
        }
        return false;
    }//onOptionsItemSelected

    private void startQuiz()
    {
        AppDebugLog.println("quizLevel in startQuiz : "+quizLevel);
        // counter is reset so the duration covers only this quiz, and the start stamp is taken
        // before the questions are built.
        counter=0;
        Date curDate=new Date();
        quizDateTime=appData.getDateStringFromDate(AppConstant.dateTimeFormat, curDate);
        generateQuiz();
        startTimer();
    }//startQuiz

    private void generateQuiz()
    {
        // appData fills the passed quizQuestions list with questions for the chosen level.
        appData.generateQuizQuestions(quizLevel, quizQuestions);

        for(QuizQuestion question : quizQuestions)
        {
            question.reset();
            ArrayList<String> answers = question.getAnswers();
            // getCorAnsIndex is one-based, so 1 is subtracted to read the correct answer text.
            String correctAnswer = answers.get(question.getCorAnsIndex() - 1);
            tmpList.clear();
            tmpList.addAll(answers);
            // The copy in tmpList is shuffled while answers keeps its order, so indexOf can map
            // each shuffled answer back to its original one-based position.
            Collections.shuffle(tmpList);

            String randomIndexStr="";
            for (int i = 0; i < tmpList.size(); i++)
            {
                String answer=(String) tmpList.get(i);
                // Example: answers [A,B,C,D] with correct index 2 (B), shuffled to [C,A,D,B], give
                // actual indexes 3,1,4,2 and randomIndexStr "3~1~4~2". B sits at i=3, so
                // corAnsIndexAfterShuffle becomes 4. If two answers are equal ignoring case, the
                // last matching position is kept.
                int actualIndex=answers.indexOf(answer)+1;
                if (answer.equalsIgnoreCase(correctAnswer)) question.setCorAnsIndexAfterShuffle(i + 1);
                if(randomIndexStr.length()>0) randomIndexStr+="~"+actualIndex;
                else randomIndexStr+=actualIndex;
            }
            question.setRandomIndexStr(randomIndexStr);
        }//for

        // Shows the question at curQuestionIndex, which is 0 on the first quiz.
        setCurQuestion();
    }//generateQuiz

    private void setCurQuestion()
    {
        int size=quizQuestions.size();

        // Stepping past the end clamps the index back to the last question and asks to finish, so
        // declining leaves the user on the last question. With an empty list the index becomes -1
        // and the finish prompt appears at once.
        if(curQuestionIndex>=size)
        {
            curQuestionIndex= quizQuestions.size()-1;
            questionsCompleted();
            return;
        }

        // Shown one-based, for example "3/10".
        txtQuestionIndex.setText((curQuestionIndex+1)+"/"+size);
        setQuestionAdapter();
    }//setCurQuestion

    private void setQuestionAdapter()
    {
        // The adapter and click listener are created once, and later calls only hand it the
        // current index and question.
        if(questionAdapter==null)
        {
            questionAdapter=new QuizQuestionAdapter(this);
            questionListView.setAdapter(questionAdapter);
            questionListView.setOnItemClickListener(this);
        }
        questionAdapter.setListItems(curQuestionIndex,quizQuestions.get(curQuestionIndex));
    }//setQuestionAdapter

    private void setQuestionCountAdapter()
    {
        if(countGridAdapter==null)
        {
            // The grid uses five columns. Its adapter is given the quizQuestions list itself, so
            // notifyDataSetChanged picks up the latest selections each time the panel opens.
            questionCountGridView.setNumColumns(5);
            countGridAdapter=new QuizQuestionCountGridAdapter(this,questionCountGridView,quizQuestions);
            questionCountGridView.setAdapter(countGridAdapter);
            questionCountGridView.setOnItemClickListener(this);
        }
        countGridAdapter.notifyDataSetChanged();
    }//setQuestionCountAdapter

    private void questionsCompleted()
    {
        String body=getString(R.string.alert_body_finish_quiz);
        // Yes finishes the quiz, and no closes the alert and leaves the quiz running.
        appData.showConfirmationAlert(this, getString(R.string.alert_title_confirm), body, getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finnishQuiz();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

    }//questionsCompleted

    private void finnishQuiz()
    {
        // The result is captured from counter before the timer stops. Moving to the result screen
        // waits for InterstitialAdClosed.
        generateQuizResult();
        stopTimers();
        super.showInterstitialAd();
    }//finnishQuiz

    @Override
    public void InterstitialAdClosed()
    {
        // finish removes the quiz from the back stack, so back from the results does not return to
        // the finished quiz.
        Intent intent=new Intent(this, QuizResultActivity.class);
        startActivity(intent);
        finish();
    }//InterstitialAdClosed

    private void generateQuizResult()
    {
        QuizResult quizResult=appData.getQuizResult();
        // The shared result is cleared, then refilled with the start stamp, the duration text and
        // the same question objects, including their selections.
        quizResult.clear();
        quizResult.setQuizDateTime(quizDateTime);
        // For example, 125 seconds become "00:02:05".
        quizResult.setQuizDuration(getTimeStrFromSec(counter));
        quizResult.getQuestions().addAll(quizQuestions);
    }//generateQuizResult

    public void optionSelected(View sender)
    {
        // Button tags are parsed as integers and matched against the OPTION_ constants. Nothing
        // happens before a quiz has questions.
        if(quizQuestions.size()<=0) return;

        int tag=Integer.parseInt(sender.getTag().toString());
        switch (tag)
        {
            case OPTION_PREV_QUESTION:
                // Previous clamps at 0, while next may step past the end, which setCurQuestion
                // turns into the finish prompt.
                curQuestionIndex--;
                if(curQuestionIndex<=0) curQuestionIndex=0;
                setCurQuestion();
                break;

            case OPTION_NEXT_QUESTION:
                curQuestionIndex++;
                setCurQuestion();
                break;

            case OPTION_HIDE_STATISTICS:
                animateStaticsView();
                break;
        }//switch
    }//optionSelected

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The parent is compared by identity to tell the answer list from the question grid.
        if(parent==questionListView)
        {
            QuizQuestion question=quizQuestions.get(curQuestionIndex);

            // Tapping the selected answer again clears it to -1. Positions are zero-based rows of
            // the answer list.
            if(position==question.getSelectedAnsIndex())
            {
                question.setSelectedAnsIndex(-1);
            }
            else question.setSelectedAnsIndex(position);

            setQuestionAdapter();
        }
        else if(parent==questionCountGridView)
        {
            QuestionCountView questionCountView= (QuestionCountView) view.findViewById(R.id.countView);
            questionCountView.setBgrColor(appTheme.getCurQuestionColor());
            // The grid cell's tag holds the one-based question number, so 1 is subtracted before
            // jumping. The panel then slides back out.
            curQuestionIndex=Integer.parseInt(view.getTag(R.id.countView).toString())-1;
            setCurQuestion();
            animateStaticsView();
        }//else if
    }//onItemClick

    private void setQuizStaticsView()
    {
        // The display width becomes the animation's start X, so the panel slides in from one
        // screen width to the right.
        staticsViewAnimationMargin=appData.getDisplayWidth(this);
        isStaticsShown=false;
        quizStaticsView.setVisibility(View.INVISIBLE);
    }//setQuizStaticsView

    private void animateStaticsView()
    {
        quizStaticsView.clearAnimation();
        // One animation is built and reused. Direction is chosen per run by its interpolator:
        // ReverseInterpolator while the panel is shown, linear otherwise, with the grid refreshed
        // before it slides in.
        if(staticsViewAnimation==null)
        {
            staticsViewAnimation=new TranslateAnimation(staticsViewAnimationMargin,0,0,0);
            staticsViewAnimation.setDuration(500);
            staticsViewAnimation.setAnimationListener(this);
            // fillAfter holds the end position until onAnimationEnd clears the animation and sets
            // the real visibility.
            staticsViewAnimation.setFillAfter(true);
        }

        if(isStaticsShown) staticsViewAnimation.setInterpolator(new ReverseInterpolator());
        else
        {
            setQuestionCountAdapter();
            staticsViewAnimation.setInterpolator(new LinearInterpolator());
        }
        quizStaticsView.startAnimation(staticsViewAnimation);
        // The panel is visible during both slides, and onAnimationEnd decides its final
        // visibility.
        quizStaticsView.setVisibility(View.VISIBLE);
    }//animateStaticsView

    @Override
    public void onAnimationEnd(Animation animation) {
       if(animation.equals(staticsViewAnimation))
        {
            quizStaticsView.clearAnimation();

            // isStaticsShown still holds the state from before this run, so true means a hide has
            // just finished.
            if(isStaticsShown) quizStaticsView.setVisibility(View.INVISIBLE);
            else quizStaticsView.setVisibility(View.VISIBLE);

            isStaticsShown=!isStaticsShown;
        }//if
    }//onAnimationEnd

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void startTimer()
    {
        // Only one timer exists at a time. The first tick comes after one second, then one every
        // second.
        if (quizTimer == null) {
            quizTimer = new Timer();
            quizTimer.scheduleAtFixedRate(new UIUpdater(1), 1000, 1000);
        }
    }//startTimer

    private void stopTimers() {
        if (quizTimer != null) {
            // Cancelling and nulling lets a later startTimer create a fresh timer.
            quizTimer.cancel();
            quizTimer = null;
        }
    }//stopTimers

    @Override
    protected void onDestroy()
    {
        // The timer and level dialog are stopped before destruction, so no tick or dialog outlives
        // the activity.
        stopTimers();
        cancelLevelDialog();
        super.onDestroy();
    }//onDestroy

    private void setTimerValue()
    {
        // The current count is shown before it is incremented, so the first tick shows 00:00:00
        // and after n ticks counter equals n.
        String timeStr = getTimeStrFromSec(counter);
        txtTimer.setText(timeStr);
        counter++;
    }//setTimerValue

    private String getTimeStrFromSec(int sec)
    {
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, or "01:02:05". Hours are not
        // capped, so 100 hours or more print three digits.
        int hours = sec / 3600;
        int minutes = (sec % 3600) / 60;
        int seconds = sec % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }//getTimeStrFromSec

    private int getSecondsFromTimeStr(String timeString)
    {
        int sec;
        // Reads the text currently shown in txtTimer in HH:MM:SS form, so "01:02:05" gives 3725.
        String timeStr=txtTimer.getText().toString();
        String [] strings=timeStr.split(":");
        int hours = Integer.parseInt(strings[0]) * 3600;
        int minutes=Integer.parseInt(strings[1])*60;
        int seconds=Integer.parseInt(strings[2])*1;
        sec = hours + minutes + seconds;
        return sec;
    }//getSecondsFromTimeStr

    @Override
    public void onBackPressed()
    {
        // Back is ignored while a request's progress bar is up.
        if(progressBar.getVisibility()==View.VISIBLE) return;

        // Back first closes an open question grid before offering to quit.
        if(isStaticsShown) animateStaticsView();
        else showQuizQuitConfirmation(false);
    }//onBackPressed

    private void menuClicked()
    {
        showQuizQuitConfirmation(true);
    }//menuClicked

    private void showQuizQuitConfirmation(final boolean isMenu)
    {
        AlertDialog.Builder quizQuitDialog = appData.showConfirmationAlert(this, getString(R.string.alert_title_confirm), getString(R.string.alert_body_qut_quiz), getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // isMenu tells a navigation icon tap from a back press once the user confirms.
                if (isMenu) {
                    appData.menuClicked(QuizActivity.this);
                } else {
                    finish();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        quizQuitDialog.setCancelable(false);
    }//showQuizQuitConfirmation

    public int getCurQuestionIndex() {
        return curQuestionIndex;
    }

    private class UIUpdater extends TimerTask {
        private int type;

        public UIUpdater(int type)
        {
            this.type = type;
        }

        @Override
        public void run() {
            // Timer runs its tasks off the main thread, so the update is posted to the UI thread,
            // where counter and txtTimer are touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (type == 1) setTimerValue();
                }
            });
        }
    }//UIUpdater

    private void sendQuizQuestionsRequest()
    {
        // Network availability is checked again before sending.
        if(appData.isNetworkAvailable())
        {
            String requestURL="https://api.quiz-service.example/getQuizQuestions.php";
            AppDebugLog.println("requestURL in sendQuizQuestionsRequest :"+requestURL);
            // The request type lets backgroundActivityComp recognise the reply. The delegate is
            // set before execute, and the XML body goes as the second argument.
            RequestTask requestTask=new RequestTask(requestURL, AppConstant.HttpRequestType.QuizQuestionsRequest);
            requestTask.delegate=this;
            requestTask.execute(requestURL,getPostContent());
            // The progress bar and the non-touchable window stay until backgroundActivityComp
            // runs.
            showProgressDialog();
        }
        else appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
    }//sendQuizQuestionsRequest

    private String getPostContent()
    {
        String dateStr=appData.getQuizQuestionsContentDate();
        // The post body carries the stored content date so the server can compare it.
        String formatString=String.format(Locale.getDefault(),"<data><datetime>%s</datetime></data>",dateStr);
        AppDebugLog.println("postContent in getPostContent :"+formatString);
        return formatString;
    }//getPostContent

    @Override
    public void percentageDownloadCompleted(int percentage, Object object) {

    }

    @Override
    public void backgroundActivityComp(String s, AppConstant.HttpRequestType requestType, Object result)
    {
        // Progress is cleared first, so the screen becomes touchable again even when an error
        // alert follows.
        cancelProgressDialog();
        // The outcome is read from appData's stored response code, not from the result argument.
        AppConstant.HTTPResponseCode responseCode=appData.getResponseCode();
        AppDebugLog.println("Response Code : "+responseCode);
        if(responseCode==null || responseCode== AppConstant.HTTPResponseCode.ServerError)
        {
            appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_server_error), null);
            return;
        }
        else if(responseCode== AppConstant.HTTPResponseCode.ServerMaintenance)
        {
            String msg=appData.getResponseMsg();
            appData.showUserAlert(this, getString(R.string.alert_title_msg),msg , null);
            return;
        }

        switch (requestType)
        {
            case QuizQuestionsRequest:
                // On success the refreshed questions are reloaded, further fetches are switched
                // off and the level dialog is shown. Any other code stops here silently.
                if(responseCode== AppConstant.HTTPResponseCode.Success)
                {
                    allQuestions=appData.getQuizQuestions();
                    appData.setShouldSendQuizQuestionRequest(false);
                    showLevelDialog();
                }
                break;
        }//switch

    }//backgroundActivityComp

    @Override
    public void timeOut() {

    }

    @Override
    public void codeError(int i) {

    }

    @Override
    public void onClick(View v)
    {

    }//onClick

    private void showProgressDialog()
    {
        progressBar.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks taps on the window, and onBackPressed separately ignores back
        // while the bar is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }//showProgressDialog

    private void cancelProgressDialog()
    {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }//cancelProgressDialog

    private void setQuestions()
    {
        String [] questions=getResources().getStringArray(R.array.quiz_questions);
        String [] answers=getResources().getStringArray(R.array.answers);

        // Each question string splits on "~" into id, level, text, one-based correct index and a
        // used flag of 1 or 0. The matching answer string's fields 1 to 4 become the four answers,
        // and field 0 is skipped.
        for(int i=0;i<questions.length;i++)
        {
            String [] questionInfo=questions[i].split("~");
            QuizQuestion question=new QuizQuestion();
            question.setId(Integer.parseInt(questionInfo[0]));
            question.setLevel(Integer.parseInt(questionInfo[1]));
            question.setQuestion(questionInfo[2]);
            question.setCorAnsIndex(Integer.parseInt(questionInfo[3]));
            question.setUsed(Integer.parseInt(questionInfo[4])==1);

            String [] answerInfo=answers[i].split("~");
            ArrayList<String> list=question.getAnswers();
            list.add(answerInfo[1]);
            list.add(answerInfo[2]);
            list.add(answerInfo[3]);
            list.add(answerInfo[4]);
            allQuestions.add(question);
        }

        // Once all questions are appended, appData regroups them by level before the level dialog
        // is shown.
        appData.setQuestionsAsPerLevel();
        showLevelDialog();
    }//setQuestions

    private void setListeners()
    {

    }//setListeners

    private void setTheme()
    {

    }//setTheme

}//QuizActivity
