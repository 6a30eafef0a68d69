/*
 * Shows one quiz question at a time as a list whose first row is the question text and whose later
 * rows are its answers in shuffled order. setListItems loads a question, marks it visited and
 * refreshes the list. setAnswerView then highlights the answer whose 1-based shuffled position
 * equals the question's selected index. Only answer rows are enabled, so the hosting list accepts
 * taps on answers but not on the question.
 */
package com.dorravex.custom.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.customviews.quiz.AnswerView;
import com.dorravex.customviews.quiz.QuestionView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.ui.quiz.QuizActivity;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Locale;

public class QuizQuestionAdapter extends BaseAdapter {

    private AppTheme appTheme;
    private QuizActivity quizActivity;
    private ArrayList<String> listItems;
    private LayoutInflater mInflater;
    private final int CELL_TYPE_QUESTION = 0, CELL_TYPE_ANSWER = 1;
    private QuizQuestion curQuizQuestion;
    private int curQuestionIndex;

    public QuizQuestionAdapter(QuizActivity container) {
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        quizActivity = container;
        mInflater = LayoutInflater.from(container);
        listItems = new ArrayList<>();
    }


    /**
     * Answers are added first and the question text is inserted at index 0 afterwards, so the
     * answer at list position p is the one in shuffled position p. Example: "2~3~1" over answers
     * A, B, C gives the rows question, B, C, A.
     */
    public void setListItems(int questionIndex, QuizQuestion question) {
        curQuestionIndex = questionIndex;
        curQuizQuestion = question;
        // Loading a question counts as visiting it; the count grid reads this flag to colour that
        // question's cell.
        curQuizQuestion.setVisited(true);
        listItems.clear();

        String randomIndexStr = curQuizQuestion.getRandomIndexStr();
        for (String indexStr : randomIndexStr.split("~")) {
            int answerIndex = Integer.parseInt(indexStr);
            listItems.add(curQuizQuestion.getAnswers().get(answerIndex - 1));
        }

        String qText = quizActivity.getString(R.string.lbl_q);
        // Questions are numbered from 1 by adding one to the zero-based index passed in.
        String quest = (questionIndex + 1) + " " + curQuizQuestion.getQuestion();
        String questionTxt = String.format(Locale.getDefault(), qText, quest);

        listItems.add(0, questionTxt);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 holds the question because setListItems inserts it there after adding the
        // answers.
        if (position == 0)
            return CELL_TYPE_QUESTION;

        return CELL_TYPE_ANSWER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == CELL_TYPE_ANSWER;
    }

    private View setQuestionView(int position, View convertView, ViewGroup parent) {
        QuestionHolder holder;
        if (convertView == null) {
            holder = new QuestionHolder();
            convertView = mInflater.inflate(R.layout.cell_quiz_question, parent, false);
            holder.questionView = convertView.findViewById(R.id.question);
            convertView.setTag(holder);
        } else
            holder = (QuestionHolder) convertView.getTag();


        holder.questionView.getTxtQuestion().setText(listItems.get(position));
        return convertView;
    }

    private View setAnswerView(int position, View convertView, ViewGroup parent) {
        AnswerHolder holder;
        if (convertView == null) {
            holder = new AnswerHolder();
            convertView = mInflater.inflate(R.layout.cell_quiz_answer, parent, false);
            holder.answerView = convertView.findViewById(R.id.answerView);
            convertView.setTag(holder);
        } else
            holder = (AnswerHolder) convertView.getTag();


        holder.answerView.setText(listItems.get(position));

        // The list position and the selected index share the 1-based shuffled numbering, so a
        // selected index of -1 highlights no row. The highlight swaps colours: the text takes the
        // normal answer background colour over the selected background.
        if (position == curQuizQuestion.getSelectedAnsIndex()) {
            holder.answerView.setFontColor(appTheme.getAnswerBGRColor());
            holder.answerView.setBgrColor(appTheme.getSelectedAnswerBGRColor());
        } else {
            // Both colours are reset here because a recycled view may still carry another row's
            // highlight.
            holder.answerView.setFontColor(appTheme.getAnswerTXTColor());
            holder.answerView.setBgrColor(appTheme.getAnswerBGRColor());
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == CELL_TYPE_QUESTION) {
            convertView = setQuestionView(position, convertView, parent);
        } else if (type == CELL_TYPE_ANSWER) {
            convertView = setAnswerView(position, convertView, parent);
        }

        return convertView;
    }

    private class QuestionHolder {
        private QuestionView questionView;
    }

    private class AnswerHolder {
        private AnswerView answerView;
    }
}
