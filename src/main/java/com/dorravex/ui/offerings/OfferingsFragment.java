/*
 * Shows one category of upcoming offerings, chosen by the numeric offering id held in
 * ApplicationData, as a list whose rows an inner adapter builds from the shared current-offering
 * records. Loading runs through setInitialUI and setList whenever the fragment is added and
 * visible, and onResume reloads only when the offering content IDs have changed. Row buttons all
 * route to this fragment's onClick, which reads back the record stored as a view tag to toggle an
 * alarm, share, open a discussion or show live subscription, while a row tap opens details. For
 * buy-backs, OFS and right issues a CurrentPriceTask can fetch live prices; its callback writes a
 * current price and a floored percentage into the records and redraws the list.
 */
package com.dorravex.ui.offerings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own listener for row buttons, list taps and price-task completion; the dialog
 * callback is left empty.
 */
public class OfferingsFragment extends Fragment implements DialogInterface.OnClickListener,
							AdapterView.OnItemClickListener, View.OnClickListener,
							TaskCompleteInterface {
	
	/**
	 * Root view inflated once in onCreateView and returned again on later calls, so widgets,
	 * adapter and listeners survive view recreation; onResume also uses it as the sign that
	 * initialize has run.
	 */
	private View view = null;
	
	private ApplicationData appData;
	private Context context;
	private Activity activity;
	
	/**
	 * Latest value passed to setUserVisibleHint; setInitialUI loads the list only while this is
	 * true and the fragment is added.
	 */
	private boolean isVisibleToUser;
	private AppTheme appTheme;
	
	private TextView noRecordTxt;
	private ListView listView;
	/**
	 * Created on the first setList and reused afterwards; whether it exists decides between wiring
	 * the list and just refreshing its records.
	 */
	private CustomAdapter adapter;
	/**
	 * Snapshot of the offering content download IDs; onResume hands it to isOfferingUpdated and
	 * replaces it after a reload, so each change triggers one refresh.
	 */
	private String contentIds;
	
	/**
	 * Replaced with a fresh instance by getRecordDateAlarmTime each time it computes an alarm.
	 */
	private Calendar cal;
	/**
	 * Non-null while a price fetch is outstanding; getStockLiveCurrentPrice will not start another
	 * until taskCompleted sets it back to null.
	 */
	private CurrentPriceTask currentPriceTask;
	/**
	 * Company code to price map handed to the price task; entries start at 0.0.
	 */
	private HashMap<String, Double> codePriceMap;
	/**
	 * Category id captured by setList, with 1 to 6 matching the IPO, SME IPO, bond, buy-back, OFS
	 * and right issue labels chosen there; taskCompleted uses it to know which records the prices
	 * belong to, and getView uses it to decide where the LTP badge appears.
	 */
	private int currentOfferingType;

	/**
	 * Stores the hint before calling setInitialUI, because that method reads the field; the hint
	 * can arrive before the fragment is added, in which case nothing loads until a later call.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		setInitialUI();
	}
	
	public void tabUnSelected() {
	}
	
	/**
	 * Reloads the list for the newly selected category; setInitialUI still skips it unless the
	 * fragment is added and visible.
	 */
	public void tabChanged() {
		AppDebugLog.println("In tabChanged of "+ "OfferingsFragment : ");
		setInitialUI();
	}
	
	/**
	 * Inflates and initializes only on the first call; later calls return the same root view,
	 * keeping the list, adapter and listeners already set on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppDebugLog.println("In onCreateView of "+ "OfferingsFragment : ");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_offerings, container, false);
			setHasOptionsMenu(true);
			
			listView = view.findViewById(R.id.listView);
			noRecordTxt = view.findViewById(R.id.noRecordsTxt);
			initialize();
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Hides the sort action for this screen, then lets a PermissionRequestActivity host reset its
	 * menu items.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_sort).setVisible(false);
		if(activity instanceof PermissionRequestActivity) {
			((PermissionRequestActivity)activity).setMenuItemsInitialStates();
		}
	}

	/**
	 * Must run after the root view exists, since it looks up the ad container inside it and hands
	 * it to the host, which is cast to OfferingsActivity. The content IDs are captured here so
	 * onResume can detect later downloads.
	 */
	private void initialize() {
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		activity = getActivity();
		
		appTheme = appData.getAppTheme();
		contentIds = appData.getOfferingContentDownloadIDs();
		((OfferingsActivity) activity).setAdView((RelativeLayout)view.findViewById(R.id.adContainer));
		
		cal = Calendar.getInstance();
		setInitialUI();
	}

	/**
	 * Acts only once the view has been created; the list is rebuilt only when the offering content
	 * IDs differ from the stored snapshot.
	 */
	@Override
	public void onResume() {
		AppDebugLog.println("In resume of "+ "OfferingsFragment");
		super.onResume();
		if(view != null) {
			checkForNull();
			
			if(appData.isOfferingUpdated(contentIds)) {
				contentIds = appData.getOfferingContentDownloadIDs();
				setList();
			}
		}
	}
	
	/**
	 * Refills activity, shared data and context when any is null, so methods reached outside the
	 * normal initialize order can still use them.
	 */
	private void checkForNull() {
		if(activity == null) {
			activity = getActivity();
		}
		if(appData == null) {
			appData = ApplicationData.getSharedInstance();
		}
		// Runs after the appData check because the context is read from it.
		if(context == null) {
			context = appData.getAppContext();
		}
	}
	
	/**
	 * Registers this fragment with ApplicationData and loads the list, but only when added and
	 * visible; both checks are needed because the visibility hint can arrive while detached.
	 */
	private void setInitialUI() {
		AppDebugLog.println("In setInitialUI of "+ "OfferingsFragment : "+isVisibleToUser+" : "+isAdded());
		if(isAdded() && isVisibleToUser) {
			checkForNull();
			appData.setOfferingsFragment(this);
			setList();
		}
	}
	
	/**
	 * Picks the category label and whether to fetch live prices from the current offering id, then
	 * either wires a new adapter or refreshes the existing one with no search filter. Ids outside
	 * 1 to 6 leave the label empty and skip price fetching.
	 */
	public void setList() {
		boolean isGetCurPrice = false;
		String offeringStr = "";
		currentOfferingType = appData.getCurrentOfferingId();
		switch(currentOfferingType) {
			case 1:
				offeringStr = context.getString(R.string.lbl_ipos);
				break;
			case 2:
				offeringStr = context.getString(R.string.lbl_sme_ipos);
				break;
			case 3:
				offeringStr = context.getString(R.string.lbl_bonds);
				break;
			case 4:
				offeringStr = context.getString(R.string.lbl_buy_backs);
				// Buy-backs and OFS fetch prices only when the host OfferingsActivity says so;
				// taskCompleted clears that flag afterwards.
				isGetCurPrice = ((OfferingsActivity) activity).isShouldGetCurPrice();
				break;
			case 5:
				offeringStr = context.getString(R.string.lbl_ofs_for_sale);
				isGetCurPrice = ((OfferingsActivity) activity).isShouldGetCurPrice();
				break;
			case 6:
				offeringStr = context.getString(R.string.lbl_right_issues);
				// Right issues defer to a RightIssuesActivity host when there is one and otherwise
				// always fetch.
				isGetCurPrice = activity instanceof RightIssuesActivity ? ((RightIssuesActivity) activity).isShouldGetCurPrice() : true;
				break;
		}		
		
		// Fills the message format with the category name; it is made visible here and the list's
		// empty-view handling then shows or hides it by the adapter count.
		noRecordTxt.setText(String.format(context.getString(R.string.msg_no_upcoming_offering), offeringStr));
		noRecordTxt.setVisibility(View.VISIBLE);
		
		// First call fills the adapter before attaching it, then registers row taps and the empty
		// view; later calls only reload records through updateList.
		if(adapter == null) {
			adapter = new CustomAdapter();
			adapter.setRecords("");
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(this);
			listView.setEmptyView(noRecordTxt);
		}
		else {
			updateList("");
		}		
		
		// The fetch starts after the rows are in place, so the list first shows without prices and
		// taskCompleted redraws it with them.
		if(isGetCurPrice) {
			getStockLiveCurrentPrice();
		}
	}
	
	/**
	 * Reloads the adapter's copy of the current records, filtered by the search text where empty
	 * means all, and redraws; does nothing before the first setList.
	 */
	public void updateList(String searchStr) {
		if(adapter != null) {
			adapter.setRecords(searchStr);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles the alarm of the record stored under R.id.btnAlarm on the tapped button. Turning on
	 * asks ApplicationData for a notification id; turning off reuses the stored one. The record is
	 * saved through its type's update call. For example, an IPO with an active alarm and stored id
	 * 12 gives isNotification false and id 12: it is saved inactive, notification 12 is cancelled,
	 * and the calendar permission check still runs.
	 */
	private void notifyOffering(View view) {
		ImageView btnNotify = ((ImageView) view);
		boolean isNotification = false;
		int notificationId = -1;

		Object object = view.getTag(R.id.btnAlarm);
		if(object instanceof IPO) {
			IPO ipo = (IPO) object;
			isNotification = !ipo.isAlarmActive();
			if(isNotification) {
				notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)ipo.getId(), getString(R.string.lbl_ipo), 1, ipo.getName(), ipo.getRating(), ipo.getStartDate(), ipo.getEndDate());
			}
			else {
				notificationId = ipo.getNotificationId();
			}
			// A request that returns -1 leaves the alarm off even though the tap asked to turn it
			// on.
			isNotification = isNotification && (notificationId != -1);
			
			ipo.setNotificationId(notificationId);
			ipo.setAlarmActive(isNotification);
			appData.updateIPO(ipo);
		}
		else if(object instanceof SMEIPO) {
			SMEIPO smeIpo = (SMEIPO) object;
			isNotification = !smeIpo.isAlarmActive();
			if(isNotification) {
				notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)smeIpo.getId(), getString(R.string.lbl_sme_ipo), 2, smeIpo.getName(), smeIpo.getRating(), smeIpo.getStartDate(), smeIpo.getEndDate());
			}
			else {
				notificationId = smeIpo.getNotificationId();
			}
			isNotification = isNotification && (notificationId != -1);
			
			smeIpo.setNotificationId(notificationId);
			smeIpo.setAlarmActive(isNotification);
			appData.updateSMEIPO(smeIpo);
		}
		else if(object instanceof NCDBond) {
			NCDBond bond = (NCDBond) object;
			isNotification = !bond.isAlarmActive();
			if(isNotification) {
				notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)bond.getId(), getString(R.string.lbl_bond), 3, bond.getName(), bond.getRating(), bond.getStartDate(), bond.getEndDate());
			}
			else {
				notificationId = bond.getNotificationId();
			}
			isNotification = isNotification && (notificationId != -1);
			
			bond.setNotificationId(notificationId);
			bond.setAlarmActive(isNotification);
			appData.updateNCDBond(bond);
		}
		else if(object instanceof BuyBack) {
			BuyBack buyBack = (BuyBack) object;
			isNotification = !buyBack.isAlarmActive();			
			if(isNotification) {
				// Buy-backs prefer an alarm before the record date; when there is no record date
				// or that time has passed, they fall back to the start and end date alarm used by
				// the other types.
				String alarmStr = getRecordDateAlarmTime(buyBack);
				if(alarmStr != null && alarmStr.length() > 0) {
					notificationId = appData.getNotificationIdForBuyBackRecordDate(activity, (int)buyBack.getId(), getString(R.string.lbl_buy_backs), 4, buyBack.getName(), buyBack.getRating(), buyBack.getRecordDate(), alarmStr);
				}
				else {
					notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)buyBack.getId(), getString(R.string.lbl_buy_backs), 4, buyBack.getName(), buyBack.getRating(), buyBack.getStartDate(), buyBack.getEndDate());
				}				
			}
			else {
				notificationId = buyBack.getNotificationId();
			}
			isNotification = isNotification && (notificationId != -1);
			
			buyBack.setNotificationId(notificationId);
			buyBack.setAlarmActive(isNotification);
			appData.updateBuyBack(buyBack);
		}
		else if(object instanceof OFSSection) {
			OFSSection ofsSection = (OFSSection) object;
			isNotification = !ofsSection.isAlarmActive();
			if(isNotification) {
				notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)ofsSection.getId(), getString(R.string.lbl_ofs_for_sale), 5, ofsSection.getName(), ofsSection.getRating(), ofsSection.getStartDate(), ofsSection.getEndDate());
			}
			else {
				notificationId = ofsSection.getNotificationId();
			}
			isNotification = isNotification && (notificationId != -1);
			
			ofsSection.setNotificationId(notificationId);
			ofsSection.setAlarmActive(isNotification);
			appData.updateOFSection(ofsSection);
		}
		else if(object instanceof RightIssues) {
			RightIssues rightIssue = (RightIssues) object;
			isNotification = !rightIssue.isAlarmActive();
			if(isNotification) {
				notificationId = appData.getNotificationIdForUpcomingOffering(activity, (int)rightIssue.getId(), getString(R.string.lbl_right_issues), 6, rightIssue.getName(), rightIssue.getRating(), rightIssue.getStartDate(), rightIssue.getEndDate());
			}
			else {
				notificationId = rightIssue.getNotificationId();
			}
			isNotification = isNotification && (notificationId != -1);
			
			rightIssue.setNotificationId(notificationId);
			rightIssue.setAlarmActive(isNotification);
			appData.updateRightIssues(rightIssue);
		}

		AppDebugLog.println("isNotification in notifyOffering : "+isNotification+" : "+notificationId+" : "+" : "+null);
		// Tint follows the final state, so a turn-on that got -1 shows the button as off.
		if(isNotification) {
			btnNotify.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
					PorterDuff.Mode.SRC_ATOP);
		}
		else {
			btnNotify.setColorFilter(appTheme.getCellButtonNormalColor(),
					PorterDuff.Mode.SRC_ATOP);
			// Only the off path cancels; a -1 id means there is nothing to cancel.
			if(notificationId != -1) {
				appData.cancelNotification(notificationId);
			}
		}
		
		// Runs for both on and off whenever a real id exists; the record is parked in
		// ApplicationData for the host's calendar permission check.
		if(notificationId != -1) {
			appData.setTmpObject(object);
			((OfferingsActivity) activity).checkForCalendarPermission();
		}
	}
	
	/**
	 * Returns the alarm time before a buy-back's record date, formatted with dateTimeFormat, or an
	 * empty string when there is no record date or that time is already past. The record date is
	 * parsed with 10:00 AM appended, so the alarm keeps that time of day.
	 */
	private String getRecordDateAlarmTime(BuyBack buyBack) {
		String alarmStr = "";
		String recordDateStr = buyBack.getRecordDate();
		AppDebugLog.println("recordDateStr : "+recordDateStr);
		if(recordDateStr != null && recordDateStr.length() > 0) {
			cal = Calendar.getInstance();
			Date recordDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, recordDateStr + " 10:00 AM");
			cal.setTime(recordDate);
			AppDebugLog.println("Record Date : "+cal.getTime());
			
			// Step back two days at a time until the alarm falls on a weekday
			int k = 0;
			// Always moves back at least two days, repeating while the result is a Saturday or
			// Sunday; DAY_OF_WEEK counts Sunday as 1, so the <= test matches Sunday only. A
			// Wednesday record date gives the Monday before; a Monday gives Saturday, then
			// Thursday; a Tuesday gives Sunday, then Friday. k only numbers the steps in the log.
			do {
				k++;
				cal.add(Calendar.DATE, -2);
				AppDebugLog.println("Calendar Date : "+k+" : "+cal.get(Calendar.DAY_OF_WEEK)+" : "+cal.getTime());
			}
			while(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) <= Calendar.SUNDAY);			
			recordDate = cal.getTime();
			Date curDate = new Date();
			AppDebugLog.println("Cur Date : "+curDate);

			// Compared including the 10:00 AM time, so an alarm falling today is still accepted
			// until that hour.
			if(curDate.after(recordDate)) {
				AppDebugLog.println("Alarm Time Passed for Record Date.");
			}
			else {				
				alarmStr = appData.getDateStringFromDate(AppConstant.dateTimeFormat, recordDate);
				AppDebugLog.println("Alarm Date : "+alarmStr+" : "+recordDate);
			}
		}
		return alarmStr;
	}
		
	/**
	 * Opens the apply screen without passing anything from the tapped row; btnApply never receives
	 * a record tag.
	 */
	private void applyOffering(View view) {
		startActivity(new Intent(activity, OfferingApplyActivity.class));
	}
	
	/**
	 * Shares the record stored under R.id.btnShare. IPO, SME IPO and bond rows go through the
	 * generic shareOffering with numbers turned into strings, bonds passing their single offer
	 * price in all three price slots. Buy-backs, OFS and right issues use share calls that take
	 * the record itself; any other tag is ignored.
	 */
	private void shareOffering(View view) {
		Object object = view.getTag(R.id.btnShare);
		if(object instanceof IPO) {
			IPO ipo = (IPO) object;
			appData.shareOffering(activity, ipo.getName(), ipo.getStartDate(), ipo.getEndDate(), Double.toString(ipo.getOfferPrice()), Double.toString(ipo.getOfferPrice2()), Double.toString(ipo.getListingPrice()), Double.toString(ipo.getSubscription()), Integer.toString(ipo.getLotSize()), ipo.getRating(), 1);
		}
		else if(object instanceof SMEIPO) {
			SMEIPO smeIpo = (SMEIPO) object;
			appData.shareOffering(activity, smeIpo.getName(), smeIpo.getStartDate(), smeIpo.getEndDate(), Double.toString(smeIpo.getOfferPrice()), Double.toString(smeIpo.getOfferPrice2()), Double.toString(smeIpo.getListingPrice()), Double.toString(smeIpo.getSubscription()), Integer.toString(smeIpo.getLotSize()), smeIpo.getRating(), 1);
		}
		else if(object instanceof NCDBond) {
			NCDBond bond = (NCDBond) object;
			appData.shareOffering(activity, bond.getName(), bond.getStartDate(), bond.getEndDate(), Double.toString(bond.getOfferPrice()), Double.toString(bond.getOfferPrice()), Double.toString(bond.getOfferPrice()), Double.toString(bond.getSubscription()), Integer.toString(bond.getLotSize()), bond.getRating(), 1);
		}
		else if(object instanceof BuyBack) {
			BuyBack buyBack = (BuyBack) object;
			appData.shareBuyBack(activity, buyBack, 1);
		}
		else if(object instanceof OFSSection) {
			OFSSection ofsSection = (OFSSection) object;
			appData.shareOFSSection(activity, ofsSection, 1);
		}
		else if(object instanceof RightIssues) {
			RightIssues rightIssues = (RightIssues) object;
			appData.shareRightIssues(activity, rightIssues, 1);
		}
	}

	/**
	 * Dispatches row buttons by view id; each button's record was tagged on it while the row was
	 * bound in getView.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		appData.getCurrentOfferingId();
		switch (id) {
		case R.id.btnAlarm:
			notifyOffering(v);
			break;
		case R.id.btnApply:
			applyOffering(v);
			break;
		case R.id.btnShare:
			shareOffering(v);
			break;
		case R.id.btnChat:
			appData.goToDiscussion(activity, v);
			break;
		case R.id.btnSubscription:
			appData.showLiveSubscription(activity, v);
			break;
		}
	}
	
	/**
	 * Reads the tapped record by position from the adapter's own list, so the position matches the
	 * filtered rows on screen. An unrecognised record sends id -1 and an empty name to the details
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		Object object = adapter.getRecords().get(position);
		int offeringId = -1;
		String companyName = "";
		if(object instanceof IPO) {
			IPO ipo = (IPO) object;
			offeringId = (int) ipo.getId();
			companyName = ipo.getName();
		}
		else if(object instanceof SMEIPO) {
			SMEIPO smeIpo = (SMEIPO) object;
			offeringId = (int) smeIpo.getId();
			companyName = smeIpo.getName();
		}
		else if(object instanceof NCDBond) {
			NCDBond bond = (NCDBond) object;
			offeringId = (int) bond.getId();
			companyName = bond.getName();
		}
		else if(object instanceof BuyBack) {
			BuyBack buyBack = (BuyBack) object;
			offeringId = (int) buyBack.getId();
			companyName = buyBack.getName();
		}
		else if(object instanceof OFSSection) {
			OFSSection ofsSection = (OFSSection) object;
			offeringId = (int) ofsSection.getId();
			companyName = ofsSection.getName();
		}
		else if(object instanceof RightIssues) {
			RightIssues rightIssues = (RightIssues) object;
			offeringId = (int) rightIssues.getId();
			companyName = rightIssues.getName();
		}
		// The details type comes from the current offering id, not from the record's class.
		int offeringType = appData.getCurrentOfferingId();
		appData.goToOfferingDetails(activity, offeringType, offeringId, companyName, 1);
	}
	
	/**
	 * Writes live prices into the records of the given category: 4 buy-backs, 5 OFS, 6 right
	 * issues. Other ids leave records null and the method returns after the ApplicationData call.
	 * Records whose company code is missing from the map keep their earlier values. The percentage
	 * is 0 when either price is not positive and is floored, so negative values round away from
	 * zero.
	 */
	private void setCurrentPriceOfOffering(int offType, HashMap<String, Double> priceMap) {
		ArrayList records = null;
		
		switch(offType) {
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
		if(records == null) {
			return;
		}
		
		for(Object object : records) {
			if(object instanceof BuyBack) {
				BuyBack buyBack = (BuyBack) object;
				String companyCode = buyBack.getCompanyCode();
				if(!priceMap.containsKey(companyCode)) {
					continue;
				}
				
				// Buy-back gap as a share of the buy-back price: 500 against a current 450 gives
				// 10; against 512 it gives -2.4, floored to -3.
				double buyBackPrice = buyBack.getBuyBackPrice();
				double currentPrice = priceMap.get(companyCode);
				double result = 0;
				if(currentPrice > 0 && buyBackPrice > 0) {
					result = (buyBackPrice - currentPrice) * 100 / buyBackPrice;
				}
				result = Math.floor(result);
				buyBack.setCurrentPrice(currentPrice);
				buyBack.setResult(result);
			}
			else if(object instanceof OFSSection) {
				OFSSection ofsSection = (OFSSection) object;
				String companyCode = ofsSection.getCompanyCode();
				if(!priceMap.containsKey(companyCode)) {
					continue;
				}
				
				// Records already in the current offering's past list are measured against their
				// clearing price, the rest against the floor price.
				double floorPrice = 0;
				if(appData.getCurrentOffering().getPastRecords().contains(ofsSection)) {
					floorPrice = ofsSection.getRclearingPrice();
				}
				else {
					floorPrice = ofsSection.getFloorPrice();
				}
				// Gain over the base price: base 200 and current 231 give 15.5, floored to 15.
				double currentPrice = priceMap.get(companyCode);
				double result = 0;
				if(currentPrice > 0 && floorPrice > 0) {
					result = (currentPrice - floorPrice) * 100 / floorPrice;
				}
				result = Math.floor(result);
				ofsSection.setCurrentPrice(currentPrice);
				ofsSection.setResult(result);
			}
			else if(object instanceof RightIssues) {
				RightIssues rightIssues = (RightIssues) object;
				String companyCode = rightIssues.getCompanyCode();
				if(!priceMap.containsKey(companyCode)) {
					continue;
				}
				
				// Offer price's discount to the market: offer 100 and current 80 give 20.
				double offerPrice = rightIssues.getOfferPrice();
				double currentPrice = priceMap.get(companyCode);
				double result = 0;
				if(currentPrice > 0 && offerPrice > 0) {
					result = (offerPrice - currentPrice) * 100 / offerPrice;
				}
				result = Math.floor(result);
				rightIssues.setCurrentPrice(currentPrice);
				rightIssues.setResult(result);
				AppDebugLog.println("RightIssues LTP In setCurrentPriceOfOffering of "+ "PastOfferingsFragment : "+offerPrice+" : "+currentPrice+" : "+result+" : "+rightIssues.getName());
			}
		}
	}
	
	/**
	 * Price task callback. A null result still clears both fetch flags and redraws, and nulling
	 * the task lets the next setList start a new fetch.
	 */
	@Override
	public void taskCompleted(Object object) {
		HashMap<String, Double> priceMap = (HashMap<String, Double>) object;
		if(priceMap != null) {
			setCurrentPriceOfOffering(currentOfferingType, priceMap);
		}
		
		appData.setGetCurrentPrice(false);
		((OfferingsActivity) activity).setShouldGetCurPrice(false);
		showLTP();
		
		currentPriceTask = null;
		AppDebugLog.println("Process End : "+appData.getCurrentDateTime());
	}
	
	/**
	 * Redraws rows so the LTP badges read the prices just written; the search filter is reset to
	 * empty.
	 */
	private void showLTP() {
		updateList("");
	}
	
	/**
	 * Starts a price fetch for the current category when the network is up and none is
	 * outstanding. A non-null task means one is running, so the method returns; only taskCompleted
	 * sets the field back to null.
	 */
	private void getStockLiveCurrentPrice() {
		if (!appData.isNetworkAvailable()) {
			return;
		}
		
		AppDebugLog.println("4. Process Start For Get Price : Offering Fragement - "+appData.getCurrentDateTime());
		if(currentPriceTask == null) {
			codePriceMap = new HashMap<String, Double>();
			currentPriceTask = new CurrentPriceTask(activity, this);
		}
		else if(currentPriceTask instanceof CurrentPriceTask) {
			return;
		}
		// Clearing empties the same map that getCodePriceMap refills and returns, so the task sees
		// only this round's codes.
		codePriceMap.clear();
		codePriceMap = getCodePriceMap(currentOfferingType);
		currentPriceTask.setCodePriceMap(codePriceMap);
		currentPriceTask.execute();
	}
	
	/**
	 * For type 4 adds each buy-back's company code with price 0.0; for any other type the map
	 * comes back as it is, already emptied by the caller.
	 */
	private HashMap<String, Double> getCodePriceMap(int offType) {
		if (offType == 4) {
			for (BuyBack buyBack : appData.getBuyBacks()) {
				codePriceMap.put(buyBack.getCompanyCode(), 0.0);
			}
		}
		return codePriceMap;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	/**
	 * Keeps its own list of records to show, refreshed from the current offering on each
	 * setRecords, and builds each row from cell_offerings with a holder kept in the row's tag.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater inflator;
		private ArrayList records;

		/**
		 * Inflates with the activity when there is one, else with the application context.
		 */
		public CustomAdapter() {
			if(activity != null) {
				inflator = LayoutInflater.from(activity);
			}
			else {
				inflator = LayoutInflater.from(context);
			}
			records = new ArrayList();
		}

		public ArrayList getRecords() {
			return records;
		}

		/**
		 * Rebuilds the list from the current offering's records. A non-empty search keeps matching
		 * records and skips any already added, so a duplicate in the source appears once; an empty
		 * search copies everything, duplicates included. searchText must not be null, since its
		 * length is read.
		 */
		public void setRecords(String searchText) {
			ArrayList recordsList = appData.getCurrentOffering().getRecords();
			records.clear();
			if (searchText.length() > 0) {
				for (Object record : recordsList) {
					if (!records.contains(record)
							&& appData.isMatchedRecord(record, searchText)) {
						records.add(record);
					}
				}
			} else {
				records.addAll(recordsList);
			}
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int i) {
			return records.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are positions, not offering ids; onItemClick reads the record from the list
			// instead.
			return i;
		}

		/**
		 * Every button routes taps to the fragment's onClick; the record is tagged under the
		 * button's own id only when both an id and a record are given, which is how btnApply gets
		 * a listener but no record.
		 */
		private void setOnClickListener(View view, int btnId, Object object) {
			view.setOnClickListener(OfferingsFragment.this);
			if (btnId != -1 && object != null) {
				view.setTag(btnId, object);
			}
		}

		/**
		 * Views of one row, looked up once when the row is inflated and reused when it is
		 * recycled.
		 */
		private class CellHolder {
			private ImageView imgAction;
			private LTPView ltpView;
			private TextView txtName;
			private CustomLblView customLblView1;
			private CustomLblView customLblView2;
			private CustomLblView customLblView3;
			private CustomLblView customLblView4;
			private ImageView btnApply;
			private ImageView btnAlarm;
			private ImageView btnChat;
			private ImageView btnShare;
			private ImageView btnSubscription;
			private ImageView arrow;
		}

		/**
		 * Binds one row: fills the type-specific labels and buttons, then colours the strip by
		 * rating, builds the styled title, shows the LTP badge where a live price exists, and dims
		 * rows that are not current.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			CellHolder holder;
			if (view == null) {
				holder = new CellHolder();
				view = inflator.inflate(R.layout.cell_offerings, viewGroup, false);

				holder.imgAction = view.findViewById(R.id.imgAction);
				holder.txtName = view.findViewById(R.id.txtName);
				holder.ltpView = view.findViewById(R.id.ltpView);
				
				holder.customLblView1 = view.findViewById(R.id.customLblView1);
				holder.customLblView2 = view.findViewById(R.id.customLblView2);
				holder.customLblView3 = view.findViewById(R.id.customLblView3);
				holder.customLblView4 = view.findViewById(R.id.customLblView4);
				holder.btnApply = view.findViewById(R.id.btnApply);
				holder.btnAlarm = view.findViewById(R.id.btnAlarm);
				holder.btnShare = view.findViewById(R.id.btnShare);
				holder.btnChat = view.findViewById(R.id.btnChat);
				holder.btnSubscription = view.findViewById(R.id.btnSubscription);
				holder.arrow = view.findViewById(R.id.arrow);
				
				view.setTag(holder);
			} else {
				holder = (CellHolder) view.getTag();
			}
			// Hidden first so a recycled row never keeps another record's badge; only the branches
			// below turn it back on.
			holder.ltpView.setVisibility(View.GONE);
			
			// Positions beyond the list return the row unbound.
			if (position < records.size()) {
				Object object = records.get(position);
				String companyName = "";
				String rating = "";
				String platformStr = "";
				String buyBackTypeStr = "";
				if (object instanceof IPO) {
					IPO ipo = (IPO) object;
					companyName = ipo.getName();
					rating = ipo.getRating();
					getIPOCell(ipo, holder);
				}
				else if (object instanceof SMEIPO) {
					SMEIPO smeipo = (SMEIPO) object;
					companyName = smeipo.getName();
					rating = smeipo.getRating();
					platformStr = smeipo.getPlatform();
					getSMEIPOCell(smeipo, holder);
				}
				else if (object instanceof NCDBond) {
					NCDBond bond = (NCDBond) object;
					companyName = bond.getName();
					rating = bond.getRating();
					getNCDBondCell(bond, holder);
				}
				else if (object instanceof BuyBack) {
					BuyBack buyBack = (BuyBack) object;
					companyName = buyBack.getName();
					rating = buyBack.getRating();
					buyBackTypeStr = buyBack.getBuyBackType();
					getBuyBackCell(buyBack, holder);
				}
				else if (object instanceof OFSSection) {
					AppDebugLog.println("offeringGetCellOfs : "+object);
					OFSSection ofsSection = (OFSSection) object;
					companyName = ofsSection.getName();
					AppDebugLog.println("OFSSection_CompanyName : "+companyName);
					rating = ofsSection.getRating();
					getOFSSectionCell(ofsSection, holder);
				}
				else if (object instanceof RightIssues) {
					RightIssues rightIssues = (RightIssues) object;
					companyName = rightIssues.getName();
					rating = rightIssues.getRating();
					getRightIssueCell(rightIssues, holder);
				}
				
				// A record of none of the six types leaves companyName empty, so all styling below
				// is skipped and the row keeps what the recycled view had.
				if (companyName.length() > 0) {
					int ratingColor = appTheme.getCellNeutralColor();
					int mainColor = ratingColor;
					// The rating picks the strip colour; any unlisted rating stays neutral.
					// Pending uses the background colour and blanks the rating so it does not
					// appear in the title.
					switch(rating) {
					case "Subscribe":
						mainColor = appTheme.getCellSubscribeColor();
						break;
					case "Recommended":
						mainColor = appTheme.getCellRecommendedColor();
						break;
					case "Neutral":
						mainColor = appTheme.getCellNeutralColor();
						break;
					case "Avoid":
						mainColor = appTheme.getCellAvoidColor();
						break;
					case "Pending":
						mainColor = appTheme.getCellBackgroundColor();
						rating = "";
						break;
					}
					ratingColor = mainColor;
					holder.imgAction.setBackgroundColor(ratingColor);

					// Rating then name, trimmed so an empty rating leaves no leading space. With
					// rating Avoid and name ABC the title is Avoid ABC, the rating span covers 0
					// to 5 and the name span 5 to 9, the space included.
					String str = rating + " " + companyName;
					str = str.trim();
					SpannableStringBuilder builder = new SpannableStringBuilder(str);
					// The SME platform is appended at three-quarter size; str grows too, so the
					// name colour and bold spans set later run to the end of the suffix.
					if(object instanceof SMEIPO && platformStr != null && platformStr.length() > 0) {
						int start = str.length();
						str = str + " " + platformStr;
						int end = str.length();
						builder.clear();
						builder.append(str);
						builder.setSpan(new RelativeSizeSpan(0.75f),
								start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else if(object instanceof OFSSection) {
						OFSSection ofsSection = (OFSSection) object;
						double currentPrice = ofsSection.getCurrentPrice();
						// OFS prices are shown only on tab 5 and only once a positive price has
						// been set.
						if((currentOfferingType == 5) && (currentPrice > 0)) {
							holder.ltpView.setVisibility(View.VISIBLE);
							double recentResult = ofsSection.getResult();
							String price1 = Double.toString(currentPrice);
							String result = AppConstant.doubleFormat1.format(recentResult)+"%";
							int resultColor = appTheme.getCellRecommendedColor();
							if(recentResult < 0) {
								resultColor = appTheme.getCellAvoidColor();	
							}
							holder.ltpView.setView(true, price1, result, resultColor);
						}
					}
					else if(object instanceof RightIssues) {
						RightIssues rightIssues = (RightIssues) object;
						double currentPrice = rightIssues.getCurrentPrice();
						// Right issue prices are shown only on tab 6, again only once positive.
						if((currentOfferingType == 6) && (currentPrice > 0)) {
							holder.ltpView.setVisibility(View.VISIBLE);
							double recentResult = rightIssues.getResult();
							String price1 = Double.toString(currentPrice);
							String result = AppConstant.doubleFormat1.format(recentResult)+"%";
							int resultColor = appTheme.getCellRecommendedColor();
							if(recentResult < 0) {
								resultColor = appTheme.getCellAvoidColor();	
							}
							holder.ltpView.setView(true, price1, result, resultColor);
						}
					}
					
					// The buy-back type suffix works like the SME platform one; the buy-back badge
					// shows on any tab but 3 once a positive price exists.
					if(object instanceof BuyBack) {
						if(buyBackTypeStr != null && buyBackTypeStr.length() > 0) {
							int start = str.length();
							str = str + " " + buyBackTypeStr;
							int end = str.length();
							builder.clear();
							builder.append(str);
							builder.setSpan(new RelativeSizeSpan(0.75f),
									start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						
						BuyBack buyBack = (BuyBack) object;
						double currentPrice = buyBack.getCurrentPrice();
						if((currentOfferingType != 3) && (currentPrice > 0)) {
							holder.ltpView.setVisibility(View.VISIBLE);
							double recentResult = buyBack.getResult();
							String price1 = Double.toString(currentPrice);
							String result = AppConstant.doubleFormat1.format(recentResult)+"%";
							// Negative results use the avoid colour; zero and above use the
							// recommended colour.
							int resultColor = appTheme.getCellRecommendedColor();
							if(recentResult < 0) {
								resultColor = appTheme.getCellAvoidColor();	
							}
							holder.ltpView.setView(true, price1, result, resultColor);
						}
					}
					
					// Rating span from 0 to the rating length; the rest of the title starts there.
					int start = 0;
					int end = rating.length();
					builder.setSpan(new ForegroundColorSpan(ratingColor),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					start = end;
					end = str.length();
					// Status 1 marks a current offering: the whole title turns bold, the name
					// takes the current text colour, and the views below get full alpha; any other
					// status keeps the normal colour and is dimmed.
					int status = appData.getOfferingCellStatus(object);
					int txtNormalColor = appTheme.getCellNormalTextColor();
					if(status == 1) {
						txtNormalColor = appTheme.getCellCurrentTextColor();
						builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
								0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
								start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					builder.setSpan(new ForegroundColorSpan(txtNormalColor),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
					holder.txtName.setText(builder);
					
					holder.arrow.setColorFilter(appTheme.getCellButtonCurrentColor(),
							PorterDuff.Mode.SRC_ATOP);
					
					setAlpha(holder.txtName, status);
					setAlpha(holder.arrow, status);
					setAlpha(holder.customLblView1, status);
					setAlpha(holder.customLblView2, status);
					setAlpha(holder.customLblView3, status);
					setAlpha(holder.customLblView4, status);
					
					setAlpha(holder.btnChat, status);
					setAlpha(holder.btnSubscription, status);
					setAlpha(holder.btnAlarm, status);					
					setAlpha(holder.btnApply, status);					
					setAlpha(holder.btnShare, status);					
				}
			}
			return view;
		}
		
		/**
		 * Full theme alpha for status 1, the dimmed theme value otherwise.
		 */
		private void setAlpha(View view, int status) {
			if(status == 1) {
				view.setAlpha(appTheme.getAlpha());
			}
			else {
				view.setAlpha(appTheme.getAlpha07F());
			}
		}
		
		/**
		 * Bond row: offer dates, a single offer price, subscription and lot size, each N/A when
		 * missing or not positive; no subscription button.
		 */
		private void getNCDBondCell(NCDBond bond, CellHolder holder) {
			int status = appData.getOfferingCellStatus(bond);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String lbl1 = context.getString(R.string.lbl_offer_date);
			String lbl2 = "N/A";
			// Dates are reparsed from the stored format into the cell format and joined through
			// ipo_date_value; both must be non-empty or N/A stays.
			if(bond.getStartDate().length() > 0 && bond.getEndDate().length() > 0) {
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, bond.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, bond.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}
			// getDimension returns pixels; the value is divided by the density from
			// ApplicationData before going to setTextSize.
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double offerPrice = bond.getOfferPrice();
			lbl1 = context.getString(R.string.lbl_offer_price);
			lbl2 = "N/A";
			if(offerPrice > 0) {
				lbl2 = AppConstant.doubleFormat1.format(offerPrice).trim();
			}
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			lbl1 = context.getString(R.string.lbl_subscription);
			double subscription = bond.getSubscription();
			lbl2 = "N/A";
			if(subscription > 0) {
				lbl2 = Double.toString(subscription).trim();
			}
			holder.customLblView3.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView4
			lbl1 = context.getString(R.string.lbl_lot_size);
			int lotSize = bond.getLotSize();
			lbl2 = "N/A";
			if(lotSize > 0) {
				lbl2 = Integer.toString(lotSize).trim();
			}
			holder.customLblView4.setView(false, lbl1, lbl2, txtNormalColor);
						
			// btnSubscription
			holder.btnSubscription.setVisibility(View.GONE);
			
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm 
			if(bond.getStartDate() != null && bond.getStartDate().length() > 0 &&
					bond.getEndDate() != null && bond.getEndDate().length() > 0) {
				// The alarm button appears only when both dates exist; its tint mirrors the stored
				// alarm state, and notifyOffering retints it on tap.
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if (bond.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				} else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, bond);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, bond);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, bond);
		}
		
		/**
		 * SME IPO row, like the IPO row except that the offer prices are not tested for being
		 * positive, so zero prices still print.
		 */
		private void getSMEIPOCell(SMEIPO smeipo, CellHolder holder) {
			int status = appData.getOfferingCellStatus(smeipo);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String lbl1 = context.getString(R.string.lbl_offer_date);
			String lbl2 = "N/A";
			if(smeipo.getStartDate().length() > 0 && smeipo.getEndDate().length() > 0) {
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, smeipo.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, smeipo.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double offerPrice1 = smeipo.getOfferPrice();
			double offerPrice2 = smeipo.getOfferPrice2();
			lbl1 = context.getString(R.string.lbl_offer_price);
			
			lbl2 = "N/A";
			// Equal bounds print one price; different bounds print both formatted values joined by
			// a hyphen, low bound first as stored.
			if(offerPrice1 == offerPrice2) {
				lbl2 = AppConstant.doubleFormat1.format(offerPrice1).trim();
			}
			else {
				lbl2 = AppConstant.doubleFormat1.format(offerPrice1) + "-" + AppConstant.doubleFormat1.format(offerPrice2).trim();
			}
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			lbl1 = context.getString(R.string.lbl_subscription);
			double subscription = smeipo.getSubscription();
			lbl2 = "N/A";
			if(subscription > 0) {
				lbl2 = Double.toString(subscription).trim();
			}
			holder.customLblView3.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView4
			lbl1 = context.getString(R.string.lbl_lot_size);
			int lotSize = smeipo.getLotSize();
			lbl2 = "N/A";
			if(lotSize > 0) {
				lbl2 = Integer.toString(lotSize).trim();
			}
			holder.customLblView4.setView(false, lbl1, lbl2, txtNormalColor);
			
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm
			if(smeipo.getStartDate() != null && smeipo.getStartDate().length() > 0 &&
					smeipo.getEndDate() != null && smeipo.getEndDate().length() > 0) {
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if (smeipo.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				} else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, smeipo);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnSubscription
			if(smeipo.getSubscriptionUrl() != null && smeipo.getSubscriptionUrl().length() > 0) {
				// Shown only with a subscription URL; the subscription label view is tagged on the
				// button under R.id.txtSubscription, so the click handler receives it with the
				// button.
				holder.btnSubscription.setVisibility(View.VISIBLE);
				holder.btnSubscription.setTag(R.id.txtSubscription, holder.customLblView3);
				setOnClickListener(holder.btnSubscription, R.id.btnSubscription, smeipo);
			}
			else {
				holder.btnSubscription.setVisibility(View.GONE);
			}
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, smeipo);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, smeipo);
		}
		
		/**
		 * IPO row: offer dates, offer price or range, subscription and lot size, with the
		 * subscription button only when there is a URL.
		 */
		private void getIPOCell(IPO ipo, CellHolder holder) {
			int status = appData.getOfferingCellStatus(ipo);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String lbl1 = context.getString(R.string.lbl_offer_date);
			String lbl2 = "N/A";
			if(ipo.getStartDate().length() > 0 && ipo.getEndDate().length() > 0) {
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, ipo.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, ipo.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double offerPrice1 = ipo.getOfferPrice();
			double offerPrice2 = ipo.getOfferPrice2();
			lbl1 = context.getString(R.string.lbl_offer_price);
			lbl2 = "N/A";
			// N/A unless the first bound is positive; equal bounds print once, different bounds as
			// a range.
			if(offerPrice1 == offerPrice2 && offerPrice1 > 0) {
				lbl2 = AppConstant.doubleFormat1.format(offerPrice1).trim();
			}
			else if(offerPrice1 > 0){
				lbl2 = AppConstant.doubleFormat1.format(offerPrice1) + "-" + AppConstant.doubleFormat1.format(offerPrice2).trim();
			}
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			lbl1 = context.getString(R.string.lbl_subscription);
			double subscription = ipo.getSubscription();
			lbl2 = "N/A";
			if(subscription > 0) {
				lbl2 = Double.toString(subscription).trim();
			}
			holder.customLblView3.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView4
			lbl1 = context.getString(R.string.lbl_lot_size);
			int lotSize = ipo.getLotSize();
			lbl2 = "N/A";
			if(lotSize > 0) {
				lbl2 = Integer.toString(lotSize).trim();
			}
			holder.customLblView4.setView(false, lbl1, lbl2, txtNormalColor);
						
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm
			if(ipo.getStartDate() != null && ipo.getStartDate().length() > 0 &&
					ipo.getEndDate() != null && ipo.getEndDate().length() > 0) {
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if(ipo.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, ipo);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnSubscription
			if(ipo.getSubscriptionUrl() != null && ipo.getSubscriptionUrl().length() > 0) {
				holder.btnSubscription.setVisibility(View.VISIBLE);
				holder.btnSubscription.setTag(R.id.txtSubscription, holder.customLblView3);
				setOnClickListener(holder.btnSubscription, R.id.btnSubscription, ipo);
			}
			else {
				holder.btnSubscription.setVisibility(View.GONE);
			}
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, ipo);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, ipo);
		}
		
		/**
		 * Right issue row: record date or offer period, offer price, entitlement ratio and
		 * subscription; no subscription button.
		 */
		private void getRightIssueCell(RightIssues rightIssue, CellHolder holder) {
			int status = appData.getOfferingCellStatus(rightIssue);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String recordDateStr = rightIssue.getRecordDate();
			String lbl1;
			String lbl2;
			AppDebugLog.println("Dates : "+new Date()+" : "+recordDateStr+" - "+rightIssue.getName());
			// The record date is shown only when one exists and there is no start date; otherwise
			// the offer period is built from the start and end dates.
			if(recordDateStr != null && recordDateStr.length() > 0 && rightIssue.getStartDate().length() == 0) {
				lbl1 = context.getString(R.string.lbl_rec_date);
				Date recordDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDateStr);
				recordDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, recordDate);
				lbl2 = recordDateStr;
			}
			else {
				lbl1 = context.getString(R.string.lbl_offer_period);
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, rightIssue.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, rightIssue.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}			
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double offerPrice = rightIssue.getOfferPrice();
			lbl1 = context.getString(R.string.lbl_offer_price);
			lbl2 = "N/A";
			if(offerPrice > 0) {
				// Formatted with doubleFormat, where the other rows use doubleFormat1.
				lbl2 = AppConstant.doubleFormat.format(offerPrice).trim();
			}
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			lbl1 = context.getString(R.string.lbl_Entitlement_Ratio);
			lbl2 = rightIssue.getEntitlementRatio();
			// A null ratio shows N/A; an empty one stays empty.
			if(lbl2 == null) {
				lbl2 = "N/A";
			}
			else {
				lbl2 = lbl2.trim();
			}
			holder.customLblView3.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView4
			lbl1 = context.getString(R.string.lbl_subscription);
			double subscription = rightIssue.getSubscription();
			lbl2 = "N/A";
			if(subscription > 0) {
				lbl2 = Double.toString(subscription).trim();
			}
			holder.customLblView4.setView(false, lbl1, lbl2, txtNormalColor);

			// btnSubscription
			holder.btnSubscription.setVisibility(View.GONE);
			
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm
			if(rightIssue.getStartDate() != null && rightIssue.getStartDate().length() > 0 && 
					rightIssue.getEndDate() != null && rightIssue.getEndDate().length() > 0) {
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if (rightIssue.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				} else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, rightIssue);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, rightIssue);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, rightIssue);
		}
		
		/**
		 * OFS row: dates, floor price and offer size in currency format, with customLblView4
		 * hidden.
		 */
		private void getOFSSectionCell(OFSSection ofsSection, CellHolder holder) {
			int status = appData.getOfferingCellStatus(ofsSection);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String lbl1 = context.getString(R.string.lbl_ofs_date);
			String lbl2 = "N/A";
			if(ofsSection.getStartDate().length() > 0 && ofsSection.getEndDate().length() > 0) {
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, ofsSection.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, ofsSection.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double floorPrice = ofsSection.getFloorPrice();
			lbl1 = context.getString(R.string.lbl_floor_price);
			lbl2 = "N/A";
			if(floorPrice > 0) {
				lbl2 = AppConstant.doubleFormat1.format(floorPrice).trim();
			}
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			double offerSize = ofsSection.getOfferSize();
			lbl1 = context.getString(R.string.lbl_offer_size);
			lbl2 = "N/A";
			if(offerSize > 0) {
				lbl2 = AppConstant.currencyFormat.format(offerSize).trim();
			}
			holder.customLblView3.setView(false, lbl1, lbl2, txtNormalColor);
			
			// customLblView4
			holder.customLblView4.setVisibility(View.GONE);
			
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm
			if(ofsSection.getStartDate() != null && ofsSection.getStartDate().length() > 0 &&
					ofsSection.getEndDate() != null && ofsSection.getEndDate().length() > 0) {
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if (ofsSection.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				} else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, ofsSection);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnSubscription
			if(ofsSection.getSubscriptionUrl() != null && ofsSection.getSubscriptionUrl().length() > 0) {
				holder.btnSubscription.setVisibility(View.VISIBLE);
				holder.btnSubscription.setTag(R.id.txtSubscription, holder.customLblView3);
				setOnClickListener(holder.btnSubscription, R.id.btnSubscription, ofsSection);
			}
			else {
				holder.btnSubscription.setVisibility(View.GONE);
			}
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, ofsSection);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, ofsSection);
		}
		
		/**
		 * Buy-back row: the buy-back period when both dates exist, otherwise the record date or
		 * N/A; price and share count are printed even when zero.
		 */
		private void getBuyBackCell(BuyBack buyBack, CellHolder holder) {
			int status = appData.getOfferingCellStatus(buyBack);
			int txtNormalColor = appTheme.getCellNormalTextColor();
			if(status == 1) {
				txtNormalColor = appTheme.getCellCurrentTextColor();
			}
			
			// customLblView1
			String lbl1;
			String lbl2;
			String buyBackType = buyBack.getBuyBackType();
			if(buyBack.getStartDate().length() > 0 && buyBack.getEndDate().length() > 0) {
				lbl1 = context.getString(R.string.lbl_buy_back_period);
				Date startDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, buyBack.getStartDate());
				Date endDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, buyBack.getEndDate());
				String startDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, startDate);
				String endDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, endDate);
				lbl2 = String.format(context.getString(R.string.ipo_date_value), startDateStr, endDateStr);
			}
			else {
				lbl1 = context.getString(R.string.lbl_rec_date);
				lbl2 = "N/A";
				if(buyBack.getRecordDate() != null && buyBack.getRecordDate().length() > 0) {
					Date recordDate = appData.getDateFromDateString(AppConstant.ipoDateFormat, buyBack.getRecordDate());
					String recordDateStr = appData.getDateStringFromDate(AppConstant.ipoDateCellFormat, recordDate);
					lbl2 = recordDateStr;
				}
			}
			holder.customLblView1.getTxtLbl2().setTextSize(context.getResources().getDimension(R.dimen.stock_tip_txt_size)/appData.getDensity(context));
			holder.customLblView1.setView(true, lbl1, lbl2, txtNormalColor);
						
			// customLblView2
			double buyBackPrice = buyBack.getBuyBackPrice();
			lbl1 = context.getString(R.string.lbl_buy_back_price);
			lbl2 = AppConstant.doubleFormat1.format(buyBackPrice).trim();
			holder.customLblView2.setView(true, lbl1, lbl2, txtNormalColor);
			
			// customLblView3
			lbl1 = context.getString(R.string.lbl_buy_back_shares);
			lbl2 = AppConstant.currencyFormat.format(buyBack.getBuyBackShares()).trim();
			holder.customLblView3.setView(false, lbl1, lbl2, txtNormalColor);
			
			// customLblView4
			holder.customLblView4.setVisibility(View.GONE);
			
			// btnApply
			setOnClickListener(holder.btnApply, -1, null);
			
			// btnAlarm
			if(buyBack.getStartDate() != null && buyBack.getStartDate().length() > 0 &&
					buyBack.getEndDate() != null && buyBack.getEndDate().length() > 0) {
				holder.btnAlarm.setVisibility(View.VISIBLE);
				if (buyBack.isAlarmActive()) {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonSelectedNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				} else {
					holder.btnAlarm.setColorFilter(appTheme.getCellButtonNormalColor(),
							PorterDuff.Mode.SRC_ATOP);
				}
				setOnClickListener(holder.btnAlarm, R.id.btnAlarm, buyBack);
			}
			else {
				holder.btnAlarm.setVisibility(View.GONE);
			}
			
			// btnSubscription
			holder.btnSubscription.setVisibility(View.GONE);
			
			// btnShare
			setOnClickListener(holder.btnShare, R.id.btnShare, buyBack);
			
			// btnChat
			setOnClickListener(holder.btnChat, R.id.btnChat, buyBack);
			
			// Weights of 0.25, 0.3, 0.2 and 0.25 add up to 1, sharing the row width among the
			// labels even though the fourth is hidden here.
			appData.setViewWeight(holder.customLblView1, 0.25f);
			appData.setViewWeight(holder.customLblView2, 0.3f);
			appData.setViewWeight(holder.customLblView3, 0.2f);
			appData.setViewWeight(holder.customLblView4, 0.25f);
		}
	}
}
