/*
 * Drives one quiz session through the UI under Robolectric with native graphics. The menu's row 9
 * opens the quiz, and level 1 is picked from its dialog. Its three questions are answered right,
 * wrong and skipped, and the test then checks the stats grid, the result score, the pie colours,
 * the answer-sheet filters and the share intent. The helpers find answer rows through the RIGHT
 * table, sample drawn pixels to compare with theme colours, and count sheet rows by view type.
 * Each step starts from the screen state the previous one left, so the steps must stay in this
 * order.
 */
package com.dorravex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.quiz.QuizResult;
import com.dorravex.ui.MenuActivity;
import com.dorravex.ui.quiz.QuizActivity;
import com.dorravex.ui.quiz.QuizResultActivity;
import com.google.android.material.tabs.TabLayout;
import com.nortevia.dorravex.Host;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** The quiz from the menu, on the backend stand-in's questions, to its result, report and answer sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizJobTest {

    /** Level 1 of the stand-in's seed: a part of each question and its right answer. */
    private static final String[][] RIGHT = {{"IPO stand", "Initial Public Offering"},
            {"electronic form", "Demat account"}, {"lot size of 50", "50 shares or multiples of it"}};

    /**
     * The shared ApplicationData instance is read both for the question cache and for the theme
     * colours that the drawn pixels are compared against.
     */
    @Test
    public void quizFromMenuToResult() throws Exception {
        Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        Activity menu = Host.open(MenuActivity.class, new Intent());
        ListView options = menu.findViewById(R.id.listview);
        // setSelection brings row 9 into the laid-out children. getChildAt takes an index relative
        // to the first visible row: if row 4 is first, row 9 is child 5.
        options.setSelection(9);
        Host.settle(300);
        View row = options.getChildAt(9 - options.getFirstVisiblePosition());
        assertEquals("Quiz", ((TextView) row.findViewById(R.id.txtLbl)).getText().toString());
        // Position and id are both 9, matching the tap that the menu row's click listener expects.
        options.performItemClick(row, 9, 9);
        QuizActivity quiz = (QuizActivity) Host.follow(menu);

        // Questions came from the stand-in once for this session; the level dialog follows.
        assertEquals(9, appData.getQuizQuestions().size());
        assertFalse(appData.shouldSendQuizQuestionRequest());
        assertFalse(appData.getQuizQuestionsContentDate().isEmpty());
        // Item 0 is the level whose questions RIGHT lists; answer() throws for any other level.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.settle(1500);
        TextView index = quiz.findViewById(R.id.txtQuestionIndex);
        assertEquals("1/3", index.getText().toString());
        // The pattern accepts only 00:00:00 to 00:00:09, so the settle above must not let ten
        // seconds of quiz time pass.
        assertTrue(((TextView) quiz.findViewById(R.id.txtTimer)).getText().toString().matches("00:00:0\\d"));

        // Back asks before quitting; No stays.
        quiz.onBackPressed();
        assertEquals(quiz.getString(R.string.alert_body_qut_quiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // 1: right, 2: wrong, 3: selected and cleared (skipped).
        ListView answers = quiz.findViewById(R.id.questionListView);
        // answer() returns an adapter position, so the click is made with a null view, and that
        // position doubles as the id.
        int right = answer(answers, true);
        answers.performItemClick(null, right, right);
        quiz.findViewById(R.id.btnNext).performClick();
        int wrong = answer(answers, false);
        answers.performItemClick(null, wrong, wrong);
        quiz.findViewById(R.id.btnNext).performClick();
        // Two clicks on the same row select it and then clear it, leaving question 3 unanswered;
        // Prev then moves back to question 2.
        answers.performItemClick(null, 1, 1);
        answers.performItemClick(null, 1, 1);
        quiz.findViewById(R.id.btnPrev).performClick();
        assertEquals("2/3", index.getText().toString());

        // The stats grid: attempted, current and visited colours; a tap jumps to that question.
        shadowOf(quiz).clickMenuItem(R.id.action_grid_menu);
        Host.settle(1500);
        GridView grid = quiz.findViewById(R.id.questionCountGridView);
        AppTheme theme = appData.getAppTheme();
        // Cell 0 was answered. Cell 1 is current because Prev moved to question 2. Cell 2 was
        // visited and cleared, so it takes the skipped colour.
        assertEquals(theme.getAttemptedColor(), colour(grid.getChildAt(0)));
        assertEquals(theme.getCurQuestionColor(), colour(grid.getChildAt(1)));
        assertEquals(theme.getSkippedAnswerColor(), colour(grid.getChildAt(2)));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.settle(1500);
        assertEquals("1/3", index.getText().toString());
        assertFalse(quiz.findViewById(R.id.quizStats).isShown());

        // Next past the last question asks to finish; Yes goes through the interstitial path to the result.
        for (int i = 0; i < 3; i++) {
            quiz.findViewById(R.id.btnNext).performClick();
        }
        assertEquals(quiz.getString(R.string.alert_body_finish_quiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity result = Host.follow(quiz);
        assertTrue(result instanceof QuizResultActivity);
        QuizResult quizResult = appData.getQuizResult();
        // One right answer of three questions gives "1/3", and 33.3 percent is shown as "33%".
        assertEquals("1/3", quizResult.getScore());
        assertEquals("33%", quizResult.getResult());
        // Answered is 2 because the right and wrong answers count and the cleared one does not.
        assertTrue(Host.texts(result).containsAll(java.util.Arrays.asList("Questions", "3", "Answered", "2")));

        // The report's pie has a right, a wrong and a skipped slice.
        View chart = result.findViewById(R.id.chart);
        // The chart is drawn into an offscreen bitmap. Sampling every second pixel on both axes
        // reads a quarter of them, which is enough to meet every slice.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue(colours.contains(theme.getRightAnswerColor()) && colours.contains(theme.getWrongAnswerColor())
                && colours.contains(theme.getSkippedAnswerColor()));

        // The answer sheet: each filter toggle drops its questions.
        ((TabLayout) result.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle(1000);
        ListView sheet = result.findViewById(R.id.questions);
        assertEquals(3, questions(sheet.getAdapter()));
        int[] filters = {R.id.rightContainer, R.id.wrongContainer, R.id.skippedContainer};
        // The toggles add up: hiding right, then wrong, then skipped leaves 2, 1 and 0 questions,
        // and with none left the no-records view shows.
        for (int i = 0; i < 3; i++) {
            result.findViewById(filters[i]).performClick();
            assertEquals(2 - i, questions(sheet.getAdapter()));
        }
        assertTrue(result.findViewById(R.id.noRecords).isShown());

        // Share sends the result text.
        shadowOf(result).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, and the send intent itself is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("33%"));
    }

    /** Row of the shown question's right answer, or of a wrong one. */
    private static int answer(ListView list, boolean right) {
        // Item 0 of the adapter holds the question text, and items from 1 on are the options.
        String question = list.getAdapter().getItem(0).toString();
        for (String[] qa : RIGHT) {
            if (question.contains(qa[0])) {
                // With right true, this returns the first option equal to the right answer; with
                // false, the first option that differs. If no RIGHT entry matches, the loop falls
                // through to the AssertionError.
                for (int i = 1; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i).equals(qa[1]) == right) {
                        return i;
                    }
                }
            }
        }
        throw new AssertionError("not a level 1 question: " + question);
    }

    /** The drawn colour of a grid cell's tile, beside its number. */
    private static int colour(View cell) {
        View tile = cell.findViewById(R.id.txtIndex);
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        // Sampling one fifth of the way in stays inside the tile and off its centred number: a 100
        // by 50 tile is read at (20, 10).
        return bitmap.getPixel(tile.getWidth() / 5, tile.getHeight() / 5);
    }

    /**
     * Counts the rows of view type 0, which are the sheet's question rows; rows of other types are
     * not counted.
     */
    private static int questions(Adapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            count += adapter.getItemViewType(i) == 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Presses a dialog button and settles, so the next assertion sees the dialog's effect.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.settle(300);
    }
}
