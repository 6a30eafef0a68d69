/*
 * Renders each day cell of a Caldroid month grid with theme colours and backgrounds, and draws
 * small tinted indicators for the events stored per date. The grid's extraData maps a date string,
 * formatted with AppConstant.ipoDateFormat, to an ArrayList of IPOCalendarEvent. A cell counts as
 * enabled only when it lies in the shown month and its date string is a key in that map. getView
 * recycles or inflates a cell, setDate styles its text and background, and setEvents rebuilds its
 * indicator rows. The theme, sizes and inflater are read once in the constructor and reused for
 * every cell.
 */
package com.dorravex.custom.calendar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.calendar.IPOCalendarEvent;
import com.nortevia.dorravex.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CustomCalendarAdapter extends CaldroidGridAdapter {

    private Context mContext;
    private final LayoutInflater inflater;
    private AppTheme appTheme;
    private ApplicationData appData;
    private int indicatorMargin;
    private int indicatorSize;

    public CustomCalendarAdapter(Context context, int month, int year,
                                 Map<String, Object> caldroidData,
                                 Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        this.mContext = context;
        this.appData = ApplicationData.getSharedInstance();
        this.appTheme = appData.getAppTheme();
        // Dimensions come back as float pixels and the cast truncates, so 5.75px becomes 5; both
        // values size and space every event indicator.
        this.indicatorMargin = (int)context.getResources().getDimension(R.dimen.very_very_small_margin);
        this.indicatorSize = (int)context.getResources().getDimension(R.dimen.calendar_event_indicator_size);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        // Caldroid uses this to decide whether a cell reacts to clicks, so only days that have
        // events in the shown month can be tapped.
        return isDateEnabled(position);
    }

    private boolean isDateEnabled(int position) {

        boolean enabled = false;

        DateTime dateTime = datetimeList.get(position);
        // Leading and trailing days of the neighbouring months stay disabled even if extraData
        // holds events for them.
        if (dateTime.getMonth() == month) {
            //Check if date exists in the event data or not
            //if yes then enabled = true else false
            String dateString = appData.getDateStringFromDate(AppConstant.ipoDateFormat, new Date(dateTime.getMilliseconds(TimeZone.getDefault())));
            if (extraData.containsKey(dateString)) {
                enabled = true;
            }
        }
        return enabled;
    }

    @SuppressWarnings("deprecation")
    private int getDisabledCell() {
        // Only theme type 1 selects the dark drawable; types 0, 3 and any other value fall back to
        // the light one.
        int cellType = appTheme.getType();

        switch (cellType) {
            case 0: {
                return com.caldroid.R.drawable.disable_cell;
            }
            case 1: {
                return com.caldroid.R.drawable.disabled_cell_dark;
            }
            case 3: {
                return com.caldroid.R.drawable.disable_cell;
            }
            default: {
                return com.caldroid.R.drawable.disable_cell;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int getBGRCell() {
        // Same theme-type mapping as getDisabledCell: type 1 is dark, everything else is light.
        int cellType = appTheme.getType();

        switch (cellType) {
            case 0: {
                return com.caldroid.R.drawable.cell_bg;
            }
            case 1: {
                return com.caldroid.R.drawable.cell_bg_dark;
            }
            case 3: {
                return com.caldroid.R.drawable.cell_bg;
            }
            default: {
                return com.caldroid.R.drawable.cell_bg;
            }
        }
    }

    private void setDate(int position, View cellView) {
        TextView txtDate = (TextView) cellView.findViewById(R.id.txtDate);

        DateTime dateTime = this.datetimeList.get(position);
        txtDate.setText(Integer.toString(dateTime.getDay()));

        // Set color of the dates in previous / next month
        txtDate.setTextColor(appTheme.getCalendarCellActiveTextColor());

        mContext.getResources();
        if (dateTime.getMonth() != month) {
            txtDate.setTextColor(appTheme.getCalendarCellDeActiveTextColor());
        }

        // These flags record whether disabled or selected styling was applied; the plain enabled
        // background and the today highlight are drawn only when neither is set.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
            txtDate.setTextColor(appTheme.getCalendarCellDeActiveTextColor());
            // A value of -1 means no fragment-wide disabled drawable was configured, so the
            // theme's own disabled drawable is used.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                cellView.setBackgroundResource(getDisabledCell());
            } else {
                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            // This runs after the disabled block, so a date that is both disabled and selected
            // ends up with the selected colours.
            cellView.setBackgroundColor(appTheme.getCalendarCellSelectedBackgroundColor());
            txtDate.setTextColor(appTheme.getCalendarCellSelectedTextColor());

            shouldResetSelectedView = true;
        }

        if (!shouldResetDiabledView && !shouldResetSelectedView) {
            // Customize for enabled cell
            cellView.setBackgroundResource(getBGRCell());
            // The today highlight replaces the plain background just set, and is skipped for
            // disabled or selected days.
            if (dateTime.equals(getToday())) {
                // Customize for today
                cellView.setBackgroundColor(appTheme.getCalendarCellTodayBackgroundColor());
                txtDate.setTextColor(appTheme.getCalendarCellSelectedTextColor());

            }
        }
        // The base class hook runs last, so any per-date resources it applies win over the styling
        // above.
        setCustomResources(dateTime, cellView, txtDate);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as is; setDate and setEvents reset everything they touch, so
        // no old state remains visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_custom_calendar, null, false);
        }

        // Styling comes first, then the indicators, which are independent of the background.
        setDate(position, convertView);

        setEvents(position,convertView);
        return convertView;
    }


    private void setEvents(int position, View convertView) {

        //Get the cell's date
        //If extraData contains that date
        //add one indicator per event, grouped in rows by record type

        LinearLayout eventContainerLayout = (LinearLayout) convertView.findViewById(R.id.eventContainer);
        // A recycled cell may still hold indicators for another date, so they are cleared and
        // hidden before deciding whether this date has any.
        eventContainerLayout.removeAllViews();
        // INVISIBLE keeps the container's space, so cells with and without events lay out alike.
        eventContainerLayout.setVisibility(View.INVISIBLE);
        DateTime dateTime = datetimeList.get(position);
        if(!isDateEnabled(position)){
            return;
        }
        String dateString = appData.getDateStringFromDate(AppConstant.ipoDateFormat, new Date(dateTime.getMilliseconds(TimeZone.getDefault())));
        // The extra data is assumed to be a HashMap; any other Map type would fail this cast.
        HashMap<String, Object> extraData = (HashMap<String, Object>) getExtraData();
        if(extraData.containsKey(dateString)){
            //Add Event Container
            eventContainerLayout.setVisibility(View.VISIBLE);
            // The value for a date key is expected to be an ArrayList of IPOCalendarEvent.
            ArrayList<IPOCalendarEvent> eventList = (ArrayList<IPOCalendarEvent>) extraData.get(dateString);
            for(int i=0; i < eventList.size(); i++){
                IPOCalendarEvent ipoCalendarEvent = eventList.get(i);
                int recordType = ipoCalendarEvent.getRecordType();
                // Events are grouped into one horizontal row per record type, using the boxed type
                // as the row's tag; rows appear in the order their type is first met, so types 1,
                // 2, 1 give two rows holding two and one indicators.
                LinearLayout rowLayout =  (LinearLayout) eventContainerLayout.findViewWithTag(recordType);
                if(rowLayout == null){
                    rowLayout = new LinearLayout(mContext);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParam.gravity = Gravity.CENTER_VERTICAL;
                    rowLayout.setLayoutParams(rowParam);
                    rowLayout.setTag(recordType);
                    eventContainerLayout.addView(rowLayout);
                }
                View indicatorView = getEventView(ipoCalendarEvent);
                rowLayout.addView(indicatorView);
            }
        }

    }

    private View getEventView(IPOCalendarEvent ipoCalendarEvent) {

        ImageView view = new ImageView(mContext);

        // Each indicator is a square of indicatorSize with the same margin on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
        layoutParams.setMargins(indicatorMargin,indicatorMargin,indicatorMargin,indicatorMargin);
        view.setLayoutParams(layoutParams);

        int eventType = ipoCalendarEvent.getRecordDateType();
        int bgrId = ipoCalendarEvent.getBgrId();
        int colorId = ipoCalendarEvent.getColorId();
        view.setImageResource(bgrId);
        // SRC_ATOP keeps the drawable's shape and paints its visible pixels in the event's colour.
        view.setColorFilter(ContextCompat.getColor(mContext,colorId), PorterDuff.Mode.SRC_ATOP);
        view.setRotation(0);
        // Only record date type 4 is turned a quarter turn anticlockwise; all others keep no
        // rotation.
        if(eventType == 4){
            view.setRotation(-90);
        }
        return view;
    }
}
