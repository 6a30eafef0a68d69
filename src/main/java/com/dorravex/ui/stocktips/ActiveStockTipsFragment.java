/*
 * Shows a list of stock tips grouped into collapsible sections by duration, with each tip's live
 * price and percent change, inside a StockTipsActivity. onCreateView inflates the layout once and
 * calls initialize, which sets up the shared objects and runs setList. setList attaches the inner
 * adapter on first use, rebuilds the keys/listMap grouping from stocks through setListItems,
 * refreshes the adapter and expands every section. The adapter reads keys for section order and
 * listMap for each section's tips. Tapping a tip hands its id to the activity's goToDetails.
 */
package com.dorravex.ui.stocktips;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.CustomSpan;
import com.dorravex.customviews.offerings.CustomLblView;
import com.dorravex.customviews.offerings.LTPView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.stock.StockTip;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActiveStockTipsFragment extends Fragment implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener {

    /**
     * Maps each section name to the tips in that section; rebuilt together with keys by
     * setListItems, so the two always hold the same section names.
     */
    private HashMap<String, ArrayList<StockTip>> listMap;
    private ArrayList<StockTip> stocks;
    private ExpandableListAdapter adapter;
    private ExpandableListView listView;
    private CustomSpan customSpan;
    /**
     * Section names in display order, the order in which each first got a tip; the adapter indexes
     * groups through this list because a HashMap keeps no order.
     */
    private ArrayList<String> keys;

    private Context context;
    private ApplicationData appData;
    private StockTipsActivity activity;
    /**
     * Cached root view: once it is set, onCreateView returns it again instead of inflating a new
     * one, and tabChanged and onResume use it as a sign that initialize has already run.
     */
    private View view = null;
    private AppTheme appTheme;

    /**
     * Only refills any null references through checkForNull; the list itself is not rebuilt here,
     * that happens only in setList.
     */
    public void tabChanged() {
        // We are on this tab now
        AppDebugLog.println("In tabChanged of ActiveStockTipsFragment : ");

        if (view != null) {
            checkForNull();
        }
    }

    public void tabUnSelected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppDebugLog.println("In onCreateView of ActiveStockTipsFragment : ");

        // Inflating only on the first call keeps listView, the adapter and its listeners tied to
        // the same view tree across later onCreateView calls.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_active_stock_tips,
                    container, false);

            setHasOptionsMenu(false);

            // listView has to be found before initialize, because initialize ends in setList,
            // which attaches the adapter to it.
            listView = view.findViewById(R.id.listView);
            initialize();
        }
        return view;
    }

    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        context = appData.getAppContext();

        appTheme = appData.getAppTheme();

        // The cast requires the host activity to be a StockTipsActivity; it receives this layout's
        // ad container to fill.
        activity = (StockTipsActivity) getActivity();
        activity.setAdView((RelativeLayout) view.findViewById(R.id.adContainer));

        customSpan = new CustomSpan();

        // These containers must exist before setInitialUI, since setListItems clears and fills
        // them right away.
        stocks = new ArrayList<>();
        keys = new ArrayList<>();
        listMap = new HashMap<>();

        setInitialUI();
    }

    @Override
    public void onResume() {
        AppDebugLog.println("In resume of ActiveStockTipsFragment");
        super.onResume();
        if (view != null) {
            checkForNull();
        }
    }

    /**
     * Lazily restores the activity, app data, context, stock list and span helper if any is null;
     * appData is set before context because context is read from it. It does not recreate keys,
     * listMap, appTheme or the adapter.
     */
    private void checkForNull() {
        if (activity == null) {
            activity = (StockTipsActivity) getActivity();
        }
        if (appData == null) {
            appData = ApplicationData.getSharedInstance();
        }
        if (context == null) {
            context = appData.getAppContext();
        }
        if (stocks == null) {
            stocks = new ArrayList<>();
        }
        if (customSpan == null) {
            customSpan = new CustomSpan();
        }
    }

    private void setInitialUI() {
        setList();
    }

    public void setList() {
        checkForNull();

        // The adapter, empty view and click listeners are set up only once; later setList calls
        // reuse them and only rebuild the data.
        if (adapter == null) {
            adapter = new ExpandableListAdapter();
            View emptyView = view.findViewById(R.id.noRecordsTxt);
            // The ExpandableListView shows noRecordsTxt in place of the list while the adapter
            // reports zero groups.
            listView.setEmptyView(emptyView);

            listView.setAdapter(adapter);
            listView.setOnGroupExpandListener(this);
            listView.setOnGroupClickListener(this);
            listView.setOnChildClickListener(this);
        }

        setListItems();

        // The adapter reads keys and listMap directly, so it must be told of the change after
        // every rebuild before the list draws again.
        adapter.notifyDataSetChanged();

        expandAll();
    }

    /**
     * Rebuilds the grouping: for each duration name in the stock_tips_duration array, in array
     * order, every tip whose duration matches it ignoring case goes into that section. Tips with a
     * duration not in the array appear in no section, and a section with no matching tips gets no
     * group.
     */
    private void setListItems() {
        stocks.clear();

        // The list is emptied and then handed to the shared app data; the loop below groups
        // whatever the list holds once this call returns.
        appData.setCurStockTips(stocks);

        keys.clear();
        listMap.clear();

        String[] sectionArray = getResources().getStringArray(R.array.stock_tips_duration);
        ArrayList<StockTip> stockList;
        String section;
        for (String duration : sectionArray) {
            section = duration;
            for (StockTip stockTip : stocks) {

                if (section.equalsIgnoreCase(stockTip.getDuration())) {
                    // The first matching tip creates the section, which is why keys grows in array
                    // order; e.g. with a duration array of A, B and tips only in B, keys ends as
                    // just [B].
                    if (!listMap.containsKey(section)) {
                        stockList = new ArrayList<>();
                        stockList.add(stockTip);
                        keys.add(section);
                        listMap.put(section, stockList);
                    } else {
                        stockList = listMap.get(section);
                        // contains uses StockTip equality, so a tip equal to one already in the
                        // section is not added twice.
                        if (!stockList.contains(stockTip))
                            stockList.add(stockTip);
                    }
                }
            }
        }
    }

    /**
     * Expands every group so all sections start open after each rebuild.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (i < adapter.getGroupCount())
                listView.expandGroup(i);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false leaves the default handling in place, so tapping a header still expands
        // or collapses it.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        StockTip stockTip = (StockTip) adapter.getChild(groupPosition,
                childPosition);
        activity.goToDetails(stockTip.getId());

        // False lets the list apply its normal child-click handling after the details navigation
        // starts.
        return false;
    }

    /**
     * Returns the same list object that setListItems clears and refills, not a copy.
     */
    public ArrayList<StockTip> getStocks() {
        return stocks;
    }

    // ----------- Adapter for the ExpandableListView --------------------//

    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        /**
         * The activity's inflater is preferred; the application context is used only when no
         * activity is set yet.
         */
        public ExpandableListAdapter() {
            if (activity != null) {
                inflater = LayoutInflater.from(activity);
            } else {
                inflater = LayoutInflater.from(context);
            }
        }

        @Override
        public int getGroupCount() {
            return listMap.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group position indexes keys first, then listMap; both come from the same
            // rebuild, so every key has a list.
            return listMap.get(keys.get(groupPosition)).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return keys.get(groupPosition);
        }

        @Override
        public StockTip getChild(int groupPosition, int childPosition) {
            return listMap.get(keys.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds is false, so ids change whenever the sections
         * are rebuilt.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            GroupHolder holder;

            // Holder pattern: a new row is inflated and its label cached in a tag, while a
            // recycled row reuses its tag and is only rebound below.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.section_stock_tips,
                                parent, false);

                holder =  new GroupHolder();

                holder.txtLbl = convertView.findViewById(R.id.txtLbl);
                convertView.setTag(holder);

            } else {
                holder = (GroupHolder) convertView.getTag();
            }


                holder.txtLbl.setText(getGroup(groupPosition));
            ImageView indicator = convertView.findViewById(R.id.explicit_indicator);
            // The arrow is tinted with the theme's current text colour on every bind, as a
            // recycled row may come from another theme state.
            indicator.setColorFilter(appTheme.getCellCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
            if (isExpanded) {
                indicator.setImageResource(R.drawable.stock_tips_arrow_open);

            } else {
                indicator.setImageResource(R.drawable.stock_tips_arrow_close);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildHolder holder;

            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.cell_stock_tips_active, parent, false);

                holder.imgAction=convertView.findViewById(R.id.imgAction);
                holder.txtStockName=convertView.findViewById(R.id.txtName);
                holder.ltpView=convertView.findViewById(R.id.ltpView);
                holder.recDateView=convertView.findViewById(R.id.recordDateView);
                holder.recPriceView=convertView.findViewById(R.id.recordPriceView);
                holder.targetPriceView=convertView.findViewById(R.id.targetPriceView);
                holder.stopLossView=convertView.findViewById(R.id.stopLossView);

                convertView.setTag(holder);
            } else {
                holder =  (ChildHolder) convertView.getTag();
            }


                int greenColor = appTheme.getCellStockPositiveColor();
                int redColor = appTheme.getCellStockNegativeColor();
                int skyBlueColor = appTheme.getAccentColor();
                StockTip stockTip = getChild(groupPosition, childPosition);

                String stockCode = stockTip.getCode();
                String type = stockTip.getType();
                int actionColor;

                // Any type other than SELL, matched ignoring case, counts as a buy and gets the
                // positive colour.
                if (type.equalsIgnoreCase("SELL")) {
                    actionColor = redColor;
                } else {
                    actionColor = greenColor;
                }

                holder.imgAction.setBackgroundColor(actionColor);

                String text = type + " " + stockCode;

                Spannable spannable = new SpannableStringBuilder(text);

                // For "SELL ABC" the type span covers 0 to 4 and the code span covers 4 to 8, so
                // the bold accent style also covers the space before the code.
                int actionEndIndex = type.length();
                int codeStartIndex = actionEndIndex;
                int codeEndIndex = text.length();

                spannable.setSpan(new ForegroundColorSpan(actionColor), 0,
                        actionEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new StyleSpan(Typeface.BOLD), codeStartIndex,
                        codeEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new ForegroundColorSpan(skyBlueColor),
                        codeStartIndex, codeEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.txtStockName.setText(spannable);

                int differenceColor;

                // Red means the price moved against the tip: for SELL, record 100 and current 105
                // gives red; for a buy, record 100 and current 95 gives red. Equal prices give
                // green.
                if (type.equalsIgnoreCase("SELL")) {
                    differenceColor = stockTip.getRecordPrice() < stockTip.getCurrentPrice() ? redColor : greenColor;
                } else {
                    differenceColor = stockTip.getRecordPrice() > stockTip.getCurrentPrice() ? redColor : greenColor;
                }

                String askValue = Double.toString(stockTip.getCurrentPrice());

                double diff = 0;
                try {
                    // Percent change from the record price, e.g. record 200 and current 210 gives
                    // 210*100/200 - 100 = 5; it is rounded through doubleFormat, parsed back and
                    // made positive, since the colour alone shows the direction.
                    diff = stockTip.getCurrentPrice() * 100 / stockTip.getRecordPrice() - 100;
                    diff = Double.parseDouble(AppConstant.doubleFormat.format(diff));
                    diff = Math.abs(diff);

                } catch (Exception e) {
                    e.printStackTrace();
                    AppDebugLog.println("Exception in getChildView : " + e.getLocalizedMessage());
                }
                String diffStr = diff + "%";
                holder.ltpView.setView(true, askValue, diffStr, differenceColor);

                String label = context.getString(R.string.lbl_rec_date);
                String value;
                // The all-zero date is shown as N/A; any other record date is reparsed from the
                // server format into the display format.
                if (stockTip.getRecordDate().equalsIgnoreCase("0000-00-00")) {
                    value = "N/A";
                } else {
                    value = appData.getDateStringFromDate(
                            AppConstant.stockDateFormat,
                            appData.getDateFromDateString(
                                    AppConstant.serverDateFormat,
                                    stockTip.getRecordDate()));
                }

                // Record date, record price, target and stop loss rows all use the accent colour
                // rather than a gain or loss colour.
                differenceColor = skyBlueColor;

                holder.recDateView.setView(true, label, value, differenceColor);

                label = context.getString(R.string.lbl_rec_price);
                value = Double.toString(stockTip.getRecordPrice());

                differenceColor = skyBlueColor;

                holder.recPriceView.setView(true, label, value, differenceColor);

                label = context.getString(R.string.lbl_target_price);
                value = Double.toString(stockTip.getTargetPrice());

                differenceColor = skyBlueColor;

                holder.targetPriceView.setView(true, label, value, differenceColor);

                label = context.getString(R.string.lbl_stop_loss);
                value = Double.toString(stockTip.getStopLossPrice());

                differenceColor = skyBlueColor;

                holder.stopLossView.setView(false, label, value, differenceColor);




            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHolder {

            TextView txtLbl;
        }

        private class ChildHolder {

            private ImageView imgAction;
            private TextView txtStockName;
            private LTPView ltpView;
            private CustomLblView stopLossView;
            private CustomLblView targetPriceView;
            private CustomLblView recDateView;
            private CustomLblView recPriceView;
        }
    }

}
