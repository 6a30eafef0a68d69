/*
 * Shows the message thread for one offering record, named by the "recordId" and "type" intent
 * extras, and lets the user post messages, delete them and switch a notification topic
 * subscription on or off. onCreate binds the views, and initialize then reads the record's cached
 * messages through ApplicationData, builds the toolbar and listeners, and requests a page from the
 * server. Each request runs as a RequestTask with this activity as its delegate.
 * backgroundActivityComp reads the response code and paging info that ApplicationData holds, then
 * updates msgId and redraws the list. curRequestType decides which cached id is sent: 1 sends the
 * last cached message's id, and 0 (used when the list reaches its top) sends the first. A
 * first-time poster picks an account and fills the sign-up overlay before submitMessage stores the
 * user and sends the message.
 */
package com.dorravex.ui.offerings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.AccountPicker;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.PermissionRequestActivity;
import com.dorravex.customviews.CustomLoadingView;
import com.dorravex.customviews.offerings.MessageView;
import com.dorravex.customviews.offerings.WriteMessageView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.User;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.Message;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.data.stock.StockTip;
import com.dorravex.interfaces.IPODiscussionListener;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.interfaces.PermissionRequestInterface;
import com.dorravex.interfaces.SearchListInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click, scroll, touch, network, ad, permission and search callback. The ad,
 * search-view and permission helpers it calls through super come from PermissionRequestActivity.
 */
public class DiscussionActivity extends PermissionRequestActivity implements InterstitialAdInterface, View.OnClickListener, AbsListView.OnScrollListener, RequestTaskDelegate, IPODiscussionListener, View.OnTouchListener, PermissionRequestInterface, SearchListInterface
{
	private AlertDialog.Builder accountSelectionDialog;
	private ApplicationData appData;
	private AppTheme appTheme;
	private LayoutInflater inflater;
	private User user;
	private RelativeLayout bgr;
	private ListView listView;
	private ListAdapter adapter;
	private ArrayList<Message> allMessages;
	/**
	 * isMessageSyncOngoing is true from the moment a list request is sent until its response is
	 * handled. isEndReached is set when an older-page response holds fewer records than a page,
	 * and then further top-of-list loads stop.
	 */
	private boolean isNotificationOn,isScrollingUp,isEndReached,isMessageSyncOngoing;
	private Toolbar toolbar;
	private MenuItem btnNotificationSwitch,btnRefresh;
	private EditText txtName,txtMobile,txtEmail;
	/**
	 * msgId is the message the list scrolls to after an update. curRequestType keeps the refresh
	 * value of the last list request. recordDateType stays -1 unless the screen was opened from a
	 * notification.
	 */
	private int msgId,oldFirstVisibleItem,oldTop,recordType,recordId,curRequestType,recordDateType;
	private WriteMessageView writeMessageView;
	/**
	 * searchStr is the name filter applied by ListAdapter. An empty string shows every message.
	 */
	private String notificationCode,recordTitle,searchStr;
	private CustomLoadingView loadingView;

	/**
	 * Package-private so AccountChoiceListener can read the account names and write the chosen one
	 * into userEmail.
	 */
	String[] googleAccounts;
	/**
	 * Starts empty, so showSignUpView refuses to open the form until an account has been chosen.
	 */
	String userEmail="";
	/**
	 * Matched in onActivityResult to recognise the account picker's result.
	 */
	private final int REQUEST_CODE_ACCOUNT_SELECTION=9999;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        listView=(ListView)findViewById(R.id.listView);
        writeMessageView=(WriteMessageView)findViewById(R.id.writeMessageView);
        bgr=(RelativeLayout)findViewById(R.id.bgr);
        txtName=(EditText)findViewById(R.id.txtName);
        txtMobile=(EditText)findViewById(R.id.txtMobile);
        txtEmail=(EditText)findViewById(R.id.txtEmail);
        loadingView = (CustomLoadingView)findViewById(R.id.loadingView);

