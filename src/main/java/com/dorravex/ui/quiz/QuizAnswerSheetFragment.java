package com.dorravex.ui.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.quiz.QuizAnswerSheetAdapter;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizResult;
import com.nortevia.dorravex.R;

/**
 * Answer sheet tab. Each filter container keeps its state in its view tag: "1" means that category
 * is shown, and any other value means it is hidden.
 */
public class QuizAnswerSheetFragment extends Fragment implements View.OnClickListener {

    private View view = null;
    private ApplicationData appData;
    private QuizResult quizResult;
    private QuizResultActivity activity;
    private AppTheme  appTheme;
    private boolean isVisibleToUser;

    private ListView questionsListView;
    private QuizAnswerSheetAdapter answerSheetAdapter;
    private LinearLayout rightContainer,wrongContainer,skippedContainer;
    private int OPTION_CORRECT = 1;
    private int OPTION_WRONG = 2;
    private int OPTION_SKIPPED = 3;

    public void tabChanged(){
        AppDebugLog.println("In TabSelected of QuizAnswerSheetFragment : ");
    }

    public void tabUnSelected(){
        AppDebugLog.println("In TabUnSelected of QuizAnswerSheetFragment : ");
    }

    /**
     * This may be called before the fragment is attached or its view exists. setQuestions returns
     * early in those cases, and onCreateView builds the list later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        //Refresh the fragment if is visible
        setQuestions();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and returned again if the pager asks for it a second time,
        // so initialize runs once per fragment instance.
        if(view == null) {

            setHasOptionsMenu(false);
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_quiz_answer_sheet, container, false);
            questionsListView = view.findViewById(R.id.questions);
            rightContainer = view.findViewById(R.id.rightContainer);
            wrongContainer = view.findViewById(R.id.wrongContainer);
            skippedContainer = view.findViewById(R.id.skippedContainer);

            initialize();
        }
        return view;
    }

    private void initialize() {

        appData = ApplicationData.getSharedInstance();
        activity = (QuizResultActivity)getActivity();
        appTheme = appData.getAppTheme();
        quizResult = activity.getQuizResult();
        setQuestions();
        setListeners();
    }

    private void setListeners(){

        rightContainer.setOnClickListener(this);
        wrongContainer.setOnClickListener(this);
        skippedContainer.setOnClickListener(this);
    }

    /*
        Set up the answer sheet list and apply the current filters
    */
    private void setQuestions(){
        // The list is built only once the fragment is attached and visible. The first call that
        // passes both checks creates the adapter.
        if(!isAdded()) return;
        if(!isVisibleToUser) return;
        // The adapter is created once. Later calls only reapply the filters to it.
        if(answerSheetAdapter == null) {
            //Set the Adapter
            answerSheetAdapter = new QuizAnswerSheetAdapter(this);
            questionsListView.setAdapter(answerSheetAdapter);
            questionsListView.setEmptyView(view.findViewById(R.id.noRecords));
        }
        applyFilter();
    }

    /**
     * Each container needs a non-null tag from the layout, because getTag().toString() is called
     * on it directly.
     */
    private void applyFilter(){
        boolean isRight = false,isWrong = false,isSkipped = false;
        if(rightContainer.getTag().toString().equalsIgnoreCase("1"))
            isRight = true;
        if(wrongContainer.getTag().toString().equalsIgnoreCase("1"))
            isWrong = true;
        if(skippedContainer.getTag().toString().equalsIgnoreCase("1"))
            isSkipped = true;

        answerSheetAdapter.setListItems(isRight,isWrong,isSkipped);
    }

    private void optionClicked(View view){

        // The checkbox icon is found by its own tag "-1". It must stay different from the
        // container's "1"/"0" tag.
        ImageView icon_checkbox = (ImageView) view.findViewWithTag("-1");

        // This flips the container between "1" and "0", swaps the icon to match, and then
        // refilters the list.
        if(view.getTag().toString().equalsIgnoreCase("1")){
            view.setTag("0");
            icon_checkbox.setImageResource(R.drawable.icon_quiz_unchecked);
        }else{
            view.setTag("1");
            icon_checkbox.setImageResource(R.drawable.icon_quiz_checked);
        }
        applyFilter();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rightContainer || id == R.id.skippedContainer || id == R.id.wrongContainer) {
            optionClicked(view);
        }
    }

    public QuizResultActivity QuizResultActivity(){
        return activity;
    }

    public QuizResult getQuizResult(){
        return quizResult;
    }
}
