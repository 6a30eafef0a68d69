/*
 * Shows every kind of offering (main and SME IPOs, NCD bonds, buybacks, OFS sections, rights
 * issues) on a month calendar, with a sliding panel that swaps the calendar for a list of that
 * day's events. On start it either runs a chain of offering requests, one per offering id, each
 * started only when the previous one completes, or goes straight to drawing. Drawing runs
 * CalendarTask, which builds the calendar fragment once and turns the checked filter options into
 * record types. It then fills the fragment's extra-data map (date string to event list) and sorts
 * each day's list before refreshing the grid. Tapping a date fills the list and slides it up; back
 * or close slides the calendar down again, with isAnimationRunning blocking taps while either
 * slide runs.
 */
package com.dorravex.ui.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.custom.calendar.CustomCalendar;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.calendar.IPOCalendarEvent;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Serves as the list's item-click listener, the listener for both slide animations, and the
 * delegate that receives offering request completions.
 */
public class IPOCalendarActivity extends BannerAdActivity implements AdapterView.OnItemClickListener, Animation.AnimationListener, RequestTaskDelegate {

    /**
     * Null until the first CalendarTask calls setCalendar; after that the same fragment is reused
     * for every redraw.
     */
    private CaldroidFragment caldroidFragment;
    private AppTheme appTheme;
    /**
     * Holds the current date when the fragment is first built, and afterwards serves as scratch
     * for stepping one day at a time in setEventRecord.
     */
    private Calendar calendar;
    /**
     * isCalendarShown is false while the event list covers the calendar, which is what
     * onBackPressed tests; isFirstTime makes the height measurement run once.
     */
    private boolean isAnimationRunning, isCalendarShown, isFirstTime;
    /**
     * Cached by setViewHeights; onAnimationEnd changes only its topMargin to park the container in
     * its final position.
     */
    private RelativeLayout.LayoutParams detailContainerParams;
    private LinearLayout detailContainer, calendarContainer, eventContainer, eventInfoContainer;
    /**
     * Zero until the first window focus measures it, so both slide animations depend on that
     * measurement happening before they are first built.
     */
    private int calendarHeight;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private TranslateAnimation calendarShowAnimation, calendarHideAnimation;
    private ApplicationData appData;
    private TextView txtEventDate;
    private ListView listView;
    private EventListAdapter adapter;
    /**
     * Maps a date string in AppConstant.ipoDateFormat to an ArrayList of IPOCalendarEvent for that
     * day; the code reads it back from the fragment and expects the events written here to be
     * there.
     */
    private HashMap extraData;
    private View lastSelectedView;
    /**
     * Scratch list that sortEvents uses to hold one record type's events for a single day while
     * they are regrouped by date type.
     */
    private ArrayList tmpList;
    private String[] filterOptions;
    /**
     * Parallel to filterOptions: index i stands for record type i + 1, so index 0 is type 1.
     */
    private boolean[] checkedItems;
    private AlertDialog.Builder filterDialog;
    /**
     * Record types (1-based) that CalendarTask derives from checkedItems and that setEvents walks.
     */
    private ArrayList<Integer> selectedOptions;
    public MenuItem btnFilter;
    private MenuItem btnRefresh;
    private boolean isRefreshCase;
    /**
     * Offering id of the request chain's last step; sendNewDataRequest increments it before use,
     * so a value of 0 makes the chain start at id 1.
     */
    private int curRequestIndex;
    private AdView footerAdView;
    /**
     * Overlay shown while loading; showProgressDialog and cancelProgressDialog also toggle the
     * window's touch blocking along with it.
     */
    private RelativeLayout bgrProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ipo_calendar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        detailContainer=(LinearLayout) findViewById(R.id.detailContainer);
        scrollView=(ScrollView) findViewById(R.id.scrollView);
        calendarContainer=(LinearLayout) findViewById(R.id.calendarContainer);
        eventContainer=(LinearLayout) findViewById(R.id.eventContainer);
        eventInfoContainer=(LinearLayout) findViewById(R.id.eventInfoContainer);
        txtEventDate=(TextView) findViewById(R.id.txtEventDate);
        listView=(ListView) findViewById(R.id.listView);
        // Passes the banner container to the base activity's ad handling.
        setAdView((RelativeLayout)findViewById(R.id.adContainer));
        bgrProgress=(RelativeLayout)findViewById(R.id.bgrProgress);

