/*
 * Customises the Caldroid month fragment so date grids are built by CustomCalendarAdapter with the
 * fragment's Caldroid data and extraData, and weekday headers get a transparent selector.
 */
package com.dorravex.custom.calendar;

import android.widget.GridView;

import com.nortevia.dorravex.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CustomCalendar extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CustomCalendarAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

    @Override
    public GridView getWeekdayGridView() {
        GridView gridView = super.getWeekdayGridView();

        if (gridView != null) {
            gridView.setSelector(R.color.transparent);
        }

        return gridView;
    }

}
