/*
 * Shows a list of stock tips grouped by duration into collapsible sections, with each tip's
 * recommendation and exit details and its result. The layout is inflated once in onCreateView,
 * initialize prepares shared objects, and setList attaches the adapter once, regroups the tips
 * from the shared app data into keys and listMap, refreshes the adapter and opens every section.
 * Each row colours the action by tip type and colours its target and exit values by whether the
 * exit price moved for or against the tip. Tapping a row sends the tip's id to the activity's
 * goToDetails.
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
import java.util.Locale;

public class ClosedStockTipsFragment extends Fragment implements
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener {

	/**
	 * Section name to its tips; filled only by setListItems, which also fills keys with the same
	 * names in display order.
	 */
	private HashMap<String, ArrayList<StockTip>> listMap;
	private ArrayList<StockTip> stocks;
	private ExpandableListAdapter adapter;
	private ExpandableListView listView;
	private CustomSpan customSpan;
	private ArrayList<String> keys;

	private Context context;
	private ApplicationData appData;
	private StockTipsActivity activity;
	/**
	 * Set once in onCreateView and reused afterwards; a non-null view tells tabChanged and
	 * onResume that initialize has already run.
	 */
	private View view = null;
	private AppTheme appTheme;

	/**
	 * Only re-fills null references through checkForNull; the list contents stay as built by the
	 * last setList call.
	 */
	public void tabChanged() {
		// We are on this Fragment now

		AppDebugLog.println("In tabChanged of ClosedStockTipsFragment : ");

		if (view != null) {
			checkForNull();
		}

	}

	public void tabUnSelected() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppDebugLog.println("In onCreateView of ClosedStockTipsFragment : ");

		// The view is inflated and initialized only once, so repeated onCreateView calls get the
		// same view tree with its adapter still attached.
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_closed_stock_tips,
					container, false);

			setHasOptionsMenu(false);

			listView =view
					.findViewById(R.id.listView);

			initialize();
		}
		return view;
	}

	private void initialize() {
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();

		appTheme = appData.getAppTheme();
		// Needs the host to be a StockTipsActivity; this fragment's ad container is handed to it.
		activity = (StockTipsActivity) getActivity();
		activity.setAdView((RelativeLayout) view.findViewById(R.id.adContainer));

		customSpan = new CustomSpan();
		stocks = new ArrayList<>();
		keys = new ArrayList<>();
		listMap = new HashMap<>();

		setInitialUI();
	}

	@Override
	public void onResume() {
		AppDebugLog.println("In resume of ClosedStockTipsFragment");
		super.onResume();

		if (view != null) {
			checkForNull();
		}

	}

	/**
	 * Restores the activity, app data, context, stock list and span helper when null, getting
	 * appData before context because context is read from it.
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

		// First call only: the adapter, empty view and listeners are attached once and reused on
		// every later refresh.
		if (adapter == null) {
			adapter = new ExpandableListAdapter();
			View emptyView = view
					.findViewById(R.id.noRecordsTxt);
			listView.setEmptyView(emptyView);

			listView.setAdapter(adapter);
			listView.setOnGroupExpandListener(this);
			listView.setOnGroupClickListener(this);
			listView.setOnChildClickListener(this);
		}

		setListItems();

		adapter.notifyDataSetChanged();

		expandAll();
	}

	private void setListItems() {
		stocks.clear();
		// The cleared list is passed to the shared app data, and the grouping below uses whatever
		// it holds after this call.
		appData.setPastStockTips(stocks);

		keys.clear();
		listMap.clear();

		String[] sectionArray = getResources().getStringArray(R.array.stock_tips_duration);
		ArrayList<StockTip> stockList;
		String section;
		// Sections follow the stock_tips_duration array order; a tip is placed in the section
		// whose name matches its duration ignoring case, and tips with any other duration are not
		// shown.
		for (String duration : sectionArray) {
			section = duration;
			for (StockTip stockTip : stocks) {

				if (section.equalsIgnoreCase(stockTip.getDuration())) {
					if (!listMap.containsKey(section)) {
						stockList = new ArrayList<>();
						stockList.add(stockTip);
						keys.add(section);
						listMap.put(section, stockList);
					} else {
						stockList = listMap.get(section);
						// An equal tip already in the section is skipped, so repeated entries do
						// not appear twice.
						if (!stockList.contains(stockTip))
							stockList.add(stockTip);
					}
				}
			}
		}
	}

	private void expandAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			// Every group is expanded after each rebuild, so all sections show open.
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
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tip at the tapped position is looked up through keys and listMap, the same way the
		// row was drawn.
		StockTip stockTip = (StockTip) adapter.getChild(groupPosition,
				childPosition);
		activity.goToDetails(stockTip.getId());

		return false;
	}

	public ArrayList<StockTip> getStocks() {
		return stocks;
	}

	// ----------- Adapter for the ExpandableListView --------------------//

	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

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
			// keys gives the section at this position and listMap its tips; both come from the
			// same rebuild.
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

			// A new row is inflated with its label cached in the tag; a recycled row reuses the
			// tag and is only rebound.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.section_stock_tips,
						parent, false);

				holder = new GroupHolder();
				holder.txtLbl = convertView.findViewById(R.id.txtLbl);
				convertView.setTag(holder);

			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.txtLbl.setText(getGroup(groupPosition));

			ImageView indicator = convertView.findViewById(R.id.explicit_indicator);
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
				convertView = inflater.inflate(R.layout.cell_stock_tips_closed,
						parent, false);


				holder.imgAction=convertView.findViewById(R.id.imgAction);
				holder.txtStockName=convertView.findViewById(R.id.txtName);
				// The LTPView with id ltpView in this row layout is used to show the target price,
				// not the last price.
				holder.targetPriceView=convertView.findViewById(R.id.ltpView);

				holder.recDateView=convertView.findViewById(R.id.recordDateView);
				holder.recPriceView=convertView.findViewById(R.id.recordPriceView);
				holder.exitDateView=convertView.findViewById(R.id.exitDateView);
				holder.exitPriceView=convertView.findViewById(R.id.exitPriceView);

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

			if (type.equalsIgnoreCase("SELL")) {
				actionColor = redColor;
			} else {
				actionColor = greenColor;
			}

			holder.imgAction.setBackgroundColor(actionColor);

			String text = type + " " + stockCode;

			Spannable spannable = new SpannableStringBuilder(text);

			// The type span ends where the type text ends; the bold accent span runs from there to
			// the end, including the separating space.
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


			String label = context.getString(R.string.lbl_rec_date);
			String value;

			if (stockTip.getRecordDate().equalsIgnoreCase("0000-00-00")) {
				value = "N/A";
			} else {
				value = appData.getDateStringFromDate(
						AppConstant.stockDateFormat,
						appData.getDateFromDateString(
								AppConstant.serverDateFormat,
								stockTip.getRecordDate()));
				// Unlike the record-date path elsewhere, the formatted date is trimmed before
				// display.
				value = value.trim();
			}

			int differenceColor = skyBlueColor;

			holder.recDateView.setView(true, label, value, differenceColor);

			label = context.getString(R.string.lbl_rec_price);
			value = Double.toString(stockTip.getRecordPrice());

			differenceColor = skyBlueColor;

			holder.recPriceView.setView(true, label, value, differenceColor);

			// Red when the exit went against the tip: for SELL, record 100 and exit 110 gives red;
			// for a buy, record 100 and exit 90 gives red; equal prices give green. This colour is
			// used for the target, exit date and exit price rows.
			if (type.equalsIgnoreCase("SELL")) {
				differenceColor = stockTip.getRecordPrice() < stockTip
						.getExitPrice() ? redColor : greenColor;
			} else {
				differenceColor = stockTip.getRecordPrice() > stockTip
						.getExitPrice() ? redColor : greenColor;
			}

			label = context.getString(R.string.lbl_target);
			value = Double.toString(stockTip.getTargetPrice());

			// lbl_target is used as a format string with the target price as its argument, so it
			// needs a placeholder for the price; the whole text goes into the label slot with an
			// empty value.
			String finalStr = String.format(Locale.getDefault(), label, value);

            holder.targetPriceView.setView(false, finalStr, "", differenceColor);

			label = context.getString(R.string.lbl_exit_date);
			// The all-zero date is shown as N/A; other exit dates are converted from the server
			// format to the display format.
			if (stockTip.getExitDate().equalsIgnoreCase("0000-00-00")) {
				value = "N/A";
			} else {
				value = appData.getDateStringFromDate(
						AppConstant.stockDateFormat,
						appData.getDateFromDateString(
								AppConstant.serverDateFormat,
								stockTip.getExitDate()));
				value = value.trim();
			}

			holder.exitDateView.setView(true, label, value, differenceColor);

			label = context.getString(R.string.lbl_exit_price);
			value = Double.toString(stockTip.getExitPrice());

			// Exit price is followed by the result text, e.g. exit 120.5 and result 12 give "120.5
			// " plus format_stock_tip_result filled with "12%".
			finalStr = String
					.format(getString(R.string.format_stock_tip_result),
							stockTip.getResult() + "%");
			value = value + " " + finalStr;

			holder.exitPriceView.setView(false, label, value, differenceColor);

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
			private LTPView targetPriceView;
			private CustomLblView exitPriceView;
			private CustomLblView recDateView;
			private CustomLblView recPriceView;
			private CustomLblView exitDateView;
		}
	}

}
