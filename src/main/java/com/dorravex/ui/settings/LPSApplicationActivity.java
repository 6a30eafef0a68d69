/*
 * Lists applications from ApplicationData's cached list. Each row shows a title, a description and
 * an icon loaded through ImageLoader, and tapping a row opens that app's store page. If the cache
 * is empty, a request is posted with language "en" under a modal ProgressDialog.
 * backgroundActivityComp closes the dialog and re-binds the same list object. Icons come from the
 * loader's cache when present; otherwise they are requested and delivered to imageDownloaded,
 * which retries each failed URL at most once. An empty list shows the noRecords view.
 */
package com.dorravex.ui.settings;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.RootActivity;
import com.dorravex.customviews.DownloadableView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.LPSApplication;
import com.dorravex.network.ImageLoader;
import com.dorravex.network.ImageLoaderInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class LPSApplicationActivity extends RootActivity implements AdapterView.OnItemClickListener, RequestTaskDelegate, ImageLoaderInterface {
	
	private Toolbar toolbar;
	private ListView appListView;
	private ImageLoader imageLoader; 
	private LayoutInflater inflater;
	private ListAdapter adapter;
	/**
	 * Reference from ApplicationData; the adapter reads it live, so it is never reassigned here.
	 */
	private ArrayList<LPSApplication> lpsApplications;
	/**
	 * Filled by getDevicelanguage before sendRequest writes it into the request body.
	 */
	private String lang;
	/**
	 * Non-null only while a loading dialog exists; showDialog will not open a second one while it
	 * is set.
	 */
	private ProgressDialog pDialog;
	private ApplicationData appData;
	private AppTheme appTheme;
	/**
	 * URLs already re-requested after a failed load. add returns false on a duplicate, which
	 * limits retries to one per URL for the life of this activity.
	 */
	private final HashSet<String> retriedImageUrls = new HashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lps_applications);

		appListView = (ListView) findViewById(R.id.appsList);	
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		initialize();
	}

	private void initialize() {

		appData = ApplicationData.getSharedInstance();
		appData.logActivityEvent(this);
		appTheme = appData.getAppTheme();
		setToolbar();
		imageLoader = new ImageLoader(this, this);
		inflater = LayoutInflater.from(this);
		lpsApplications = appData.getLpsApplications();
		
		// Must run before sendRequest, which reads lang.
		getDevicelanguage();
		
		AppDebugLog.println("lpsApplications size : " +lpsApplications.size());
		// This unconditional call attaches the adapter and the empty view even before any request.
		// The call below on a non-empty list only notifies again.
		setList();
		
		if(lpsApplications.size() > 0)
			setList();
		else
			sendRequest();
		
	}
	
	private void setToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.title_lps_app));
		toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
		Drawable d = ContextCompat.getDrawable(this,R.drawable.icon_back);
		d.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(d);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}
	
	@Override
	public void onBackPressed() {	
		closeScreen();
	}
	
	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}
	
	// The request language is always "en"; the device locale is only logged
	private void getDevicelanguage(){
		lang= "en";
		String language = null;
		
		String display;
		
		Locale locale = this.getResources().getConfiguration().locale;
		language = locale.getLanguage();
		display = locale.getDisplayLanguage();
		AppDebugLog.println("Locale : " +language +" : " +display);		
		
	}
		
	private void setList() {
		AppDebugLog.println("lpsApplications size in  setList : " +lpsApplications.size());
		if(adapter == null) {
			adapter = new ListAdapter(this);
			appListView.setAdapter(adapter);
			appListView.setOnItemClickListener(this);
			// The ListView shows noRecords whenever getCount is 0, for example while loading or
			// after an empty reply.
			appListView.setEmptyView(findViewById(R.id.noRecords));
		}
		adapter.notifyDataSetChanged();
	}
	
	private void sendRequest(){	
		if(appData.isNetworkAvailable()){
			// The dialog is opened only on the network path; without network just an alert
			// appears.
			showDialog(getString(R.string.alert_title_loading),getString(R.string.alert_body_wait));
			final String url = "http://www.developer.example/QuickContact/webservices/getapplist.php";

			StringBuilder xmlData = new StringBuilder();
			// The body is a small XML block with a fixed device value, the language and a json
			// type field.
			xmlData.append("<data><device>2</device><lang>");
			xmlData.append(lang);
			xmlData.append("</lang><type>json</type></data>");

			RequestTask appListTask = new RequestTask(url, AppConstant.HttpRequestType.HTTPAppListRequest, null);
			appListTask.delegate = this;
			appListTask.execute(url, xmlData.toString());

		}else{

			appData.showUserAlert(this, getResources().getString(R.string.alert_title_error),
					getResources().getString(R.string.alert_body_network_error), null);
		}
	}
	
	@Override
	public void imageDownloaded(ImageView imageContainer, String imageUrl, Bitmap image, ProgressBar pb) {
		AppDebugLog.println("In  imageDownloaded of LPSApplicationsActivity : " + image + " : " +imageContainer + " : " + imageUrl);
		
		// A missing image is requested again once per URL, only while the network is available;
		// otherwise the view is shown with a null bitmap and the spinner hidden.
		if(image == null && appData.isNetworkAvailable() == true && retriedImageUrls.add(imageUrl)) {
			AppDebugLog.println("Re Download Image : ");
			imageContainer.setTag(imageUrl);
			imageContainer.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			pb.bringToFront();
			imageContainer.setTag(imageUrl);
			// The retry goes through the same loader, so its result returns here. The URL is now
			// in retriedImageUrls, so a second null result takes the else branch and shows an
			// empty image.
			imageLoader.DisplayImage(imageUrl, false, imageContainer, pb);
		} else {
			imageContainer.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			imageContainer.setImageBitmap(image);
		}
	}
	
	/**
	 * The constructor ignores its context. getItem and getItemId return placeholders, and
	 * onItemClick reads lpsApplications directly instead.
	 */
	private class ListAdapter extends BaseAdapter{
		
		public ListAdapter(Context mContext){

		}

		@Override
		public int getCount() {
			return lpsApplications.size() ; 
		}	
		
		private class cellHolder
		{
			TextView title;
			TextView desc;
			DownloadableView appIcon;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			cellHolder holder ;
			if(view == null){				
				view = inflater.inflate(R.layout.cell_lps_apps, parent, false);
				holder = new cellHolder();
				holder.title =  (TextView) view.findViewById(androidx.media.R.id.title);
				holder.desc =  (TextView) view.findViewById(R.id.desc);
				holder.appIcon = (DownloadableView) view.findViewById(R.id.appIcon);
				view.setTag(holder);
			}else{			
				holder = (cellHolder)view.getTag();					
			}
			
			LPSApplication lpsApplication =lpsApplications.get(position);
			
			holder.title.setText(lpsApplication.getTitle());
			holder.desc.setText(lpsApplication.getDescription());
			
			String imgUrl = lpsApplication.getAppIconUrl();
			AppDebugLog.println("imgUrl : " + imgUrl);

			// The image and spinner are reset first because a recycled row may still show the
			// previous row's icon.
			ImageView imgView = holder.appIcon.getImgView();
			imgView.setImageBitmap(null);
			imgView.setVisibility(View.GONE);

			ProgressBar progress = holder.appIcon.getProgress();
			progress.setVisibility(View.GONE);

			// A cache hit is shown at once. On a miss the spinner is shown, the view is tagged
			// with the URL and a load is started whose result arrives in imageDownloaded.
			Bitmap image = imageLoader.getCachedImage(imgView, imgUrl);
			if(image != null) {
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageBitmap(image);
			} else {
				progress.setVisibility(View.VISIBLE);
				progress.bringToFront();
				imgView.setTag(imgUrl);
				imageLoader.DisplayImage(imgUrl, false, imgView, progress);
								
			}

			return view;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View arg1, int pos, long itemId) {
		LPSApplication lpsApp = lpsApplications.get(pos);
		
		// Guards against a null entry in the list.
		if(lpsApp == null)
			return;
		
		AppDebugLog.println("Clicked app : " +lpsApp.getTitle());
		
		// Open the store app, falling back to the web page if it's not installed
		try {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + lpsApp.getPackageName()));
	        startActivity(intent);
	    } catch (ActivityNotFoundException anfe) {
	        // Falls back to the web store page built from the same package name.
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + lpsApp.getPackageName())));
	    }
		
	}

	@Override
	public void backgroundActivityComp(String retreivedData, AppConstant.HttpRequestType requestType, Object Lpsapplications) {		

		// The dialog is closed first, whatever the outcome.
		cancelDialog();

		// Only maintenance gets special handling. Any other code, errors included, just re-binds
		// the list, which shows noRecords if it is still empty.
		if(appData.getResponseCode() == AppConstant.HTTPResponseCode.ServerMaintenance) {
			appData.showUserAlert(this, getString(R.string.alert_title_msg),
					appData.getResponseMsg(), null);
			return;
		}
		setList();
		
	}
	
	private void showDialog(String title, String message){
		// Nothing is shown once the activity is finishing.
		if(!isFinishing()){
			if(pDialog== null){
				pDialog = ProgressDialog.show(this, title, message);
			}
		}
	}

	private void cancelDialog(){
		if(!isFinishing()){
			if(pDialog != null && pDialog.isShowing()){
				if(pDialog.isShowing()){
					pDialog.cancel();
					// Clearing the field lets the next showDialog open a fresh dialog.
					pDialog = null;
				}

			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed so it does not outlive the activity's window.
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
		pDialog = null;
		super.onDestroy();
	}
	
	/**
	 * These callbacks do nothing; only backgroundActivityComp closes the loading dialog.
	 */
	@Override
	public void timeOut() {}
	@Override
	public void codeError(int errorCode) {}
	@Override
	public void percentageDownloadCompleted(int percetage, Object itemToUpdate) {}
	
}
