/*
 * Shows the proposed offerings of the offering type currently selected in the shared
 * ApplicationData, as a ListView whose row layout depends on that type. Setup waits until the
 * fragment is both added and visible to the user. It then registers itself with appData and either
 * asks the host OfferingsActivity for data, when no proposed records are held, or builds or
 * refreshes the list. For buy backs it can run a CurrentPriceTask; taskCompleted writes the
 * current prices and percentage gaps into the BuyBack records and redraws. Cell buttons carry
 * their record in a view tag and call back into onClick, and row taps open the offering details.
 */
package com.dorravex.ui.offerings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.PermissionRequestActivity;
import com.dorravex.custom.curprice.CurrentPriceTask;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.customviews.offerings.LTPView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the row click listener, the click listener for the share and chat buttons in every cell,
 * and the callback target of the price task. The host activity is cast to OfferingsActivity in
 * several places, so it must be one.
 */
public class ProposedOfferingsFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, TaskCompleteInterface {
    /**
     * Cached root view; non-null means the layout has been inflated and the list views found.
     */
    private View view = null;
    private Activity activity;
    private Context context;
    private ApplicationData appData;
    private AppTheme appTheme;
    /**
     * Paging flag kept for callers through the getter and setter; this class itself only resets it
     * to false in initialize.
     */
    private boolean isEndReached;
    /**
     * Last value passed to setUserVisibleHint; setInitialUI does nothing while it is false.
     */
    private boolean isVisibleToUser;
    private CustomAdapter adapter;
    private ListView listView;
    private TextView noRecordTxt;
    /**
     * Snapshot of the offering download ids, compared in onResume to tell whether the content
     * changed since the list was built.
     */
    private String contentIds;

    /**
     * Set in setList and read by getView to choose the cell binder, and by taskCompleted to choose
     * which records get prices.
     */
    private int currentOfferingType;

    /**
     * Non-null while a price request is running; taskCompleted sets it back to null, so at most
     * one request runs at a time.
     */
    private CurrentPriceTask currentPriceTask;
    /**
     * Maps each company code to a price; the keys are seeded with 0.0 before the map is handed to
     * the task.
     */
    private HashMap<String, Double> codePriceMap;

    /**
     * Called by the pager when this page is shown or hidden; it records the flag first because
     * setInitialUI reads it.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        setInitialUI();
    }

    /**
     * Runs setup again so the list follows the newly selected offering type; the same added and
     * visible checks apply.
     */
    public void tabChanged() {
        AppDebugLog.println("In tabChanged of ProposedOfferingsFragment : ");
        setInitialUI();
    }

    public void tabUnSelected() {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_sort).setVisible(false);
        if (activity instanceof PermissionRequestActivity) {
            ((PermissionRequestActivity) activity).setMenuItemsInitialStates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppDebugLog.println("In onCreateView of ProposedOfferingsFragment : ");
        // The inflated view is kept in a field and returned on later calls, so initialize and the
        // listener setup run only once per fragment instance. A kept view is set up again for its
        // tab, since the tab calls came while the page was detached.
        if (view == null) {//Inflate the layout only if it has not been inflated
            view = inflater.inflate(R.layout.fragment_proposed_offerings, container, false);
            // Needed so onPrepareOptionsMenu is called for this fragment.
            setHasOptionsMenu(true);
            listView = view.findViewById(R.id.listView);
            noRecordTxt = view.findViewById(R.id.noRecordsTxt);
            // Runs after listView and noRecordTxt are found, because it can reach setList, which
            // uses both.
            initialize();
        } else {
            setInitialUI();
        }
        return view;
    }

    /**
     * Loads shared data and theme, hands the ad container to the host, snapshots the content ids
     * and then runs the gated setup. The activity is cached here, and checkForNull fills it again
     * if it is still null.
     */
    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        context = appData.getAppContext();
        activity = getActivity();
        appTheme = appData.getAppTheme();
        isEndReached = false;
        ((OfferingsActivity) activity).setAdView((RelativeLayout) view.findViewById(R.id.adContainer));
        contentIds = appData.getOfferingContentDownloadIDs();

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        String currentDateString = AppConstant.ipoDateFormat.format(currentDate);

