/*
 * Shows the FAQ categories held by the shared ApplicationData and opens FAQActivity for the tapped
 * one. On start it shows the cached list if it is non-empty; otherwise it posts a request carrying
 * the stored FAQ content date. The refresh menu item posts the same request. The reply arrives in
 * backgroundActivityComp, which reads the outcome from ApplicationData rather than from its
 * arguments. On success it re-binds the same list object, so new rows appear only if that object
 * was updated. While a request runs, the progress bar is visible, window touches are blocked and
 * back presses are ignored.
 */
package com.dorravex.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.faq.FAQCategory;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

public class FAQCategoryActivity extends BannerAdActivity implements AdapterView.OnItemClickListener, RequestTaskDelegate {
	
	private ApplicationData appData;
	private AppTheme appTheme;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Taken once from ApplicationData in initialize and never reassigned here; the adapter reads
	 * it on every call, so its contents decide what the list shows.
	 */
	private ArrayList<FAQCategory> faqCategories;
	/**
	 * Created lazily by the first setList call and reused afterwards.
	 */
	private Adapter adapter;
	private Context context;
	/**
	 * Holds the first item of the inflated refresh menu; only its icon is tinted here.
	 */
	private MenuItem btnRefresh;
	private Toolbar toolbar;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqcategory);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		progress = (ProgressBar)findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.listview);
		setAdView((RelativeLayout) findViewById(R.id.adContainer));
		initialize();
	}
	
	/**
	 * Order matters here: appTheme must be set before setToolbar tints with it, and faqCategories
	 * must be set before setInitialUI checks its size.
	 */
	private void initialize() {
		appData = ApplicationData.getSharedInstance();
		appTheme = appData.getAppTheme();
		appData.logActivityEvent(this);
		context = this;
		inflater = LayoutInflater.from(this);
		setToolbar();	
		faqCategories = appData.getFaqCategories();
		
		setInitialUI();
		setListeners();
	}
	
	private void setInitialUI() {
		toolbar.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		
		// A non-empty cache is shown without contacting the server; an empty one starts a request,
		// and the list stays unbound until a successful reply calls setList.
		if(faqCategories.size() > 0)
			setList();
		else
			sendFAQRequest();
		
	}
	
	private void setListeners() {
		listView.setOnItemClickListener(this);
	}
	
	private void setToolbar() {
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because setSupportActionBar was called on the line
		// before.
		getSupportActionBar().setTitle(getString(R.string.title_faq));
		toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
		Drawable d = ContextCompat.getDrawable(this,R.drawable.icon_back);
		d.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(d);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				closeScreen(true, false);
			}
		});
	}
	
	@Override
	public void onBackPressed() {	
		// Ignore back while a request is in progress
		if(progress.getVisibility() == View.VISIBLE)
				return;
		
		// Both the toolbar arrow and back finish with the left-in/right-out animation through
		// closeScreen(true, false).
		closeScreen(true, false);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // Only the menu's first item is kept, so menu_refresh is expected to list the refresh
        // action first.
        btnRefresh = menu.getItem(0);
        Drawable d = btnRefresh.getIcon();
        d.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_refresh:
			sendFAQRequest();
			break;
		default:
			break;
		}
		// Returns false even after handling refresh, so the event is not reported as consumed.
		return false;
	}
	
	/**
	 * isfinish decides whether this activity ends; isRightIn picks the animation pair. For
	 * example, onItemClick passes (false, true): the activity stays on the back stack and the next
	 * screen slides in from the right.
	 */
	private void closeScreen(boolean isfinish, boolean isRightIn) {
		if (isfinish)
			finish();

		if (isRightIn)
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
		else
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}
	
	private void setList() {
		if(adapter == null) {
			adapter = new Adapter();
			listView.setAdapter(adapter);
		}
		// On later calls, notifyDataSetChanged redraws rows from the adapter's live reads of
		// faqCategories.
		adapter.notifyDataSetChanged();
	}
	
	
	private void sendFAQRequest() {
		// Without network only an error alert is shown, so the progress state is never entered.
		if (appData.isNetworkAvailable()) {
			showProgressDialog();
			String strUrl = "https://webservice.example/faqslist.php";
			StringBuilder xmlData = new StringBuilder();
			xmlData.append("<data><datetime>");
			xmlData.append(appData.getFAQContentDate());
			xmlData.append("</datetime></data>");
			final RequestTask faqTask = new RequestTask(strUrl, AppConstant.HttpRequestType.FAQRequest, null);
			// The delegate must be set before execute so the completion callback reaches this
			// activity.
			faqTask.delegate = this;
			faqTask.execute(strUrl, xmlData.toString());
		} else {
			appData.showUserAlert(this, getResources().getString(R.string.alert_title_error), getResources().getString(R.string.alert_body_network_error), null);
		}
	}
	
	@Override
	public void backgroundActivityComp(String retreivedData, AppConstant.HttpRequestType requestType, Object response) {
		// Progress is cleared before any check, so touches are restored even when a null or error
		// code returns early.
		cancelProgressDialog();
		// A null response code ends the callback without any alert or list update.
		if(appData.getResponseCode() == null)
			return;
		
		AppConstant.HTTPResponseCode code = appData.getResponseCode();
		AppDebugLog.println("Response Code : " + code);
		if (code == AppConstant.HTTPResponseCode.ServerError) {
			appData.showUserAlert(this, getString(R.string.alert_title_error),
					getString(R.string.alert_body_server_error), null);
			return;
		}
		if (code == AppConstant.HTTPResponseCode.NetworkError) {
			appData.showUserAlert(this, getString(R.string.alert_title_error),
					getString(R.string.alert_body_network_error), null);
			return;
		} if (code == AppConstant.HTTPResponseCode.ServerMaintenance) {
			appData.showUserAlert(this, getString(R.string.alert_title_msg),
					appData.getResponseMsg(), null);
			return;
		}

		switch (requestType) {
		case FAQRequest:
			// Any other non-error code leaves the list as it was, without an alert.
			if (appData.getResponseCode() == AppConstant.HTTPResponseCode.Success) {
				AppDebugLog.println("Successfully Parsing of FAQRequest : ");
				setList();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Binds each category title to a cell and tints its arrow with the theme's current cell button
	 * colour; item ids are simply positions.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return faqCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return faqCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			View view = convertView;
			// A row is inflated only when no recycled view is given. Its holder is stored in the
			// view tag, so recycled rows skip the findViewById lookups.
			if(convertView == null) {
				holder = new CellHolder();
				view = inflater.inflate(R.layout.cell_faq_category, parent, false);
				holder.txtLbl = (TextView)view.findViewById(R.id.txtLbl);
				holder.arrow = (ImageView)view.findViewById(R.id.arrow);
				view.setTag(holder);
			}
			holder = (CellHolder)view.getTag();
			FAQCategory faqCat = faqCategories.get(position);
			
			holder.txtLbl.setText(faqCat.getTitle());
			holder.arrow.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
			
			return view;
		}
		
		private class CellHolder {
			private TextView txtLbl;
			private ImageView arrow;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes faqCategories directly, since the list has no header rows.
		FAQCategory category = faqCategories.get(position);
		AppDebugLog.println("In onItemClick : " + position + " : " + category.getTitle());
		
		Intent intent = new Intent(this, FAQActivity.class);
		intent.putExtra("recordId", category.getId());
		startActivity(intent);
		
		// This activity is not finished, so backing out of FAQActivity returns to the categories.
		closeScreen(false, true);
	}
	
	// Shows the progress bar and blocks touches on the window
	private void showProgressDialog() {
		progress.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	/**
	 * Reverses both steps of showProgressDialog: it hides the bar and clears the not-touchable
	 * flag.
	 */
	private void cancelProgressDialog() {
		progress.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	/**
	 * These callbacks do nothing here; only backgroundActivityComp clears the progress state.
	 */
	@Override
	public void timeOut() {}
	@Override
	public void codeError(int errorCode) {}
	@Override
	public void percentageDownloadCompleted(int percetage, Object itemToUpdate) {}
}
