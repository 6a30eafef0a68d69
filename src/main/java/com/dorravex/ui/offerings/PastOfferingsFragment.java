/*
 * Shows the past offerings of whichever offering kind appData marks as current in a list with
 * per-row buttons, a sort dialog, alarms and live price changes. setList labels the ids 1 to 6 as
 * IPOs, SME IPOs, bonds, buy backs, offers for sale and right issues. When the fragment becomes
 * visible, setInitialUI either asks the host activity for more records, when fewer than six are
 * held, or fills the list through setList and setLTP. A price refresh builds a company-code map,
 * hands it to a CurrentPriceTask, and taskCompleted writes each price and percentage change back
 * onto the shared records before redrawing. Rows are read from
 * appData.getCurrentOffering().getPastRecords() through CustomAdapter, so sorting or price changes
 * to those records appear after updateList. The host activity must be an OfferingsActivity,
 * because many calls cast to it without a check.
 */
package com.dorravex.ui.offerings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.PermissionRequestActivity;
import com.dorravex.custom.curprice.CurrentPriceTask;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.customviews.offerings.CustomSortView;
import com.dorravex.customviews.offerings.LTPView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as the list's item-click listener, the click listener for every row button, and the
 * receiver of CurrentPriceTask results, so one instance handles all of these for its rows.
 */