        setInitialUI();
    }

    @Override
    public void onResume() {
        AppDebugLog.println("In resume of ProposedOfferingsFragment");
        super.onResume();

        // A null view means onCreateView has not run yet, so there is nothing to refresh.
        if (view != null) {
            checkForNull();
            //Refresh the list if it contains a new content now
            if (appData.isOfferingUpdated(contentIds)) {
                // The new snapshot is taken before rebuilding, so a later resume with the same
                // content does not rebuild again.
                contentIds = appData.getOfferingContentDownloadIDs();
                setList();
            }
        }
    }

    /**
     * Refills cached fields that may still be null when setup runs from a tab or visibility call.
     * appData is filled before context because context comes from it, and listView can only be
     * found once view has been inflated.
     */
    private void checkForNull() {
        if (activity == null)
            activity = getActivity();
        if (appData == null)
            appData = ApplicationData.getSharedInstance();
        if (context == null)
            context = appData.getAppContext();
        if (listView == null) {
            listView = view.findViewById(R.id.listView);
        }
    }

    private void setInitialUI() {
        AppDebugLog.println("In setInitialUI of ProposedOfferingsFragment : " + isVisibleToUser + " : " + isAdded());
        // Either check failing makes this a no-op; a later visibility change, tab change or view
        // creation calls it again.
        if (!isAdded() || !isVisibleToUser)
            return;

        checkForNull();
        appData.setProposedOfferingsFragment(this);

        // An empty record list asks the host for data; the list itself is then not built here.
        if (shouldSendPagingRequest())
            sendPagingRequest();
        else setList();
    }

    /**
     * True when the current offering holds no proposed records.
     */
    private boolean shouldSendPagingRequest() {
        return appData.getCurrentOffering().getProposedRecords().size() <= 0;
    }

    /**
     * Delegates fetching to the host activity.
     */
    private void sendPagingRequest() {
        ((OfferingsActivity) activity).sendNewDataRequest(activity, true);
    }

    public boolean isEndReached() {
        return isEndReached;
    }

    public void setEndReached(boolean endReached) {
        isEndReached = endReached;
    }

    /**
     * Picks the title for the empty message from the offering type. The first call creates the
     * adapter and wires its listeners; later calls only refill it with no filter. For buy backs it
     * may then start a live price fetch.
     */
    public void setList() {
        currentOfferingType = appData.getCurrentOfferingId();
        String title = "";
        boolean shouldGetCurPrice = false;
        // Offering types: 1 IPO, 2 SME IPO, 3 bonds, 4 buy back, 6 right issues
        switch (currentOfferingType) {
            case 1:
                title = context.getString(R.string.lbl_ipos);
                break;
            case 2:
                title = context.getString(R.string.lbl_sme_ipos);
                break;
            case 3:
                title = context.getString(R.string.lbl_bonds);
                break;
            case 4:
                title = context.getString(R.string.lbl_buy_backs);
                // Only buy backs show live prices, and the host flag decides whether a fetch is
                // due; taskCompleted clears the flag.
                shouldGetCurPrice = ((OfferingsActivity) activity).isShouldGetCurPrice();
                break;
            case 6:
                title = context.getString(R.string.lbl_right_issues);
                break;
        }

        //Set the no record text view
        noRecordTxt.setText(String.format(context.getString(R.string.msg_no_proposed_offering), title));
        // The ListView shows this text in place of the rows whenever the adapter count is zero.
        listView.setEmptyView(noRecordTxt);

        if (adapter == null) {
            adapter = new CustomAdapter();
            // An empty search string means no filtering, so every proposed record is copied in.
            adapter.setRecords("");
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(((OfferingsActivity) activity).getOnScrollListener());
        } else
            updateList("");

        // Runs after the adapter exists, so the redraw in taskCompleted has an adapter to refill.
        if (shouldGetCurPrice)
            getStockLiveCurrentPrice();
    }

    /**
     * Refilters from appData and redraws; a non-empty searchStr keeps only matching records. It
     * does nothing before setList has created the adapter.
     */
    public void updateList(String searchStr) {
        if (adapter != null) {
            adapter.setRecords(searchStr);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cell binders store the record under the R.id.btnShare tag key. An IPO shares its name
     * and DRHP date; buy backs and right issues pass the whole record. A tag of any other class,
     * or none, shares nothing.
     */
    private void shareOffering(View view) {
        Object object = view.getTag(R.id.btnShare);
        if (object instanceof IPO) {
            IPO ipo = (IPO) object;
            appData.shareProposedOffering(activity, ipo.getName(), ipo.getDrhpDate());
        } else if (object instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) object;
            appData.shareBuyBack(activity, buyBack, 3);
        } else if (object instanceof RightIssues) {
            RightIssues rightIssues = (RightIssues) object;
            appData.shareRightIssues(activity, rightIssues, 3);
        }
    }

    //Handles button clicks for all cells; the clicked button is told apart by its id
    public void onClick(View view) {
        int tag = view.getId();
        int offeringType = appData.getCurrentOfferingId();
        switch (tag) {
            case R.id.btnChat:
                // The button's tag under R.id.btnChat holds the record of its cell.
                appData.goToDiscussion(activity, view);
                break;
            case R.id.btnShare:
                shareOffering(view);
                break;
        }
    }

    /**
     * The position indexes the adapter's filtered list, so it matches the row shown. The id is
     * narrowed from long to int. A record of no listed class leaves the id at -1 and the name
     * empty.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = adapter.getRecords().get(position);
        int recordId = -1;
        String recordName = "";

        if (object instanceof IPO) {
            IPO ipo = (IPO) object;
            recordId = (int) ipo.getId();
            recordName = ipo.getName();
        } else if (object instanceof SMEIPO) {
            SMEIPO smeipo = (SMEIPO) object;
            recordId = (int) smeipo.getId();
            recordName = smeipo.getName();
        } else if (object instanceof NCDBond) {
            NCDBond ncdBond = (NCDBond) object;
            recordId = (int) ncdBond.getId();
            recordName = ncdBond.getName();
        } else if (object instanceof BuyBack) {
            BuyBack buyBack = (BuyBack) object;
            recordId = (int) buyBack.getId();
            recordName = buyBack.getName();
        } else if (object instanceof RightIssues) {
            RightIssues rightIssues = (RightIssues) object;
            recordId = (int) rightIssues.getId();
            recordName = rightIssues.getName();
        }

        int offeringType = appData.getCurrentOfferingId();
        appData.goToOfferingDetails(activity, offeringType, recordId, recordName, 3);
    }

    /**
     * The result is cast unchecked. A null map skips the price update, but the flags are still
     * cleared and the list redrawn. Both flags are turned off so the next setList does not fetch
     * again, and nulling the task lets a later fetch start.
     */
    public void taskCompleted(Object result) {
        HashMap<String, Double> priceMap = (HashMap<String, Double>) result;
        if (priceMap != null) {
            setCurrentPriceOfOffering(currentOfferingType, priceMap);
        }
        appData.setGetCurrentPrice(false);
        ((OfferingsActivity) activity).setShouldGetCurPrice(false);
        showLTP();
        currentPriceTask = null;
        AppDebugLog.println("Process End : " + appData.getCurrentDateTime());
    }

    /**
     * Redraws with no filter; buy back cells show the LTP view once their current price is above
     * zero.
     */
    private void showLTP() {
        updateList("");
    }

    /**
     * Runs only when the network is available. A new task and a new map are created together, and
     * an existing task makes the call return, so the map is never refilled while a request is
     * running.
     */
    private void getStockLiveCurrentPrice() {
        if (appData.isNetworkAvailable()) {
            AppDebugLog.println("2. Process Start For Get Price : Proposed Offering - " + appData.getCurrentDateTime());
            if (currentPriceTask == null) {
                codePriceMap = new HashMap<>();
                currentPriceTask = new CurrentPriceTask(activity, this);
            } else if (currentPriceTask instanceof CurrentPriceTask)
                return;
            codePriceMap.clear();
            // getCodePriceMap adds into this same field and returns it, so the task gets the
            // cleared and refilled map.
            codePriceMap = getCodePriceMap(currentOfferingType);
            currentPriceTask.setCodePriceMap(codePriceMap);
            currentPriceTask.execute();
        }
    }

    /**
     * Only buy backs add keys, each company code with 0.0; repeated codes end up as one key. Other
     * types return the map unchanged.
     */
    private HashMap<String, Double> getCodePriceMap(int offeringType) {
        ArrayList<BuyBack> buyBacks;
        switch (offeringType) {
            case 4:
                buyBacks = appData.getBuyBacks();
                for (BuyBack buyBack : buyBacks) {
                    codePriceMap.put(buyBack.getCompanyCode(), 0.0);
                }
        }
        return codePriceMap;
    }

    /**
     * For buy backs, computes the percentage by which the current price sits below the buy back
     * price. setRecordsPriceFromNSEData gets the records, which are null for other types, before
     * the null check returns. Records whose code is missing from priceMap keep their old values.
     */
    private void setCurrentPriceOfOffering(int offeringType, HashMap<String, Double> priceMap) {
        String stockName;
        double buyBackPrice;
        double curPrice;
        double result;
        ArrayList<BuyBack> buyBacks = null;

        switch (offeringType) {
            case 4:
                buyBacks = appData.getBuyBacks();
                break;
        }

        String[] arrTickLogos = activity.getResources().getStringArray(R.array.stock_price_series);
        appData.setRecordsPriceFromNSEData(buyBacks, arrTickLogos);
        if (buyBacks == null)
            return;

        for (BuyBack buyBack : buyBacks) {
            stockName = buyBack.getCompanyCode();

            if (!priceMap.containsKey(stockName))
                continue;

            buyBackPrice = buyBack.getBuyBackPrice();
            curPrice = priceMap.get(stockName);

            result = 0;
            if (curPrice > 0 && buyBackPrice > 0) {
                // Example: buy back price 500 and current price 440 give (60 × 100) / 500 = 12.0.
                // Either price at or below zero leaves the result 0.
                result = ((buyBackPrice - curPrice) * 100) / buyBackPrice;
            }
            // Floor rounds toward negative infinity, so 12.6 becomes 12 and -2.5 becomes -3.
            result = Math.floor(result);
            // The current price is stored even when it is 0; the cell shows the LTP view only for
            // prices above zero.
            buyBack.setCurrentPrice(curPrice);
            buyBack.setResult(result);
        }
    }

    /**
     * Holds a possibly filtered copy of the current offering's proposed records; the untyped list
     * can mix record classes.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList records;

        public CustomAdapter() {
            // Falls back to the application context when no activity is cached yet.
            if (activity != null)
                this.inflater = LayoutInflater.from(activity);
            else
                this.inflater = LayoutInflater.from(context);
            records = new ArrayList();
        }

        /**
         * Returns the live list, not a copy; onItemClick indexes it directly.
         */
        public ArrayList getRecords() {
            return records;
        }

        /**
         * Rebuilds the list from appData on every call. With a filter, a record already added is
         * skipped, so duplicates appear once; without one, every entry, duplicates included, is
         * copied. Callers pass "" for no filter.
         */
        public void setRecords(String searchStr) {
            ArrayList objects = appData.getCurrentOffering().getProposedRecords();
            records.clear();
            if (searchStr.length() > 0) {
                for (Object tmp : objects) {
                    if (records.contains(tmp))
                        continue;
                    if (appData.isMatchedRecord(tmp, searchStr))
                        records.add(tmp);
                }
            } else
                records.addAll(objects);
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
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_offerings_proposed, parent, false);

                holder = new CellHolder();
                holder.txtName = convertView.findViewById(R.id.txtName);
                holder.customLblView1 = convertView.findViewById(R.id.customLblView1);
                holder.customLblView2 = convertView.findViewById(R.id.customLblView2);
                holder.customLblView3 = convertView.findViewById(R.id.customLblView3);
                holder.ltpView = convertView.findViewById(R.id.ltpView);
                holder.btnShare = convertView.findViewById(R.id.btnShare);
                holder.btnChat = convertView.findViewById(R.id.btnChat);
                holder.arrow = convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }

            // Recycled rows may come from a buy back cell that showed these views, so they are
            // hidden before each bind and only the buy back binder shows them again.
            holder.ltpView.setVisibility(View.GONE);
            holder.customLblView3.setVisibility(View.GONE);

            Object object = records.get(position);
            // The cast must match the record class of the current offering type.
            switch (currentOfferingType) {
                case 1:
                    getIPOCell((IPO) object, holder);
                    break;
                case 4:
                    getBuyBackCell((BuyBack) object, holder);
                    break;
                case 6:
                    geRightIssuesCell((RightIssues) object, holder);
                    break;
            }

            // The arrow is tinted on every bind with the theme's current button color.
            holder.arrow.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
            return convertView;
        }

        /**
         * Fills a buy back cell. The name is followed by the buy back type at 75% size. Example:
         * name "ABC" (length 3) and type "Tender" give "ABC Tender", and the span from 3 to 10
         * covers " Tender".
         */
        private void getBuyBackCell(BuyBack buyBack, CellHolder holder) {
            int color = appTheme.getCellNormalTextColor();

            String type = buyBack.getBuyBackType();
            String name = buyBack.getName();
            int start = name.length();
            String nameWithType = name + " " + type;
            int end = nameWithType.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(nameWithType);
            builder.setSpan(new RelativeSizeSpan(0.75f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.txtName.setText(builder);

            String date;
            String label1, label2;
            double price;
            Date dateToConvert = null;
            String dateString = buyBack.getRecordDate();
            // The record date is preferred; without one, the board meeting date is shown under its
            // own label, and an empty board date is passed on unconverted.
            if (dateString != null && dateString.length() > 0) {
                label1 = context.getString(R.string.lbl_rec_date);
                dateToConvert = appData.getDateFromDateString(AppConstant.ipoDateFormat, dateString);
                date = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, dateToConvert);
            } else {
                label1 = context.getString(R.string.lbl_board_meeting_date);
                date = buyBack.getBoardMeetingDate();
                if (date != null && date.length() > 0) {
                    dateToConvert = appData.getDateFromDateString(AppConstant.ipoDateFormat, date);
                    date = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, dateToConvert);
                }
            }
            // getDimension returns pixels, and dividing by density turns them back into the unit
            // setTextSize expects. Example: 24 px at density 2 gives 12.
            float textSize = context.getResources().getDimension(R.dimen.stock_tip_txt_size) / appData.getDensity(context);
            holder.customLblView1.getTxtLbl2().setTextSize(textSize);
            holder.customLblView1.setView(true, label1, date, color);

            label2 = context.getString(R.string.lbl_buy_back_price);
            price = buyBack.getBuyBackPrice();
            String price_str = AppConstant.doubleFormat1.format(price).trim();
            holder.customLblView2.setView(true, label2, price_str, color);

            label2 = context.getString(R.string.lbl_buy_back_shares);
            String shares_str = AppConstant.currencyFormat.format(buyBack.getBuyBackShares()).trim();
            // The shares line is the only content that makes the third label view visible.
            holder.customLblView3.setView(false, label2, shares_str, color);
            holder.customLblView3.setVisibility(View.VISIBLE);

            holder.btnShare.setOnClickListener(ProposedOfferingsFragment.this);
            // The tag is keyed by the button's id; shareOffering and goToDiscussion read the
            // record back from it.
            holder.btnShare.setTag(R.id.btnShare, buyBack);

            holder.btnChat.setOnClickListener(ProposedOfferingsFragment.this);
            holder.btnChat.setTag(R.id.btnChat, buyBack);

            double curLtpPrice = buyBack.getCurrentPrice();
            // Shown only after a price has been fetched. A negative result, meaning the current
            // price is above the buy back price, uses the avoid color instead of the recommended
            // one.
            if (curLtpPrice > 0) {
                holder.ltpView.setVisibility(View.VISIBLE);
                double result = buyBack.getResult();
                String stockLTP = Double.toString(curLtpPrice);
                String diff = AppConstant.doubleFormat1.format(result) + "%";
                int recommendColor = appTheme.getCellRecommendedColor();
                recommendColor = result < 0 ? appTheme.getCellAvoidColor() : recommendColor;
                holder.ltpView.setView(true, stockLTP, diff, recommendColor);
            }
        }

        /**
         * Fills an IPO cell with its DRHP date and approval date, each converted from the data
         * format to the cell format.
         */
        private void getIPOCell(IPO ipo, CellHolder holder) {
            String label;
            int color = appTheme.getCellNormalTextColor();
            holder.txtName.setText(ipo.getName());

            Date date;
            String dateString = ipo.getDrhpDate();
            // The date views are written only when a date is present. An empty date shows N/A in
            // place of the recycled view's previous text.
            if (dateString != null && dateString.length() > 0) {
                date = appData.getDateFromDateString(AppConstant.ipoDateFormat, ipo.getDrhpDate());
                label = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, date);
                holder.customLblView1.getTxtLbl2().setText(label);
                holder.customLblView1.getTxtLbl2().setTextColor(color);
                holder.customLblView1.getImgDivider().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.customLblView1.getTxtLbl2().setText("N/A");
            }

            dateString = ipo.getApprovalDate();
            if (dateString != null && dateString.length() > 0) {
                date = appData.getDateFromDateString(AppConstant.ipoDateFormat, ipo.getApprovalDate());
                label = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, date);
                holder.customLblView2.getTxtLbl2().setText(label);
                holder.customLblView2.getTxtLbl2().setTextColor(color);
            } else {
                holder.customLblView2.getTxtLbl2().setText("N/A");
            }

            holder.btnShare.setOnClickListener(ProposedOfferingsFragment.this);
            holder.btnShare.setTag(R.id.btnShare, ipo);

            holder.btnChat.setOnClickListener(ProposedOfferingsFragment.this);
            holder.btnChat.setTag(R.id.btnChat, ipo);
        }

        /**
         * Fills a right issue cell the same way as an IPO cell, taking its second date from the
         * IPO approval date.
         */
        private void geRightIssuesCell(RightIssues rightIssues, CellHolder holder) {
            int color = appTheme.getCellNormalTextColor();
            holder.txtName.setText(rightIssues.getName());

            Date date;
            String dateString = rightIssues.getDrhpDate();
            String label;
            if (dateString != null && dateString.length() > 0) {
                date = appData.getDateFromDateString(AppConstant.ipoDateFormat, rightIssues.getDrhpDate());
                label = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, date);
                holder.customLblView1.getTxtLbl2().setText(label);
                holder.customLblView1.getTxtLbl2().setTextColor(color);
                holder.customLblView1.getImgDivider().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.customLblView1.getTxtLbl2().setText("N/A");
            }

            dateString = rightIssues.getIpoApprovalDate();
            if (dateString != null && dateString.length() > 0) {
                date = appData.getDateFromDateString(AppConstant.ipoDateFormat, rightIssues.getIpoApprovalDate());
                label = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, date);
                holder.customLblView2.getTxtLbl2().setText(label);
                holder.customLblView2.getTxtLbl2().setTextColor(color);
            } else {
                holder.customLblView2.getTxtLbl2().setText("N/A");
            }

            holder.btnShare.setOnClickListener(ProposedOfferingsFragment.this);
            holder.btnShare.setTag(R.id.btnShare, rightIssues);

            holder.btnChat.setOnClickListener(ProposedOfferingsFragment.this);
            holder.btnChat.setTag(R.id.btnChat, rightIssues);
        }

        /**
         * Caches a row's child views so the view lookups run once for each inflated row.
         */
        private class CellHolder {
            private TextView txtName;
            private CustomLblView customLblView1;
            private CustomLblView customLblView2;
            private CustomLblView customLblView3;
            private LTPView ltpView;
            private ImageView btnShare;
            private ImageView btnChat;
            private ImageView arrow;
        }
    }
}
