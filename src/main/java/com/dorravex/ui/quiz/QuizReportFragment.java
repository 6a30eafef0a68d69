package com.dorravex.ui.quiz;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.quiz.QuizReportView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizResult;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Report tab. It shows the quiz details and a pie chart of the right, wrong and skipped counts
 * from the activity's QuizResult.
 */
public class QuizReportFragment extends Fragment {

    private View view = null;

    private ApplicationData appData;
    private QuizResultActivity activity;
    private AppTheme  appTheme;
    private QuizResult quizResult;

    public void tabChanged(){
        AppDebugLog.println("In TabSelected of QuizReportFragment : ");
    }

    public void tabUnSelected(){
        AppDebugLog.println("In TabUnSelected of QuizReportFragment : ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so the details and chart are set up only once per fragment instance.
        if(view == null) {

            setHasOptionsMenu(false);
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_quiz_report, container, false);

            initialize();
        }
        return view;
    }

    private void initialize() {

        appData = ApplicationData.getSharedInstance();
        // The host must be a QuizResultActivity, or this cast throws. Its counts are already
        // filled in, because the activity computes them before it creates this fragment.
        activity = (QuizResultActivity)getActivity();
        appTheme = appData.getAppTheme();
        quizResult = activity.getQuizResult();
        setDetails();
        setPieChart();
    }

    private void setDetails(){

        QuizReportView dateTimeView = (QuizReportView)view.findViewById(R.id.dateTimeView);
        dateTimeView.setView(quizResult.getQuizDateTime());

        QuizReportView durationView = (QuizReportView)view.findViewById(R.id.durationView);
        durationView.setView(quizResult.getQuizDuration());

        QuizReportView totalQuestionsView = (QuizReportView)view.findViewById(R.id.totalQuestionsView);
        totalQuestionsView.setView(Integer.toString(quizResult.getTotalQuestions()));

        QuizReportView answeredQuestionsView = (QuizReportView)view.findViewById(R.id.answeredQuestionsView);
        answeredQuestionsView.setView(Integer.toString(quizResult.getAnsweredQuestions()));


    }

    private void setPieChart(){

        PieChart chart = (PieChart)view.findViewById(R.id.chart);
        chart.setVisibility(View.VISIBLE);

        int totalQuestions = quizResult.getTotalQuestions();

        int rightAnswers = quizResult.getRightQuestions();
        int wrongAnswers = quizResult.getWrongQuestions();
        int skippedAnswers = quizResult.getSkippedQuestions();

        Typeface fontNormal  = Typeface.createFromAsset(activity.getAssets(), "font_normal.ttf");
        Typeface fontBold    = Typeface.createFromAsset(activity.getAssets(), "font_bold.ttf");

        // The centre text has four lines: the score label, the score (for example "6/10"), the
        // result label and the result (for example "60%").
        String centreText = getString(R.string.lbl_score)+ "\n" + quizResult.getScore() +"\n" +
                            getString(R.string.lbl_result)+ "\n"+ quizResult.getResult();

        //Calculate the percentages
        int rightPercent    = totalQuestions != 0 ? rightAnswers * 100/totalQuestions : 0;
        int wrongPercent    = totalQuestions != 0 ? wrongAnswers * 100/totalQuestions : 0;
        int skippedPercent  = totalQuestions != 0 ? skippedAnswers * 100/totalQuestions : 0;

        List<PieEntry> entries   = new ArrayList<>();
        List<Integer> colorList  = new ArrayList<>();

        // Categories with a zero count get no slice. If every count is zero, the chart gets no
        // entries.
        if(rightAnswers > 0) {
            entries.add(new PieEntry(rightAnswers,getString(R.string.lbl_right)));
            // A colour is added only together with its entry, so colours line up with slices by
            // index.
            colorList.add(appTheme.getRightAnswerColor());
        }
        if(wrongAnswers > 0) {
            entries.add(new PieEntry(wrongAnswers,getString(R.string.lbl_wrong)));
            colorList.add(appTheme.getWrongAnswerColor());
        }
        if(skippedAnswers > 0) {
            entries.add(new PieEntry(skippedAnswers,getString(R.string.lbl_skipped)));
            colorList.add(appTheme.getSkippedAnswerColor());
        }

        //Data Sets
        PieDataSet dataSet    = new PieDataSet(entries, "");
        dataSet.setColors(colorList);

        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(ContextCompat.getColor(activity,R.color.white));
        dataSet.setValueTextSize(getResources().getDimension(R.dimen.graph_txt_size));
        dataSet.setValueTypeface(fontNormal);

        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setHoleColor(ContextCompat.getColor(activity,R.color.transparent));
        chart.setCenterText(centreText);
        chart.setCenterTextSize(getResources().getDimension(R.dimen.graph_txt_size));
        chart.setCenterTextColor(appTheme.getCellCurrentTextColor());
        chart.setCenterTextTypeface(fontBold);
        // The hole takes 60% of the chart radius, which leaves room for the four-line centre text.
        chart.setHoleRadius(60f);
        // Slice names are not drawn on the slices; the legend shows them instead.
        chart.setDrawEntryLabels(false);
        // This hides the translucent ring drawn around the hole.
        chart.setTransparentCircleAlpha(0);
        chart.setTransparentCircleColor(0);

        Legend l = chart.getLegend();
        l.setTextColor(appTheme.getCellCurrentTextColor());
        chart.setData(new PieData(dataSet));
        chart.animateY(1000);
    }
}