       	// Must run after every findViewById above, because setInitialUI, setListeners and the list
       	// code use these views at once.
       	initialize();
	}
    
   /*
	Method to initialize UI and other relevant data for this activity. 
	*/
    private void initialize() 
    {
    	// -1 is what an absent extra yields. If either id is missing, the check below finishes the
    	// activity.
    	recordId=getIntent().getIntExtra("recordId", -1);
    	recordType=getIntent().getIntExtra("type", -1);
    	recordTitle=getIntent().getStringExtra("recordTitle");
    	if(recordTitle==null||recordTitle.length()<=0)
    		recordTitle=getString(R.string.title_discussion);
    	AppDebugLog.println("In initialize : "+recordType+" : "+recordId+" : "+recordTitle);
    	// Fetched before the id check, so appData is set even on the early-exit path.
    	appData=ApplicationData.getSharedInstance();
        if(recordId==-1||recordType==-1)
        {
        	// Returning stops the remaining setup, which would otherwise look up a record that
        	// does not exist.
        	exit();
        	return;
        }
		appTheme=appData.getAppTheme();
		appData.logActivityEvent(this);
		inflater=LayoutInflater.from(this);
		
		notificationCode="";
		searchStr="";
		isNotificationOn=false;
		isMessageSyncOngoing=false;
		isEndReached=false;
		msgId=0;
		recordDateType=-1;
		// The date type is looked up only for notification launches. onCreateOptionsMenu needs
		// value 2 to show the status item.
		if(this.getIntent().hasExtra("isFromNotification"))	
		{
			recordDateType=appData.getOfferingDateTypeById(appData.getOfferingById(recordType),recordType,recordId);
		}
		user=appData.getUser();
		// Cached messages are loaded first so the request below can send an id taken from them.
		allMessages=getAllMessages();
		setToolbar();
		setInitialUI();
		setListeners();
		// Fills notificationCode and isNotificationOn, which the menu, the sign-up overlay and the
		// subscription calls read later.
		setOfferingDetails();
		// Refresh type 1 with isNewMessage false shows the blocking loading view while the page is
		// fetched.
		sendMessageListRequest(1,false);
		setSuperViews();
		// Resets this record's unread notification count now that its thread is open.
		appData.setNotificationCountForOffering(recordType, recordId, 0);
	}
    
    /*
    Method to set UI when activity starts =>Hide signup screen,write message view etc
    */
    private void setInitialUI()
    {
    	// Also clears FLAG_NOT_TOUCHABLE, so the window accepts touches when setup starts.
    	cancelProgressDialog();
    	// bgr is the sign-up overlay. onBackPressed checks its visibility to decide what Back
    	// does.
    	bgr.setVisibility(View.GONE);
    	// The write box stays hidden until setList creates the adapter and shows it.
    	writeMessageView.setVisibility(View.GONE);
    	writeMessageView.getTxtMessage().setText("");
    }

	
	/*
	Method to read the notification topic and subscription state of the offering.
	*/
	private void setOfferingDetails()
	{
		// Record type codes map to IPO (1), SME IPO (2), NCD bond (3), buy-back (4), OFS (5),
		// rights issue (6) and stock tip (11). Any other value, or a record missing from the
		// cache, leaves notificationCode empty.
		switch(recordType)
    	{
    		case 1:
    			IPO ipo=appData.getIPOById(recordId);
    			if(ipo!=null)
    			{
    				notificationCode=ipo.getChatNotificationTopic();
    				isNotificationOn=ipo.isSubscribedToNotification();
    			}
				break;
				
    		case 2:
    			SMEIPO smeipo=appData.getSMEIPOById(recordId);
    			if(smeipo!=null)
    			{
    				notificationCode=smeipo.getChatNotificationTopic();
    				isNotificationOn=smeipo.isSubscribedToNotification();
    			}
				break;
				
    		case 3:
    			NCDBond ncdBond=appData.getNCDBondById(recordId);
    			if(ncdBond!=null)
    			{
    				notificationCode=ncdBond.getChatNotificationTopic();
    				isNotificationOn=ncdBond.isSubscribedToNotification();
    			}
				break;
				
    		case 4:
    			BuyBack buyBack=appData.getBuyBackById(recordId);
    			if(buyBack!=null)
    			{
    				notificationCode=buyBack.getChatNotificationTopic();
    				isNotificationOn=buyBack.isSubscribedToNotification();
    			}
				break;
				
    		case 5:
    			OFSSection ofs=appData.getOFSSectionById(recordId);
    			if(ofs!=null)
    			{
    				notificationCode=ofs.getChatNotificationTopic();
    				isNotificationOn=ofs.isSubscribedToNotification();
    			}
				break;
				
    		case 6:
    			RightIssues rightIssue=appData.getRightIssuesById(recordId);
    			if(rightIssue!=null)
    			{
    				notificationCode=rightIssue.getChatNotificationTopic();
    				isNotificationOn=rightIssue.isSubscribedToNotification();
    			}
				break;
				
    		// For stock tips the stock code serves as the topic, and isNotificationOn keeps its
    		// initial false.
    		case 11:
    			StockTip stock=appData.getStockById(recordId);
    			if(stock!=null)
    				notificationCode=stock.getCode();
    			break;
    	}

		AppDebugLog.println("notificationCode In setOfferingDetails : "+notificationCode);
    	// A record without a topic closes the screen, since there is nothing to subscribe to or
    	// post under.
    	if(notificationCode==null||notificationCode.length()<=0)
    		exit();
    	
    	// btnNotificationSwitch is null until onCreateOptionsMenu runs. Once it exists, it is
    	// shown only when a topic is known.
    	if(btnNotificationSwitch!=null)
    	{
    		if(notificationCode!=null&&notificationCode.length()>0)
    			btnNotificationSwitch.setVisible(true);
    		else
    			btnNotificationSwitch.setVisible(false);
    	}
    }
	
	
	/*
	Method to save the notification subscription state of the offering.
	*/
	private void updateOfferingDetails()
	{
		// Writes isNotificationOn back into the cached record through the matching ApplicationData
		// update method, so the switch state is still there the next time the screen opens. Each
		// case looks the record up again by id.
		switch(recordType)
    	{
    		case 1:
    			IPO ipo=appData.getIPOById(recordId);
    			ipo.setSubscribedToNotification(isNotificationOn);
    			appData.updateIPO(ipo);
				break;
				
    		case 2:
    			SMEIPO smeipo=appData.getSMEIPOById(recordId);
    			smeipo.setSubscribedToNotification(isNotificationOn);
    			appData.updateSMEIPO(smeipo);
				break;
				
    		case 3:
    			NCDBond ncdBond=appData.getNCDBondById(recordId);
    			ncdBond.setSubscribedToNotification(isNotificationOn);
    			appData.updateNCDBond(ncdBond);
				break;
				
    		case 4:
    			BuyBack buyBack=appData.getBuyBackById(recordId);
    			buyBack.setSubscribedToNotification(isNotificationOn);
    			appData.updateBuyBack(buyBack);
				break;
				
    		case 5:
    			OFSSection ofs=appData.getOFSSectionById(recordId);
    			ofs.setSubscribedToNotification(isNotificationOn);
    			appData.updateOFSection(ofs);
				break;
				
    		case 6:
    			RightIssues rightIssue=appData.getRightIssuesById(recordId);
    			rightIssue.setSubscribedToNotification(isNotificationOn);
    			appData.updateRightIssues(rightIssue);
				break;
				
    		case 11:
    			appData.getStockById(recordId);
    			break;
    	}
	}
	
	/*
	Method to fetch all available messages for an Offering Reord.
	*/
	private ArrayList<Message> getAllMessages()
    {
    	// The list stays null for an unknown record type or a record that is not cached. Callers
    	// test for null before using it.
    	ArrayList<Message> messages=null;
    	
		switch(recordType)
    	{
    		case 1:
    			IPO ipo=appData.getIPOById(recordId);
    			if(ipo!=null)
    				messages=ipo.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+ipo+" : "+messages);
				break;
				
    		case 2:
    			SMEIPO smeipo=appData.getSMEIPOById(recordId);
    			if(smeipo!=null)
    				messages=smeipo.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+smeipo+" : "+messages);
				break;
				
    		case 3:
    			NCDBond ncdBond=appData.getNCDBondById(recordId);
    			if(ncdBond!=null)
    				messages=ncdBond.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+ncdBond+" : "+messages);
				break;
				
    		case 4:
    			BuyBack buyBack=appData.getBuyBackById(recordId);
    			if(buyBack!=null)
    				messages=buyBack.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+buyBack+" : "+messages);
				break;
				
    		case 5:
    			OFSSection ofs=appData.getOFSSectionById(recordId);
    			if(ofs!=null)
    				messages=ofs.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+ofs+" : "+messages);
				break;
				
    		case 6:
    			RightIssues rightIssue=appData.getRightIssuesById(recordId);
    			if(rightIssue!=null)
    				messages=rightIssue.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+rightIssue+" : "+messages);
				break;
				
    		case 11:
    			StockTip stock=appData.getStockById(recordId);
    			if(stock!=null)
    				messages=stock.getMessages();
    			AppDebugLog.println("In getAllMessages : "+recordType+" : "+recordId+" : "+stock+" : "+messages);
    			break;
    	}
		
		return messages;
    }
	
	/**
	 * All three buttons report to this activity's onClick, which dispatches on the view id.
	 */
	private void setListeners() 
    {
    	writeMessageView.getBtnSend().setOnClickListener(this);
		findViewById(R.id.btnSignUp).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
    }
    
    /**
     * The back icon is tinted with the theme color. The navigation click goes through backClicked,
     * so leaving by the toolbar also passes through the interstitial ad.
     */
    private void setToolbar()
    {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(recordTitle);
		toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
		
		Drawable backbtnDrawable=ContextCompat.getDrawable(this, R.drawable.icon_back);
	    backbtnDrawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
	    toolbar.setNavigationIcon(backbtnDrawable);
	    toolbar.setNavigationOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View v)
            {
            	backClicked();
            }
        });
	}
	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_discussion, menu);
		
		// The details and status items appear only for notification launches. Status also needs
		// recordDateType 2, for example a notification launch with date type 1 shows details but
		// not status.
		boolean showDetailButton=this.getIntent().hasExtra("isFromNotification");
		AppDebugLog.println("In onCreateOptionsMenu : "+recordType+" : "+recordDateType+" : "+showDetailButton);
		menu.findItem(R.id.action_details).setVisible(showDetailButton);
		menu.findItem(R.id.action_status).setVisible((showDetailButton&&recordDateType==2));

		// Type 5 hides both items even when the screen was opened from a notification.
		if(recordType==5)
		{
			menu.findItem(R.id.action_details).setVisible(false);
			menu.findItem(R.id.action_status).setVisible(false);
		}
		
		// The reference is kept so notificationSwitchClicked and setOfferingDetails can change
		// this item's icon and visibility later.
		btnNotificationSwitch=menu.findItem(R.id.action_switch);
		if(isNotificationOn)
		{
			Drawable switchDrawable=ContextCompat.getDrawable(this, R.drawable.switch_on);
			btnNotificationSwitch.setIcon(switchDrawable);
		}
		else
		{
			Drawable switchDrawable=ContextCompat.getDrawable(this, R.drawable.switch_off);
			btnNotificationSwitch.setIcon(switchDrawable);
		}
		
		if(notificationCode!=null&&notificationCode.length()>0)
			btnNotificationSwitch.setVisible(true);
		else
			btnNotificationSwitch.setVisible(false);
		
		btnRefresh=menu.findItem(R.id.action_refresh);
		btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
		
		// The base class builds the search view. Typed text comes back through searchList.
		super.setSearchView(menu);
		
    	return true;
  	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Handle item selection
        switch(item.getItemId())
        {
        	// Refresh type 1 asks for messages relative to the last cached one.
        	case R.id.action_refresh:
        		sendMessageListRequest(1, false);
        		break;
        		
        	case R.id.action_details:
        		// recordDateType is passed along and is -1 unless the screen came from a
        		// notification.
        		appData.goToOfferingDetails(this, recordType, recordId, recordTitle, recordDateType);
        		break;
        		
        	case R.id.action_status:
        		appData.showOfferingStatus(this, appData.getOfferingRecordById(appData.getOfferingById(recordType), recordId));
        		break;
			
        	case R.id.action_switch:
        		// updateState true flips the flag, and showToast true confirms the new state to
        		// the user.
        		notificationSwitchClicked(item,true,true);
				break;
        }
        
        return false;
    }
	
	
	/**
	 * Registers this activity for ad-closed and search callbacks and preloads the interstitial so
	 * it can be shown on Back.
	 */
	private void setSuperViews()
	{
		super.setAdInterface(this);
		super.loadInterstitialAd();
		super.setSearchListInterface(this);
	}
	
	@Override
	public void searchList(String searchText)
	{
		// Filters rows by user name through ListAdapter.setMessages, then scrolls to msgId. An
		// empty string restores the full list.
		searchStr=searchText;
		AppDebugLog.println("searchStr In searchList : "+searchStr);
		updateList();
	}

	@Override
	public void InterstitialAdClosed()
	{
		// The screen closes here, after the interstitial reports that it closed, rather than
		// directly in backClicked.
		closeScreen();
	}
	
	private void backClicked()
	{
		super.showInterstitialAd();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first dismisses an open sign-up overlay and only leaves the screen when the overlay
		// is already hidden.
		if(bgr.getVisibility()==View.VISIBLE)
		{
			hideSignUpView();
			return;
		}
		
		backClicked();
	}
    
	private void closeScreen()
    {
		finish();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }
	
	/**
	 * Finishes without the ad or the slide animation. Setup uses it to abandon an unusable record.
	 */
	private void exit()
	{
		finish();
	}
	
	/**
	 * Flips isNotificationOn only when updateState is true. With false it reapplies the current
	 * state, which is how submitMessage applies the overlay switch. In both cases it sets the menu
	 * icon, subscribes or unsubscribes the topic, optionally shows a toast, and saves the flag to
	 * the record.
	 */
	private void notificationSwitchClicked(MenuItem item,boolean updateState,boolean showToast)
	{
		if(updateState)
			isNotificationOn=!isNotificationOn;
		String subscribeMsg;
		if(isNotificationOn)
		{
			subscribeMsg=String.format(Locale.getDefault(),getString(R.string.msg_subscribe_offering),recordTitle);
			Drawable switchDrawable=ContextCompat.getDrawable(this, R.drawable.switch_on);
			btnNotificationSwitch.setIcon(switchDrawable);
		}
	    else
	    {
	    	subscribeMsg=String.format(Locale.getDefault(),getString(R.string.msg_unsubscribe_offering),recordTitle);
			Drawable switchDrawable=ContextCompat.getDrawable(this, R.drawable.switch_off);
			btnNotificationSwitch.setIcon(switchDrawable);
	    }
		
		
		// Subscribes when the flag is now on and unsubscribes when it is off, always for this
		// record's topic.
		appData.shouldSubscribeForTopic(isNotificationOn, notificationCode);
		if(showToast&&subscribeMsg.length()>0)
			appData.showToast(this,subscribeMsg,Toast.LENGTH_SHORT);
		// Saved last, so the stored flag matches the subscription call just made.
		updateOfferingDetails();
	}
	
	/**
	 * Reloads allMessages from the cache, then picks an id based on curRequestType: 1 takes the
	 * last message, and any other value takes the first. A null or empty list gives "-1". For
	 * example, cached ids [40, 41, 42] give "42" for type 1 and "40" for type 0.
	 */
	public String getLastMessageId()
	{
		allMessages=getAllMessages();
		if(allMessages!=null)
		{
			AppDebugLog.println("In getLastMessageId : "+allMessages.size());
			if(curRequestType!=1)
			{
				if(allMessages.size()>0)
					return Integer.toString(allMessages.get(0).getId());
			}
			else
			{
				if(allMessages.size()>0)
					return Integer.toString(allMessages.get(allMessages.size()-1).getId());
			}
		}
		return "-1";
		
	}
	
	/*
	Escapes user text placed inside the XML post content.
	*/
	private String escapeXml(String text)
	{
		// Null input returns null, and String.format then writes the word null into the XML field.
		if(text==null)
			return null;
		// "&" must be replaced first. Otherwise the "&" in "&lt;" is escaped again: "a<b" would
		// become "a&amp;lt;b" instead of "a&lt;b".
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	
	private void sendNewMessageRequest()
	{
		int type=recordType;
		// With no network nothing is sent, the typed text stays in the box, and an error alert
		// appears.
		if(appData.isNetworkAvailable())
    	{
			// Trimmed before escaping, so leading and trailing spaces are not posted.
			String htmlString = writeMessageView.getTxtMessage().getText().toString().trim();
    	    String msg=escapeXml(htmlString);
    		
    		// Every user-entered value is escaped before going into the XML body. messageId is
    		// always the newest cached message, and curRequestType is restored afterwards.
    		int oldRequestType=curRequestType;
    		curRequestType=1;
    		String lastMessageId=getLastMessageId();
    		curRequestType=oldRequestType;
    		String postContent = String.format(Locale.getDefault(), "<data><name>%s</name><email>%s</email><phone>%s</phone><notificationCode>%s</notificationCode><message>%s</message><type>%s</type><recordId>%s</recordId><messageId>%s</messageId></data>",escapeXml(user.getName()),escapeXml(user.getEmail()),escapeXml(user.getMobileNo()),escapeXml(notificationCode),msg,type,recordId,lastMessageId);
    		AppDebugLog.println("postContent In sendNewMessageRequest : "+postContent);
    		
        	// allMessages is passed as the task's extra object.
        	RequestTask task=new RequestTask("https://webservice.offerings.example/sendIPOBlogMessage.php",AppConstant.HttpRequestType.SendMessageRequest,allMessages);
			task.delegate = this;
			
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread pool
			// executor lets this post run alongside other requests.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://webservice.offerings.example/sendIPOBlogMessage.php",postContent);
			else
				task.execute("https://webservice.offerings.example/sendIPOBlogMessage.php",postContent);
			// The loading view blocks touches until backgroundActivityComp calls
			// cancelProgressDialog.
			showProgressDialog();
			writeMessageView.getTxtMessage().setText("");
    	}
    	else
    		appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
		// The keyboard is hidden on both the online and offline paths.
		hideSoftKeyBoard();
	}
	
	/**
	 * Stores refreshType in curRequestType before calling getLastMessageId, because that method
	 * picks the last or the first cached id from it. The same value is also sent as the refresh
	 * field. For example, refreshType 0 with cached ids [40, 41, 42] sends messageId 40 and
	 * refresh 0.
	 */
	private void sendMessageListRequest(int refreshType,boolean isNewMessage)
	{
		int type=recordType;
		if(appData.isNetworkAvailable())
    	{
    		curRequestType=refreshType;
    		// Set before sending so the scroll handlers do not start a second load.
    		// backgroundActivityComp clears it.
    		isMessageSyncOngoing=true;
    		// isNewMessage is parked in ApplicationData's temporary slot. setList reads it to
    		// decide whether to vibrate and then clears it.
    		appData.setTmpObject(isNewMessage);
    		
    		String postContent = String.format(Locale.getDefault(), "<data><type>%s</type><recordId>%s</recordId><messageId>%s</messageId><refresh>%s</refresh></data>",type,recordId,getLastMessageId(),refreshType);
    		AppDebugLog.println("postContent In sendMessageListRequest : "+postContent);
    		
        	RequestTask task=new RequestTask("https://webservice.offerings.example/getIPOBlogMessagesPage.php",AppConstant.HttpRequestType.MessageListRequest,allMessages);
			task.delegate = this;
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://webservice.offerings.example/getIPOBlogMessagesPage.php",postContent);
			else
				task.execute("https://webservice.offerings.example/getIPOBlogMessagesPage.php",postContent);
			
			// Refreshes started by an incoming message run without the blocking loading view.
			if(!isNewMessage)
				showProgressDialog();
    	}
    	else
    		appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
	}
	
	/**
	 * Identifies the requester only by the escaped mobile number. The server's LoginError reply
	 * becomes a no-rights alert in backgroundActivityComp.
	 */
	private void sendDeleteMessageRequest(Message message)
	{
		int type=recordType;
		if(appData.isNetworkAvailable())
    	{
			String mobileno=escapeXml(user.getMobileNo());
			String postContent = String.format(Locale.getDefault(), "<data><mobileno>%s</mobileno><type>%s</type><recordId>%s</recordId><messageId>%s</messageId></data>",mobileno,type,recordId,message.getId());
			AppDebugLog.println("postContent In sendDeleteMessageRequest : "+postContent);

        	// The Message itself is the task's extra object and comes back as tmpObject, which
        	// tells the success branch which entry to remove.
        	RequestTask task=new RequestTask("https://webservice.offerings.example/deleteIPOBlogMessage.php",AppConstant.HttpRequestType.DeleteMessageRequest,message);
			task.delegate = this;

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"https://webservice.offerings.example/deleteIPOBlogMessage.php",postContent);
			else
				task.execute("https://webservice.offerings.example/deleteIPOBlogMessage.php",postContent);
			showProgressDialog();
    	}
    	else
    		appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_network_error), null);
	}
	
	/**
	 * Classifies each cached message for the adapter. Type 2 means both email and mobile match the
	 * current user, ignoring case. Type 1 means the email equals the fixed moderator address. Type
	 * 3 covers everything else. With no user, messages end up as only 1 or 3.
	 */
	private void setMessages()
	{
		allMessages=getAllMessages();
		if(allMessages!=null)
		{
			for(Message message:allMessages)
			{
				int type=3;// other user's message
				if(user!=null&&message.getUserEmail().equalsIgnoreCase(user.getEmail())&&message.getUserMobile().equalsIgnoreCase(user.getMobileNo()))
					type=2;// own message
				else if(message.getUserEmail().equalsIgnoreCase("moderator@offerings.example"))
					type=1;// admin message
				message.setMessageType(type);
			}
		}
	}
	
	/**
	 * Posted to the list's message queue so the selection is applied after the adapter change is
	 * laid out.
	 */
	private void goToListItem()
	{
		listView.post(new Runnable()
        {
            @SuppressWarnings("unchecked")
			@Override
            public void run() 
            {
            	// The default target is the last row. It moves to the row holding msgId when that
            	// message is present in the filtered adapter list.
            	int index=0;
            	if(adapter!=null&&adapter.getMessages()!=null)
        		{
            		@SuppressWarnings("rawtypes")
					ArrayList messages=adapter.getMessages();
            		index=messages.size()-1;
    				Message message=appData.getMessageById(messages, msgId);
    				if(message!=null&&messages.contains(message))
    				{
    					index=messages.indexOf(message);
        				AppDebugLog.println("message In goToListItem : "+msgId+" : "+message.getUserName()+" : "+message.getMessage()+" : "+messages);
    				}
        		}
        		// An empty adapter list yields -1, which is clamped to 0. For example, with 5 rows
        		// and msgId not found, the target is row 4, and with msgId at index 2 it is row 2.
        		index=index>=0?index:0;
        		
        		AppDebugLog.println("index In goToListItem : "+index);
        		listView.setSelection(index);
            }
        });
	}

	/**
	 * The first call builds the adapter and the list settings. Later calls only refresh through
	 * updateList.
	 */
	private void setList()
	{
		setMessages();
		if(adapter==null)
		{
			adapter=new ListAdapter();
			listView.setOnScrollListener(this);
			listView.setEmptyView(findViewById(R.id.noRecords));
			listView.setAdapter(adapter);
			// Normal transcript mode with stack-from-bottom keeps the newest rows at the bottom
			// and auto-scrolls on data changes only while the last row is visible.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			listView.setStackFromBottom(true);
			// Targets the last message, so the first load ends at the bottom.
			setMsgId(false);
			// Only the type 1 refresh scrolls on the first build. A first build from an older-page
			// load keeps the default position.
			if(curRequestType==1)
				goToListItem();
			writeMessageView.setVisibility(View.VISIBLE);
		}
		else
			updateList();
		
		// Vibrates only when the temporary slot holds Boolean true, which means the list was
		// refreshed because a new message arrived.
		Object isNewMsgCaseObj=appData.getTmpObject();
		if(isNewMsgCaseObj!=null&&isNewMsgCaseObj instanceof Boolean)
		{
			boolean isNewMsgCase=(Boolean)isNewMsgCaseObj;
			AppDebugLog.println("isNewMsgCase In setList : "+isNewMsgCase);
			if(isNewMsgCase)
				appData.vibrateDevice(this);
		}
		
		// Cleared so the next list update does not vibrate again for the same event.
		appData.setTmpObject(null);
		setListViewListener(this);
	}
	
	/**
	 * Does nothing before the adapter exists. Otherwise it re-filters from allMessages using
	 * searchStr, redraws, and scrolls to msgId.
	 */
	private void updateList()
	{
		if(adapter!=null)
		{
			adapter.setMessages();
			adapter.notifyDataSetChanged();
			goToListItem();
		}
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        // The activity is registered in ApplicationData only while resumed, and onPause clears it,
        // so the holder points to it only while it is in the foreground.
        appData.setDiscussionActivity(this);
        AppDebugLog.println("In onResume of DiscussionActivity :  "+appData.getDiscussionActivity());
    }
    
    @Override
    protected void onPause() 
    {
    	appData.setDiscussionActivity(null);
    	AppDebugLog.println("In onPause of DiscussionActivity :  "+appData.getDiscussionActivity());
        super.onPause();
    }
    
    /**
     * Any notification of a new message triggers a type 1 refresh with isNewMessage true. That
     * refresh shows no loading view, and setList vibrates when it completes.
     */
    @Override
    public void newMessageArrived(Object message)
    {
    	sendMessageListRequest(1, true);
    }
    

	public boolean isMessageSyncOngoing()
	{
		return isMessageSyncOngoing;
	}
	
	/**
	 * The message is read from the clicked view's tag only after the user confirms. A view without
	 * a tag sends nothing.
	 */
	private void deleteMessage(final View view)
	{
		appData.showConfirmationAlert(this, getString(R.string.alert_title_confirm), getString(R.string.alert_body_confirmation), getString(R.string.btn_yes), getString(R.string.btn_no), new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        	Message message=(Message)view.getTag();
	        	if(message!=null)
	        		sendDeleteMessageRequest(message);
	        }
	    },new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog,int id)
	        {
	        }
	    });
	}
	
	/**
	 * Refuses to open without a chosen account email. Otherwise it shows the registration overlay,
	 * plus the subscribe switch when a topic exists. The switch's tag "1" or "0" mirrors
	 * isNotificationOn and is read back by submitMessage.
	 */
	final void showSignUpView()
	{
		if(userEmail==null||userEmail.length()<=0)
		{
			appData.showUserAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_no_google_account), null);
			return;
		}
		
		bgr.setVisibility(View.VISIBLE);
		bgr.findViewById(R.id.viewRegister).setVisibility(View.VISIBLE);
		bgr.findViewById(R.id.subscribeContainer).setVisibility(View.GONE);
		if(notificationCode!=null&&notificationCode.length()>0)
		{
			bgr.findViewById(R.id.subscribeContainer).setVisibility(View.VISIBLE);
			TextView txtSubscribeMsg=(TextView)bgr.findViewById(R.id.txtSubscribeMsg);
			String subScribeMsg=String.format(Locale.getDefault(),getString(R.string.lbl_subscribe_msg),recordTitle);
			txtSubscribeMsg.setText(subScribeMsg);
		
			ImageView imgSwitch=(ImageView)bgr.findViewById(R.id.imgSwitch);
			imgSwitch.setOnClickListener(this);
			if(isNotificationOn)
			{
				// The tag is stored as a String because notificationSwitchClicked(View) parses it
				// with Integer.parseInt and submitMessage compares it to "1".
				imgSwitch.setTag("1");
				imgSwitch.setImageResource(R.drawable.switch_on);
			}
			else
			{
				imgSwitch.setTag("0");
				imgSwitch.setImageResource(R.drawable.switch_off);
			}
		}
		if(userEmail!=null&&userEmail.length()>0)
		{
			// The email is locked to the picked account, so the user only types name and mobile.
			txtEmail.setEnabled(false);
			txtEmail.setClickable(false);
			txtEmail.setText(userEmail);
	    	txtName.requestFocus();
		}
	}
	
	private void hideSignUpView()
	{
		bgr.setVisibility(View.GONE);
		bgr.findViewById(R.id.viewRegister).setVisibility(View.GONE);
	}
	
	/**
	 * Only flips the overlay image and its tag. isNotificationOn and the topic subscription change
	 * later, when submitMessage reads the tag.
	 */
	private void notificationSwitchClicked(View view)
	{
		ImageView imgSwitch=(ImageView)view;
		int tag=Integer.parseInt(imgSwitch.getTag().toString());
		if(tag==0)
		{
			imgSwitch.setTag("1");
			imgSwitch.setImageResource(R.drawable.switch_on);
		}
		else
		{
			imgSwitch.setTag("0");
			imgSwitch.setImageResource(R.drawable.switch_off);
		}
	}
	
	/**
	 * For a first-time poster, reads the overlay switch, applies it without flipping, and shows a
	 * toast only when it is on. It then saves the user details and reloads the user, which
	 * sendNewMessageRequest needs for its name, email and phone fields.
	 */
	private void submitMessage()
	{
		if(user==null)
		{
			View view=bgr.findViewById(R.id.imgSwitch);
			// The tag comes from showSignUpView and may have been flipped by
			// notificationSwitchClicked(View).
			isNotificationOn=view.getTag().toString().equalsIgnoreCase("1");
			AppDebugLog.println("isNotificationOn In submitMessage : "+isNotificationOn);
			notificationSwitchClicked(btnNotificationSwitch,false,isNotificationOn);
			String details=txtName.getText().toString()+"~"+txtMobile.getText().toString()+"~"+txtEmail.getText().toString();
			appData.setUserDetails(details);
			appData.setUser();
			this.user=appData.getUser();
		}
		// Sent before the overlay closes. The message text is still in the write box because the
		// account flow never cleared it.
		sendNewMessageRequest();
		hideSignUpView();
	}
	
	/**
	 * An empty message fails first. appData.isValidMessage can then also reject the text, and when
	 * both checks fail the later setError replaces the earlier error.
	 */
	private boolean isValidMessage()
	{
		boolean isValid=false;
		EditText txtMessage=writeMessageView.getTxtMessage();
		String mobile=txtMessage.getText().toString();
		
		if(mobile!=null&&mobile.length()>0)
			isValid=true;
		else
		{
			txtMessage.requestFocus();
			txtMessage.setError(getString(R.string.lbl_invalid_message));
		}
		
		if(!appData.isValidMessage(mobile))
		{
			isValid=false;
			txtMessage.requestFocus();
			txtMessage.setError(getString(R.string.lbl_invalid_chat_msg));
		}
		
		
		return isValid;
	}
	
	/**
	 * Checks name, then mobile, then email, stopping at the first failure so only one field gets
	 * focus and an error.
	 */
	private boolean isValidUserDetails()
	{
		boolean isValid=false;
		
		String name=txtName.getText().toString();
		String mobile=txtMobile.getText().toString();
		String email=txtEmail.getText().toString();
		
		if(name!=null&&name.length()>0)
			isValid=true;
		else
		{
			txtName.requestFocus();
			txtName.setError(getString(R.string.lbl_invalid_name));
		}
		
		// Accepts 10 to 13 digits with an optional leading plus. For example, "+919876543210"
		// passes with 12 digits, while "98765-43210" fails on the dash.
		String regex="^[+]?[0-9]{10,13}$";
		if(isValid)
		{
			if(mobile!=null&&mobile.length()>0&&Pattern.matches(regex,mobile))
				isValid=true;
			else
			{
				isValid=false;
				txtMobile.requestFocus();
				txtMobile.setError(getString(R.string.lbl_invalid_mobile));
			}
		}
		
		regex="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\..+[a-zA-Z]+";
		if(isValid)
		{
			if(email!=null&&email.length()>0&&Pattern.matches(regex,email))
				isValid=true;
			else
			{
				isValid=false;
				txtEmail.requestFocus();
				txtEmail.setError(getString(R.string.lbl_invalid_email));
			}
		}
		return isValid;
	}
	
	/**
	 * The send, sign-up, switch, delete and cancel buttons all route here, dispatched by view id.
	 */
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.btnSend:
				hideSoftKeyBoard();
				if(isValidMessage())
				{
					// Without a stored user, the account flow runs first. It ends in the sign-up
					// overlay, whose button leads to submitMessage.
					if(user==null)
						showAccountSelectionDialog();
					else
						submitMessage();
				}
				break;
			
			case R.id.btnSignUp:
				if(isValidUserDetails())
					submitMessage();
				break;
			
			case R.id.imgSwitch:
				notificationSwitchClicked(view);
				break;
				
			case R.id.btnDelete:
				deleteMessage(view);
				break;
				
			case R.id.btnCancel:
				hideSoftKeyBoard();
				hideSignUpView();
				break;
		}
	}
	
	/**
	 * With isForwardCase, remembers the message at the first visible row, so after an older page
	 * loads updateList scrolls back to it. Otherwise it takes the adapter's last message. The
	 * lookup reads the adapter's current filtered rows, which is why callers run it before setList
	 * refreshes them.
	 */
	private void setMsgId(boolean isForwardCase)
	{
		if(adapter!=null)
		{
			@SuppressWarnings("rawtypes")
			ArrayList messages=adapter.getMessages();
			if(isForwardCase)
			{
				int pos=listView.getFirstVisiblePosition();
				AppDebugLog.println("pos In setMsgId : "+pos+" : "+messages.size());
				// A position beyond the adapter list leaves msgId unchanged.
				if(messages.size()>pos)
					msgId=((Message)messages.get(pos)).getId();
			}
			else if(messages!=null&&messages.size()>0)
				msgId=((Message)messages.get(messages.size()-1)).getId();
		}
		AppDebugLog.println("msgId In setMsgId : "+msgId);
	}
	
	/**
	 * Runs after every finished RequestTask. It clears the sync flag for list requests and the
	 * loading view for all requests. It then stops with an alert on a missing code, a server error
	 * or maintenance, and otherwise handles the result by request type.
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public void backgroundActivityComp(String url, AppConstant.HttpRequestType requestType, Object tmpObject)
	{
		if(requestType==AppConstant.HttpRequestType.MessageListRequest)
    		isMessageSyncOngoing=false;
		
		cancelProgressDialog();
		
		AppConstant.HTTPResponseCode statusCode = appData.getResponseCode();
		AppDebugLog.println("responseCode In backgroundActivityComp : "+statusCode);
		if(statusCode==null||statusCode== AppConstant.HTTPResponseCode.ServerError)
		{
			appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_server_error), null);
			return;
		}
		
		if(statusCode== AppConstant.HTTPResponseCode.ServerMaintenance)
		{
			appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
			return;
		}
		
		switch(requestType)
		{
			case MessageListRequest:
				if(statusCode==AppConstant.HTTPResponseCode.Success||statusCode==AppConstant.HTTPResponseCode.AlreadyUpdated)
				{
					// Only older-page loads (type 0) re-evaluate the end flag, and it is reset
					// before each evaluation.
					if(curRequestType==0)
					{
						isEndReached=false;
						ArrayList<?> pagingInfo=appData.getPagingInfo();
						Object recordCountObj=pagingInfo.get(0);
                        Object pageItemsObj=pagingInfo.get(1);
                        if (recordCountObj instanceof Integer && pageItemsObj instanceof Integer)
						{
							int recordCount=(Integer)recordCountObj;
							int pageItems=(Integer)pageItemsObj;
							AppDebugLog.println("recordCount & pageItems In backgroundActivityComp : "+recordCount+" : "+pageItems);
							// For example, pageItems 20 with recordCount 7 marks the end, while 20
							// of 20 leaves it open for another load.
							if(recordCount<pageItems)
								isEndReached=true;
						}
					}
					
					// curRequestType 0 keeps the first visible message as the scroll target, and
					// refreshes target the last message.
					setMsgId(curRequestType==0);
					setList();
				}
				break;
				
			case SendMessageRequest:
				if(statusCode==AppConstant.HTTPResponseCode.Success)
				{
					setMsgId(false);
					setList();
				}
				break;
				
			// On success the deleted message leaves allMessages before the list redraws. A
			// LoginError reply means the user may not delete it and shows an alert instead.
			case DeleteMessageRequest:
				if(statusCode==AppConstant.HTTPResponseCode.Success)
				{
					Message message=(Message)tmpObject;
					if(allMessages!=null&&allMessages.contains(message))
						allMessages.remove(message);
					setMsgId(false);
					updateList();
				}
				else if(statusCode==AppConstant.HTTPResponseCode.LoginError)
					appData.showUserAlert(this, getString(R.string.alert_title_message), getString(R.string.alert_body_delete_msg_rights), null);
				break;
				
			default:
				break;
		}
	}

	private void setListViewListener(View.OnTouchListener listener)
	{
	}
	
	/**
	 * On finger lift with the first row flush at the top of the list, no load running and the end
	 * not reached, requests the older page (type 0) and returns false so the list still handles
	 * the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(v.getId()==R.id.listView&&event.getAction()==MotionEvent.ACTION_UP)
		{
			int top=(int)listView.getChildAt(0).getY();
			AppDebugLog.println("top in ACTION_UP : "+top+" : "+listView.getFirstVisiblePosition()+" : "+isEndReached+" : "+isMessageSyncOngoing);
			if(!isEndReached&&!isMessageSyncOngoing&&top==0&&listView.getFirstVisiblePosition()==0)
			{
				setListViewListener(null);
				AppDebugLog.println("Reached At Top in ACTION_UP : "+top+" : "+listView.getFirstVisiblePosition()+" : "+isMessageSyncOngoing);
				sendMessageListRequest(0,false);
			}
		}
		return false;
	}
	
	@Override
    public void codeError(int errorCode) 
    {
    }

	@Override
	public void percentageDownloadCompleted(int percentage, Object tmpObject)
	{
	}

	@Override
	public void timeOut()
	{
	}

	/**
	 * Loads older messages when scrolling settles with row 0 first visible. The end and sync flags
	 * prevent repeated or overlapping loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		int pos=listView.getFirstVisiblePosition();
		if(scrollState==SCROLL_STATE_IDLE&&pos==0&&!isEndReached&&!isMessageSyncOngoing)
			sendMessageListRequest(0,false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * Infers scroll direction from the change since the last call. With the same first row, it
	 * compares the top pixel offset, and a larger top means scrolling up. With a different first
	 * row, it compares indices. For example, a first row going from 5 to 3, or staying the same
	 * with top going from -40 to -10, sets isScrollingUp.
	 */
	private void checkForListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		View pageView = view.getChildAt(0);
		int top = (pageView == null) ? 0 : pageView.getTop();
		
		if (firstVisibleItem == oldFirstVisibleItem)
		{
		    if(top > oldTop)
		    	isScrollingUp = true;
		    else if (top < oldTop)
		    	isScrollingUp = false;
		 } 
		else 
		{
		    if (firstVisibleItem < oldFirstVisibleItem)
		    	isScrollingUp = true;
		    else
		    	isScrollingUp = false;
		}
		
		int pos=firstVisibleItem+visibleItemCount;
		// Also counts as upward when the last row is visible and the previous first row index
		// exceeded the current bottom position.
		if(pos==totalItemCount&&oldFirstVisibleItem>pos)
			isScrollingUp = true;
		AppDebugLog.println("In checkForListScroll : "+isScrollingUp+" : "+firstVisibleItem+" : "+oldFirstVisibleItem+" : "+top+" : "+oldTop+" : "+pos+" : "+totalItemCount);
		 oldTop = top;
		 oldFirstVisibleItem = firstVisibleItem;
	}
	
	public int getRecordType()
	{
	   return recordType;
	}
	
	public int getRecordId() 
	{
		return recordId;
	}
	
	/**
	 * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while a request runs, and
	 * cancelProgressDialog removes it.
	 */
	private void showProgressDialog()
	{
		loadingView.setVisibility(View.VISIBLE);
		this.getWindow().setFlags(
	        		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
	        		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	private void cancelProgressDialog()
	{
		loadingView.setVisibility(View.GONE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	/**
	 * Uses the focused view's window token. With nothing focused, the keyboard is left as it is.
	 */
	private void hideSoftKeyBoard()
	{
		View view = this.getCurrentFocus();
		if(view != null) 
		{  
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Holds its own filtered list built from allMessages, so a search hides rows without changing
	 * the cache. Two view types keep own-message rows recycled apart from the others.
	 */
	private class ListAdapter extends BaseAdapter 
	{
		/**
		 * View type ids must fall in 0 to getViewTypeCount()-1, which is why these are 0 and 1.
		 */
		private int CELL_DISCUSSION=0;
		private int CELL_SELF_DISCUSSION=1;
		private ArrayList<Message> messages;
		
		private ListAdapter() 
		{
			messages=new ArrayList<>();
			setMessages();
		}
		
		private void setMessages()
		{
			// When allMessages is null the previous rows are kept, because the list is cleared
			// only inside this branch.
			if(allMessages!=null)
			{
				messages.clear();
				if(searchStr.length()>0)
				{
					for(Message msg:allMessages)
					{
						// Skips a message that was already added, so a duplicate in allMessages
						// shows once while filtering.
						if(!messages.contains(msg)&&isMatchedMessage(msg,searchStr))
							messages.add(msg);
					}
				}
				else 
					messages.addAll(allMessages);
				AppDebugLog.println("In setMessages : "+searchStr+" : "+messages.size()+" : "+allMessages.size());
			}
		}
		
		/**
		 * Matches the search text anywhere in the user name, ignoring case. Pattern.quote makes
		 * regex characters literal, so "a.b" matches only that text. Message bodies are not
		 * searched, and a message without a name never matches.
		 */
		private boolean isMatchedMessage(Message message,String searchStr)
		{
			String itemStr=message.getUserName();
			if(itemStr!=null&&itemStr.length()>0)
			{
				Pattern pattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
			    Matcher matcher = pattern.matcher(itemStr);
			    if(matcher.find())
			    	return true;
			}
			return false;
		}
		
		public ArrayList<Message> getMessages()
		{
			return messages;
		}
		
		@Override
		public int getCount() 
		{
			return messages.size();
		}

		@Override
		public Object getItem(int i) 
		{
			return messages.get(i);
		}
		
		@Override
		public long getItemId(int i) 
		{
			// The row position serves as the id.
			return i;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			return 2;
		}
		
		@Override
	    public int getItemViewType(int position) 
	    {
			// Only type 2 (own message) maps to the second view type. Types 1 and 3 share the
			// first.
			Message message=messages.get(position);
	    	int type=message.getMessageType();
	    	if(type==2)// own message
	    		type=CELL_SELF_DISCUSSION;
	    	else
	    		type=CELL_DISCUSSION;
	    		
	    	return type;
		}
		
		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) 
		{
			CellHolder holder;
			// Reuses the recycled row and its cached MessageView, inflating a new row only when
			// none is passed in.
			if(view == null)
			{
				holder=new CellHolder();
				view = inflater.inflate(R.layout.cell_message_list,viewgroup, false);
				holder.messageView=(MessageView)view.findViewById(R.id.messageView);
				view.setTag(holder);
			}
			else
				holder=(CellHolder)view.getTag();
			
			Message message=messages.get(pos);
			
			MessageView messageView=holder.messageView;
			String dateStr=message.getDateTime();
			// An empty date is shown as is. Otherwise it is parsed with the server format and
			// rendered with the display format.
			if(dateStr.length()>0)
				dateStr=appData.getDateStringFromDate(AppConstant.dateTimeFormat, appData.getDateFromDateString(AppConstant.serverDateTimeFormat, dateStr));
			// Hidden on each bind, so a recycled row cannot carry over a visible delete button.
			messageView.getBtnDelete().setVisibility(View.GONE);
			messageView.setView(message.getMessageType(), message.getUserName(), message.getMessage(),dateStr);
			
			int color=R.color.transparent;
			view.setBackgroundColor(ContextCompat.getColor(DiscussionActivity.this, color));

			return view;
		}

		private class CellHolder
		{
			private MessageView messageView;
		}

	}

	/**
	 * Explains the accounts permission before asking for it. OK starts the request through the
	 * base class, and a grant comes back through requestGranted.
	 */
	private void checkForAccountPermission()
	{
		appData.showConfirmationAlert(this, getString(R.string.alert_title_permission), getString(R.string.alert_body_account_permission), getString(R.string.btn_ok),getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                requestPermissions();
            }
        },new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
	}
	
	/**
	 * Only GET_ACCOUNTS is requested, and this activity receives the result as the
	 * PermissionRequestInterface.
	 */
	private void requestPermissions()
	{
		String[] permissions=new String[]{Manifest.permission.GET_ACCOUNTS};
		super.setPermissionView(permissions,this);
	}
	
	@Override
	public void requestGranted()
	{
		// Retries account selection now that the permission is held.
		showAccountSelectionDialog();
	}
	
	/**
	 * Only a successful result for REQUEST_CODE_ACCOUNT_SELECTION that carries data is used. A
	 * cancelled picker leaves userEmail unchanged and opens nothing.
	 */
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AppDebugLog.println("In onActivityResult : "+resultCode+" : "+requestCode+" : "+data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ACCOUNT_SELECTION && data != null)
        {
        	String accountType = data.getStringExtra("accountType");
            // The picker returns the chosen account name in the "authAccount" extra, and it
            // becomes the locked email in the sign-up form.
            userEmail = data.getStringExtra("authAccount");
            AppDebugLog.println("userEmail In showAccountSelectionDialog : "+userEmail+" : "+accountType);
            showSignUpView();
        }
    }
	
	/**
	 * From API 23, shows the account picker intent, whose choice returns through onActivityResult.
	 * Below that, the device accounts are read directly, which needs GET_ACCOUNTS.
	 */
	private void showAccountSelectionDialog()
	{
		if(Build.VERSION.SDK_INT>=23)
		{
			// Limits the choice to the two listed account types, with no preselected account and
			// alwaysPromptForAccount false.
			Intent intent=AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google","com.google.android.legacyimap"}, false, null, null, null, null);
			startActivityForResult(intent, REQUEST_CODE_ACCOUNT_SELECTION);
		}
		else
		{
	    	// Below API 23 no picker is shown. Once GET_ACCOUNTS is granted, the first Google
	    	// account on the device becomes userEmail.
	    	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
	        {
	            Account[] accounts=AccountManager.get(this).getAccountsByType("com.google");
	            // With no account of that type, userEmail becomes empty and showSignUpView shows
	            // the no-account alert.
	            userEmail=accounts.length>0?accounts[0].name:"";
	            showSignUpView();
	        }
	        else
	            checkForAccountPermission();
		}
		
	}
		
}
