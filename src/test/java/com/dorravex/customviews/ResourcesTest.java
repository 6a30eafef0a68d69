/*
 * Robolectric checks that the app's resources work under the test host: every layout file inflates
 * in the app's theme, the two theme indexes give different colours and calendar styles, and custom
 * views pick up the text and colours set by layout attributes. A plain AppCompatActivity serves as
 * inflation context; layout names come from listing the source folder, so the test depends on the
 * working directory being the module root.
 */
package com.dorravex.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorravex.customviews.basicviews.CustomTextView;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.customviews.quiz.QuestionCountView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's resources under the host: layouts inflate in the app's theme; themes and styleables resolve. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own newly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void everyLayoutInflatesInTheAppTheme() throws Exception {
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory; if it is missing, list returns null and
        // the loop throws.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // "cell_video_list.xml" becomes "cell_video_list", whose id is then read from R.layout
            // by reflection.
            String name = file.replace(".xml", "");
            try {
                int id = R.layout.class.getField(name).getInt(null);
                // Inflating into a parent lets the layout's root resolve its layout parameters.
                LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), true);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        // Guards against an empty listing passing with no failures.
        assertTrue(files.length > 60);
        // Comparing with an empty list makes a failure print every failed layout with its cause.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void themeColoursResolveInBothThemes() {
        ApplicationData appData = ApplicationData.getSharedInstance();
        // Switches the shared instance between indexes 0 and 1 and leaves index 1 set afterwards.
        appData.setAppThemeIndex(0);
        AppTheme light = appData.getAppTheme();
        appData.setAppThemeIndex(1);
        AppTheme dark = appData.getAppTheme();
        assertNotEquals(light.getNormalBackgroundColor(), dark.getNormalBackgroundColor());
        assertNotEquals(light.getCalendarThemeStyle(), dark.getCalendarThemeStyle());
    }

    @Test
    public void positionalAttributesReachTheViews() {
        View cell = LayoutInflater.from(activity).inflate(R.layout.cell_offerings_proposed, new LinearLayout(activity), false);
        CustomLblView lbl = cell.findViewById(R.id.customLblView1);
        // The first label's text comes from a layout attribute; the second falls back to "N/A"
        // with the light cell text colour.
        assertEquals(activity.getString(R.string.lbl_drhp_date), lbl.getTxtLbl1().getText().toString());
        assertEquals("N/A", lbl.getTxtLbl2().getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.cellnormaltextcolor_theme_light),
                lbl.getTxtLbl2().getCurrentTextColor());

        View quiz = LayoutInflater.from(activity).inflate(R.layout.activity_quiz, new FrameLayout(activity), false);
        List<QuestionCountView> counts = new ArrayList<>();
        collect(quiz, counts);
        // The first QuestionCountView in tree order carries the attempted label.
        assertEquals(activity.getString(R.string.lbl_attempted), counts.get(0).getText());

        View row = LayoutInflater.from(activity).inflate(R.layout.cell_live_subscription, new LinearLayout(activity), false);
        CustomTextView name = row.findViewById(R.id.txtCatName);
        assertEquals(ApplicationData.getSharedInstance().getAppTheme().getNormalTextColor(), name.getCurrentTextColor());
    }

    /**
     * Collects every QuestionCountView depth-first in child order.
     */
    private static void collect(View view, List<QuestionCountView> counts) {
        if (view instanceof QuestionCountView) {
            counts.add((QuestionCountView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), counts);
            }
        }
    }
}