public class PastOfferingsFragment extends Fragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
        View.OnClickListener,
        TaskCompleteInterface {
    private ApplicationData appData;
    private Context context;
    private Activity activity;
    /**
     * Root view kept across onCreateView calls; while it is non-null, onCreateView returns it
     * unchanged and initialize does not run again, so setup happens once per fragment instance.
     */
    private View view = null;
    private ListView listView;
    private TextView noRecordTxt;
    private CustomAdapter adapter;
    private ProgressBar progress;
    private SortItemsAdapter sortItemsAdapter;
    private AlertDialog.Builder sortItemsDialog;
    /**
     * Offering id taken from appData; setList re-reads it on every call, and the price and sort
     * paths branch on it, with 3 skipping both the price step and the default sort.
     */
    private int currentOfferingType;
    private CurrentPriceTask currentPriceTask;
    /**
     * Map from company code to last price. getCodePriceMap fills it with 0.0 for each code before
     * CurrentPriceTask receives it, and the same map object is cleared and refilled for each new
     * request.
     */
    private HashMap<String, Double> codePriceMap;
    /**
     * curSortItem is the 1-based position in tracker_sort_items, and sortList can negate it;
     * curSortItemOrder is the marker shown on the chosen row, where 1 means unselected and the
     * dialog toggles between 2 and 3. Both start at 3 through setDefaultSortDetails.
     */
    private int curSortItem, curSortItemOrder;
    /**
     * Reset to false in initialize; otherwise it changes only through setEndReached and is read
     * through isEndReached.
     */
    private boolean isEndReached;
    /**
     * Snapshot of appData's download ids; onResume passes it to appData.isOfferingUpdated, and a
     * true answer replaces the snapshot and refreshes the list.
     */
    private String contentIds;
    private AppTheme appTheme;
    /**
     * Stored before setInitialUI runs, because setInitialUI loads data only while this flag is
     * true.
     */
    private boolean isVisibleToUser;

    /**
     * The hint can arrive before the fragment is attached; setInitialUI then stops at its isAdded
     * check, and loading waits for initialize, which calls setInitialUI again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        setInitialUI();
    }

    /**
     * Re-runs the same visibility-gated load as setUserVisibleHint without changing
     * isVisibleToUser.
     */
    public void tabChanged() {
        AppDebugLog.println("In tabChanged of PastOfferingsFragment : ");
        setInitialUI();
    }

    public void tabUnSelected() {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItemSort = menu.findItem(R.id.action_sort);
        // Sorting is not offered for bonds, buy backs, OFS and right issues
        menuItemSort.setVisible((currentOfferingType != 3
                && currentOfferingType != 5
                && currentOfferingType != 6
                && currentOfferingType != 4));
        // After sort visibility is chosen, a permission-aware host gets to reset the states of its
        // own menu items.
        if (activity instanceof PermissionRequestActivity)
            ((PermissionRequestActivity) activity).setMenuItemsInitialStates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppDebugLog.println("In onCreateView of PastOfferingsFragment : ");
        // Inflates only on the first call; later calls return the same view, which keeps the list,
        // adapter and listeners that initialize and setList built.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_past_offerings, container, false);
            // Needed for onPrepareOptionsMenu to be called, so the sort item can be hidden for
            // kinds without sorting.
            setHasOptionsMenu(true);

            listView = view.findViewById(R.id.listView);
            noRecordTxt = view.findViewById(R.id.noRecordsTxt);
            initialize();
        }
        return view;
    }

    /**
     * Wires shared app data, theme and the host's ad container, then takes the progress bar from
     * the host activity that matches the offering id. Id 3 has no case, so progress stays null for
     * bonds and the show and cancel progress methods do nothing for them. setInitialUI runs before
     * the default sort state is set, and that state is set for every kind except bonds.
     */
    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        context = appData.getAppContext();
        activity = getActivity();
        appTheme = appData.getAppTheme();
        isEndReached = false;
        ((OfferingsActivity) activity).setAdView((RelativeLayout) view.findViewById(R.id.adContainer));
        // Taken here so onResume can later tell whether the downloaded content has changed since
        // this point.
        contentIds = appData.getOfferingContentDownloadIDs();
        currentOfferingType = appData.getCurrentOfferingId();
        // Each case checks the host type before casting, so a host of another type leaves progress
        // null instead of throwing.
        switch (currentOfferingType) {
            case 1:
                if (activity instanceof IPOActivity)
                    progress = ((IPOActivity) activity).getProgress();
                break;
            case 2:
                if (activity instanceof SMEIPOActivity)
                    progress = ((SMEIPOActivity) activity).getProgress();
                break;
            case 4:
                if (activity instanceof BuyBacksActivity)
                    progress = ((BuyBacksActivity) activity).getProgress();
                break;
            case 5:
                if (activity instanceof OFSSectionActivity)
                    progress = ((OFSSectionActivity) activity).getProgress();
                break;
            case 6:
                if (activity instanceof RightIssuesActivity)
                    progress = ((RightIssuesActivity) activity).getProgress();
                break;
        }
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        AppConstant.ipoDateFormat.format(date);
        setInitialUI();
        // Bonds get neither the default sort state nor the sort adapter; onPrepareOptionsMenu also
        // hides the sort item for them.
        if (currentOfferingType != 3) {
            setDefaultSortDetails();
        }
    }

    /**
     * Does nothing unless the fragment is attached and visible. It then reacquires the activity,
     * app data and context if lost, hides any progress bar, registers itself in appData, and
     * either asks for more data or shows what is held. Example: with 4 past records, 6 > 4 so a
     * paging request goes out; with 6 or more records, the list is filled and prices are handled
     * by setLTP.
     */
    private void setInitialUI() {
        AppDebugLog.println("In setInitialUI of PastOfferingsFragment : " + isVisibleToUser + " : " + isAdded());
        if (!isAdded())
            return;

        if (isVisibleToUser) {
            checkForNull();
            cancelProgressDialog();
            // Repeated each time the tab becomes visible, so appData holds the instance that is
            // currently on screen.
            appData.setPastOfferingsFragment(this);
            // Load Downloaded Content
            if (shouldSendPagingRequest()) {
                sendPagingRequest();
            } else {
                setList(false);
                setLTP();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDebugLog.println("In resume of PastOfferingsFragment");
        // A non-null view means initialize has already run, so contentIds and the list views
        // exist.
        if (view != null) {

            checkForNull();

            // Compares the snapshot with appData's current downloads; the snapshot is replaced
            // before setList so the same change does not refresh the list again on the next
            // resume.
            boolean isUpdated = appData.isOfferingUpdated(contentIds);
            if (isUpdated) {
                contentIds = appData.getOfferingContentDownloadIDs();
                setList(true);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Refills references that may be null when this runs outside the normal initialize order;
     * appData is fetched before context because context is read from it.
     */
    private void checkForNull() {
        if (activity == null)
            activity = getActivity();

        if (appData == null)
            appData = ApplicationData.getSharedInstance();

        if (context == null)
            context = appData.getAppContext();
    }

    private boolean shouldSendPagingRequest() {
        // True when fewer than six past records are held: 5 gives a request, 6 does not. Requires
        // a non-null current offering.
        return 6 > appData.getCurrentOffering().getPastRecords().size();
    }

    /**
     * The host activity makes the request itself; passing true asks it to show progress while it
     * fetches.
     */
    private void sendPagingRequest() {
        boolean showProgress = true;
        ((OfferingsActivity) activity).sendNewDataRequest(activity, showProgress);
    }

    public boolean isEndReached() {
        return isEndReached;
    }

    public void setEndReached(boolean endReached) {
        isEndReached = endReached;
    }

    /**
     * Rebuilds the empty-list message for the current kind, then creates and attaches the adapter
     * on the first call or refills the existing one on later calls. The empty view, item-click
     * listener and host scroll listener are attached only once, together with the adapter.
     * Afterwards a price fetch starts if the host activity flags that prices are due.
     */
    public void setList(boolean hardRefresh) {
        boolean isGetCurrentPrice = ((OfferingsActivity) activity).isShouldGetCurPrice();
        AppDebugLog.println("getStockLiveCurrentPrice In setList of PastOfferingsFragment : " + isGetCurrentPrice);
        String lblOffering = "";
        // Re-read on each call so labels, price branches and cells follow appData's current id
        // rather than the value saved in initialize.
        currentOfferingType = appData.getCurrentOfferingId();
        switch (currentOfferingType) {
            case 1:
                lblOffering = context.getString(R.string.lbl_ipos);
                break;
            case 2:
                lblOffering = context.getString(R.string.lbl_sme_ipos);
                break;
            case 3:
                lblOffering = context.getString(R.string.lbl_bonds);
                break;
            case 4:
                lblOffering = context.getString(R.string.lbl_buy_backs);
                break;
            case 5:
                lblOffering = context.getString(R.string.lbl_ofs_for_sale);
                break;
            case 6:
                lblOffering = context.getString(R.string.lbl_right_issues);
                break;
        }

        // The format string takes the kind label; an id outside 1 to 6 leaves the label empty.
        String msg = String.format(context.getString(R.string.msg_no_past_offering), lblOffering);
        noRecordTxt.setText(msg);
        if (adapter == null) {
            adapter = new CustomAdapter();
            String query = "";
            adapter.setRecords(query);
            // ListView shows noRecordTxt instead of the rows whenever the adapter is empty, which
            // also covers a search that matches nothing.
            listView.setEmptyView(noRecordTxt);
            listView.setOnItemClickListener(this);
            // Scroll events go to the host activity's listener rather than to this fragment.
            listView.setOnScrollListener(((OfferingsActivity) activity).getOnScrollListener());
            listView.setAdapter(adapter);
        } else {
            String query = "";
            updateList(query);
        }

        // Reads the host activity's flag, while setLTP reads appData's flag; taskCompleted clears
        // both.
        if (isGetCurrentPrice) {
            AppDebugLog.println("Called getStockLiveCurrentPrice 1");
            getStockLiveCurrentPrice();
        }

    }

    /**
     * Does nothing until setList has created the adapter; otherwise the rows are refilled from the
     * shared past records, filtered by query, and redrawn.
     */
    public void updateList(String query) {
        if (adapter != null) {
            adapter.setRecords(query);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the alarm of the offering stored on the button under the R.id.btnAlarm tag. Turning
     * on asks appData for a notification id built from the offering's dates, and turning off
     * reuses the stored id. An id of -1 forces the alarm off. The record is saved through the
     * matching appData update call, the icon tint follows the new state, and an alarm that is
     * switched off has its notification cancelled.
     */
    private void notifyOffering(View view) {
        ImageView icon = (ImageView) view;

        boolean isNotification = false;

        Object obj = icon.getTag(R.id.btnAlarm);
        int notificationId = -1;
        // Example: an IPO whose alarm is off gives isNotification true; if
        // getNotificationIdForPastOffering returns -1, isNotification becomes false, the IPO is
        // saved inactive with id -1, and nothing is cancelled or passed on for calendar
        // permission.
        if (obj instanceof IPO) {
            IPO item = (IPO) obj;
            isNotification = !item.isAlarmActive();
            int latestId;
            if (isNotification) {
                latestId = appData.getNotificationIdForPastOffering(activity, (int) item.getId(), getString(R.string.lbl_ipo), 1, item.getName(), item.getAllotmentDate(), item.getListingDate());
            } else {
                latestId = item.getNotificationId();
            }
            notificationId = latestId;
            isNotification = isNotification && notificationId != -1;
            item.setNotificationId(notificationId);
            item.setAlarmActive(isNotification);
            appData.updateIPO(item);

        } else if (obj instanceof SMEIPO) {
            SMEIPO item = (SMEIPO) obj;
            isNotification = !item.isAlarmActive();
            int latestId;
            if (isNotification) {
                latestId = appData.getNotificationIdForPastOffering(activity, (int) item.getId(), getString(R.string.lbl_sme_ipo), 2, item.getName(), item.getAllotmentDate(), item.getListingDate());
            } else {
                latestId = item.getNotificationId();
            }
            notificationId = latestId;

            isNotification = isNotification && notificationId != -1;
            item.setNotificationId(notificationId);
            item.setAlarmActive(isNotification);
            appData.updateSMEIPO(item);
        } else if (obj instanceof BuyBack) {
            BuyBack item = (BuyBack) obj;
            isNotification = !item.isAlarmActive();
            int latestId;
            if (isNotification) {
                latestId = appData.getNotificationIdForPastOffering(activity, (int) item.getId(), getString(R.string.lbl_buy_backs), 1, item.getName(), item.getBoardMeetingDate(), item.getRecordDate());
            } else {
                latestId = item.getNotificationId();
            }
            notificationId = latestId;

            isNotification = isNotification && notificationId != -1;
            item.setNotificationId(notificationId);
            item.setAlarmActive(isNotification);
            appData.updateBuyBack(item);
        } else if (obj instanceof OFSSection) {
            OFSSection item = (OFSSection) obj;
            isNotification = !item.isAlarmActive();
            int latestId;
            if (isNotification) {
                latestId = appData.getNotificationIdForPastOffering(activity, (int) item.getId(), getString(R.string.lbl_ofs_for_sale), 5, item.getName(), item.getStartDate(), item.getEndDate());
            } else {
                latestId = item.getNotificationId();
            }
            notificationId = latestId;

            isNotification = isNotification && notificationId != -1;
            item.setNotificationId(notificationId);
            item.setAlarmActive(isNotification);
            appData.updateOFSection(item);
        }
        if (obj instanceof RightIssues) {
            RightIssues item = (RightIssues) obj;
            isNotification = !item.isAlarmActive();
            int latestId;
            if (isNotification) {
                latestId = appData.getNotificationIdForPastOffering(activity, (int) item.getId(), getString(R.string.lbl_right_issues), 6, item.getName(), item.getAllotmentDate(), item.getEndDate());
            } else {
                latestId = item.getNotificationId();
            }
            notificationId = latestId;

            isNotification = isNotification && notificationId != -1;
            item.setNotificationId(notificationId);
            item.setAlarmActive(isNotification);
            appData.updateRightIssues(item);
        }
        AppDebugLog.println("isNotification in notifyOffering : " + isNotification + " : " + notificationId + " :  : " + null);
        // The selected tint marks an active alarm and the normal tint an inactive one, matching
        // the tints the cell builders apply when the row is drawn.
        if (isNotification) {
            icon.setColorFilter(appTheme.getCellButtonSelectedNormalColor(), PorterDuff.Mode.SRC_ATOP);

        } else {
            icon.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
            // Only a real id is cancelled; -1 is the no-id value used above.
            if (notificationId != -1)
                appData.cancelNotification(notificationId);
        }
        // Runs whenever a valid id exists, whether the alarm was just switched on or off; the
        // offering is parked in appData as a temporary object before the host checks calendar
        // permission.
        if (notificationId != -1) {
            appData.setTmpObject(obj);
            ((OfferingsActivity) activity).checkForCalendarPermission();
        }
    }

    /**
     * Hands the offering tagged under R.id.btnStatus to appData.showOfferingStatus together with
     * the activity.
     */
    private void showOfferingStatus(View view) {
        Object obj = view.getTag(R.id.btnStatus);
        appData.showOfferingStatus(activity, obj);
    }

    /**
     * IPOs, SME IPOs and bonds are shared through the field-by-field call, with prices turned into
     * text by Double.toString; buy backs, offers for sale and right issues go through their own
     * share methods. Every call passes 2 as the last argument. A tag of any other type shares
     * nothing.
     */
    private void shareOffering(View view) {
        Object obj = view.getTag(R.id.btnShare);
        if (obj instanceof IPO) {
            IPO item = (IPO) obj;
            appData.shareOffering(activity, item.getName(), item.getStartDate(), item.getEndDate(), Double.toString(item.getOfferPrice()), Double.toString(item.getOfferPrice2()), Double.toString(item.getListingPrice()), Double.toString(item.getSubscription()), Integer.toString(item.getLotSize()), item.getRating(), 2);
        } else if (obj instanceof SMEIPO) {
            SMEIPO item = (SMEIPO) obj;
            appData.shareOffering(activity, item.getName(), item.getStartDate(), item.getEndDate(), Double.toString(item.getOfferPrice()), Double.toString(item.getOfferPrice2()), Double.toString(item.getListingPrice()), Double.toString(item.getSubscription()), Integer.toString(item.getLotSize()), item.getRating(), 2);
        } else if (obj instanceof NCDBond) {
            NCDBond item = (NCDBond) obj;
            appData.shareOffering(activity, item.getName(), item.getStartDate(), item.getEndDate(), Double.toString(item.getOfferPrice()), Double.toString(item.getOfferPrice()), Double.toString(item.getOfferPrice()), Double.toString(item.getSubscription()), Integer.toString(item.getLotSize()), item.getRating(), 2);
        } else if (obj instanceof BuyBack) {
            BuyBack item = (BuyBack) obj;
            appData.shareBuyBack(activity, item, 2);
        } else if (obj instanceof OFSSection) {
            OFSSection item = (OFSSection) obj;
            appData.shareOFSSection(activity, item, 2);
        } else if (obj instanceof RightIssues) {
            RightIssues item = (RightIssues) obj;
            appData.shareRightIssues(activity, item, 2);
        }
    }

    /**
     * Routes each row button to its action by view id; each button carries its offering as a tag
     * under its own id, set by CustomAdapter.setOnClickListener. Unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        appData.getCurrentOfferingId();
        switch (viewId) {
            case R.id.btnChat:
                appData.goToDiscussion(activity, view);
                break;
            case R.id.btnSubscription:
                appData.showLiveSubscription(activity, view);
                break;
            case R.id.btnShare:
                shareOffering(view);
                break;
            case R.id.btnAlarm:
                notifyOffering(view);
                break;
            case R.id.btnStatus:
                showOfferingStatus(view);
                break;


        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's filtered records, not the full past list, so the opened
        // item matches the tapped row during a search too.
        Object obj = adapter.getRecords().get(position);
        int itemId = -1;
        String offeringTitle = "";
        if (obj instanceof IPO) {
            IPO item = (IPO) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        } else if (obj instanceof SMEIPO) {
            SMEIPO item = (SMEIPO) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        } else if (obj instanceof NCDBond) {
            NCDBond item = (NCDBond) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        } else if (obj instanceof BuyBack) {
            BuyBack item = (BuyBack) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        } else if (obj instanceof OFSSection) {
            OFSSection item = (OFSSection) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        } else if (obj instanceof RightIssues) {
            RightIssues item = (RightIssues) obj;
            itemId = (int) item.getId();
            offeringTitle = item.getName();
        }
        // The current offering id also serves as the initial tab index of the details screen; an
        // unknown record type still navigates, with id -1 and an empty title.
        int initialTabIndex = appData.getCurrentOfferingId();
        appData.goToOfferingDetails(activity, initialTabIndex, itemId, offeringTitle, 2);
    }

    /**
     * Only IPOs, SME IPOs and buy backs reach the price step; bonds, offers for sale and right
     * issues skip it, and the list is not redrawn here for them. When appData says prices are due
     * a fetch starts; otherwise the list is refreshed to show prices already on the records.
     */
    private void setLTP() {
        AppDebugLog.println("In setLTP of PastOfferingsFragment : " + currentOfferingType + " : " + isAdded() + " : " + isVisibleToUser);
        if (currentOfferingType != 3) {
            if (currentOfferingType != 5) {
                if (currentOfferingType != 6) {
                    // Get Price
                    boolean isGetCurrentPrice = appData.isGetCurrentPrice();

                    if (isGetCurrentPrice) {
                        AppDebugLog.println("Called getStockLiveCurrentPrice 2A");
                        getStockLiveCurrentPrice();
                    } else {
                        showLTP();
                    }
                }
            }
        }
    }

    /**
     * Default sort is item 3 with marker 3, which sortList turns into -3.
     */
    public void setDefaultSortDetails() {
        curSortItem = 3;
        curSortItemOrder = 3;
        setSortItems();
    }

    private void showLTP() {
        String query = "";
        updateList(query);
    }

    /**
     * Without a network there is no request and no redraw. A non-null currentPriceTask means a
     * request is still running, because taskCompleted nulls it, so a second call returns without
     * starting another. Otherwise the map is cleared, filled with the current kind's company codes
     * and handed to the task before execute.
     */
    private void getStockLiveCurrentPrice() {
        if (appData.isNetworkAvailable()) {
            AppDebugLog.println("getStockLiveCurrentPrice 1. Process Start For Get Price : Past Offering - " + appData.getCurrentDateTime());
            if (currentPriceTask == null) {
                // The map is created with the first task; getCodePriceMap writes into this field,
                // so it must exist before that call.
                codePriceMap = new HashMap<>();
                currentPriceTask = new CurrentPriceTask(activity, this);
            } else {
                // A price request is already running
                if (currentPriceTask instanceof CurrentPriceTask) {
                    return;
                }
            }
            // Clearing drops codes left from an earlier kind or request, so the task asks only for
            // the current kind's codes.
            codePriceMap.clear();
            codePriceMap = getCodePriceMap(currentOfferingType);
            currentPriceTask.setCodePriceMap(codePriceMap);
            currentPriceTask.execute();
        }
    }

    /**
     * Fills the codePriceMap field rather than a new map, putting each company code of the
     * requested kind at 0.0, and returns that same field. It reads appData's full per-kind lists,
     * not only the past records. Codes shared by several records collapse to one key, and id 3
     * adds nothing, so for bonds the map stays as it was after clearing.
     */
    private HashMap<String, Double> getCodePriceMap(int offeringId) {
        switch (offeringId) {
            case 1:
                ArrayList<IPO> ipos = appData.getIpos();
                for (int i = 0; i < ipos.size(); i++) {
                    IPO ipo = (IPO) ipos.get(i);
                    codePriceMap.put(ipo.getCompanyCode(), (double) 0);
                }
                break;
            case 2:
                ArrayList<SMEIPO> smeIPOs = appData.getSmeIPOs();
                for (int i = 0; i < smeIPOs.size(); i++) {
                    SMEIPO smeipo = (SMEIPO) smeIPOs.get(i);
                    codePriceMap.put(smeipo.getCompanyCode(), (double) 0);
                }
                break;
            case 4:
                ArrayList<BuyBack> buyBacks = appData.getBuyBacks();
                for (int i = 0; i < buyBacks.size(); i++) {
                    BuyBack buyBack = (BuyBack) buyBacks.get(i);
                    codePriceMap.put(buyBack.getCompanyCode(), (double) 0);
                }
                break;
            case 5:
                ArrayList<OFSSection> ofsSections = appData.getOfsSections();
                for (int i = 0; i < ofsSections.size(); i++) {
                    OFSSection ofsSection = (OFSSection) ofsSections.get(i);
                    codePriceMap.put(ofsSection.getCompanyCode(), (double) 0);
                }
                break;
            case 6:
                ArrayList<RightIssues> rightIssues = appData.getRightIssues();
                for (int i = 0; i < rightIssues.size(); i++) {
                    RightIssues rightIssue = (RightIssues) rightIssues.get(i);
                    codePriceMap.put(rightIssue.getCompanyCode(), (double) 0);
                }
                break;
        }
        return codePriceMap;
    }

    /**
     * The parameter map is the task's result and hides the field of the same name. Records come
     * from appData's full list for the kind, and appData first applies its own NSE-based prices to
     * them using the stock_price_series array. For each record whose code is in the map, the map
     * price becomes the current price and the percentage change becomes the result, floored to a
     * whole number. Records whose codes are absent keep their values.
     */
    private void setCurrentPriceOfOffering(int offeringId, HashMap<String, Double> codePriceMap) {

        ArrayList records = null;
        switch (offeringId) {
            case 1:
                records = appData.getIpos();
                break;
            case 2:
                records = appData.getSmeIPOs();
                break;
            case 4:
                records = appData.getBuyBacks();
                break;
            case 5:
                records = appData.getOfsSections();
                break;
            case 6:
                records = appData.getRightIssues();
                break;
        }

        appData.setRecordsPriceFromNSEData(records, activity.getResources().getStringArray(R.array.stock_price_series));

        if (records == null)
            return;

        for (Object obj : records) {
            if (obj instanceof IPO) {
                IPO tipObject = (IPO) obj;
                double ltp = 0;
                String stockCode = tipObject.getCompanyCode();
                if (!codePriceMap.containsKey(stockCode))
                    continue;
                // IPO change is measured against the upper offer price. Example: offer price 2 of
                // 100 and ltp 112.4 give 12.4, floored to 12; ltp 99.5 gives -0.5, floored to -1.
                // A zero or negative value on either side leaves result 0.
                double curPrice = tipObject.getOfferPrice2();
                double curPriceUpdated = codePriceMap.get(stockCode);
                ltp = curPriceUpdated;
                double result = 0;
                if (ltp > 0 && curPrice > 0)
                    result = ((ltp - curPrice) * 100) / curPrice;
                result = Math.floor(result);
                tipObject.setCurrentPrice(ltp);
                tipObject.setResult(result);
            } else if (obj instanceof SMEIPO) {
                SMEIPO tipObject = (SMEIPO) obj;
                double ltp = 0;
                String stockCode = tipObject.getCompanyCode();
                if (!codePriceMap.containsKey(stockCode))
                    continue;
                // SME IPOs follow the IPO rule, also against the upper offer price.
                double curPrice = tipObject.getOfferPrice2();
                double curPriceUpdated = codePriceMap.get(stockCode);
                ltp = curPriceUpdated;
                double result = 0;
                if (ltp > 0 && curPrice > 0)
                    result = ((ltp - curPrice) * 100) / curPrice;
                result = Math.floor(result);
                tipObject.setCurrentPrice(ltp);
                tipObject.setResult(result);
            } else if (obj instanceof BuyBack) {
                AppDebugLog.println("BuyBack in setCurrentPriceOfOffering ");
                BuyBack tipObject = (BuyBack) obj;
                double ltp = 0;
                String stockCode = tipObject.getCompanyCode();
                if (!codePriceMap.containsKey(stockCode))
                    continue;
                // Buy back change runs the other way, relative to the buy back price: price 500
                // with ltp 450 gives (500 - 450) * 100 / 500 = 10, so a market price below the buy
                // back price shows as positive.
                double offerPrice = tipObject.getBuyBackPrice();
                double curPriceUpdated = codePriceMap.get(stockCode);
                ltp = curPriceUpdated;
                double result = 0;
                if (ltp > 0 && offerPrice > 0)
                    result = ((offerPrice - ltp) * 100) / offerPrice;
                result = Math.floor(result);
                tipObject.setCurrentPrice(ltp);
                tipObject.setResult(result);
                AppDebugLog.println("BuyBack LTP In setCurrentPriceOfOffering of PastOfferingsFragment : " + offerPrice + " : " + ltp + " : " + result + " : " + tipObject.getName());
            } else if (obj instanceof OFSSection) {
                AppDebugLog.println("OFSSection in setCurrentPriceOfOffering ");
                OFSSection tipObject = (OFSSection) obj;
                double ltp = 0;
                String stockCode = tipObject.getCompanyCode();

                if (!codePriceMap.containsKey(stockCode))
                    continue;
                double offerPrice;
                // An offer for sale found among the current offering's past records is measured
                // against its retail clearing price, any other one against its floor price.
                // Example: base 200 and ltp 210 give 5.
                boolean isMyOffering = appData.getCurrentOffering().getPastRecords().contains(tipObject);
                if (isMyOffering) {
                    // Retail Clearing Price
                    offerPrice = tipObject.getRclearingPrice();
                } else {
                    // Floor Price
                    offerPrice = tipObject.getFloorPrice();
                }
                double curPriceUpdated = codePriceMap.get(stockCode);
                ltp = curPriceUpdated;
                double result = 0;
                if (ltp > 0 && offerPrice > 0)
                    result = ((ltp - offerPrice) * 100) / offerPrice;
                result = Math.floor(result);
                tipObject.setCurrentPrice(ltp);
                tipObject.setResult(result);
                AppDebugLog.println("OFSSection LTP In setCurrentPriceOfOffering of PastOfferingsFragment : " + offerPrice + " : " + ltp + " : " + result + " : " + tipObject.getName());
            } else if (obj instanceof RightIssues) {
                RightIssues tipObject = (RightIssues) obj;
                double ltp = 0;
                String stockCode = tipObject.getCompanyCode();
                if (!codePriceMap.containsKey(stockCode))
                    continue;
                // Right issues compare against the offer price in the same direction as IPOs:
                // offer 50 with ltp 55 gives 10.
                double offerPrice = tipObject.getOfferPrice();
                double curPriceUpdated = codePriceMap.get(stockCode);
                ltp = curPriceUpdated;
                double result = 0;
                if (ltp > 0 && offerPrice > 0)
                    result = ((ltp - offerPrice) * 100) / offerPrice;
                result = Math.floor(result);
                tipObject.setCurrentPrice(ltp);
                tipObject.setResult(result);
                AppDebugLog.println("RightIssues LTP In setCurrentPriceOfOffering of PastOfferingsFragment : " + offerPrice + " : " + ltp + " : " + result + " : " + tipObject.getName());
            }
        }

    }

    /**
     * Executed when the CurrentPriceTask is complete
     */
    @Override
    public void taskCompleted(Object results) {
        // The result is cast without a check; a null map means no data came back, so records keep
        // their earlier prices. Both price flags are cleared whatever the outcome, so setList and
        // setLTP do not fetch again until something sets them. The list is redrawn before
        // currentPriceTask is nulled, and once it is null getStockLiveCurrentPrice may start a new
        // task.
        HashMap<String, Double> newCodePriceMap = (HashMap<String, Double>) results;
        if (newCodePriceMap != null) {
            // Valid Data
            setCurrentPriceOfOffering(currentOfferingType, newCodePriceMap);
        }
        appData.setGetCurrentPrice(false);
        ((OfferingsActivity) activity).setShouldGetCurPrice(false);
        showLTP();
        currentPriceTask = null;
        AppDebugLog.println("Process End : " + appData.getCurrentDateTime());
    }

    /**
     * Rebuilt on each call from the current sort state. The checked row is Math.abs(curSortItem) -
     * 1, so -3 checks position 2. The dialog cannot be cancelled by back or an outside touch,
     * leaving Apply, Cancel and Reset as its exits. It requires sortItemsAdapter, which only
     * setSortItems creates.
     */
    public void showSortItemDialog() {
        if (!isAdded())
            return;
        if (sortItemsDialog != null)
            sortItemsDialog = null;
        sortItemsDialog = new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.lbl_sort_using))
                .setSingleChoiceItems(sortItemsAdapter, Math.abs(curSortItem) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap sets the 1-based item and flips the marker: 1 or 3 become 2, and 2
                        // becomes 3. Example: from the default 3, one tap gives 2 and a second tap
                        // gives 3; with 2 sortList keeps the item's sign, with 3 it negates a
                        // positive item. setSortItems redraws the rows so the marker moves.
                        curSortItem = which + 1;
                        switch (curSortItemOrder) {
                            case 1:
                                curSortItemOrder = 2;
                                break;
                            case 2:
                                curSortItemOrder = 3;
                                break;
                            case 3:
                                curSortItemOrder = 2;
                                break;
                        }
                        setSortItems();
                    }
                })
                .setPositiveButton(context.getString(R.string.btn_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Apply sorts with the chosen state. Cancel closes without sorting, but
                        // curSortItem and curSortItemOrder keep any values set by taps.
                        sortList();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(context.getString(R.string.btn_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset re-sorts through appData and leaves curSortItem and
                        // curSortItemOrder as they are.
                        resetSort();
                    }
                }).setCancelable(false);

        // Building the dialog from the builder and showing it right away means each call makes a
        // new dialog with the current sort state.
        sortItemsDialog.create().show();
    }

    /**
     * Posted with a 100 ms delay so the selection is applied after the list has handled the
     * adapter change made just before.
     */
    private void goToListItem(final int position) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 100);
    }

    /**
     * appData puts the current offering's past records in its own order; the adapter is refilled
     * from them and the list scrolls to the top.
     */
    private void resetSort() {
        appData.sortPastOfferingRecords(appData.getCurrentOffering());
        String query = "";
        updateList(query);
        goToListItem(0);
    }

    /**
     * Stores the sort type on the current offering before Collections.sort runs on the shared past
     * records, so any comparison that reads it sees the new value; the list then redraws and
     * scrolls to the top. Example: item 4 with marker 3 is stored as -4, and item 4 with marker 2
     * as 4.
     */
    public void sortList() {
        // A negative sort item marks descending order
        if (curSortItemOrder == 3) {
            if (curSortItem > 0) {
                curSortItem = -curSortItem;
            }
        }
        appData.getCurrentOffering().setTrackerListSortType(curSortItem);
        AppDebugLog.println("In sortList : " + curSortItem + " : " + curSortItemOrder);
        Collections.sort(appData.getCurrentOffering().getPastRecords());
        showLTP();
        goToListItem(0);
    }

    /**
     * Creates the sort adapter once and redraws its rows each call so the marker follows the
     * current sort state.
     */
    private void setSortItems() {
        if (sortItemsAdapter == null) {
            sortItemsAdapter = new SortItemsAdapter();
        }
        sortItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Needs an attached fragment and a progress bar; bonds have no bar, so nothing changes for
     * them. Each show must be paired with cancelProgressDialog, or the window keeps
     * FLAG_NOT_TOUCHABLE.
     */
    public void showProgressDialog() {
        if (activity != null && isAdded()) {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                // Block touches while loading
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    /**
     * Clears only the flag the show call set, and only when a progress bar exists.
     */
    public void cancelProgressDialog() {
        if (activity != null && isAdded()) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    /**
     * Feeds the sort dialog's single-choice list from the tracker_sort_items array; each row shows
     * its label, its 1-based number and a marker taken from the fragment's sort state.
     */
    private class SortItemsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;

        public SortItemsAdapter() {
            // Inflating with the activity gives rows the activity's theme; the app context is used
            // only when there is no activity.
            if (activity != null)
                inflater = LayoutInflater.from(activity);
            else
                inflater = LayoutInflater.from(context);

            String[] arr = context.getResources().getStringArray(R.array.tracker_sort_items);

            items = new ArrayList<>(Arrays.asList(arr));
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
        public View getView(int position, View view, ViewGroup parent) {
            CellHolder cellHolder = null;
            if (view == null) {
                cellHolder = new CellHolder();
                view = inflater.inflate(R.layout.cell_sort_items, parent, false);
                cellHolder.sortView = view.findViewById(R.id.sortView);
                view.setTag(cellHolder);
            } else {
                cellHolder = (CellHolder) view.getTag();
            }
            String text = items.get(position);
            // Rows are numbered from 1 to match curSortItem; only the row whose number equals
            // Math.abs(curSortItem) shows curSortItemOrder, and the others show 1. Example:
            // curSortItem -3 marks the row at position 2.
            int item = position + 1;
            int itemOrder = 1;
            if (item == Math.abs(curSortItem))
                itemOrder = curSortItemOrder;
            cellHolder.sortView.setView(text, itemOrder, item);
            return view;
        }

        private class CellHolder {
            private CustomSortView sortView;

        }
    }

    /**
     * List adapter over a filtered copy of the current offering's past records, with two row
     * types, regular and withdrawn. getView fills the kind-specific columns through the get...Cell
     * helpers, then adds the price badge, the rating colour, title styling and status-based alpha.
     * Buttons route clicks back to the fragment and carry the record as a tag.
     */
    private class CustomAdapter extends BaseAdapter {
        private final int CELL_REGULAR = 0;
        private final int CELL_WITHDRAWN = 1;
        private LayoutInflater inflater;
        private ArrayList records;

        public CustomAdapter() {
            if (activity != null)
                inflater = LayoutInflater.from(activity);
            else
                inflater = LayoutInflater.from(context);

            // A separate list, so filtering never removes entries from the shared past records.
            records = new ArrayList();


        }

        public ArrayList getRecords() {
            return records;
        }

        /**
         * query must be non-null, since its length is read. The host is told whether a search is
         * active. If the first past record has no current price yet (0), appData fills prices from
         * NSE data, and also from BSE data when that record is an SME IPO; only the first record
         * is checked. An empty query copies every past record; a non-empty one keeps those
         * appData.isMatchedRecord accepts and skips repeats.
         */
        public void setRecords(String query) {

            ((OfferingsActivity) activity).setSearchResult(query != null && query.length() > 0);

            ArrayList pastRecords = appData.getCurrentOffering().getPastRecords();

            if (pastRecords.size() > 0) {
                Object obj = pastRecords.get(0);
                double currentPrice = 0;
                if (obj instanceof IPO) {
                    IPO item = (IPO) obj;
                    currentPrice = item.getCurrentPrice();
                } else if (obj instanceof SMEIPO) {
                    SMEIPO item = (SMEIPO) obj;
                    currentPrice = item.getCurrentPrice();
                } else if (obj instanceof BuyBack) {
                    BuyBack item = (BuyBack) obj;
                    currentPrice = item.getCurrentPrice();
                } else if (obj instanceof OFSSection) {
                    OFSSection item = (OFSSection) obj;
                    currentPrice = item.getCurrentPrice();
                } else if (obj instanceof RightIssues) {
                    RightIssues item = (RightIssues) obj;
                    currentPrice = item.getCurrentPrice();
                }
                if (currentPrice == 0) {
                    appData.setRecordsPriceFromNSEData(pastRecords, activity.getResources().getStringArray(R.array.stock_price_series));
                    if (obj instanceof SMEIPO) {
                        appData.setRecordsPriceFromBSEData(pastRecords);
                    }
                }
            }
            records.clear();
            // The contains check makes the filtered list hold each matching object once, even if
            // the past records list it twice.
            if (query.length() > 0) {
                for (Object object : pastRecords) {
                    if (records.contains(object))
                        continue;
                    boolean isMatched = false;
                    isMatched = appData.isMatchedRecord(object, query);
                    if (isMatched)
                        records.add(object);
                }
            } else {
                // An empty query copies the list as is, including any repeats.
                records.addAll(pastRecords);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must stay at 2 to match the two values getItemViewType returns, so ListView recycles
            // withdrawn and regular rows separately.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = records.get(position);
            String offeringStatus = appData.getOfferingStatus(obj);
            // Withdrawn is a case-insensitive match on appData's status text, so "withdrawn" also
            // counts; a null or empty status gives the regular type.
            if (offeringStatus != null && offeringStatus.length() > 0) {
                if (offeringStatus.equalsIgnoreCase("WITHDRAWN")) {
                    return CELL_WITHDRAWN;
                }
            }
            return CELL_REGULAR;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses the row holder, then fills the row in three steps: the kind-specific
         * cell helper, the price badge, and a styled title of rating and name with status-based
         * alpha. Rows whose name is empty stop after the first step.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int viewType = getItemViewType(position);
            CellHolder cellHolder = null;
            if (view == null) {
                cellHolder = new CellHolder();
                view = inflater.inflate(R.layout.cell_offerings_past, parent, false);
                cellHolder.imgAction = view.findViewById(R.id.imgAction);
                cellHolder.txtName = view.findViewById(R.id.txtName);
                cellHolder.ltpView = view.findViewById(R.id.ltpView);
                cellHolder.customLblView1 = view.findViewById(R.id.customLblView1);
                cellHolder.customLblView2 = view.findViewById(R.id.customLblView2);
                cellHolder.customLblView3 = view.findViewById(R.id.customLblView3);
                cellHolder.customLblView4 = view.findViewById(R.id.customLblView4);
                cellHolder.customLblView5 = view.findViewById(R.id.customLblView5);
                cellHolder.btnAlarm = view.findViewById(R.id.btnAlarm);
                cellHolder.btnStatus = view.findViewById(R.id.btnStatus);
                cellHolder.btnShare = view.findViewById(R.id.btnShare);
                cellHolder.btnChat = view.findViewById(R.id.btnChat);
                cellHolder.btnSubscription = view.findViewById(R.id.btnSubscription);
                cellHolder.arrow = view.findViewById(R.id.arrow);
                view.setTag(cellHolder);
            } else
                cellHolder = (CellHolder) view.getTag();
            // A position beyond the current records returns the view without filling it.
            if (position >= records.size())
                return view;
            Object obj = records.get(position);
            int cellNeutralColor = appTheme.getCellRecommendedColor();
            String name = "";
            String rating = "";
            String offerBasis = "";
            String buyBackType = "";
            double ltp = 0;
            double result = 0;


            if (obj instanceof IPO) {
                IPO item = (IPO) obj;
                name = item.getName();
                rating = item.getRating();
                ltp = item.getCurrentPrice();
                result = item.getResult();
                // Withdrawn IPOs, SME IPOs and bonds use the reduced withdrawn cell; withdrawn buy
                // backs, offers for sale and right issues keep their normal cells and only get a
                // struck-through name.
                if (viewType != CELL_REGULAR) {
                    getWithdrawnCell(obj, cellHolder);
                } else {
                    getIPOCell(item, cellHolder);
                }
            } else if (obj instanceof SMEIPO) {
                SMEIPO item = (SMEIPO) obj;
                name = item.getName();
                rating = item.getRating();
                ltp = item.getCurrentPrice();
                result = item.getResult();
                offerBasis = item.getPlatform();
                if (viewType != CELL_REGULAR) {
                    getWithdrawnCell(obj, cellHolder);
                } else {
                    getSMEIPOCell(item, cellHolder);
                }
            } else if (obj instanceof NCDBond) {
                NCDBond item = (NCDBond) obj;
                name = item.getName();
                rating = item.getRating();
                if (viewType != CELL_REGULAR) {
                    getWithdrawnCell(obj, cellHolder);
                } else {
                    getNCDBondCell(item, cellHolder);
                }
            } else if (obj instanceof BuyBack) {
                BuyBack item = (BuyBack) obj;
                name = item.getName();
                rating = item.getRating();
                buyBackType = item.getBuyBackType();
                ltp = item.getCurrentPrice();
                result = item.getResult();
                if (viewType != CELL_REGULAR) {
                    // Strike-through is added to the name's paint flags for a withdrawn buy back.
                    cellHolder.txtName.setPaintFlags(cellHolder.txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                getBuyBackCell(item, cellHolder);
            } else if (obj instanceof OFSSection) {
                OFSSection item = (OFSSection) obj;
                name = item.getName();
                rating = item.getRating();
                ltp = item.getCurrentPrice();
                result = item.getResult();
                if (viewType != CELL_REGULAR) {
                    cellHolder.txtName.setPaintFlags(cellHolder.txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                getOFSSectionCell(item, cellHolder);
            } else if (obj instanceof RightIssues) {
                RightIssues item = (RightIssues) obj;
                name = item.getName();
                rating = item.getRating();
                ltp = item.getCurrentPrice();
                result = item.getResult();
                if (viewType != CELL_REGULAR) {
                    cellHolder.txtName.setPaintFlags(cellHolder.txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                getRightIssueCell(item, cellHolder);
            }
            if (name.length() > 0) {
                // Hidden first so a recycled row does not keep another row's price. The badge
                // shows only for non-bond kinds with a price above 0; the change prints with
                // doubleFormat1 plus "%", in the avoid colour when negative and otherwise in the
                // recommended colour read earlier. Example: ltp 112.0 and result 12 show "112.0"
                // next to the formatted 12 and "%".
                cellHolder.ltpView.setVisibility(View.GONE);
                if (currentOfferingType != 3) {
                    if (ltp > 0) {
                        cellHolder.ltpView.setVisibility(View.VISIBLE);
                        String ltpStr = Double.toString(ltp);
                        String resultStr = AppConstant.doubleFormat1.format(result) + "%";
                        int fontColor = cellNeutralColor;
                        if (result < 0) {
                            fontColor = appTheme.getCellAvoidColor();
                        }
                        cellHolder.ltpView.setView(true, ltpStr, resultStr, fontColor);
                    }
                }

                // 0: subscribe, 1: recommended, 2: neutral, 3: avoid
                int recommendationType = 2;
                // A rating outside these four names keeps the neutral value 2.
                switch (rating) {
                    case "Subscribe":
                        recommendationType = 0;
                        break;
                    case "Recommended":
                        recommendationType = 1;
                        break;
                    case "Avoid":
                        recommendationType = 3;
                        break;
                    case "Neutral":
                        recommendationType = 2;
                        break;
                }

                // Overwrites cellNeutralColor with the rating colour, used for the side bar and
                // the rating text; the badge above has already used the earlier value.
                switch (recommendationType) {
                    case 0:
                        cellNeutralColor = appTheme.getCellSubscribeColor();
                        break;
                    case 1:
                        cellNeutralColor = appTheme.getCellRecommendedColor();
                        break;
                    case 3:
                        cellNeutralColor = appTheme.getCellAvoidColor();
                        break;
                    case 2:
                        cellNeutralColor = appTheme.getCellNeutralColor();
                        break;
                }

                cellHolder.imgAction.setBackgroundColor(cellNeutralColor);

                // The title is the rating, a space and the name, e.g. "Avoid Acme" with the rating
                // spanning 0 to 5. For SME IPOs the platform and for buy backs the buy back type
                // is appended after a space at 0.75 size; spanString is rebuilt from nameStr
                // because adding to the string does not change the builder.
                String nameStr = rating + " " + name;
                SpannableStringBuilder spanString = new SpannableStringBuilder(nameStr);
                if (offerBasis != null && offerBasis.length() > 0) {
                    if (obj instanceof SMEIPO) {
                        int start = nameStr.length();
                        nameStr += " " + offerBasis;
                        int end = nameStr.length();
                        spanString.clear();
                        spanString.append(nameStr);
                        spanString.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (buyBackType != null && buyBackType.length() > 0) {
                    if (obj instanceof BuyBack) {
                        int start = nameStr.length();
                        nameStr += " " + buyBackType;
                        int end = nameStr.length();
                        spanString.clear();
                        spanString.append(nameStr);
                        spanString.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (buyBackType != null && buyBackType.length() > 0) {
                    if (obj instanceof OFSSection) {
                        int start = nameStr.length();
                        nameStr += " " + buyBackType;
                        int end = nameStr.length();
                        spanString.clear();
                        spanString.append(nameStr);
                        spanString.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (buyBackType != null && buyBackType.length() > 0) {
                    if (obj instanceof RightIssues) {
                        int start = nameStr.length();
                        nameStr += " " + buyBackType;
                        int end = nameStr.length();
                        spanString.clear();
                        spanString.append(nameStr);
                        spanString.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The rating part, from 0 to the rating's length, gets the rating colour; the rest
                // of the title gets the status font colour below.
                int endIndex = rating.length();

                spanString.setSpan(new ForegroundColorSpan(cellNeutralColor), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int nameEndIndex = nameStr.length();

                // Status 1 bolds the whole title, uses the current text colour and gives full
                // theme alpha through setAlpha; any other status keeps normal text and the dimmer
                // getAlpha07F value on the title, arrow, labels and buttons.
                int status = appData.getOfferingCellStatus(obj);
                int fontColor = appTheme.getCellNormalTextColor();
                if (status == 1) {
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), endIndex, nameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fontColor = appTheme.getCellCurrentTextColor();
                }
                spanString.setSpan(new ForegroundColorSpan(fontColor), endIndex, nameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                cellHolder.txtName.setText(spanString);

                cellHolder.arrow.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);

                setAlpha(cellHolder.txtName, status);
                setAlpha(cellHolder.arrow, status);
                setAlpha(cellHolder.customLblView1, status);
                setAlpha(cellHolder.customLblView2, status);
                setAlpha(cellHolder.customLblView3, status);
                setAlpha(cellHolder.customLblView4, status);
                setAlpha(cellHolder.customLblView5, status);
                setAlpha(cellHolder.btnChat, status);
                setAlpha(cellHolder.btnSubscription, status);
                setAlpha(cellHolder.btnStatus, status);
                setAlpha(cellHolder.btnAlarm, status);
                setAlpha(cellHolder.btnShare, status);
            }
            return view;
        }

        /**
         * Status 1 uses appTheme.getAlpha and any other status appTheme.getAlpha07F.
         */
        private void setAlpha(View view, int status) {
            if (status == 1) {
                view.setAlpha(appTheme.getAlpha());
            } else {
                view.setAlpha(appTheme.getAlpha07F());
            }
        }

        /**
         * Reduced cell for withdrawn IPOs, SME IPOs and bonds: offer date range, offer price and
         * lot size, each "N/A" when missing. Only share and chat stay wired, and status, alarm,
         * subscription and labels 4 and 5 are hidden. The date range is parsed with ipoDateFormat
         * and reprinted with ipoDateCellFormat into ipo_date_value, and only when both start and
         * end are non-empty.
         */
        private void getWithdrawnCell(Object obj, CellHolder cellHolder) {
            AppDebugLog.println(" In getWithdrawnCell : " + obj);
            String dateLbl = getString(R.string.lbl_offer_date);
            String priceLbl = getString(R.string.lbl_offer_price);
            String lotSizeLbl = getString(R.string.lbl_lot_size);

            String date = "N/A";
            String price = "N/A";
            String lotSize = "N/A";
            if (obj instanceof IPO) {
                IPO item = (IPO) obj;

                if (item.getStartDate().length() > 0 && item.getEndDate().length() > 0) {
                    Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getStartDate());
                    Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getEndDate());

                    String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
                    String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);

                    date = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
                }

                double offerPrice1 = item.getOfferPrice();
                double offerPrice2 = item.getOfferPrice2();
                // Equal bounds print one price; otherwise the two formatted bounds are joined by
                // "-", e.g. 100 and 110. The test is exact double equality.
                if (offerPrice1 == offerPrice2) {
                    price = AppConstant.doubleFormat1.format(offerPrice1).trim();
                } else {
                    price = AppConstant.doubleFormat1.format(offerPrice1) + "-" + AppConstant.doubleFormat1.format(offerPrice2).trim();
                }
                int lotSizeValue = item.getLotSize();
                // A lot size of 0 or less stays "N/A".
                if (lotSizeValue > 0)
                    lotSize = Integer.toString(lotSizeValue).trim();

            } else if (obj instanceof SMEIPO) {
                SMEIPO item = (SMEIPO) obj;

                if (item.getStartDate().length() > 0 && item.getEndDate().length() > 0) {
                    Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getStartDate());
                    Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getEndDate());

                    String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
                    String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);

                    date = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
                }

                double offerPrice1 = item.getOfferPrice();
                double offerPrice2 = item.getOfferPrice2();
                if (offerPrice1 == offerPrice2) {
                    price = AppConstant.doubleFormat1.format(offerPrice1).trim();
                } else {
                    price = AppConstant.doubleFormat1.format(offerPrice1) + "-" + AppConstant.doubleFormat1.format(offerPrice2).trim();
                }
                int lotSizeValue = item.getLotSize();
                if (lotSizeValue > 0)
                    lotSize = Integer.toString(lotSizeValue).trim();

            } else if (obj instanceof NCDBond) {
                NCDBond item = (NCDBond) obj;

                if (item.getStartDate().length() > 0 && item.getEndDate().length() > 0) {
                    Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getStartDate());
                    Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getEndDate());

                    String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
                    String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);

                    date = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
                }

                double offerPrice1 = item.getOfferPrice();
                price = AppConstant.doubleFormat1.format(offerPrice1).trim();

                int lotSizeValue = item.getLotSize();
                if (lotSizeValue > 0)
                    lotSize = Integer.toString(lotSizeValue).trim();


            }
            // Withdrawn rows always get a struck-through name.
            cellHolder.txtName.setPaintFlags(cellHolder.txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setOnClickListener(cellHolder.btnShare, R.id.btnShare, obj);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, obj);

            int status = appData.getOfferingCellStatus(obj);
            int fontColor = appTheme.getCellNormalTextColor();
            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            cellHolder.customLblView1.setView(true, dateLbl, date, fontColor);
            // getDimension gives pixels; dividing by appData.getDensity turns that into a value
            // for setTextSize, which reads its argument as scaled pixels.
            float origDensity = context.getResources().getDimension(R.dimen.stock_tip_txt_size);
            cellHolder.customLblView1.getTxtLbl2().setTextSize(origDensity / appData.getDensity(context));
            cellHolder.customLblView2.setView(true, priceLbl, price, fontColor);
            cellHolder.customLblView3.setView(false, lotSizeLbl, lotSize, fontColor);

            cellHolder.customLblView4.setVisibility(View.GONE);
            cellHolder.customLblView5.setVisibility(View.GONE);
            cellHolder.btnStatus.setVisibility(View.GONE);
            cellHolder.btnAlarm.setVisibility(View.GONE);
            cellHolder.btnSubscription.setVisibility(View.GONE);
        }

        /**
         * Buy back cell: the period, buy back price and share count go in labels 1 to 3; label 4,
         * label 5 and the status, alarm and subscription buttons are hidden. The period stays
         * "N/A" unless both start and end dates are non-empty.
         */
        private void getBuyBackCell(BuyBack item, CellHolder cellHolder) {
            String buyBackPeriod = "N/A";

            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();
            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            String lbl = context.getString(R.string.lbl_buy_back_period);


            if (item.getStartDate().length() > 0 && item.getEndDate().length() > 0) {
                Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getStartDate());
                Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getEndDate());

                String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
                String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);

                buyBackPeriod = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
            }


            float origDensity = context.getResources().getDimension(R.dimen.stock_tip_txt_size);
            cellHolder.customLblView1.getTxtLbl2().setTextSize(origDensity / appData.getDensity(context));
            cellHolder.customLblView1.setView(true, lbl, buyBackPeriod, fontColor);


            // Buy Back Price Label
            lbl = context.getString(R.string.lbl_buy_back_price);
            double buyBackPrice = item.getBuyBackPrice();
            String buyBackPriceStr = AppConstant.doubleFormat1.format(buyBackPrice).trim();
            cellHolder.customLblView2.setView(true, lbl, buyBackPriceStr, fontColor);


            // Buy Back Shares Label
            lbl = context.getString(R.string.lbl_buy_back_shares);
            // Share count is formatted with currencyFormat.
            String buyBackSharesStr = AppConstant.currencyFormat.format(item.getBuyBackShares()).trim();

            cellHolder.customLblView3.setView(false, lbl, buyBackSharesStr, fontColor);


            cellHolder.customLblView4.setVisibility(View.GONE);
            cellHolder.customLblView5.setVisibility(View.GONE);
            cellHolder.btnStatus.setVisibility(View.GONE);
            cellHolder.btnAlarm.setVisibility(View.GONE);
            cellHolder.btnSubscription.setVisibility(View.GONE);

            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);

            // Weights of 0.25, 0.30, 0.20 and 0.25 add up to 1.0 across labels 1 to 4, even though
            // label 4 is hidden here.
            appData.setViewWeight(cellHolder.customLblView1, 0.25f);
            appData.setViewWeight(cellHolder.customLblView2, 0.30f);
            appData.setViewWeight(cellHolder.customLblView3, 0.20f);
            appData.setViewWeight(cellHolder.customLblView4, 0.25f);
        }

        /**
         * Full IPO cell: date via setDateView, listing price, offer price or range, subscription
         * and lot size, each "N/A" when zero or missing. The status button shows when an allotment
         * status exists, the alarm button when the cell status is not 2 and an allotment or
         * listing date exists, and the subscription button when a subscription URL exists. Each
         * button's visibility is set on every pass, so a recycled row does not keep another row's
         * buttons.
         */
        private void getIPOCell(IPO item, CellHolder cellHolder) {

            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();

            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            setDateView(item, cellHolder.customLblView1, fontColor);

            // Listing Price Label
            String lbl = context.getString(R.string.lbl_listing_price);
            String value = "N/A";
            double listingPrice = item.getListingPrice();
            if (listingPrice > 0)
                value = Double.toString(item.getListingPrice());
            cellHolder.customLblView2.setView(true, lbl, value, fontColor);


            // Offer Price Label
            double offerPriceMin = item.getOfferPrice();
            double offerPriceMax = item.getOfferPrice2();
            lbl = context.getString(R.string.lbl_offer_price);
            value = "N/A";
            // Equal bounds give one price, unequal bounds a "min-max" range, using exact double
            // equality.
            if (offerPriceMin == offerPriceMax) {
                value = AppConstant.doubleFormat1.format(offerPriceMin).trim();
            } else {
                value = AppConstant.doubleFormat1.format(offerPriceMin) + "-" + AppConstant.doubleFormat1.format(offerPriceMax).trim();
            }

            cellHolder.customLblView3.setView(true, lbl, value, fontColor);


            // Subscription Label
            lbl = context.getString(R.string.lbl_subscription);
            value = "N/A";
            double subscription = item.getSubscription();
            if (subscription > 0)
                value = Double.toString(subscription).trim();
            cellHolder.customLblView4.setView(true, lbl, value, fontColor);


            // Lot Size Label
            lbl = context.getString(R.string.lbl_lot_size);
            value = "N/A";
            int lotSize = item.getLotSize();
            if (lotSize > 0)
                value = Integer.toString(lotSize).trim();
            cellHolder.customLblView5.setView(false, lbl, value, fontColor);


            cellHolder.btnStatus.setVisibility(View.GONE);
            String allotmentStatus = item.getAllotmentStatus();
            if (allotmentStatus != null && allotmentStatus.length() > 0) {
                cellHolder.btnStatus.setVisibility(View.VISIBLE);
                setOnClickListener(cellHolder.btnStatus, R.id.btnStatus, item);
                changeAllotmentStatusBtn(item, cellHolder.btnStatus);
            }

            cellHolder.btnAlarm.setVisibility(View.GONE);
            // Rows with status 2 never offer an alarm.
            if (appData.getOfferingCellStatus(item) != 2) {
                String allotmentDate = item.getAllotmentDate();
                String listingDate = item.getListingDate();

                // Either an allotment or a listing date is enough to offer the alarm.
                if ((allotmentDate != null && allotmentDate.length() > 0) || (listingDate != null && listingDate.length() > 0)) {
                    cellHolder.btnAlarm.setVisibility(View.VISIBLE);
                    boolean isNotification = item.isAlarmActive();
                    if (isNotification) {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                    setOnClickListener(cellHolder.btnAlarm, R.id.btnAlarm, item);
                }
            }


            String subscriptionUrl = item.getSubscriptionUrl();
            if (subscriptionUrl != null && subscriptionUrl.length() > 0) {
                cellHolder.btnSubscription.setVisibility(View.VISIBLE);
                // The subscription button also carries label view 4 under R.id.txtSubscription,
                // beside the offering under its own id, so the click that reaches
                // appData.showLiveSubscription passes a view holding both.
                cellHolder.btnSubscription.setTag(R.id.txtSubscription, cellHolder.customLblView4);
                setOnClickListener(cellHolder.btnSubscription, R.id.btnSubscription, item);
            } else {
                cellHolder.btnSubscription.setVisibility(View.GONE);
            }

            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);
        }

        /**
         * Same layout and rules as getIPOCell, applied to an SME IPO.
         */
        private void getSMEIPOCell(SMEIPO item, CellHolder cellHolder) {

            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();

            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            setDateView(item, cellHolder.customLblView1, fontColor);

            // Listing Price Label
            String lbl = context.getString(R.string.lbl_listing_price);
            String value = "N/A";
            double listingPrice = item.getListingPrice();
            if (listingPrice > 0)
                value = Double.toString(item.getListingPrice());
            cellHolder.customLblView2.setView(true, lbl, value, fontColor);


            // Offer Price Label
            double offerPriceMin = item.getOfferPrice();
            double offerPriceMax = item.getOfferPrice2();
            lbl = context.getString(R.string.lbl_offer_price);
            value = "N/A";
            if (offerPriceMin == offerPriceMax) {
                value = AppConstant.doubleFormat1.format(offerPriceMin).trim();
            } else {
                value = AppConstant.doubleFormat1.format(offerPriceMin) + "-" + AppConstant.doubleFormat1.format(offerPriceMax).trim();
            }

            cellHolder.customLblView3.setView(true, lbl, value, fontColor);


            // Subscription Label
            lbl = context.getString(R.string.lbl_subscription);
            value = "N/A";
            double subscription = item.getSubscription();
            if (subscription > 0)
                value = Double.toString(subscription).trim();
            cellHolder.customLblView4.setView(true, lbl, value, fontColor);


            // Lot Size Label
            lbl = context.getString(R.string.lbl_lot_size);
            value = "N/A";
            int lotSize = item.getLotSize();
            if (lotSize > 0)
                value = Integer.toString(lotSize).trim();
            cellHolder.customLblView5.setView(false, lbl, value, fontColor);


            cellHolder.btnStatus.setVisibility(View.GONE);
            String allotmentStatus = item.getAllotmentStatus();
            if (allotmentStatus != null && allotmentStatus.length() > 0) {
                cellHolder.btnStatus.setVisibility(View.VISIBLE);
                setOnClickListener(cellHolder.btnStatus, R.id.btnStatus, item);
                changeAllotmentStatusBtn(item, cellHolder.btnStatus);
            }

            cellHolder.btnAlarm.setVisibility(View.GONE);
            if (appData.getOfferingCellStatus(item) != 2) {
                String allotmentDate = item.getAllotmentDate();
                String listingDate = item.getListingDate();
                if ((allotmentDate != null && allotmentDate.length() > 0) || (listingDate != null && listingDate.length() > 0)) {
                    cellHolder.btnAlarm.setVisibility(View.VISIBLE);
                    boolean isNotification = item.isAlarmActive();
                    if (isNotification) {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                    setOnClickListener(cellHolder.btnAlarm, R.id.btnAlarm, item);
                }
            }


            String subscriptionUrl = item.getSubscriptionUrl();
            if (subscriptionUrl != null && subscriptionUrl.length() > 0) {
                cellHolder.btnSubscription.setVisibility(View.VISIBLE);
                cellHolder.btnSubscription.setTag(R.id.txtSubscription, cellHolder.customLblView4);
                setOnClickListener(cellHolder.btnSubscription, R.id.btnSubscription, item);
            } else {
                cellHolder.btnSubscription.setVisibility(View.GONE);
            }
            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);
        }


        /**
         * Bond cell fills labels 1, 3, 4 and 5 and hides label 2; the status button shows when an
         * allotment status exists, but unlike IPOs it is not tinted through
         * changeAllotmentStatusBtn. No alarm or subscription button is offered.
         */
        private void getNCDBondCell(NCDBond item, CellHolder cellHolder) {

            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();

            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            String lbl = context.getString(R.string.lbl_offer_date);
            String value = "N/A";

            if (item.getStartDate().length() > 0 && item.getEndDate().length() > 0) {
                Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getStartDate());
                Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, item.getEndDate());

                String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
                String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);

                value = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
            }


            float origDensity = context.getResources().getDimension(R.dimen.stock_tip_txt_size);
            cellHolder.customLblView1.getTxtLbl2().setTextSize(origDensity / appData.getDensity(context));
            cellHolder.customLblView1.setView(true, lbl, value, fontColor);


            // Offer Price Label
            double offerPrice = item.getOfferPrice();
            lbl = context.getString(R.string.lbl_offer_price);
            value = "N/A";
            // An offer price of 0 or less stays "N/A".
            if (offerPrice > 0) {
                value = AppConstant.doubleFormat1.format(offerPrice).trim();

            }
            cellHolder.customLblView3.setView(true, lbl, value, fontColor);


            // Subscription Label
            lbl = context.getString(R.string.lbl_subscription);
            value = "N/A";
            double subscription = item.getSubscription();
            if (subscription > 0) {
                value = Double.toString(subscription).trim();
            }
            cellHolder.customLblView4.setView(true, lbl, value, fontColor);


            // Lot Size Label
            lbl = context.getString(R.string.lbl_lot_size);
            value = "N/A";
            int lotSize = item.getLotSize();
            if (lotSize > 0)
                value = Integer.toString(lotSize).trim();
            cellHolder.customLblView5.setView(false, lbl, value, fontColor);


            cellHolder.customLblView2.setVisibility(View.GONE);
            cellHolder.btnAlarm.setVisibility(View.GONE);
            cellHolder.btnSubscription.setVisibility(View.GONE);
            cellHolder.btnStatus.setVisibility(View.GONE);

            AppDebugLog.println("NCDBond : " + item.getAllotmentStatus());
            String allotmentStatus = item.getAllotmentStatus();
            if (allotmentStatus != null && allotmentStatus.length() > 0) {
                cellHolder.btnStatus.setVisibility(View.VISIBLE);
                setOnClickListener(cellHolder.btnStatus, R.id.btnStatus, item);
            }


            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);
        }

        /**
         * Offer for sale cell: end date via setDateView, then floor price, non-retail and retail
         * clearing prices and subscription, each "N/A" when zero; no status, alarm or subscription
         * button.
         */
        private void getOFSSectionCell(OFSSection item, CellHolder cellHolder) {
            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();

            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            setDateView(item, cellHolder.customLblView1, fontColor);

            // Floor Price Label
            double floorPrice = item.getFloorPrice();
            String lbl = context.getString(R.string.lbl_floor_price);
            String value = "N/A";

            if (floorPrice > 0)
                value = AppConstant.doubleFormat1.format(floorPrice).trim();
            cellHolder.customLblView2.setView(true, lbl, value, fontColor);


            // Non-Retail Clearing Price Label
            double nonRetailClearingPrice = item.getNrclearingPrice();
            lbl = context.getString(R.string.lbl_non_retail);
            value = "N/A";
            if (nonRetailClearingPrice > 0) {
                value = Double.toString(nonRetailClearingPrice).trim();
            }
            cellHolder.customLblView3.setView(true, lbl, value, fontColor);


            // Retail Clearing Price Label
            double retailClearingPrice = item.getRclearingPrice();
            lbl = context.getString(R.string.lbl_retail);
            value = "N/A";
            if (retailClearingPrice > 0) {
                value = Double.toString(retailClearingPrice).trim();
            }
            cellHolder.customLblView4.setView(true, lbl, value, fontColor);


            // Subscription Label
            lbl = context.getString(R.string.lbl_subscription);
            value = "N/A";
            double subscription = item.getSubscription();
            if (subscription > 0) {
                value = Double.toString(subscription).trim();
            }

            cellHolder.customLblView5.setView(false, lbl, value, fontColor);


            cellHolder.btnStatus.setVisibility(View.GONE);
            cellHolder.btnAlarm.setVisibility(View.GONE);
            cellHolder.btnSubscription.setVisibility(View.GONE);

            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);
        }


        /**
         * Right issue cell: date via setDateView, offer price, subscription and entitlement ratio,
         * with label 5 hidden. The alarm button shows only when the allotment date lies after now,
         * and the status button depends on the allotment URL.
         */
        private void getRightIssueCell(RightIssues item, CellHolder cellHolder) {
            int status = appData.getOfferingCellStatus(item);
            int fontColor = appTheme.getCellNormalTextColor();

            if (status == 1) {
                fontColor = appTheme.getCellCurrentTextColor();
            }

            setDateView(item, cellHolder.customLblView1, fontColor);

            // Offer Price Label
            double offerPrice = item.getOfferPrice();
            String lbl = context.getString(R.string.lbl_offer_price);
            String value = "N/A";

            if (offerPrice > 0)
                value = AppConstant.doubleFormat1.format(offerPrice).trim();
            cellHolder.customLblView2.setView(true, lbl, value, fontColor);


            // Subscription Label
            lbl = context.getString(R.string.lbl_subscription);
            value = "N/A";
            double subscription = item.getSubscription();
            if (subscription > 0) {
                value = Double.toString(subscription).trim();
            }
            cellHolder.customLblView3.setView(true, lbl, value, fontColor);


            // Entitlement Ratio Label
            lbl = context.getString(R.string.lbl_Entitlement_Ratio);
            value = "N/A";
            String entitRatio = item.getEntitlementRatio();
            // A null ratio stays "N/A"; an empty one prints as empty text.
            if (entitRatio != null)
                value = entitRatio.trim();
            cellHolder.customLblView4.setView(false, lbl, value, fontColor);


            cellHolder.customLblView5.setVisibility(View.GONE);

            cellHolder.btnAlarm.setVisibility(View.GONE);
            String allotmentDate = item.getAllotmentDate();
            Date currentDate = new Date();
            if (allotmentDate != null && allotmentDate.length() > 0) {
                Date allotDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, allotmentDate);
                // Compares with new Date(), which includes the time of day.
                if (allotDate.after(currentDate)) {
                    cellHolder.btnAlarm.setVisibility(View.VISIBLE);
                    boolean isNotification = item.isAlarmActive();
                    if (isNotification) {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        cellHolder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                    setOnClickListener(cellHolder.btnAlarm, R.id.btnAlarm, item);
                }
            }


            cellHolder.btnStatus.setVisibility(View.GONE);
            String allotmentStatus = item.getAllotmentUrl();
            if (allotmentStatus != null && allotmentStatus.length() > 0) {
                cellHolder.btnStatus.setVisibility(View.VISIBLE);
                setOnClickListener(cellHolder.btnStatus, R.id.btnStatus, item);
                changeAllotmentStatusBtn(item, cellHolder.btnStatus);
            }

            cellHolder.btnSubscription.setVisibility(View.GONE);

            setOnClickListener(cellHolder.btnShare, R.id.btnShare, item);
            setOnClickListener(cellHolder.btnChat, R.id.btnChat, item);
        }


        /**
         * Tints the status button normal first, then highlights it only for IPOs and SME IPOs
         * whose allotment is out and whose listing date is still after today. A missing or
         * "0000-00-00" listing date keeps the normal tint, and every other kind always keeps it.
         */
        private void changeAllotmentStatusBtn(Object obj, ImageView btnStatus) {
            btnStatus.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);

            String name = "";
            boolean isAllotmentOut = false;
            String listingDate = "";
            if (obj instanceof IPO) {
                IPO item = (IPO) obj;
                name = item.getName();
                isAllotmentOut = item.isAllotmentOut();
                listingDate = item.getListingDate();
            } else if (obj instanceof SMEIPO) {
                SMEIPO item = (SMEIPO) obj;
                name = item.getName();
                isAllotmentOut = item.isAllotmentOut();
                listingDate = item.getListingDate();
            }

            if (isAllotmentOut) {

                Date updatedListingDate = null;
                if (listingDate != null && listingDate.length() > 0 && !listingDate.equalsIgnoreCase("0000-00-00")) {
                    updatedListingDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, listingDate);
                }

                // Formatting now with ipoDateFormat and parsing it back drops whatever that format
                // leaves out, so today is compared on the same terms as the parsed listing date.
                String currentDateStr = appData.getDateStringFromDate(AppConstant.ipoDateFormat, new Date());
                Date currentDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, currentDateStr);

                if (updatedListingDate != null) {
                    if (currentDate.before(updatedListingDate)) {
                        // Current Date is before than Listing Date
                        btnStatus.setColorFilter(appTheme.getCellButtonSelectedNormalColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }

        /**
         * Chooses one date for the given label view: the allotment date if it is today or later,
         * else the listing date, else the end date. Example: with today the 10th, an allotment on
         * the 12th shows the allotment date; an allotment on the 8th with listing on the 15th
         * shows the listing date; neither shows the end date. Empty strings and "0000-00-00" count
         * as missing.
         */
        private void setDateView(Object obj, CustomLblView customLblView, int fontColor) {
            String name = "";
            String allotmentDateStr = "";
            String listingDateStr = "";
            String endDateStr = "";
            if (obj instanceof IPO) {
                IPO item = (IPO) obj;
                name = item.getName();
                allotmentDateStr = item.getAllotmentDate();
                listingDateStr = item.getListingDate();
            } else if (obj instanceof SMEIPO) {
                SMEIPO item = (SMEIPO) obj;
                name = item.getName();
                allotmentDateStr = item.getAllotmentDate();
                listingDateStr = item.getListingDate();
            } else if (obj instanceof OFSSection) {
                OFSSection item = (OFSSection) obj;
                name = item.getName();
                endDateStr = item.getEndDate();
            } else if (obj instanceof RightIssues) {
                RightIssues item = (RightIssues) obj;
                name = item.getName();
                allotmentDateStr = item.getAllotmentDate();
                endDateStr = item.getEndDate();
            }

            Date allotmentDate = null;
            // "0000-00-00" is treated like an empty string and never parsed.
            if (allotmentDateStr != null && allotmentDateStr.length() > 0 && !allotmentDateStr.equalsIgnoreCase("0000-00-00")) {
                allotmentDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, allotmentDateStr);
            }

            Date listingDate = null;
            if (listingDateStr != null && listingDateStr.length() > 0 && !listingDateStr.equalsIgnoreCase("0000-00-00")) {
                listingDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, listingDateStr);
            }

            Date endDate = null;
            if (endDateStr != null && endDateStr.length() > 0 && !endDateStr.equalsIgnoreCase("0000-00-00")) {
                endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, endDateStr);
            }

            String currentDateStr = appData.getDateStringFromDate(AppConstant.ipoDateFormat, new Date());
            Date currentDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, currentDateStr);

            String dateLbl = null;
            String date = null;
            // equals or before makes an allotment date of today still count as upcoming.
            if (allotmentDate != null && (currentDate.equals(allotmentDate) || currentDate.before(allotmentDate))) {
                // Allotment Date is today or later
                dateLbl = context.getString(R.string.lbl_allotment_date);
                date = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, allotmentDate);
            } else if (listingDate != null) {
                dateLbl = context.getString(R.string.lbl_listing_date);
                date = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, listingDate);
            } else {
                // No upcoming Allotment Date and no Listing Date
                dateLbl = context.getString(R.string.lbl_end_date);
                // endDate can be null here, e.g. an IPO with no upcoming allotment and no listing
                // date; the text shown then depends on what appData.getDateStringFromDate returns
                // for null.
                date = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
            }
            customLblView.setView(true, dateLbl, date, fontColor);
        }

        /**
         * Routes the view's clicks to the fragment's onClick and stores the record as a tag under
         * tagId, the key that handler reads. With tagId -1 or a null object, any earlier tag on a
         * recycled view is left in place.
         */
        private void setOnClickListener(View view, int tagId, Object object) {
            view.setOnClickListener(PastOfferingsFragment.this);
            if (tagId != -1)
                if (object != null)
                    view.setTag(tagId, object);
        }


        /**
         * Views looked up once per inflated row; labels 1 to 5 mean different things for each
         * offering kind, as set by the cell helpers.
         */
        private class CellHolder {
            private ImageView arrow;
            private ImageView btnAlarm, btnChat, btnShare, btnStatus, btnSubscription;
            private ImageView imgAction;
            private LTPView ltpView;
            private TextView txtName;
            private CustomLblView customLblView1;
            private CustomLblView customLblView2;
            private CustomLblView customLblView3;
            private CustomLblView customLblView4;
            private CustomLblView customLblView5;

        }


    }

}
