/*
 * Builds the review list shown after a quiz: each question that matches the chosen correct, wrong
 * or skipped filters, followed by its answers in the shuffled order the user saw and coloured by
 * outcome. setListItems fills two parallel lists: listItems holds display text and listItemTypes
 * holds a marker for each row. getItemViewType, getView and the two view builders read those lists
 * back by position. A question row's marker is an Integer, while an answer row's marker is a
 * "~"-joined String carrying its colours and divider flag, so setListItems must run before the
 * list shows anything.
 */
package com.dorravex.custom.quiz;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.quiz.AnswerView;
import com.dorravex.customviews.quiz.QuestionView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.data.quiz.QuizResult;
import com.dorravex.ui.quiz.QuizAnswerSheetFragment;
import com.dorravex.ui.quiz.QuizResultActivity;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Locale;

public class QuizAnswerSheetAdapter extends BaseAdapter {

    private final int CORRECT_ANSWER = 1, WRONG_ANSWER = 2, SKIPPED_ANSWER = 3, SELECTED_ANSWER = 4;
    private AppTheme appTheme;
    private QuizResult quizResult;
    private QuizResultActivity quizResultActivity;
    private QuizAnswerSheetFragment answerSheetFragment;
    private ArrayList<String> listItems;
    /**
     * Holds Integer markers for question rows and encoded String markers for answer rows;
     * getItemViewType tells them apart by type, not by the stored value.
     */
    private ArrayList listItemTypes;
    private LayoutInflater mInflater;
    private int CELL_TYPE_QUESTION = 0, CELL_TYPE_ANSWER = 1;
    private int HIDE_DIVIDER = 0, SHOW_DIVIDER = 1;

    /**
     * The result activity is fetched before the inflater because the inflater is created from it;
     * both lists start empty until setListItems runs.
     */
    public QuizAnswerSheetAdapter(QuizAnswerSheetFragment answerSheetFragment) {
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        this.answerSheetFragment = answerSheetFragment;
        quizResultActivity = answerSheetFragment.QuizResultActivity();
        quizResult = answerSheetFragment.getQuizResult();
        mInflater = LayoutInflater.from(quizResultActivity);
        listItems = new ArrayList<>();
        listItemTypes = new ArrayList<>();
    }


    /**
     * A question is kept when it matches any enabled filter: skipped means no selection (-1),
     * wrong means a selection that differs from corAnsIndexAfterShuffle, and correct means the two
     * match. With all three flags false the list ends empty.
     */
    public void setListItems(boolean wantCorrectAnswer, boolean wantWrongAnswer, boolean wantSkippedAnswer) {
        listItems.clear();
        listItemTypes.clear();

        ArrayList<QuizQuestion> questions = quizResult.getQuestions();
        for (QuizQuestion question : questions) {
            int selectedAnsIndex = question.getSelectedAnsIndex();
            int corAnsIndexAfterShuffle = question.getCorAnsIndexAfterShuffle();
            boolean shouldContinue = false;
            if (wantSkippedAnswer && selectedAnsIndex == -1)
                shouldContinue = true;
            else if (wantWrongAnswer && selectedAnsIndex != -1 && selectedAnsIndex != corAnsIndexAfterShuffle)
                shouldContinue = true;
            else if (wantCorrectAnswer && selectedAnsIndex != -1 && selectedAnsIndex == corAnsIndexAfterShuffle)
                shouldContinue = true;

            if (shouldContinue) {
                ArrayList<String> answers = question.getAnswers();

                // Numbering uses the question's place in the full result, not in the filtered
                // list, so a kept third question still reads as number 3.
                int qIndex = questions.indexOf(question);
                String qText = quizResultActivity.getString(R.string.lbl_q);
                String quest = (qIndex + 1) + " " + question.getQuestion();
                // The lbl_q string acts as a format pattern that receives the number and the
                // question text.
                String questionTxt = String.format(Locale.getDefault(), qText, quest);

                listItems.add(questionTxt);
                listItemTypes.add(CELL_TYPE_QUESTION);

                String orderIndexStr = question.getRandomIndexStr();

                AppDebugLog.println("randomIndexStr In setListItems : " + orderIndexStr + " : " + selectedAnsIndex + " : " + corAnsIndexAfterShuffle + " : " + answers.get(question.getCorAnsIndex() - 1));

                // randomIndexStr lists 1-based original answer indices in display order, while i
                // is the 1-based display position that the selected and correct indices are
                // compared with. Example: "3~1~2" over answers A, B, C shows C, A, B; with
                // corAnsIndexAfterShuffle 1 and selected 3, C gets the right colour and B the
                // wrong colour.
                for (int i = 1; i <= orderIndexStr.split("~").length; i++) {
                    String indexStr = orderIndexStr.split("~")[i - 1];
                    int answerIndex = Integer.parseInt(indexStr);
                    int answerColor = appTheme.getAnswerTXTColor();
                    int bgrColor = appTheme.getAnswerBGRColor();

                    // For a skipped question, the correct answer gets the skipped colour instead
                    // of the right colour; other answers keep the default theme colours.
                    if (selectedAnsIndex == -1 && i == corAnsIndexAfterShuffle) {
                        answerColor = appTheme.getRightWrongAnswerTxtColor();
                        bgrColor = appTheme.getSkippedAnswerColor();
                    } else if (i == corAnsIndexAfterShuffle) {
                        answerColor = appTheme.getRightWrongAnswerTxtColor();
                        bgrColor = appTheme.getRightAnswerColor();
                    } else if (i == selectedAnsIndex && i != corAnsIndexAfterShuffle) {
                        answerColor = appTheme.getRightWrongAnswerTxtColor();
                        bgrColor = appTheme.getWrongAnswerColor();
                    }
                    int showDivider = HIDE_DIVIDER;
                    // Only the last answer of each question asks for a divider, which separates it
                    // from the next question.
                    if (i == orderIndexStr.split("~").length) {
                        showDivider = SHOW_DIVIDER;
                    }

                    listItems.add(answers.get(answerIndex - 1));
                    // Encodes the row as "1~text colour~background colour~divider flag", which
                    // setAnswerView splits back at indexes 1 to 3.
                    listItemTypes.add(CELL_TYPE_ANSWER + "~" + answerColor + "~" + bgrColor + "~" + showDivider);
                }
            }
        }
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
        // The two types match the two cell layouts, so a recycled view handed back carries the
        // holder its type expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = listItemTypes.get(position);
        if (type instanceof Integer)
            return CELL_TYPE_QUESTION;

        return CELL_TYPE_ANSWER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, which makes the review list read-only.
        return false;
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

        AnswerView answerView = holder.answerView;
        holder.answerView.setText(listItems.get(position));

        String answerListType = (String) listItemTypes.get(position);

        int fontColor = Integer.parseInt(answerListType.split("~")[1]);
        int bgrColor = Integer.parseInt(answerListType.split("~")[2]);
        int showDivider = Integer.parseInt(answerListType.split("~")[3]);
        answerView.setFontColor(fontColor);
        answerView.setBgrColor(bgrColor);
        answerView.getDivider().setColorFilter(appTheme.getListViewDividerColor(), PorterDuff.Mode.SRC_ATOP);
        // The divider is hidden first because a recycled view may still show one from an earlier
        // row. It is shown only when the row requests it and is not the last row of the list.
        answerView.getDivider().setVisibility(View.GONE);
        if (showDivider == SHOW_DIVIDER && position != listItems.size() - 1)
            answerView.getDivider().setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        AppDebugLog.println("In GetView : " + position + " : " + type + " : " + listItemTypes.get(position));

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
