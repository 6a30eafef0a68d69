/*
 * Loads quiz questions from the QuizQuestion table into the shared ApplicationData and writes
 * single questions back, with the answer list packed into one text column. Each loaded question is
 * both appended to the getQuizQuestions list and passed to appData.setQuestionAsPerLevel.
 * updateQuestionUsage writes only the isUsed flag, while updateRecord rewrites every column; both
 * match the row on id.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizQuestion;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads and Writes QuizQuestion Information from the Database.
 */

public class QuizSQLiteReader {

    private ApplicationData appData = ApplicationData.getSharedInstance();

    String tableName = "QuizQuestion";

    public void readRecords(SQLiteDatabase db) {

        ArrayList<QuizQuestion> quizQuestions = ApplicationData.getSharedInstance().getQuizQuestions();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in QuizSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            while (cursor.moveToNext()) {
                QuizQuestion quizQuestion = new QuizQuestion();

                // Positions 0 to 5 follow the table's column order: id, level, corAnsIndex, the
                // used flag, question text and packed answers.
                quizQuestion.setId(cursor.getInt(0));
                quizQuestion.setLevel(cursor.getInt(1));
                quizQuestion.setCorAnsIndex(cursor.getInt(2));
                // Only a stored 1 marks the question as used.
                quizQuestion.setUsed(cursor.getInt(3) == 1);
                // Column 5, read just below, must not be NULL because split is called on it; split
                // drops trailing empty strings, so "A~B~" gives [A, B], while an empty stored
                // string gives one empty answer.
                quizQuestion.setQuestion(cursor.getString(4));
                // Answers are stored as a single "~"-separated string
                quizQuestion.getAnswers().addAll(Arrays.asList(cursor.getString(5).split("~")));

                quizQuestions.add(quizQuestion);
                // Each question is handed to setQuestionAsPerLevel as soon as it is read, so that
                // call sees the questions in the order the cursor returns them.
                appData.setQuestionAsPerLevel(quizQuestion);
            }
        }

        AppDebugLog.println("QuizQuestion Records in QuizSQLiteReader : " + quizQuestions.size());

        cursor.close();
    }

    /**
     * Joins the answers with "~" before storing, so ["10", "20", "30"] becomes "10~20~30"; an
     * answer that itself contains "~" comes back from readRecords as two answers. Returns the new
     * row id, or -1 if SQLite rejects the row.
     */
    public long insertRecord(SQLiteDatabase db, QuizQuestion quizQuestion) {

        ContentValues values = new ContentValues();

        values.put("id", quizQuestion.getId());
        values.put("level", quizQuestion.getLevel());
        values.put("corAnsIndex", quizQuestion.getCorAnsIndex());
        values.put("isUsed", quizQuestion.isUsed() ? 1 : 0);
        values.put("question", quizQuestion.getQuestion());
        values.put("answers", TextUtils.join("~", quizQuestion.getAnswers()));

        return db.insert(tableName, null, values);
    }

    /**
     * Rewrites every column of the row with the question's id; the number of changed rows from
     * db.update is not returned, so the caller cannot tell whether any row matched.
     */
    public void updateRecord(SQLiteDatabase db, QuizQuestion quizQuestion) {

        int id = quizQuestion.getId();

        ContentValues values = new ContentValues();

        values.put("id", quizQuestion.getId());
        values.put("level", quizQuestion.getLevel());
        values.put("corAnsIndex", quizQuestion.getCorAnsIndex());
        values.put("isUsed", quizQuestion.isUsed() ? 1 : 0);
        values.put("question", quizQuestion.getQuestion());
        values.put("answers", TextUtils.join("~",quizQuestion.getAnswers()));

        db.update(tableName, values, "id=" + id, null);
    }

    /**
     * Writes only id and isUsed, leaving level, question and answers as stored; the number of
     * changed rows is logged rather than returned.
     */
    public void updateQuestionUsage(SQLiteDatabase db, QuizQuestion quizQuestion) {

        int id = quizQuestion.getId();

        ContentValues values = new ContentValues();

        values.put("id", quizQuestion.getId());
        values.put("isUsed", quizQuestion.isUsed() ? 1 : 0);

        int rowAffected = db.update(tableName, values, "id=" + id, null);

        AppDebugLog.println("rowAffected in updateQuestionUsage of QuizSQLiteReader : " + rowAffected);
    }

    /**
     * Returns the number of rows deleted; null clears the table after logging a message.
     */
    public int deleteRecord(SQLiteDatabase db, QuizQuestion quizQuestion) {

        if (quizQuestion != null) {
            long id = quizQuestion.getId();
            return db.delete(tableName, "id=" + id, null);
        } else {
            AppDebugLog.println("Clearing QuizQuestion Table : ");
            return db.delete(tableName, null, null);
        }
    }
}