        // Runs only after every view is looked up, because initialize and setInitialUI use them
        // straight away.
        initialize();
    }

    private void initialize(){
        // Makes the first window focus measure the panes, since sizes are only known after layout.
        isFirstTime = true;

        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        appData.logActivityEvent(this);
        appTheme = appData.getAppTheme();

        setToolbar();

        calendar = Calendar.getInstance();
        isAnimationRunning = false;
        selectedOptions = new ArrayList<>();
        tmpList = new ArrayList();
        isRefreshCase = false;
        curRequestIndex = 0;

        // The option count also sets how many offering ids the request chain walks and how many
        // record types can be selected.
        filterOptions = getResources().getStringArray(R.array.main_offerings);
        checkedItems = new boolean[filterOptions.length];
        // Every option starts checked, so the first draw shows all record types.
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = true;
        }

        setInitialUI();

        // Data already marked fresh skips the network and draws the calendar without sliding.
        if(isNewDataRequired()){
            sendNewDataRequest();
        }else{
            showCalendar(false, true);
        }
    }

    /**
     * Reads the shared freshness flag that the end of the request chain clears.
     */
    private boolean isNewDataRequired(){
        boolean isRequired = appData.isCalendarNewDataRequired();

        AppDebugLog.println("isNewDataRequired : " + isRequired);

        return isRequired;
    }

    /**
     * Advances the request chain by one offering id and either sends that request or, past the
     * last id, finishes. It is re-entered from backgroundActivityComp after each successful
     * response, and recursively for ids it skips. Example with six options, not refreshing, ids 2
     * and 4 already requested: id 1 is sent; its reply leads to 2 (skipped), then 3 (sent); later
     * 4 is skipped and 5 sent; after 6 replies the index becomes 7, which ends the chain.
     */
    private void sendNewDataRequest(){
        curRequestIndex++;
        AppDebugLog.println("curRequestIndex in sendNewDataRequest : " + curRequestIndex + " : " + isRefreshCase);
        if(curRequestIndex <= filterOptions.length){
            Offering offering = appData.getOfferingById(curRequestIndex);
            if(offering != null){
                // Outside a refresh, offerings already fetched are skipped by recursing straight
                // to the next id, so no network call is made for them.
                if(isRefreshCase == false && appData.getRequestedOfferings().contains(offering.getId())){
                    sendNewDataRequest();
                }else{
                    AppDebugLog.println("Request sent in sendNewDataRequest : " + offering.getId() + " : " + offering.getDetailUrl());
                    // Setting the delegate routes the reply to backgroundActivityComp, which calls
                    // this method again to move on.
                    appData.getOfferingRequestTask(this, offering, appData.isPagingRequest(offering)).delegate = this;
                    showProgressDialog();
                }
            }
        }else{
            // The chain is complete: the refresh flag is reset, loading ends, data is marked fresh
            // and the calendar is rebuilt in place.
            isRefreshCase = false;
            cancelProgressDialog();
            appData.setCalendarNewDataRequired(false);
            showCalendar(false, true);
        }
    }

    /**
     * Builds and attaches the calendar fragment on the first call only; later calls do nothing, so
     * the start month and year come from the moment it was first built.
     */
    private void setCalendar(){
        if(caldroidFragment == null) {
            caldroidFragment = new CustomCalendar();
            // Captured before any events exist; setEvents fills this same map.
            extraData = (HashMap) caldroidFragment.getExtraData();

            Bundle args = new Bundle();
            // Calendar.MONTH counts from 0, so adding 1 gives a 1–12 month number; March reads 2
            // and is passed as 3.
            args.putInt("month", calendar.get(Calendar.MONTH) + 1);
            args.putInt("year", calendar.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            args.putBoolean("squareTextViewCell", true);
            args.putInt("themeResource", appTheme.getCalendarThemeStyle());
            caldroidFragment.setArguments(args);
            caldroidFragment.setCaldroidListener(new CustomCalendarListener());

            // CalendarTask calls this from its background thread, so the fragment transaction is
            // posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    try{
                        t.replace(R.id.calendar, caldroidFragment);
                        // A finishing activity gets no commit, and any failure in the transaction
                        // is only logged, so a missing calendar does not crash the screen.
                        if(isFinishing() == false) {
                            t.commit();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AppDebugLog.println("Exception in setCalendar : " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Starts a CalendarTask; on Honeycomb and later the thread-pool executor lets it run alongside
     * other AsyncTasks instead of queuing behind them on the serial executor.
     */
    private void updateCalendar(){
        CalendarTask task = new CalendarTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Rebuilds the whole event map for the selected record types; it does nothing until the
     * fragment exists, which CalendarTask guarantees by calling setCalendar first.
     */
    private void setEvents(){
        if(caldroidFragment != null){
            // Clearing first means types that were just unchecked in the filter leave no stale
            // events behind.
            extraData.clear();

            // record types: 1 main IPO, 2 SME IPO, 3 NCD bond, 4 buy back, 5 OFS, 6 rights issue
            for(int type : selectedOptions){
                switch(type){
                    case 1:
                        ArrayList<IPO> ipos = appData.getIpos();
                        AppDebugLog.println("Total ipos In setEvents : " + ipos.size());
                        for(IPO ipo : ipos){
                            // Main IPOs whose offering date type is 3 are left off the calendar.
                            if(ipo.getOfferingDateType() != 3){
                                setEventRecord(extraData, type, (int) ipo.getId(), ipo.getStartDate(), ipo.getEndDate(), ipo.getListingDate(), ipo.getAllotmentDate());
                            }
                        }
                        break;
                    case 2:
                        ArrayList<SMEIPO> smeIPOs = appData.getSmeIPOs();
                        AppDebugLog.println("Total smeIPOs In setEvents : " + smeIPOs.size());
                        for(SMEIPO smeIPO : smeIPOs){
                            setEventRecord(extraData, type, (int) smeIPO.getId(), smeIPO.getStartDate(), smeIPO.getEndDate(), smeIPO.getListingDate(), smeIPO.getAllotmentDate());
                        }
                        break;
                    case 3:
                        ArrayList<NCDBond> ncdBonds = appData.getNcdBonds();
                        AppDebugLog.println("Total ncdBonds In setEvents : " + ncdBonds.size());
                        for(NCDBond ncdBond : ncdBonds){
                            // NCD bonds, OFS sections and rights issues pass empty listing and
                            // allotment dates, so only their open-to-close range is recorded.
                            setEventRecord(extraData, type, (int) ncdBond.getId(), ncdBond.getStartDate(), ncdBond.getEndDate(), "", "");
                        }
                        break;
                    case 4:
                        ArrayList<BuyBack> buyBacks = appData.getBuyBacks();
                        AppDebugLog.println("Total buyBacks In setEvents : " + buyBacks.size());
                        for(BuyBack buyBack : buyBacks){
                            // A buyback's record date is passed in the listing slot;
                            // setEventRecord turns it into date type 6 for record type 4.
                            setEventRecord(extraData, type, (int) buyBack.getId(), buyBack.getStartDate(), buyBack.getEndDate(), buyBack.getRecordDate(), "");
                        }
                        break;
                    case 5:
                        ArrayList<OFSSection> ofsSections = appData.getOfsSections();
                        AppDebugLog.println("Total ofsSection In setEvents : " + ofsSections.size());
                        for(OFSSection ofsSection : ofsSections){
                            setEventRecord(extraData, type, (int) ofsSection.getId(), ofsSection.getStartDate(), ofsSection.getEndDate(), "", "");
                        }
                        break;
                    case 6:
                        ArrayList<RightIssues> rightIssues = appData.getRightIssues();
                        AppDebugLog.println("Total rightIssues In setEvents : " + rightIssues.size());
                        for(RightIssues rightIssue : rightIssues){
                            setEventRecord(extraData, type, (int) rightIssue.getId(), rightIssue.getStartDate(), rightIssue.getEndDate(), "", "");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reorders each day's event list in place: grouped by record type in the resource's type
     * order, and within a type by the date-type order. Example with type order [1,2], date order
     * [1,3] and a day holding (2,open),(1,close),(1,open): type 1 moves both type-1 events aside,
     * then emits (1,open) and (1,close); type 2 emits (2,open). The day becomes
     * (1,open),(1,close),(2,open).
     */
    private void sortEvents(){
        // This local list shadows the field: it collects one day's sorted result, while
        // this.tmpList holds a single type's events.
        final ArrayList tmpList = appData.getTmpList();
        tmpList.clear();

        final int[] typeSortOrder = getResources().getIntArray(R.array.calendar_event_list_type_sort_order);
        final int[] dateSortOrder = getResources().getIntArray(R.array.calendar_event_list_date_type_sort_order);

        Set<String> keys = extraData.keySet();
        for(String key : keys) {
            // The list is the one stored in extraData, so sorting it here changes what the
            // calendar and event list later read, with no need to put it back.
            ArrayList<IPOCalendarEvent> events = (ArrayList) extraData.get(key);

            for(int type : typeSortOrder) {
                this.tmpList.clear();

                for (int i = 0; i < events.size(); i++) {
                    IPOCalendarEvent event = events.get(i);
                    if (type == event.getRecordType()) {
                        this.tmpList.add(event);
                        // Removing shifts the next element into index i, so i is stepped back to
                        // examine it on the next pass.
                        events.remove(event);
                        i--;
                    }
                }

                for(int dateType : dateSortOrder){
                    for (int i = 0; i < this.tmpList.size(); i++) {
                        IPOCalendarEvent event = (IPOCalendarEvent) this.tmpList.get(i);
                        if (dateType == event.getRecordDateType()) {
                            tmpList.add(event);
                            this.tmpList.remove(i);
                            i--;
                        }
                    }
                }
            }

            // Whatever is still here belongs to a record type not in the sort order; it stays at
            // the front and is only logged.
            if(events.size() > 0){
                AppDebugLog.println("Remaining events : " + events.size());
            }

            // Sorted events are appended after any leftovers, then both scratch lists are emptied
            // for the next day.
            events.addAll(tmpList);

            tmpList.clear();
            this.tmpList.clear();
        }
    }

    // date types: 1 opening, 2 ongoing, 3 closing, 4 listing, 5 allotment, 6 record date
    private void setEventRecord(HashMap<String, Object> extraData, int type, int recordId, String startDate, String endDate, String listingDate, String allotmentDate){
        // Both ends of the range must be non-empty and not the all-zero date, or no range events
        // are made, though the single dates below are still checked.
        if(startDate.length() > 0 && startDate.equalsIgnoreCase("") == false && startDate.equalsIgnoreCase("0000-00-00") == false
                && endDate.length() > 0 && endDate.equalsIgnoreCase("") == false && endDate.equalsIgnoreCase("0000-00-00") == false){
            Date start = appData.getDateFromDateString(AppConstant.ipoDateFormat, startDate);
            Date end = appData.getDateFromDateString(AppConstant.ipoDateFormat, endDate);

            // An unparsable date yields null, which skips the range.
            if(start != null && end != null){
                Date tmp = start;
                // The first day gets type 1 and the last day type 3, with type 2 for the days in
                // between. Start 10th, end 12th gives 10th:1, 11th:2, 12th:3. A one-day range gets
                // only type 1, because the start test comes first. An end before the start still
                // records the start day once, because the loop test runs after the body.
                do {
                    int dateType;
                    if(tmp.equals(start)){
                        dateType = 1;
                    }else if(tmp.equals(end)){
                        dateType = 3;
                    }else{
                        dateType = 2;
                    }

                    createEventRecord(extraData, type, recordId, appData.getDateStringFromDate(AppConstant.ipoDateFormat, tmp), dateType);

                    // Adding one calendar day keeps the time of day, so with both dates parsed in
                    // the same format the steps land exactly on end and the equals test can match.
                    calendar.setTime(tmp);
                    calendar.add(Calendar.DATE, 1);

                    tmp = calendar.getTime();
                } while (tmp.after(end) == false);
            }
        }

        // Unlike the range, the raw string becomes the map key, so it only lines up with calendar
        // lookups when it is already in ipoDateFormat.
        if(allotmentDate != null && allotmentDate.length() > 0 && allotmentDate.equalsIgnoreCase("") == false && allotmentDate.equalsIgnoreCase("0000-00-00") == false){
            createEventRecord(extraData, type, recordId, allotmentDate, 5);
        }

        // For buybacks (type 4) the third date is a record date (type 6); for every other type it
        // is a listing date (type 4).
        if(type == 4){
            if(listingDate != null && listingDate.length() > 0 && listingDate.equalsIgnoreCase("") == false && listingDate.equalsIgnoreCase("0000-00-00") == false){
                createEventRecord(extraData, type, recordId, listingDate, 6);
            }
        }else{
            if(listingDate != null && listingDate.length() > 0 && listingDate.equalsIgnoreCase("") == false && listingDate.equalsIgnoreCase("0000-00-00") == false){
                createEventRecord(extraData, type, recordId, listingDate, 4);
            }
        }
    }

    /**
     * Appends one event under the given date key, creating the day's list on first use. The same
     * offering may appear twice on one day, for example when its allotment falls on its closing
     * date.
     */
    private void createEventRecord(HashMap<String, Object> extraData, int type, int recordId, String date, int recordDateType){
        ArrayList<IPOCalendarEvent> list;
        if(extraData.containsKey(date)){
            list = (ArrayList) extraData.get(date);
        }else{
            list = new ArrayList<>();
            extraData.put(date, list);
        }

        IPOCalendarEvent event = new IPOCalendarEvent();
        event.setRecordType(type);
        event.setDate(date);
        event.setRecordId(recordId);
        event.setRecordDateType(recordDateType);

        int bgrId;
        // The icon depends on date type: opening and listing share one shape, ongoing and any
        // unknown type get the circle.
        switch(event.getRecordDateType()){
            case 1:
            case 4:
                bgrId = R.drawable.btn_play;
                break;

            case 3:
                bgrId = R.drawable.btn_stop;
                break;

            case 5:
                bgrId = R.drawable.btn_diamond;
                break;

            case 6:
                bgrId = R.drawable.icon_oval;
                break;

            default:
                bgrId = R.drawable.btn_circle;
                break;
        }
        event.setBgrId(bgrId);

        int colorId;
        // The color depends on record type; main IPOs and any unknown type use the IPO color.
        switch(type){
            case 2:
                colorId = R.color.calendar_sme_ipo_color;
                break;

            case 3:
                colorId = R.color.calendar_ncd_bond_color;
                break;

            case 4:
                colorId = R.color.calendar_buyback_color;
                break;

            case 5:
                colorId = R.color.calendar_ofs_section_color;
                break;

            case 6:
                colorId = R.color.calendar_right_issues_color;
                break;

            default:
                colorId = R.color.calendar_ipo_color;
        }
        event.setColorId(colorId);

        list.add(event);
    }

    /**
     * Takes a View so it can serve as a click handler for the close button; onBackPressed also
     * calls it. It slides the calendar back without reloading data.
     */
    public void eventListCloseClicked(View v) {
        showCalendar(true, false);
    }

    private void showEventInfo(boolean flag){
        if(flag){
            this.eventInfoContainer.setVisibility(View.VISIBLE);
        }else{
            this.eventInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the calendar back in view, sliding it down when flag is true, and with updateData
     * reruns CalendarTask to rebuild the events. Calls made during a slide are dropped so the two
     * animations never overlap.
     */
    private void showCalendar(boolean flag, boolean updateData){
        if(isAnimationRunning){
            return;
        }

        isCalendarShown = true;
        // Resets the list to its top so the next day opened does not inherit the old scroll
        // position.
        listView.setSelection(0);

        showToolbarBtns(true);

        if(flag){
            if(calendarShowAnimation == null){
                // Built once with the height measured at that moment, moving the container down by
                // one calendar height; onAnimationEnd then makes the move permanent with topMargin
                // 0.
                calendarShowAnimation = new TranslateAnimation(0, 0, 0, calendarHeight);
                calendarShowAnimation.setDuration(500);
                calendarShowAnimation.setAnimationListener(this);
            }
            this.detailContainer.startAnimation(calendarShowAnimation);
            isAnimationRunning = true;
        }

        // The event header is shown before the slide starts, so it is visible while the calendar
        // moves down; it is hidden only after the hide slide ends.
        showEventInfo(true);

        if(updateData) {
            updateCalendar();
        }
    }

    /**
     * Fills the list for the tapped date, then slides the container up by one calendar height to
     * reveal it.
     */
    private void hideCalendar(Date date){
        if(isAnimationRunning){
            return;
        }

        isCalendarShown = false;

        showToolbarBtns(false);

        // The header uses eventDateFormat, while the list lookup uses ipoDateFormat, the same
        // format as the map keys.
        txtEventDate.setText(appData.getDateStringFromDate(AppConstant.eventDateFormat, date));
        setEventList(date);

        if(calendarHideAnimation == null){
            // The negative height moves the container up; onAnimationEnd keeps it there with a
            // topMargin of -calendarHeight.
            calendarHideAnimation = new TranslateAnimation(0, 0, 0, -calendarHeight);
            calendarHideAnimation.setDuration(500);
            calendarHideAnimation.setAnimationListener(this);
        }
        this.detailContainer.startAnimation(calendarHideAnimation);
        isAnimationRunning = true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes are read on the first gained focus, when layout has run; later focus changes leave
        // the measured heights alone.
        if(isFirstTime &&  hasFocus){
            isFirstTime = false;

            setViewHeights();
        }
    }

    /**
     * Treats detailContainer as two stacked panes of one calendar height each. The container is
     * doubled, and the calendar, scroll view and event panes are each set to that height. Example:
     * a measured height of 900 px gives a 1800 px container with three 900 px panes; a topMargin
     * of -900 then shows the lower pane.
     */
    private void setViewHeights(){
        int height = appData.getDisplayHeight(this);
        float normalMargin = getResources().getDimension(R.dimen.normal_margin);
        int toolbarHeight = toolbar.getHeight();
        int adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

        calendarHeight = detailContainer.getHeight() / 1;

        detailContainerParams = (RelativeLayout.LayoutParams) detailContainer.getLayoutParams();
        detailContainerParams.height = 2 * calendarHeight;
        detailContainer.setLayoutParams(detailContainerParams);

        LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        scrollViewParams.height = calendarHeight;
        scrollView.setLayoutParams(scrollViewParams);

        FrameLayout.LayoutParams calendarContainerParams = (FrameLayout.LayoutParams) calendarContainer.getLayoutParams();
        calendarContainerParams.height = calendarHeight;
        calendarContainer.setLayoutParams(calendarContainerParams);

        LinearLayout.LayoutParams eventContainerParams = (LinearLayout.LayoutParams) eventContainer.getLayoutParams();
        eventContainerParams.height = calendarHeight;
        eventContainer.setLayoutParams(eventContainerParams);
        // The event pane becomes visible only once it has its final height.
        eventContainer.setVisibility(View.VISIBLE);

        AppDebugLog.println("calendarHeight In setViewHeights : " + calendarHeight + " : " + detailContainerParams.height + " : " + calendarContainerParams.height + " : " + eventContainerParams.height);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Cleared first so that taps are accepted again however the end is handled.
        isAnimationRunning = false;

        if(animation.equals(calendarShowAnimation)){
            if(detailContainer != null) {
                // A view animation moves only the drawing, so the animation is cleared and the end
                // position is set as a real margin; otherwise the container would snap back.
                detailContainer.clearAnimation();

                detailContainerParams.topMargin = 0;
                detailContainer.setLayoutParams(detailContainerParams);

                // footerAdView stays null until the event list is first built.
                displayAd(true, footerAdView);
            }
        }else if(animation.equals(calendarHideAnimation)){
            if(detailContainer != null) {
                detailContainer.clearAnimation();

                detailContainerParams.topMargin = -calendarHeight;
                detailContainer.setLayoutParams(detailContainerParams);

                showEventInfo(false);

                displayAd(false, footerAdView);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Handles each request reply. The outcome is read from appData's response code, not from the
     * response text.
     */
    @Override
    public void backgroundActivityComp(String response, AppConstant.HttpRequestType requestType, Object requestData) {
        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();

        // With no code, a server error or a network error, the chain is abandoned and the calendar
        // is drawn from whatever data is already held.
        if(responseCode == null){
            showCalendar(false, true);
            cancelProgressDialog();
            return;
        }

        AppDebugLog.println("Response Code : " + appData.getResponseCode());

        if(responseCode == AppConstant.HTTPResponseCode.ServerError || responseCode == AppConstant.HTTPResponseCode.NetworkError){
            showCalendar(false, true);
            cancelProgressDialog();
            return;
        }

        // During maintenance the user sees the server message, and the chain stops without
        // redrawing.
        if(responseCode == AppConstant.HTTPResponseCode.ServerMaintenance){
            appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            cancelProgressDialog();
            return;
        }

        switch(requestType){
            case OfferingRequest:
                // Only success or already-updated moves the chain to the next offering id.
                if(responseCode == AppConstant.HTTPResponseCode.Success || responseCode == AppConstant.HTTPResponseCode.AlreadyUpdated){
                    sendNewDataRequest();
                }
                break;
        }
    }

    /**
     * Restyles a calendar cell and its txtDate as selected or unselected with theme colors; a null
     * view is ignored.
     */
    private void setDateView(View v, boolean flag){
        if(v != null){
            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);

            if(flag){
                txtDate.setTextColor(appTheme.getCalendarCellSelectedTextColor());
                v.setBackgroundColor(appTheme.getCalendarCellSelectedBackgroundColor());
            }else{
                txtDate.setTextColor(appTheme.getCalendarCellActiveTextColor());
                v.setBackgroundColor(appTheme.getCalendarCellBackgroundColor());
            }
        }
    }

    /**
     * Shows the events stored for a date by formatting it exactly as setEventRecord formats its
     * keys.
     */
    private void setEventList(Date date){
        String key = appData.getDateStringFromDate(AppConstant.ipoDateFormat, date);
        extraData = (HashMap) caldroidFragment.getExtraData();

        if(extraData.containsKey(key)){
            // The adapter is created on the first date that has events. The footer is added before
            // setAdapter, with isSelectable false so the ad row takes no clicks.
            if(adapter == null){
                adapter = new EventListAdapter();
                listView.addFooterView(getEventListFooterView(), null, false);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }

            ArrayList<IPOCalendarEvent> events = (ArrayList) extraData.get(key);
            AppDebugLog.println("In setEventList : " + key + " : " + events.size());
            // setItems copies the references into the adapter's own list, so later rebuilds of the
            // map do not change the rows until this runs again.
            adapter.setItems(events);
            adapter.notifyDataSetChanged();
        }else if(adapter != null){
            adapter.setItems(new ArrayList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a smart-banner ad view for the list footer and starts loading it; the listener hides
     * the view on failure and shows it once loaded.
     */
    private View getEventListFooterView(){
        footerAdView = new AdView(this);
        footerAdView.setAdUnitId(getString(R.string.live_banner_ad_unit_id));
        footerAdView.setAdSize(AdSize.SMART_BANNER);

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        footerAdView.loadAd(adRequest);

        footerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                footerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                footerAdView.setVisibility(View.VISIBLE);
            }
        });

        return footerAdView;
    }

    /**
     * Fills a row's three labels: rating, a status word from the date type, and a value that is
     * the subscription figure, or the buyback price for buybacks.
     */
    private void setCustomLblViews(IPOCalendarEvent event, EventListAdapter.CellHolder holder){
        String rating;
        double subscription;
        int recordId = event.getRecordId();

        switch (event.getRecordType()) {
            case 1:
                final IPO ipo = appData.getIPOById(recordId);
                rating = ipo.getRating();
                subscription = ipo.getSubscription();
                break;

            case 2:
                final SMEIPO smeIPO = appData.getSMEIPOById(recordId);
                rating = smeIPO.getRating();
                subscription = smeIPO.getSubscription();
                break;

            case 3:
                final NCDBond ncdBond = appData.getNCDBondById(recordId);
                rating = ncdBond.getRating();
                subscription = ncdBond.getSubscription();
                break;

            case 4:
                final BuyBack buyBack = appData.getBuyBackById(recordId);
                rating = buyBack.getRating();
                subscription = buyBack.getBuyBackPrice();
                break;

            case 5:
                final OFSSection ofsSection = appData.getOFSSectionById(recordId);
                rating = ofsSection.getRating();
                subscription = ofsSection.getSubscription();
                break;

            case 6:
                final RightIssues rightIssues = appData.getRightIssuesById(recordId);
                rating = rightIssues.getRating();
                subscription = rightIssues.getSubscription();
                break;

            default:
                rating = "Neutral";
                subscription = 0;
                break;
        }

        String statusText, valueText;
        switch (event.getRecordDateType()) {
            case 1:
                statusText = getString(R.string.lbl_opening);
                break;

            case 3:
                statusText = getString(R.string.lbl_closing);
                break;

            case 5:
                statusText = getString(R.string.lbl_allotment);
                break;

            case 4:
                statusText = getString(R.string.lbl_listing);
                break;

            case 2:
                statusText = getString(R.string.lbl_ongoing);
                break;

            case 6:
                statusText = getString(R.string.lbl_rec_date);
                break;

            default:
                statusText = "";
                break;
        }

        // Only positive values are shown: 12.5 becomes "12.5", while 0 or any negative value
        // becomes "N/A".
        if(subscription > 0){
            valueText = Double.toString(subscription);
        }else{
            valueText = "N/A";
        }

        int bgrColor = appTheme.getCellCurrentTextColor();
        int ratingColor = getRatingColor(event);
        // The rating color tints both the rating strip and the rating label.
        holder.imgRating.setBackgroundColor(ratingColor);

        holder.customLblView1.setView(true, getString(R.string.lbl_rating), rating, ratingColor);
        holder.customLblView2.setView(true, getString(R.string.lbl_status), statusText, bgrColor);
        if(event.getRecordType() == 4){
            holder.customLblView3.setView(false, getString(R.string.lbl_buy_back_price), valueText, bgrColor);
        }else{
            holder.customLblView3.setView(false, getString(R.string.lbl_subscription), valueText, bgrColor);
        }
    }

    /**
     * Maps the offering's rating text to a theme color by exact, case-sensitive match; any other
     * text keeps the neutral color.
     */
    private int getRatingColor(IPOCalendarEvent event){
        int color = appTheme.getCellNeutralColor();

        String rating;
        int recordId = event.getRecordId();

        switch (event.getRecordType()) {
            case 1:
                rating = appData.getIPOById(recordId).getRating();
                break;

            case 2:
                rating = appData.getSMEIPOById(recordId).getRating();
                break;

            case 3:
                rating = appData.getNCDBondById(recordId).getRating();
                break;

            case 4:
                rating = appData.getBuyBackById(recordId).getRating();
                break;

            case 5:
                rating = appData.getOFSSectionById(recordId).getRating();
                break;

            case 6:
                rating = appData.getRightIssuesById(recordId).getRating();
                break;

            default:
                rating = "Neutral";
        }

        switch (rating){
            case "Subscribe":
                color = appTheme.getCellSubscribeColor();
                break;

            case "Neutral":
                color = appTheme.getCellNeutralColor();
                break;

            case "Avoid":
                color = appTheme.getCellAvoidColor();
                break;

            case "Recommended":
                color = appTheme.getCellRecommendedColor();
                break;
        }

        return color;
    }

    /**
     * Builds a row title as the name plus a type suffix. These suffixes are the same labels
     * EventListAdapter looks for when shrinking the tail of the title. An unknown type or a
     * missing record gives an empty string.
     */
    private String getEventRecordTitle(IPOCalendarEvent event){
        int id = event.getRecordId();

        switch (event.getRecordType()) {
            case 1:
                final IPO ipo = appData.getIPOById(id);
                if(ipo != null) {
                    return ipo.getName() + " MAIN IPO";
                }
                break;

            case 2:
                final SMEIPO smeIPO = appData.getSMEIPOById(id);
                if(smeIPO != null) {
                    String name = smeIPO.getName();
                    String platform = smeIPO.getPlatform();
                    // The SME platform and suffix are appended only when a platform is set;
                    // otherwise the title is just the name.
                    if (platform != null && platform.length() > 0) {
                        name = name + " " + platform + " SME";
                    }

                    return name;
                }
                break;

            case 3:
                final NCDBond ncdBond = appData.getNCDBondById(id);
                if(ncdBond != null) {
                    return ncdBond.getName() + " NCD";
                }
                break;

            case 4:
                final BuyBack buyBack = appData.getBuyBackById(id);
                if(buyBack != null) {
                    return buyBack.getName() + " " + buyBack.getBuyBackType();
                }
                break;

            case 5:
                final OFSSection ofsSection = appData.getOFSSectionById(id);
                if(ofsSection != null) {
                    return ofsSection.getName() + " OFS";
                }
                break;

            case 6:
                final RightIssues rightIssues = appData.getRightIssuesById(id);
                if(rightIssues != null) {
                    return rightIssues.getName() + " RI";
                }
                break;
        }

        return "";
    }

    /**
     * Returns the offering's status text, or "FINAL" when the type is unknown, the record is
     * missing or it has no status; getView checks the result for "WITHDRAWN".
     */
    private String getEventRecordStatus(IPOCalendarEvent event){
        int id = event.getRecordId();
        String status = null;

        switch (event.getRecordType()) {
            case 1:
                final IPO ipo = appData.getIPOById(id);
                if(ipo != null) {
                    status = ipo.getOfferingStatus();
                }
                break;

            case 2:
                final SMEIPO smeIPO = appData.getSMEIPOById(id);
                if(smeIPO != null) {
                    status = smeIPO.getStatus();
                }
                break;

            case 3:
                final NCDBond ncdBond = appData.getNCDBondById(id);
                if(ncdBond != null) {
                    status = ncdBond.getStatus();
                }
                break;

            case 4:
                final BuyBack buyBack = appData.getBuyBackById(id);
                if(buyBack != null) {
                    status = buyBack.getOfferingStatus();
                }
                break;

            case 5:
                final OFSSection ofsSection = appData.getOFSSectionById(id);
                if(ofsSection != null) {
                    status = ofsSection.getStatus();
                }
                break;

            case 6:
                final RightIssues rightIssues = appData.getRightIssuesById(id);
                if(rightIssues != null) {
                    status = rightIssues.getStatus();
                }
                break;
        }

        if(status == null){
            status = "FINAL";
        }

        return status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps during a slide are ignored so the list cannot change under the animation.
        if(isAnimationRunning){
            return;
        }

        ArrayList<IPOCalendarEvent> list = adapter.getItems();
        IPOCalendarEvent event = list.get(position);

        int type = event.getRecordType();
        int recordId = event.getRecordId();
        // The record type doubles as the offering id, the same 1-based ids the request chain
        // walks.
        Offering offering = appData.getOfferingById(type);
        int dateType = appData.getOfferingDateTypeById(offering, type, recordId);

        String title = getEventRecordTitle(event);
        appData.goToOfferingDetails(this, type, recordId, title, dateType);
    }

    /**
     * Back closes the event list when it is up; with the calendar showing it asks before leaving
     * the app.
     */
    @Override
    public void onBackPressed(){
        if(isCalendarShown == false){
            eventListCloseClicked(findViewById(R.id.btnClose));
        }else{
            appData.showAppExitConfirmation(this);
        }
    }

    /**
     * Installs the toolbar with themed title and menu icon; the navigation button opens the app
     * menu through appData.
     */
    private void setToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getToolBarTitle());
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable btnNavIcon = ContextCompat.getDrawable(this, R.drawable.icon_menu);
        btnNavIcon.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(btnNavIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClicked();
            }
        });
    }

    private String getToolBarTitle(){
        return getString(R.string.lbl_offering_calendar);
    }


    private void menuClicked(){
        appData.menuClicked(this);
    }

    /**
     * Tints the close button and puts the screen in its idle state: touches allowed, no overlay,
     * event header hidden until the calendar is shown.
     */
    private void setInitialUI(){
        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setColorFilter(appTheme.getBtnTxtColor(), PorterDuff.Mode.SRC_ATOP);

        cancelProgressDialog();
        showEventInfo(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);

        // Items are taken by position, so the menu resource must list filter first and refresh
        // second.
        btnFilter = menu.getItem(0);
        btnFilter.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        // Both items are kept so showToolbarBtns can hide them while the event list is up; before
        // this runs, that method does nothing.
        btnRefresh = menu.getItem(1);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_filter:
                filterClicked();
                break;

            case R.id.action_refresh:
                // Refresh restarts the chain at id 1 and, through isRefreshCase, refetches
                // offerings that were already requested.
                curRequestIndex = 0;
                isRefreshCase = true;
                sendNewDataRequest();
                break;
        }

        return false;
    }

    private void showToolbarBtns(boolean flag){
        if(btnFilter != null){
            btnFilter.setVisible(flag);
        }

        if(btnRefresh != null){
            btnRefresh.setVisible(flag);
        }
    }

    /**
     * Lets the user pick which record types to show. The dialog edits a clone of checkedItems, so
     * toggles only take effect on submit and cancel discards them.
     */
    private void filterClicked(){
        final boolean[] pendingItems = checkedItems.clone();
        filterDialog = new AlertDialog.Builder(this);
        filterDialog.setTitle(getString(R.string.lbl_select)).setCancelable(false)
                .setMultiChoiceItems(filterOptions, pendingItems, new DialogInterface.OnMultiChoiceClickListener() {
                    // Left empty because AlertDialog writes each toggle into the pendingItems
                    // array it was given.
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                    }
                })
                .setPositiveButton(getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits the choices, then rebuilds the events in place without sliding;
                        // CalendarTask restores all types if none are left checked.
                        System.arraycopy(pendingItems, 0, checkedItems, 0, checkedItems.length);
                        dialog.cancel();
                        showCalendar(false, true);
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = filterDialog.create();
        alertDialog.show();
    }

    /**
     * Timeouts, progress and code errors are not handled here; the chain advances only through
     * backgroundActivityComp.
     */
    @Override
    public void timeOut() {

    }

    @Override
    public void percentageDownloadCompleted(int progress, Object requestData) {

    }

    @Override
    public void codeError(int responseCode) {

    }

    @Override
    public void onResume(){
        super.onResume();

        // The footer ad follows the activity lifecycle: it resumes after super, and it pauses and
        // is destroyed before super.
        if(footerAdView != null){
            footerAdView.resume();
        }
    }

    @Override
    public void onPause(){
        if(footerAdView != null){
            footerAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy(){
        if(footerAdView != null){
            footerAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * The window stops taking touches while the overlay is up; cancelProgressDialog must follow to
     * restore input.
     */
    private void showProgressDialog(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        bgrProgress.setVisibility(View.VISIBLE);
    }

    private void cancelProgressDialog(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        bgrProgress.setVisibility(View.GONE);
    }


    /**
     * Ties the calendar fragment to this screen: it tints the month arrows and turns a date tap
     * into the slide-up event list.
     */
    private class CustomCalendarListener extends CaldroidListener {

        @Override
        public void onCaldroidViewCreated() {
            super.onCaldroidViewCreated();

            // The arrow buttons exist only once the fragment's view is created, which is why
            // tinting happens here.
            Button leftArrowButton = caldroidFragment.getLeftArrowButton();
            Button rightArrowButton = caldroidFragment.getRightArrowButton();

            Drawable drawable1 = leftArrowButton.getBackground();
            drawable1.setColorFilter(appTheme.getCalendarCellActiveTextColor(), PorterDuff.Mode.SRC_ATOP);

            Drawable drawable2 = rightArrowButton.getBackground();
            drawable2.setColorFilter(appTheme.getCalendarCellActiveTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public void onChangeMonth(int month, int year) {
            super.onChangeMonth(month, year);
        }

        @Override
        public void onSelectDate(Date date, View view) {
            // Dates tapped mid-slide are dropped, in line with the guards in showCalendar and
            // hideCalendar.
            if(isAnimationRunning){
                return;
            }

            hideCalendar(date);
        }
    }

    /**
     * Backs the event list with its own copy of one day's events and renders each row's title,
     * strike-through and labels.
     */
    private class EventListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<IPOCalendarEvent> items;

        public EventListAdapter(){
            super();

            inflater = LayoutInflater.from(IPOCalendarActivity.this);

            items = new ArrayList();
        }

        /**
         * Copies rather than keeps the given list, so the map's lists can be rebuilt without
         * touching the rows on screen.
         */
        private void setItems(ArrayList items){
            this.items.clear();
            this.items.addAll(items);
        }

        public ArrayList<IPOCalendarEvent> getItems(){
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder cellHolder;

            // A recycled row reuses the cached views in its tag instead of looking them up again.
            if(convertView == null){
                cellHolder = new CellHolder();
                convertView = inflater.inflate(R.layout.cell_calendar_event_list, parent, false);
                cellHolder.imgRating = (ImageView) convertView.findViewById(R.id.imgRating);
                cellHolder.txtLbl = (TextView)convertView.findViewById(R.id.txtLbl);
                cellHolder.customLblView1 = (CustomLblView) convertView.findViewById(R.id.customLblView1);
                cellHolder.customLblView2 = (CustomLblView) convertView.findViewById(R.id.customLblView2);
                cellHolder.customLblView3 = (CustomLblView) convertView.findViewById(R.id.customLblView3);

                convertView.setTag(cellHolder);
            }else{
                cellHolder = (CellHolder)convertView.getTag();
            }

            IPOCalendarEvent event = (IPOCalendarEvent) items.get(position);

            int color = appTheme.getCellCurrentTextColor();

            String s = getEventRecordTitle(event);
            int recordType = event.getRecordType();
            int recordId = event.getRecordId();

            int startIndex, endIndex;
            startIndex = endIndex = 0;

            String lbl = "";
            // Each label is the same suffix getEventRecordTitle appends for that record type, so
            // indexOf can find it in the title.
            switch (recordType) {
                case 1:
                    lbl = "MAIN IPO";
                    break;

                case 2:
                    final SMEIPO smeIPO = appData.getSMEIPOById(recordId);
                    lbl = smeIPO.getPlatform() + " SME";
                    break;

                case 3:
                    lbl = "NCD";
                    break;

                case 4:
                    final BuyBack buyBack = appData.getBuyBackById(recordId);
                    lbl = buyBack.getBuyBackType();
                    break;

                case 5:
                    lbl = "OFS";
                    break;

                case 6:
                    lbl = "RI";
                    break;
            }

            // The span runs from the first occurrence of the label to the end of the title; for
            // "Acme NCD" with label "NCD" that is 5 to 8.
            if(lbl != null && lbl.length() > 0){
                startIndex = s.indexOf(lbl);
                endIndex = s.length();
            }

            SpannableStringBuilder spannable = new SpannableStringBuilder(s);
            // the label is missing from the title when the SME platform is empty
            if(lbl != null && lbl.length() > 0 && startIndex >= 0){
                // The suffix is drawn at 75 percent of the name's size.
                spannable.setSpan(new RelativeSizeSpan(0.75f), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cellHolder.txtLbl.setText(spannable);
            cellHolder.txtLbl.setTextColor(color);

            // Recycled rows may carry strike-through from a withdrawn offering, so it is cleared
            // before being set again only for status "WITHDRAWN" in any case.
            cellHolder.txtLbl.setPaintFlags(cellHolder.txtLbl.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

            if(getEventRecordStatus(event).equalsIgnoreCase("WITHDRAWN")){
                cellHolder.txtLbl.setPaintFlags(cellHolder.txtLbl.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            setCustomLblViews(event, cellHolder);

            return convertView;
        }

        /**
         * Caches a row's views so getView finds them once per inflated row.
         */
        private class CellHolder{
            private ImageView imgRating;
            private TextView txtLbl;
            private CustomLblView customLblView1, customLblView2, customLblView3;
        }
    }

    /**
     * Rebuilds the calendar's events off the main thread, with the loading overlay shown for the
     * whole run.
     */
    private class CalendarTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // On the first run this builds the fragment, whose map setEvents fills; later runs
            // reuse it.
            setCalendar();

            // Converts checked indexes to 1-based record types: [true,false,true,false,false,true]
            // gives [1,3,6].
            selectedOptions.clear();
            int idx = 1;
            for (int i = 0; i < filterOptions.length; i++) {
                if (checkedItems[i]) {
                    selectedOptions.add(idx);
                }
                idx++;
            }

            // If nothing is checked, every option is checked again and every type selected, so the
            // calendar is never empty by filter.
            if(selectedOptions.size() <= 0){
                idx = 1;
                for (int i = 0; i < filterOptions.length; i++) {
                    checkedItems[i] = true;
                    selectedOptions.add(idx);
                    idx++;
                }
            }

            setEvents();

            sortEvents();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread: redraws the cells from the rebuilt map, then lifts the
            // overlay.
            caldroidFragment.refreshView();

            cancelProgressDialog();
        }
    }
}
