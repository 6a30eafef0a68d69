/*
 * Loads a theme's color palette from string-array resources and exposes each color as a ready ARGB
 * int. The constructor stores the context and type, then initialize picks the palette for that
 * type and parses every entry into a name-keyed map. It then resolves each named color through
 * setColor into its field. Six quiz status colors come from fixed color resources instead and do
 * not depend on type. All values are computed once at construction and the getters only return
 * stored fields; a missing or malformed entry makes the constructor throw.
 */
package com.dorravex.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.nortevia.dorravex.R;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AppTheme {
    private Context context;
    /**
     * Keys are trimmed palette names; values keep only hex and opacity joined by "~". For example,
     * the entry "maincolor ~ #FF0000 ~ 0.5" stores key "maincolor" with value "#FF0000~0.5".
     */
    private HashMap<String, String> colorsMap;

    // type 0 for light theme
    // type 1 for dark theme
    private int type;

    /**
     * Palette-driven fields hold final ARGB ints with opacity already applied. The last six in
     * this group are the exception: initialize reads them from color resources.
     */
    private int colorPrimary, colorPrimaryDark, accentColor, btnBGRColor, btnTxtColor,
            questionTXTColor, answerBGRColor, selectedAnswerBGRColor, answerTXTColor,
            attemptedColor, skippedAnswerColor, remainingColor, rightAnswerColor, wrongAnswerColor,
            rightWrongAnswerTxtColor;

    /**
     * Each of these is resolved by setColor from the palette entry of the same name, lowercased.
     */
    private int mainColor, searchBarColor, navigationBarColor, navigationBarTintColor,
            navigationBarTitleColor, selectedBackgroundColor, normalBackgroundColor,
            highlightedBackgroundColor, selectedTextColor, normalTextColor, highlightedTextColor,
            tabShadowColor, tableBackgroundColor, cellBackgroundColor, cellNormalTextColor,
            cellCurrentTextColor, cellLightTextColor, cellRecommendedColor, cellSubscribeColor,
            cellNeutralColor, cellAvoidColor, cellButtonSelectedNormalColor, cellButtonNormalColor,
            cellButtonHighlightedNormalColor, cellButtonSelectedCurrentColor,
            cellButtonCurrentColor, cellButtonHighlightedCurrentColor, cellStockPositiveColor,
            cellStockNegativeColor, loadingBackgroundColor, chatSelfTextColor,
            chatSelfBackgroundColor, chatNormalTextColor, chatOtherTextColor,
            chatAdminBackgroundColor, chatNormalBackgroundColor, headerBackgroundColor,
            headerTextColor, headerSeparatorColor, gridBackgroundColor, gridCellTextColor,
            gridCellBackgroundColor, calendarCellBackgroundColor, calendarCellSelectedBackgroundColor,
            calendarCellTodayBackgroundColor, calendarCellActiveTextColor, calendarCellSelectedTextColor,
            calendarCellDeActiveTextColor, listViewDividerColor, liveSubscriptionHeaderBGRColor,
            curQuestionColor;

    /**
     * initialize runs inside the constructor, so a palette problem surfaces as a failed
     * construction rather than as a later wrong color.
     */
    public AppTheme(Context context, int type) {
        this.context = context;
        this.type = type;
        initialize(type);
    }

    /**
     * curThemeIndex selects an element of app_theme_colors, so it must lie within that array. The
     * element found there is the name of another array resource, not the colors themselves.
     */
    private void initialize(int curThemeIndex) {
        AppDebugLog.println("type In initialize of AppTheme : " + curThemeIndex);
        colorsMap = new HashMap<String, String>();
        String colorsArrStr = context.getResources().getStringArray(R.array.app_theme_colors)[curThemeIndex];
        // The name becomes an id by reflection over R.array. If no such field exists, getResId
        // returns -1, and loading an array with that id throws.
        int colorsArrId = getResId(colorsArrStr, R.array.class);

        // each entry has the form "name ~ #hex ~ opacity"
        String[] colorsArr = context.getResources().getStringArray(colorsArrId);
        for(String str : colorsArr) {
            // Splitting on "~" yields the name, hex and opacity parts, each trimmed. An entry with
            // fewer than three parts throws ArrayIndexOutOfBoundsException, and parts after the
            // third are ignored. A repeated name keeps its last entry, because put replaces the
            // earlier value.
            String []curColorsArr = str.split("~");
            String colorName = curColorsArr[0].trim();
            String colorWithOpacity = curColorsArr[1].trim() + "~" + curColorsArr[2].trim();
            colorsMap.put(colorName, colorWithOpacity);
        }

        // These calls only read colorsMap, which is complete by now, so their order does not
        // matter. Every name here needs an entry in every palette, or setColor throws on the
        // missing one.
        colorPrimary = setColor("colorPrimary");
        colorPrimaryDark = setColor("colorPrimaryDark");
        accentColor = setColor("accentColor");
        btnBGRColor = setColor("btnBGRColor");
        btnTxtColor = setColor("btnTxtColor");
        mainColor = setColor("mainColor");
        searchBarColor = setColor("searchBarColor");
        navigationBarColor = setColor("navigationBarColor");
        navigationBarTintColor = setColor("navigationBarTintColor");
        navigationBarTitleColor = setColor("navigationBarTitleColor");
        selectedBackgroundColor = setColor("selectedBackgroundColor");
        normalBackgroundColor = setColor("normalBackgroundColor");
        highlightedBackgroundColor = setColor("highlightedBackgroundColor");
        selectedTextColor = setColor("selectedTextColor");
        normalTextColor = setColor("normalTextColor");
        highlightedTextColor = setColor("highlightedTextColor");
        tabShadowColor = setColor("tabShadowColor");
        tableBackgroundColor = setColor("tableBackgroundColor");
        cellBackgroundColor = setColor("cellBackgroundColor");
        cellNormalTextColor = setColor("cellNormalTextColor");
        cellCurrentTextColor = setColor("cellCurrentTextColor");
        cellLightTextColor = setColor("cellLightTextColor");
        cellRecommendedColor = setColor("cellRecommendedColor");
        cellSubscribeColor = setColor("cellSubscribeColor");
        cellNeutralColor = setColor("cellNeutralColor");
        cellAvoidColor = setColor("cellAvoidColor");
        cellButtonSelectedNormalColor = setColor("cellButtonSelectedNormalColor");
        cellButtonNormalColor = setColor("cellButtonNormalColor");
        cellButtonHighlightedNormalColor = setColor("cellButtonHighlightedNormalColor");
        cellButtonSelectedCurrentColor = setColor("cellButtonSelectedCurrentColor");
        cellButtonCurrentColor = setColor("cellButtonCurrentColor");
        cellButtonHighlightedCurrentColor = setColor("cellButtonHighlightedCurrentColor");
        cellStockPositiveColor = setColor("cellStockPositiveColor");
        cellStockNegativeColor = setColor("cellStockNegativeColor");
        loadingBackgroundColor = setColor("loadingBackgroundColor");
        chatSelfTextColor = setColor("chatSelfTextColor");
        chatSelfBackgroundColor = setColor("chatSelfBackgroundColor");
        chatNormalTextColor = setColor("chatNormalTextColor");
        chatOtherTextColor = setColor("chatOtherTextColor");
        chatAdminBackgroundColor = setColor("chatAdminBackgroundColor");
        chatNormalBackgroundColor = setColor("chatNormalBackgroundColor");
        headerBackgroundColor = setColor("headerBackgroundColor");
        headerTextColor = setColor("headerTextColor");
        headerSeparatorColor = setColor("headerSeparatorColor");
        gridBackgroundColor = setColor("gridBackgroundColor");
        gridCellTextColor = setColor("gridCellTextColor");
        gridCellBackgroundColor = setColor("gridCellBackgroundColor");
        calendarCellBackgroundColor = setColor("calendarCellBackgroundColor");
        calendarCellSelectedBackgroundColor = setColor("calendarCellSelectedBackgroundColor");
        calendarCellTodayBackgroundColor = setColor("calendarCellTodayBackgroundColor");
        calendarCellActiveTextColor = setColor("calendarCellActiveTextColor");
        calendarCellSelectedTextColor = setColor("calendarCellSelectedTextColor");
        calendarCellDeActiveTextColor = setColor("calendarCellDeActiveTextColor");
        listViewDividerColor = setColor("listViewDividerColor");
        liveSubscriptionHeaderBGRColor = setColor("liveSubscriptionHeaderBGRColor");
        curQuestionColor = setColor("curQuestionColor");
        questionTXTColor = setColor("questionTXTColor");
        answerBGRColor = setColor("answerBGRColor");
        selectedAnswerBGRColor = setColor("selectedAnswerBGRColor");
        answerTXTColor = setColor("answerTXTColor");
        // These six come from color resources through ContextCompat, so neither the palette nor
        // curThemeIndex affects them.
        attemptedColor = ContextCompat.getColor(context, R.color.attempted_color);
        skippedAnswerColor = ContextCompat.getColor(context, R.color.skipped_answer_color);
        remainingColor = ContextCompat.getColor(context, R.color.remaining_color);
        rightAnswerColor = ContextCompat.getColor(context, R.color.right_answer_color);
        wrongAnswerColor = ContextCompat.getColor(context, R.color.wrong_answer_color);
        rightWrongAnswerTxtColor = ContextCompat.getColor(context, R.color.right_wrong_answer_txt_color);
    }

    /**
     * A name with no map entry makes colorStr null and the split throws. The opacity field must
     * parse as a double or loading fails. The returned int comes from the hex field, with its
     * alpha scaled by the opacity field. Color.parseColor accepts the hex as #RRGGBB or #AARRGGBB
     * and otherwise rejects it with IllegalArgumentException.
     */
    private int setColor(String colorName) {
        // initialize stores names with their original case, so an entry is found only when its
        // name is written in lowercase in the resource.
        colorName = colorName.toLowerCase().trim();
        String colorStr = colorsMap.get(colorName);
        String[] colorArr = colorStr.split("~");
        String colorHexa = colorArr[0].trim();
        Double opacity = Double.parseDouble(colorArr[1]);
        int color = Color.parseColor(colorHexa);
        // With "#80FF0000~0.5", the hex gives alpha 128 and red 255; 128 * 0.5 = 64, so the result
        // is argb(64, 255, 0, 0). A hex without alpha such as #FF0000 starts at alpha 255, and
        // opacity 0.5 gives Math.round(127.5) = 128.
        return Color.argb((int) Math.round(Color.alpha(color) * opacity), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    /**
     * Reads the public static int field named resName from class c via reflection. Any failure,
     * such as a missing field, prints the stack trace and returns -1.
     */
    private int getResId(String resName, Class<?> c) {
        try {
            Field res = c.getField(resName);
            return res.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the type given to the constructor, which also chose the palette and the calendar
     * style.
     */
    public int getType() {
        return type;
    }

    /**
     * The getters below return values fixed in initialize and never reread resources, so
     * reflecting another type takes a new AppTheme.
     */
    public int getColorPrimary() {
        return colorPrimary;
    }

    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getBtnBGRColor() {
        return btnBGRColor;
    }

    public int getBtnTxtColor() {
        return btnTxtColor;
    }


    public int getMainColor() {
        return mainColor;
    }

    public int getSearchBarColor() {
        return searchBarColor;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getNavigationBarTintColor() {
        return navigationBarTintColor;
    }

    public int getNavigationBarTitleColor() {
        return navigationBarTitleColor;
    }

    public int getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    public int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public int getHighlightedBackgroundColor() {
        return highlightedBackgroundColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    public int getHighlightedTextColor() {
        return highlightedTextColor;
    }

    public int getTabShadowColor() {
        return tabShadowColor;
    }

    public int getTableBackgroundColor() {
        return tableBackgroundColor;
    }

    public int getCellBackgroundColor() {
        return cellBackgroundColor;
    }

    public int getCellNormalTextColor() {
        return cellNormalTextColor;
    }

    public int getCellCurrentTextColor() {
        return cellCurrentTextColor;
    }

    public int getCellLightTextColor() {
        return cellLightTextColor;
    }

    public int getCellRecommendedColor() {
        return cellRecommendedColor;
    }

    public int getCellSubscribeColor() {
        return cellSubscribeColor;
    }

    public int getCellNeutralColor() {
        return cellNeutralColor;
    }

    public int getCellAvoidColor() {
        return cellAvoidColor;
    }

    public int getCellButtonSelectedNormalColor() {
        return cellButtonSelectedNormalColor;
    }

    public int getCellButtonNormalColor() {
        return cellButtonNormalColor;
    }

    public int getCellButtonHighlightedNormalColor() {
        return cellButtonHighlightedNormalColor;
    }

    public int getCellButtonSelectedCurrentColor() {
        return cellButtonSelectedCurrentColor;
    }

    public int getCellButtonCurrentColor() {
        return cellButtonCurrentColor;
    }

    public int getCellButtonHighlightedCurrentColor() {
        return cellButtonHighlightedCurrentColor;
    }

    public int getCellStockPositiveColor() {
        return cellStockPositiveColor;
    }

    public int getCellStockNegativeColor() {
        return cellStockNegativeColor;
    }

    public int getLoadingBackgroundColor() {
        return loadingBackgroundColor;
    }

    public int getChatSelfTextColor() {
        return chatSelfTextColor;
    }

    public int getChatSelfBackgroundColor() {
        return chatSelfBackgroundColor;
    }

    public int getChatNormalTextColor() {
        return chatNormalTextColor;
    }

    public int getChatOtherTextColor() {
        return chatOtherTextColor;
    }

    public int getChatAdminBackgroundColor() {
        return chatAdminBackgroundColor;
    }

    public int getChatNormalBackgroundColor() {
        return chatNormalBackgroundColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public int getHeaderSeparatorColor() {
        return headerSeparatorColor;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public int getGridCellTextColor() {
        return gridCellTextColor;
    }

    public int getGridCellBackgroundColor() {
        return gridCellBackgroundColor;
    }

    public int getCalendarCellBackgroundColor() {
        return calendarCellBackgroundColor;
    }

    public int getCalendarCellSelectedBackgroundColor() {
        return calendarCellSelectedBackgroundColor;
    }

    public int getCalendarCellTodayBackgroundColor() {
        return calendarCellTodayBackgroundColor;
    }

    public int getCalendarCellActiveTextColor() {
        return calendarCellActiveTextColor;
    }

    public int getCalendarCellSelectedTextColor() {
        return calendarCellSelectedTextColor;
    }

    public int getCalendarCellDeActiveTextColor() {
        return calendarCellDeActiveTextColor;
    }

    public int getListViewDividerColor() {
        return listViewDividerColor;
    }

    public int getLiveSubscriptionHeaderBGRColor() {
        return liveSubscriptionHeaderBGRColor;
    }

    public int getCurQuestionColor() {
        return curQuestionColor;
    }

    public int getQuestionTXTColor() {
        return questionTXTColor;
    }

    public int getAnswerBGRColor() {
        return answerBGRColor;
    }

    public int getSelectedAnswerBGRColor() {
        return selectedAnswerBGRColor;
    }

    public int getAnswerTXTColor() {
        return answerTXTColor;
    }

    public int getAttemptedColor() {
        return attemptedColor;
    }

    public int getSkippedAnswerColor() {
        return skippedAnswerColor;
    }

    public int getRemainingColor() {
        return remainingColor;
    }

    public int getRightAnswerColor() {
        return rightAnswerColor;
    }

    public int getWrongAnswerColor() {
        return wrongAnswerColor;
    }

    public int getRightWrongAnswerTxtColor() {
        return rightWrongAnswerTxtColor;
    }

    /**
     * Fixed values that ignore type: 1F here and 0.7F from getAlpha07F.
     */
    public float getAlpha() {
        return 1F;
    }

    public float getAlpha07F() {
        return 0.7F;
    }

    /**
     * Type 1 maps to DarkCalendar; type 0 and any other value end up with LightCalendar, the
     * starting value.
     */
    public int getCalendarThemeStyle() {
        int theme = R.style.LightCalendar;
        if(type == 0) {
            theme = R.style.LightCalendar;
        }else if(type == 1) {
            theme = R.style.DarkCalendar;
        }
        return theme;
    }
}
