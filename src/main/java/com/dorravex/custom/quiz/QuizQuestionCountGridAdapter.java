/*
 * Feeds a grid of numbered cells, one per quiz question, whose colour shows each question's state.
 * The constructor sizes the cells and spaces the grid from the display width once. getView reads
 * the shared question list and the activity's current index on every call, so changes show
 * whenever the grid redraws.
 */
package com.dorravex.custom.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.quiz.QuestionCountView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.ui.quiz.QuizActivity;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

public class QuizQuestionCountGridAdapter extends BaseAdapter {

    private ApplicationData appData = ApplicationData.getSharedInstance();
    private AppTheme appTheme = appData.getAppTheme();
    private LayoutInflater mInflater;
    private ArrayList<QuizQuestion> questions;
    private QuizActivity quizActivity;
    private GridView gridView;
    private int gridImgSize;

    public QuizQuestionCountGridAdapter(QuizActivity activity, GridView gridView, ArrayList<QuizQuestion> questions) {
        mInflater = LayoutInflater.from(activity);
        this.quizActivity = activity;
        this.gridView = gridView;
        this.questions = questions;

        setSizeForGridImage();
    }

    /**
     * Takes 80% of the display width as the grid width, keeps 10% of that for spacing split into
     * six gaps, and sizes the cells so five fit across. Example: a width of 1080 gives a grid of
     * 864, spacing of 86, a gap of 14 and a cell of 155. The grid's layout params are cast to
     * RelativeLayout params, so the grid must sit in a RelativeLayout.
     */
    private void setSizeForGridImage() {
        int gridWidth = appData.getDisplayWidth(quizActivity) * 80 / 100;
        int widthHeightDiff = gridWidth * 10 / 100;
        int separatorMargin = widthHeightDiff / 6;
        gridImgSize = (gridWidth - widthHeightDiff) / 5;
        AppDebugLog.println("gridWidth & totalDisplacement : " + gridWidth + " : " + widthHeightDiff + " : " + separatorMargin);
        AppDebugLog.println("Grid Image Size & Margin : " + gridImgSize + " : " + separatorMargin);

        gridView.setSelector(R.color.transparent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.setMargins(separatorMargin, separatorMargin, separatorMargin, separatorMargin);
        gridView.setLayoutParams(layoutParams);
        gridView.setHorizontalSpacing(separatorMargin);
        gridView.setVerticalSpacing(separatorMargin);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_quiz_question_count, parent, false);
            holder = new CellHolder();
            holder.countView = convertView.findViewById(R.id.countView);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }

        QuizQuestion quizQuestion = questions.get(position);
        String qNumStr = Integer.toString(position + 1);
        holder.countView.setText(qNumStr);
        // Later checks override earlier ones, so their order sets precedence: current question
        // over attempted, attempted over visited, and visited over untouched.
        holder.countView.setBgrColor(appTheme.getRemainingColor());
        if (quizQuestion.isVisited())
            holder.countView.setBgrColor(appTheme.getSkippedAnswerColor());

        if (quizQuestion.getSelectedAnsIndex() != -1)
            holder.countView.setBgrColor(appTheme.getAttemptedColor());

        if (position == quizActivity.getCurQuestionIndex())
            holder.countView.setBgrColor(appTheme.getCurQuestionColor());

        holder.countView.setSize(gridImgSize);
        // Stores the 1-based number under the countView id key, separate from the holder kept in
        // the plain tag.
        convertView.setTag(R.id.countView, qNumStr);

        return convertView;
    }

    private class CellHolder {
        private QuestionCountView countView;
    }
}
