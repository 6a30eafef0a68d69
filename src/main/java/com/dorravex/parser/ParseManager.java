/*
 * Turns server responses into records held by the shared ApplicationData instance, and records
 * each outcome there as an HTTPResponseCode. Most public parse methods follow one pattern. They
 * read the "code" value and map it by ordinal onto HTTPResponseCode. On Success they walk a named
 * JSON array and either refresh the record found by id or create, insert and fill a new one. On
 * ServerMaintenance they store the "description" text as the response message. The two detail
 * parsers read tagged text through XMLManualParser instead of JSON. Because every call overwrites
 * the shared response code, a caller reads it from ApplicationData after the parse returns and
 * before the next parse starts.
 */
package com.dorravex.parser;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppConstant.HTTPResponseCode;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.LPSApplication;
import com.dorravex.data.faq.FAQ;
import com.dorravex.data.faq.FAQCategory;
import com.dorravex.data.notification.NotificationRecord;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.Message;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.Offering;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.data.quiz.QuizQuestion;
import com.dorravex.data.stock.StockTip;
import com.dorravex.data.videos.VideoCategoryRecord;
import com.dorravex.data.videos.VideoRecord;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and static methods, so it keeps no state of its own; every result is
 * written into ApplicationData or into an object the caller passes in.
 */
public final class ParseManager
{	
	private static final String CHARSET="UTF8";
	/**
	 * Prefix joined directly in front of the image path returned by an app update check; nothing
	 * is inserted between them, so the server path must bring any separator it needs.
	 */
	private static final String SERVER_IMG_URL = "http://ads.example/crossappad";
	
	/**
	 * The total row count and the items-per-page value are stored, in that order, into the shared
	 * paging list by the offering and message list parsers.
	 */
	private static final String TAG_RECORD_COUNT = "rows";
	private static final String TAG_PAGE_ITEMS = "pageitems";
	/**
	 * Shared "Status" key, read for offering rows, stock tips and FAQ entries alike.
	 */
	private static final String TAG_STATUS = "Status";
	private static final String TAG_CAT_COUNT = "catcount";
	/**
	 * Same key text as TAG_VIDEO_CAT_LIST; the FAQ parser and the video parser each read it from
	 * their own response.
	 */
	private static final String TAG_CAT_LIST = "categorylist";
	private static final String TAG_FAQ_COUNT = "faqcount";
	private static final String TAG_FAQ_LIST = "faqlist";
	
	private static final String TAG_FAQ_ID = "FaqId";
	private static final String TAG_FAQ_QUESTION = "Question";
	private static final String TAG_FAQ_ANSWER = "Answer";
	/**
	 * TAG_FAQ_CAT_ID and TAG_CAT_ID hold the same key text; the FAQ parser reads both category ids
	 * and FAQ category ids through TAG_CAT_ID.
	 */
	private static final String TAG_FAQ_CAT_ID = "CategoryId";
    private static final String TAG_CAT_ID = "CategoryId";
    private static final String TAG_CAT_TITLE = "CategoryTitle";
	
	/**
	 * The array of chat rows and the text field inside each row share the key "message"; one is
	 * read on the root, the other on each row.
	 */
	private static final String TAG_MESSAGE_LIST = "message";
	private static final String TAG_MESSAGE_ID = "messageId";
	/**
	 * Message rows name their linked offering through these two keys whatever kind of offering it
	 * is.
	 */
	private static final String TAG_MESSAGE_RECORD_ID = "ipoId";
	private static final String TAG_MESSAGE_RECORD_TYPE = "ipoType";
	private static final String TAG_MESSAGE_VALUE = "message";
	private static final String TAG_MESSAGE_DATE_TIME = "insertTime";
	private static final String TAG_MESSAGE_USER_NAME = "username";
	private static final String TAG_MESSAGE_USER_MOBILE = "mobileno";
	private static final String TAG_MESSAGE_USER_EMAIL = "email";
	
	private static final String TAG_COMPANY_CODE  = "companyCode";
	private static final String TAG_SUBSCRIPTION_URL = "subscriptionurl";
	private static final String TAG_BRLM  = "BRLM";
	private static final String TAG_CUR_PRICE  = "l_fix";			
	
	private static final String TAG_QUIZ_LIST = "quizlist";
	/**
	 * The quiz level is read from a key named "Category" and parsed as an integer.
	 */
	private static final String TAG_QUIZ_LEVEL = "Category";
	private static final String TAG_QUIZ_QUESTION = "Question";
	private static final String TAG_QUIZ_OPT_1 = "Option1";
	private static final String TAG_QUIZ_OPT_2 = "Option2";
	private static final String TAG_QUIZ_OPT_3 = "Option3";
	private static final String TAG_QUIZ_OPT_4 = "Option4";
	private static final String TAG_QUIZ_ANSWER_INDEX = "AnswerIndex";
	private static final String TAG_QUIZ_QUESTION_ID = "QuestionID";
	private static final String TAG_QUIZ_RECORD_COUNT = "quizrecordcount";
	private static final String TAG_QUIZ_QUESTIONS_COUNT = "quizquestioncount";
	
	private static final String TAG_NOTIFICATION_LIST = "notification";
	private static final String TAG_NOTIFICATION_ID = "notificationID";
	private static final String TAG_NOTIFICATION_RECORD_TYPE = "type";
	private static final String TAG_NOTIFICATION_RECORD_ID = "recordId";
	private static final String TAG_NOTIFICATION_TITLE = "title";
	private static final String TAG_NOTIFICATION_MSG = "message";
	private static final String TAG_NOTIFICATION_DATETIME = "modifiedDate";

	private static final String TAG_RATED_BY  = "RatedBy";
	private static final String TAG_RATING  = "Rating";
	private static final String TAG_PLATFORM = "Platform";
	private static final String TAG_IS_ALLOTMENT_OUT   = "IsAllotmentOut";
	private static final String TAG_ALLOTMENT_URL  = "AllotmentURL";
	private static final String TAG_BANK_NAME = "BankName"; 
	private static final String TAG_VIDEO_URL = "VideoURL";
	
	private static final String TAG_VIDEO_CAT_LIST = "categorylist";
	/**
	 * The "banklist" array carries the video rows in parseVideoListResponse, and TAG_BANK_NAME
	 * supplies each video's title.
	 */
	private static final String TAG_BANK_LIST = "banklist";
	private static final String TAG_VIDEO_CAT_ID = "VideoCategoryID";
	private static final String TAG_VIDEO_CAT_TITLE = "VideoCategoryTitle";
	private static final String TAG_BANK_VIDEO_ID = "BankVideoID";
	
	private static final String TAG_STOCK_LIST = "stocklist";
	private static final String TAG_STOCK_ID = "StockId";
	private static final String TAG_STOCK_NAME = "StockName";
	private static final String TAG_STOCK_CODE = "StockCode";
	private static final String TAG_STOCK_RECORD_PRICE = "RecordPrice";
	private static final String TAG_STOCK_TARGET_PRICE = "TargetPrice";
	private static final String TAG_STOCK_STOP_LOSS_PRICE = "StopLossPrice";
	private static final String TAG_STOCK_EXIT_PRICE = "ExitPrice";
	private static final String TAG_STOCK_RECORD_DATE = "RecordDate";
	private static final String TAG_STOCK_EXIT_DATE = "ExitDate";	
	private static final String TAG_STOCK_STATUS = "Status";
	private static final String TAG_STOCK_TYPE = "CallType";
	private static final String TAG_STOCK_DURATION = "CallDuration";
	private static final String TAG_STOCK_COMMENTS = "Comments";
	private static final String TAG_STOCK_DESCRIPTION = "description";
	
	private static final String TAG_MODIFIED_DATE = "ModifiedDate";
	/**
	 * Every parser reads the response code under this key, either as a JSON field or, in the two
	 * detail parsers, as a tagged value.
	 */
	private static final String TAG_CODE = "code";
	private static final String TAG_REFRESH_TYPE = "refresh";	
	/**
	 * Version date of the fetched content, stored per content kind so later requests can tell what
	 * the app already holds.
	 */
	private static final String TAG_VERSION_DATE = "vdate";
	private static final String TAG_DESCRIPTION = "description";
	
	private static final String TAG_VERSION = "version";
	private static final String TAG_APP_TYPE = "appType";
	private static final String TAG_APP_IMG_URL = "appImgUrl";
	private static final String TAG_APP_STORE_URL = "appPkgName";	
	
	/**
	 * Keys of the application list response; each row becomes one LPSApplication.
	 */
	private static final String TAG_LPS_APP_LIST="applist";
    private static final String TAG_LPS_APP_ID = "id";
    private static final String TAG_LPS_APP_TITLE = "title";
    private static final String TAG_LPS_APP_DESC = "desc";
    private static final String TAG_LPS_APP_PKG = "package";
    private static final String TAG_LPS_APP_URL = "url";
    private static final String TAG_LPS_APP_ICON = "icon_image";
    
    /**
     * Default array key for offering listings; ids 3 to 6 switch to their own array keys in
     * parseOfferingResponse.
     */
    private static final String TAG_IPO_LIST = "ipolist";
    /**
     * Record id key for every offering type except NCD bonds (type 3), including buy backs, OFS
     * and right issues.
     */
    private static final String TAG_IPO_ID = "IPOID";
    private static final String TAG_IPO_NAME = "IPOName";
    private static final String TAG_START_DATE = "StartDate";
    private static final String TAG_END_DATE = "EndDate";
    private static final String TAG_OFFER_PRICE = "OfferPrice";
    private static final String TAG_OFFER_PRICE2 = "OfferPrice2";    
    private static final String TAG_LOT_SIZE = "LotSize";
    private static final String TAG_SUBSCRIPTION = "Subscription";
    private static final String TAG_LISTING_DATE = "ListingDate";
    private static final String TAG_LISTING_PRICE = "ListingPrice";    
    private static final String TAG_DRHP_DATE = "DRHPDate";
    private static final String TAG_APPROVAL_DATE = "IPOApprovalDate";
	private static final String TAG_ALLOTMENT_STATUS = "allotment_status";
	private static final String TAG_ALLOTMENT_DATE = "AllotmentDate";
        
    private static final String TAG_NCD_LIST = "ncdlist";
    private static final String TAG_NCD_ID = "NcdID";
    private static final String TAG_NCD_NAME = "NcdName";    
	
	private static final String TAG_BUYBACK_LIST = "buybacklist";
	/**
	 * Capitalised "NotificationCode" is read by the buy back, OFS and right issues branches; the
	 * IPO, SME IPO and NCD branches read the lower-case TAG_NOTIFICATION_CODE instead.
	 */
	private static final String TAG_BUYBACK_NOTIFICATION_CODE = "NotificationCode";
	/**
	 * Capitalised "CompanyCode" serves buy back, OFS and right issues rows, while IPO and SME IPO
	 * rows use the lower-case TAG_COMPANY_CODE.
	 */
	private static final String TAG_BUYBACK_COMPANY_CODE = "CompanyCode";
	private static final String TAG_BUYBACK_SHARES = "BuybackShares";
	private static final String TAG_BUYBACK_PRICE = "BuybackPrice";
	private static final String TAG_BUYBACK_FINAL_ACCEPTANCE_RATIO = "FinalAcceptanceRatio";
	private static final String TAG_BUYBACK_TYPE = "BuybackType";
	private static final String TAG_BUYBACK_BOARD_MEETING_DATE = "BoardMeetingDate";
	/**
	 * Same key text as TAG_STOCK_RECORD_DATE; the right issues branch reads its record date
	 * through this constant too.
	 */
	private static final String TAG_BUYBACK_RECORD_DATE = "RecordDate";
	
	private static final String TAG_OFS_LIST = "ofslist";
	private static final String TAG_FLOOR_PRICE = "FloorPrice";
	private static final String TAG_NRC_LEARNING_PRICE = "NRClearingPrice";
	private static final String TAG_RC_LEARNING = "RClearingPrice";
	private static final String TAG_SUBSCRIPTIONURL = "SubscriptionURL";
	/**
	 * TAG_NOTIFICATIONCODE and TAG_NOTIFICATION_CODE differ only in the case of the first letter,
	 * and JSON keys are case-sensitive, so they name different fields.
	 */
	private static final String TAG_NOTIFICATIONCODE = "NotificationCode";
	private static final String TAG_NOTIFICATION_CODE = "notificationCode";
	private static final String TAG_OFFER_SIZE = "OfferSize";
	
	/**
	 * Array key used when the listing id is 6 (right issues).
	 */
	private static final String TAG_RIGHT_ISSUES_LIST = "rilist";
	private static final String TAG_ENTITLEMENT_RATIO = "EntitlementRatio";
	
	/**
	 * Merges quiz questions into ApplicationData by question id and stores the quiz version date
	 * and the total question count. parseContent must not be null, because its length is read
	 * outside the try block. Any exception inside the try, including a bad response code index,
	 * sets ServerError; questions merged before the failing row stay merged.
	 */
	public static void parseQuizQuestionsResponse(String parseContent) 
	{
		AppDebugLog.println("response in parseQuizQuestionsResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		// Empty text counts as a server error without any parsing.
		if(parseContent.length()>0)
		{
			try 
			{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);
	    		// Ordinal lookup, the same scheme explained in parseOfferingResponse.
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);	    		
	    		AppDebugLog.println("responseCode in parseQuizQuestionsResponse : "+responseCode+" : "+appData.getResponseCode());
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// getString, unlike getStringValue, throws when "vdate" is missing; the catch
	    			// then sets ServerError before any count or question is stored.
	    			String versionDate = root.getString(TAG_VERSION_DATE);
					appData.setQuizQuestionsContentDate(versionDate);
					AppDebugLog.println("versionDate in  parseQuizQuestionsResponse : "+versionDate+" : "+appData.getQuizQuestionsContentDate());
					
					// getIntValue gives -1 when the key is absent, and that -1 is stored as the
					// question count unchanged.
					int questionCount = getIntValue(root, TAG_QUIZ_QUESTIONS_COUNT);
					appData.setQuizQuestionsCount(questionCount);
					AppDebugLog.println("quizQuestionsCount in parseQuizQuestionsResponse : "+questionCount);	    		
					
	    			int recordCount = getIntValue(root, TAG_QUIZ_RECORD_COUNT);
	    			AppDebugLog.println("recordCount in parseQuizQuestionsResponse : "+recordCount);
	    			
	    			// The record count only gates the loop, whose bound is the array length. A
	    			// positive count with no "quizlist" array throws, and the catch turns that
	    			// into ServerError.
	    			if(recordCount>0)
	    			{
	    				// Fetched only to log its size after the loop.
	    				ArrayList<QuizQuestion> quizQuestions = appData.getQuizQuestions();
	    				
	    				JSONArray rows = root.getJSONArray(TAG_QUIZ_LIST);
		    			for(int i=0;i<rows.length();i++)
		    			{
		    				JSONObject row = rows.getJSONObject(i);
		    				
		    				// Ids arrive as text; a non-numeric id throws NumberFormatException,
		    				// which ends the loop with rows before it already merged.
		    				int questionID = Integer.parseInt(row.getString(TAG_QUIZ_QUESTION_ID));
		    				
		    				// Looking up by id first makes a repeated id refresh the existing
		    				// question instead of adding a second copy, even within one response.
		    				QuizQuestion question = appData.getQuizQuestionRecordById(questionID);
		    				if(question==null)
		    				{
		    					// A new question gets its id and all fields before
		    					// insertQuizQuestion, so it is inserted already filled.
		    					question = new QuizQuestion();
		    					question.setId(questionID);
		    					setQuestionRecord(row, question);		    					
		    					appData.insertQuizQuestion(question);		    					
		    				}
		    				else
		    				{
		    					setQuestionRecord(row, question);		    					
		    					appData.updateQuizQuestion(question,false);
		    				}
		    				// Runs for new and refreshed questions alike, after the fields are
		    				// set, so grouping uses the level just parsed.
		    				appData.setQuestionAsPerLevel(question);
		    			}				
		    			AppDebugLog.println("quizQuestions in parseQuizQuestionsResponse : "+quizQuestions.size());
	    			}
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
			} 
			catch (Exception e) 
			{			
				e.printStackTrace();
				AppDebugLog.println("exception in parseQuizQuestionsResponse : "+e.getLocalizedMessage());
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}
		}
		else
		{
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Copies question text, answer index and level from a row, then rebuilds the answer list from
	 * up to four options. Empty options are skipped, so later options move forward; with Option2
	 * empty, Option3 lands at position 1 and the list holds three entries. Any missing key throws
	 * JSONException to the caller's catch.
	 */
	private static void setQuestionRecord(JSONObject row,QuizQuestion question) throws JSONException
	{
		String questionTxt=row.getString(TAG_QUIZ_QUESTION);	
		question.setQuestion(questionTxt);
		
		// Answer index and level arrive as text and are parsed as given; non-numeric text throws
		// NumberFormatException.
		int corAnsIndex=Integer.parseInt(row.getString(TAG_QUIZ_ANSWER_INDEX));
		question.setCorAnsIndex(corAnsIndex);
		
		int level=Integer.parseInt(row.getString(TAG_QUIZ_LEVEL));
		question.setLevel(level);
		
		// All options are read before any answer is added
		String answerTxt1 = row.getString(TAG_QUIZ_OPT_1);
		String answerTxt2 = row.getString(TAG_QUIZ_OPT_2);
		String answerTxt3 = row.getString(TAG_QUIZ_OPT_3);
		String answerTxt4 = row.getString(TAG_QUIZ_OPT_4);
		// All four options have been read above, so a missing option key throws before this clear,
		// and the question keeps its previous answers in that case.
		ArrayList<String> allAnswers = question.getAnswers();
		// Clearing first stops a refreshed question from piling its new options on top of those
		// from an earlier parse.
		allAnswers.clear();
		// Only non-empty option texts are kept.
		if(answerTxt1!=null && answerTxt1.length()>0)
		{
			allAnswers.add(answerTxt1);
		}
		
		if(answerTxt2!=null && answerTxt2.length()>0)
		{
			allAnswers.add(answerTxt2);
		}
		
		if(answerTxt3!=null && answerTxt3.length()>0)
		{
			allAnswers.add(answerTxt3);
		}
		
		if(answerTxt4!=null && answerTxt4.length()>0)
		{
			allAnswers.add(answerTxt4);
		}
	}
	
	/**
	 * Adds video categories and videos whose ids are not yet known, then regroups the videos by
	 * category. Records whose id already exists are skipped rather than refreshed, so changed
	 * titles or URLs for known ids are not applied. Both "categorylist" and "banklist" are
	 * required on Success; a missing one throws and ends as ServerError, with categories added
	 * before that point kept.
	 */
	public static void parseVideoListResponse(String parseContent) 
	{
		AppDebugLog.println("response in parseVideoListResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		if(parseContent.length()>0)
		{
			try 
			{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);
	    		
	    		AppDebugLog.println("responseCode in  parseVideoListResponse : "+responseCode+" : "+appData.getResponseCode());
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// Parsing video categories
	    			ArrayList<VideoCategoryRecord> videoCategoryRecords = appData.getVideoCategoryRecords();
	    			JSONArray categories = root.getJSONArray(TAG_VIDEO_CAT_LIST);
	    			for(int i=0;i<categories.length();i++)
	    			{
	    				JSONObject category = categories.getJSONObject(i);
	    				// Category ids arrive as text; non-numeric text throws
	    				// NumberFormatException and ends as ServerError.
	    				int categoryId = Integer.parseInt(category.getString(TAG_VIDEO_CAT_ID));
	    				
	    				VideoCategoryRecord videoCategory = appData.getVideoCategoryRecordById(categoryId);
	    				if(videoCategory==null)
	    				{
	    					videoCategory = new VideoCategoryRecord();
	    					videoCategory.setId(categoryId);
	    					videoCategory.setTitle(category.getString(TAG_VIDEO_CAT_TITLE));
	    					// New categories go straight into the list returned by
	    					// getVideoCategoryRecords; no separate insert call is made here.
	    					videoCategoryRecords.add(videoCategory);
	    				}	   
	    			}
	    			AppDebugLog.println("videoCategoryRecords in  parseVideoListResponse : "+videoCategoryRecords.size());
	    			
	    			// Parsing videos
	    			ArrayList<VideoRecord> videoRecords = appData.getAllVideoRecords();
	    			JSONArray video_RECORDS = root.getJSONArray(TAG_BANK_LIST);
	    			for(int i=0;i<video_RECORDS.length();i++)
	    			{
	    				JSONObject video_RECORD = video_RECORDS.getJSONObject(i);
	    				int videoId = Integer.parseInt(video_RECORD.getString(TAG_BANK_VIDEO_ID));
	    				
	    				VideoRecord videoRecord = appData.getVideoRecordById(videoId);
	    				if(videoRecord==null)
	    				{
	    					videoRecord = new VideoRecord();
	    					videoRecord.setId(videoId);
	    					// The category id comes from the video row itself and is not checked
	    					// against the categories parsed above.
	    					videoRecord.setCatId(Integer.parseInt(video_RECORD.getString(TAG_VIDEO_CAT_ID)));
	    					videoRecord.setTitle(video_RECORD.getString(TAG_BANK_NAME));
	    					String vURL=video_RECORD.getString(TAG_VIDEO_URL);
	    					videoRecord.setVideoUrl(vURL);
							// The stored video id is whatever ApplicationData.getVideoId derives
							// from the URL just read.
							videoRecord.setVideoId(appData.getVideoId(vURL));				    					
	    					videoRecords.add(videoRecord);
	    				}	    				
	    			}
	    			AppDebugLog.println("VideoRecords in  parseVideoListResponse : "+videoRecords.size());
	    			
	    			// Runs after both loops so that every category and video added by this
	    			// response is present when grouping happens.
	    			appData.setVideosAsPerCategory();
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
			} 
			catch (Exception e) 
			{			
				e.printStackTrace();
				AppDebugLog.println("exception in parseVideoListResponse : "+e.getLocalizedMessage());
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}
		}
		else
		{
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Inserts notifications whose id is not yet stored; known ids are skipped, not refreshed.
	 * AlreadyUpdated leaves everything as it is apart from a log line. The obj argument is not
	 * read. parseContent must not be null, because its length is read outside the try block.
	 */
	public static void parseNotificationListResponse(String parseContent, Object obj) 
	{
		AppDebugLog.println("response in parseStockTipsResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		if(parseContent.length()>0)
		{
			try 
			{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);	    		
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);
	    		
	    		AppDebugLog.println("responseCode in  parseStockTipsResponse : "+responseCode+" : "+appData.getResponseCode());
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// Fetched only so its size can be logged after the loop.
	    			ArrayList<NotificationRecord> notifications = appData.getNotifications(false);
	    			
	    			JSONArray rows = root.getJSONArray(TAG_NOTIFICATION_LIST);
	    			for(int i=0;i<rows.length();i++)
	    			{
	    				JSONObject row = rows.getJSONObject(i);
	    				
	    				int notificationID = Integer.parseInt(row.getString(TAG_NOTIFICATION_ID));	    				
	    				
	    				// Looking up by id first keeps a repeated notification from being inserted
	    				// twice.
	    				NotificationRecord notification = appData.getNotificationById(notificationID);
	    				if(notification==null)
	    				{
	    					notification = new NotificationRecord();
	    					notification.setId(notificationID);
	    					notification.setRecordType(Integer.parseInt(row.getString(TAG_NOTIFICATION_RECORD_TYPE)));
	    					notification.setRecordId(Integer.parseInt(row.getString(TAG_NOTIFICATION_RECORD_ID)));
	    					notification.setTitle(row.getString(TAG_NOTIFICATION_TITLE));
	    					notification.setMessage(row.getString(TAG_NOTIFICATION_MSG));
	    					
	    					// An empty date is replaced by the current time written in the server
	    					// format, so it passes through the same conversion below as a real
	    					// server date.
	    					String dateStr = row.getString(TAG_NOTIFICATION_DATETIME);
	    					if(dateStr==null || dateStr.length()<=0)
	    					{
	    						dateStr = appData.getDateStringFromDate(AppConstant.serverDateTimeFormat, new Date());
	    					}	    					
	    					// Converts the server date text into a Date and back into the
	    					// notification display format, so the stored text is already in
	    					// display form.
	    					notification.setDateTime(appData.getDateStringFromDate(AppConstant.notificationRecordDateTimeFormat,appData.getDateFromDateString(AppConstant.serverDateTimeFormat,dateStr)));
	    					
	    					appData.insertNotifications(notification);
	    				}
	    			}
	    			AppDebugLog.println("NotificationRecords in  parseNotificationListResponse : "+notifications.size());
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.AlreadyUpdated)
	    		{
	    			AppDebugLog.println("AlreadyUpdated in  parseNotificationListResponse : "+appData.getResponseCode());
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
			} 
			catch (Exception e) 
			{			
				e.printStackTrace();
				AppDebugLog.println("exception in parseNotificationListResponse : "+e.getLocalizedMessage());
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}
		}
		else
		{
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }	
	
	/**
	 * Rebuilds the stock tip list from scratch on Success. The list is cleared before the array is
	 * read, so a missing "stocklist" leaves it empty, and a failure on one row leaves only the
	 * tips added before it. Unlike the earlier parsers, the empty-text check sits inside the try,
	 * so a null parseContent throws inside it and also ends as ServerError. The obj argument is
	 * not read.
	 */
	public static void parseStockTipsResponse(String parseContent, Object obj) 
	{
		AppDebugLog.println("response in parseStockTipsResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		try 
		{
			if(parseContent.length()>0)
	    	{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);	    		
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);
	    		
	    		AppDebugLog.println("responseCode in  parseStockTipsResponse : "+responseCode+" : "+appData.getResponseCode());
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// Parsing Stocks
	    			ArrayList<StockTip> stockTips = appData.getStockTips();
	    			stockTips.clear();
	    			JSONArray stocks = root.getJSONArray(TAG_STOCK_LIST);
	    			for(int i=0;i<stocks.length();i++)
	    			{
	    				JSONObject stock = stocks.getJSONObject(i);
	    				// Read first so the same value can be set as the tip's code below.
	    				String stockCode = stock.getString(TAG_STOCK_CODE);
	    				
	    				StockTip stockTip = new StockTip();
	    				// The id uses getIntValue, so a missing id becomes -1; the other fields
	    				// use getString or getDouble and throw when their key is missing.
	    				stockTip.setId(getIntValue(stock,TAG_STOCK_ID));	    					
	    				stockTip.setName(stock.getString(TAG_STOCK_NAME));
	    				stockTip.setCode(stockCode);
	    				stockTip.setRecordPrice(stock.getDouble(TAG_STOCK_RECORD_PRICE));
	    				stockTip.setTargetPrice(stock.getDouble(TAG_STOCK_TARGET_PRICE));
	    				stockTip.setStopLossPrice(stock.getDouble(TAG_STOCK_STOP_LOSS_PRICE));
	    				stockTip.setExitPrice(stock.getDouble(TAG_STOCK_EXIT_PRICE));
	    				stockTip.setRecordDate(stock.getString(TAG_STOCK_RECORD_DATE));
	    				stockTip.setExitDate(stock.getString(TAG_STOCK_EXIT_DATE));
	    				stockTip.setStatus(stock.getString(TAG_STATUS));
	    				stockTip.setType(stock.getString(TAG_STOCK_TYPE));
	    				stockTip.setDuration(stock.getString(TAG_STOCK_DURATION));
	    				// The list description comes from "Comments"; parseStockTipDetailsResponse
	    				// may later replace it with the detail text.
	    				stockTip.setDesc(stock.getString(TAG_STOCK_COMMENTS));
	    				
	    				// A result percentage is computed only for closed tips; open tips keep
	    				// whatever default result StockTip holds.
	    				if(stockTip.getStatus().equalsIgnoreCase("CLOSE"))
	    				{
	    					double recordPrice = stockTip.getRecordPrice();
	    					double exitPrice = stockTip.getExitPrice();
	    					// Requiring a positive exit price avoids dividing by zero or by a
	    					// negative value below.
	    					if(exitPrice>0.0)
	    					{
	    						// Percentage gap between record and exit price, relative to the
	    						// exit price, rounded by the doubleFormat pattern. Record 80, exit
	    						// 100: 100 - 8000/100 = 20. Record 120, exit 100: 100 - 120 = -20.
	    						String result = AppConstant.doubleFormat.format(100-((100*recordPrice)/exitPrice));	    							
	    						double resultD = Double.parseDouble(result);
	    						// Taking the absolute value makes both examples above yield 20, so
	    						// the stored result does not tell a gain from a loss; that has to
	    						// come from the prices or the call type.
	    						resultD  = Math.abs(resultD);
	    						AppDebugLog.println("result in  parseStockTipsResponse : "+resultD+" : "+recordPrice+" : "+exitPrice);
	    						stockTip.setResult(resultD);
	    					}
	    				}
	    				stockTips.add(stockTip);	    					
	    			}
	    			AppDebugLog.println("stockTips in  parseStockTipsResponse : "+stockTips.size());
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
	    	}
	    	else
	    	{
	    		appData.setResponseCode(HTTPResponseCode.ServerError);
	    	}			
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			AppDebugLog.println("exception in parseStockTipsResponse : "+e.getLocalizedMessage());
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Reads a stock tip's description from tagged text through XMLManualParser, not JSON. On
	 * Success the description goes onto obj, which must be the StockTip being shown. On
	 * ServerMaintenance the same text becomes the response message. An exception is only printed
	 * and logged here.
	 */
	public static void parseStockTipDetailsResponse(String parseContent, Object obj) 
    {
		try 
	    {
	    	ApplicationData appData = ApplicationData.getSharedInstance();
	    	if(parseContent.length()>0)
	    	{
	    		// A missing or non-numeric code tag makes parseInt throw, which lands in the
	    		// catch.
	    		String codeStr=XMLManualParser.getTagValue(TAG_CODE, parseContent);
	    		int responseCode = Integer.parseInt(codeStr);
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);
	    		
	    		// Read before the code is checked because both branches use it: as the tip
	    		// description on Success, as the response message under maintenance.
	    		String descStr=XMLManualParser.getTagValue(TAG_STOCK_DESCRIPTION, parseContent);
	    		AppDebugLog.println("desc in parseStockTipDetailsResponse : "+descStr);
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// Cast only on Success; any other object type throws ClassCastException into
	    			// the catch.
	    			StockTip stockTip = (StockTip)obj;
	    			stockTip.setDesc(descStr);
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			appData.setResponseMsg(descStr);
	    		}
	    	}
	    	else
	    	{
	    		appData.setResponseCode(HTTPResponseCode.ServerError);
	    	}
	    	
	    } catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	AppDebugLog.println("exception in parseOfferingDetailResponse : "+e.getLocalizedMessage());
	    }
    }
	
	/**
	 * Deletes the stored record that matches a cancelled or deleted row and drops it from the
	 * listing's lists. The listing's id picks the offering type and so the lookup, delete call and
	 * id key. The record is removed from the first of the current, past and proposed lists that
	 * holds it, checked in that order. Returns the count reported by the delete call, or -1 when
	 * the type is not 1 to 6 or no record with that id is stored.
	 */
	private static int deleteCancelledOffering(ApplicationData appData,Offering offeringListing,JSONObject row) throws JSONException
	{	
		// Stays -1 unless a matching record is found and deleted.
		int rowsAffected = -1;
		
		// Check in various DB
		Object offeringRecord = null;
		// The same numbering, 1 IPO to 6 right issues as the case labels show, is used by
		// storeLastRecordId and parseOfferingResponse.
		int offeringType = offeringListing.getId();
		switch (offeringType) 
		{
			case 1: // IPO
				final int ipoId;
				// Every type except NCD bonds reads its id from the "IPOID" key; a missing or
				// non-numeric id throws to the caller.
				ipoId = Integer.parseInt(row.getString(TAG_IPO_ID));
				IPO ipoRecord = appData.getIPOById(ipoId);
				if(ipoRecord!=null)
				{
					rowsAffected = appData.deleteIPO(ipoRecord);
					offeringRecord = ipoRecord;
				}
				break;
				
			case 2: // SME IPO
				final int smeipoId;
				smeipoId = Integer.parseInt(row.getString(TAG_IPO_ID));
				SMEIPO smeipoRecord = appData.getSMEIPOById(smeipoId);
				if(smeipoRecord!=null)
				{
					rowsAffected = appData.deleteSMEIPO(smeipoRecord);
					offeringRecord = smeipoRecord;
				}
				break;
				
			case 3: // NCD bond
				final int ncdId;
				ncdId = Integer.parseInt(row.getString(TAG_NCD_ID));
				NCDBond ncdRecord = appData.getNCDBondById(ncdId);
				if(ncdRecord!=null)
				{
					rowsAffected = appData.deleteNCDBond(ncdRecord);
					offeringRecord = ncdRecord;
				}
				break;
				
			case 4: // Buy back
				final int buyBackId;
				buyBackId = Integer.parseInt(row.getString(TAG_IPO_ID));
				BuyBack buyBackRecord = appData.getBuyBackById(buyBackId);
				if(buyBackRecord!=null)
				{
					rowsAffected = appData.deleteBuyBack(buyBackRecord);
					offeringRecord = buyBackRecord;
				}
				break;
				
			case 5: // OFS
				final int ofsId;
				ofsId = Integer.parseInt(row.getString(TAG_IPO_ID));
				OFSSection ofsRecord = appData.getOFSSectionById(ofsId);
				if(ofsRecord!=null)
				{
					rowsAffected = appData.deleteOFSection(ofsRecord);
					offeringRecord = ofsRecord;
				}
				break;
				
			case 6: // Right issues
				final int righIssuesId;
				righIssuesId = Integer.parseInt(row.getString(TAG_IPO_ID));
				RightIssues riRecord = appData.getRightIssuesById(righIssuesId);
				if(riRecord!=null)
				{
					rowsAffected = appData.deleteRightIssues(riRecord);
					offeringRecord = riRecord;
				}
				break;

			default:
				break;
		}
		
		// Remove from list
		if(offeringListing!=null && offeringRecord!=null)
		{
			// The else-if chain removes the record from one list only, the first one found to
			// contain it.
			if(offeringListing.getRecords().contains(offeringRecord))
			{
				offeringListing.getRecords().remove(offeringRecord);
			}
			else if(offeringListing.getPastRecords().contains(offeringRecord))
			{
				offeringListing.getPastRecords().remove(offeringRecord);
			}
			else if(offeringListing.getProposedRecords().contains(offeringRecord))
			{
				offeringListing.getProposedRecords().remove(offeringRecord);
			}
		}
		
		AppDebugLog.println("rowAffected In deleteOffering of ParserManager : "+rowsAffected);
		return rowsAffected;
	}
	
	/**
	 * Gives -1 for a missing key; a key that is present but not numeric makes getInt throw
	 * JSONException. For the response code, that -1 becomes an invalid index into
	 * HTTPResponseCode.
	 */
	private static int getIntValue(JSONObject root,String tag) throws JSONException
	{
		int intValue=-1;
		if(root.has(tag))
		{
			intValue = root.getInt(tag);
		}
		return intValue;
	}
	
	/**
	 * Gives "" for a missing key, so callers can call equalsIgnoreCase or parse the result without
	 * checking for a missing key first.
	 */
	private static String getStringValue(JSONObject root,String tag) throws JSONException
	{
		String stringValue="";
		if(root.has(tag))
		{
			stringValue =  root.getString(tag);
		}
		return stringValue;
	}
	
	/**
	 * Stores the id of a paged response's last row as the cursor for the next page. Offering type
	 * picks the setter; for types 1, 4 and 6 the request type 7, 10 or 15 picks the
	 * proposed-records cursor instead. Example: type 1, request 7, IPOID "245" calls
	 * setProposedIPOPagingRecordID("245"). Any failure, such as an absent id parsed from "", is
	 * logged and swallowed so the rest of the response still parses.
	 */
	private static void storeLastRecordId(ApplicationData appData,int offeringType,int offeringRequestType,JSONObject row)
	{
		try
		{
			String idStr;
			// NCD bond rows carry their id under "NcdID"; every other type uses "IPOID".
			if(offeringType==3)
			{
				idStr = getStringValue(row, TAG_NCD_ID);
			}
			else
			{
				idStr = getStringValue(row, TAG_IPO_ID);
			}
			// Parsing and then reformatting turns an id such as "0245" into "245" and rejects
			// non-numeric text before any cursor is written.
			int lastID = Integer.parseInt(idStr);
			AppDebugLog.println("id in storeLastRecordId : "+idStr);
			// No default case: a type outside 1 to 6 stores no cursor.
			switch (offeringType) 
			{
				case 1: // IPO
						if(offeringRequestType==7)
						{
							appData.setProposedIPOPagingRecordID(Integer.toString(lastID));
						}
						else
						{
							appData.setIPOPagingRecordID(Integer.toString(lastID));
						}
						break;
						
				case 2: // SME IPO
						appData.setSMEIPOPagingRecordID(Integer.toString(lastID));
						break;
						
				case 3: // NCD bond
						appData.setNCDBondPagingRecordID(Integer.toString(lastID));
						break;
						
				case 4: // Buy back
						if(offeringRequestType==10)
						{
							appData.setProposedBuyBackPagingRecordID(Integer.toString(lastID));
						}
						else
						{
							appData.setBuyBackPagingRecordID(Integer.toString(lastID));
						}
						break;
						
				case 5: // OFS
						appData.setOFSSectionPagingRecordID(Integer.toString(lastID));
						break;
				case 6: // Right issues
						if(offeringRequestType==15)
						{
							appData.setProposedRIPagingRecordID(Integer.toString(lastID));
						}
						else
						{
							appData.setRightIssuesPagingRecordID(Integer.toString(lastID));
						}
						break;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			AppDebugLog.println("exception in storeLastRecordId : "+e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Merges one response of offering rows for a single listing into ApplicationData and its
	 * stored records. The listing is the object argument when that is an Offering, otherwise the
	 * current offering; its id selects the array key, the record class and the setters. The steps
	 * run in a fixed order: response code, paging info, rows, version dates, and last
	 * setOfferingRecordsAsPerDates so the UI lists are rebuilt from the merged records. That
	 * rebuild also runs when the response holds no rows. Any exception ends as ServerError, and
	 * rows merged before it stay merged.
	 */
	public static void parseOfferingResponse(String parseContent, Object object) 
	{
		try 
		{
			AppDebugLog.println("Response in postContent in getOfferingRequestTaskarseOfferingResponse : "+parseContent);
			ApplicationData appData = ApplicationData.getSharedInstance();
			
			// Null or empty text is reported as ServerError without parsing.
			if(parseContent!=null && parseContent.length()>0)
	    	{
	    		Offering currentOfferingListing = appData.getCurrentOffering();
	    		// An object that is not an Offering is ignored, and the current offering is used.
	    		if(object!=null)
	    		{
	    			if(object instanceof Offering)
		    		{
		    			currentOfferingListing = (Offering)object;
		    		}
	    		}
	    		
	    		JSONObject root = new JSONObject(parseContent);
	    		
	    		int responseCode = getIntValue(root, TAG_CODE);
	    		// The code is used as an ordinal index into HTTPResponseCode, not looked up by
	    		// value. A missing code gives -1 from getIntValue, and -1 or any code past the
	    		// last constant throws an index exception, and this method's catch turns that
	    		// into ServerError.
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);	    		
	    		AppDebugLog.println("responseCode in  parseOfferingResponse : "+responseCode+" : "+appData.getResponseCode());
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// The listing must not be null here; if neither the argument nor
	    			// ApplicationData supplies one, the NullPointerException ends as ServerError.
	    			int offeringListingId = currentOfferingListing.getId();
		    		AppDebugLog.println("offeringType in parseOfferingResponse : "+offeringListingId);
		    		
		    		// Both values were set in ApplicationData by whoever sent the request; this
		    		// parser reads them but does not reset them.
		    		boolean isPagingRequest = appData.isPagingRequest();
		    		int contentRequestType = appData.getOfferingRequestType();
		    		AppDebugLog.println("isPagingRequest in parseOfferingResponse : "+isPagingRequest);
		    		AppDebugLog.println("offeringRequestType in parseOfferingResponse : "+contentRequestType);
		    		
		    		// Records for paging
		    		if(isPagingRequest)
	    			{
		    			// The shared paging list is replaced with [rowCount, recordsPerPage];
		    			// either becomes -1 when its key is absent.
		    			int rowCount = getIntValue(root, TAG_RECORD_COUNT);	
	    				int recordsPerPage = getIntValue(root, TAG_PAGE_ITEMS);
	    				
	    				ArrayList<Integer> pagingRecord = appData.getPagingInfo();
	    				pagingRecord.clear();
	    				pagingRecord.add(rowCount);
	    				pagingRecord.add(recordsPerPage);
	    				AppDebugLog.println("rowCount&pageItems in parseOfferingResponse : "+rowCount+" : "+recordsPerPage);
	    			}	    		
		    		
		    		/**** Start Parsing Records ********/
		    		String nodeAssociatedToRecords = TAG_IPO_LIST;
		    		// Ids 1 and 2, and any id outside 3 to 6, keep the IPO array key.
		    		if(offeringListingId==3)
		    		{
		    			nodeAssociatedToRecords = TAG_NCD_LIST;
		    		}
		    		else if(offeringListingId==4)
		    		{
		    			nodeAssociatedToRecords = TAG_BUYBACK_LIST;
		    		}	    
		    		else if(offeringListingId==5)
		    		{
		    			nodeAssociatedToRecords = TAG_OFS_LIST;
		    		}	
		    		else if(offeringListingId==6)
		    		{
		    			nodeAssociatedToRecords = TAG_RIGHT_ISSUES_LIST;
		    		}	    		
		    		
		    		// Parsing records
		    		if(!root.has(nodeAssociatedToRecords))
		    		{
		    			// A missing array is not an error: the code stays Success and the version
		    			// date and listing refresh below still run.
		    			AppDebugLog.println("Request Succeed but no records from server.");
		    		}
		    		else
		    		{
		    			JSONArray records=null;
			    		
			    		boolean removeDraftRecord=false;
			    		records = root.getJSONArray(nodeAssociatedToRecords);
			    		AppDebugLog.println("New Records from server : "+records.length());	    		
			    		for(int i=0;i<records.length();i++)
			    		{
			    			// Reset for each row so a skip decision does not carry over to the
			    			// next row.
			    			removeDraftRecord=false;
			    			JSONObject row = records.getJSONObject(i);
			    			
			    			// IPO rows drop DRAFT and CANCELLED only, so an IPO marked DELETED is
			    			// still merged; every other type also treats DELETED as cancelled.
			    			if(offeringListingId==1)
			    			{
			    				String status = getStringValue(row, TAG_STATUS);
			    				// Draft rows are left out of the merge but are not removed from
			    				// storage.
			    				if(status.equalsIgnoreCase("DRAFT"))
			    				{
			    					removeDraftRecord=true;
			    				}
			    				else if(status.equalsIgnoreCase("CANCELLED"))
			    				{
			    					removeDraftRecord=true;
			    					
			    					// Also delete this cancelled record
			    					deleteCancelledOffering(appData,currentOfferingListing,row);
			    				}
			    			}
			    			else
			    			{
			    				String status = getStringValue(row, TAG_STATUS);
			    				if(status.equalsIgnoreCase("DRAFT"))
			    				{
			    					removeDraftRecord=true;
			    				}
			    				else if(status.equalsIgnoreCase("CANCELLED") || status.equalsIgnoreCase("DELETED"))
			    				{
			    					removeDraftRecord=true;
			    					
			    					// Also delete(if in DB this cancelled/Deleted title of offering 
			    					deleteCancelledOffering(appData,currentOfferingListing,row);
			    				}
			    			}	    			
			    			
			    			// Finding Latest Record
			    			if(isPagingRequest)
			    			{
			    				// The last row's id is stored before the skip check, so paging
			    				// moves past it even when that row is a draft or was cancelled.
			    				if(i==records.length()-1)
			    				{
			    					storeLastRecordId(appData, offeringListingId, contentRequestType, row);
			    				}
			    			}
			    			
			    			if(!removeDraftRecord)
			    			{
			    				// "0000-00-00" marks an unset date; it is stored as "" so later
			    				// code can test for an empty date.
			    				String startDateStr = getStringValue(row, TAG_START_DATE);
				    			if(startDateStr.equalsIgnoreCase("0000-00-00"))
				    			{
				    				startDateStr="";
				    			}
				    			String endDateStr = getStringValue(row, TAG_END_DATE);
				    			if(endDateStr.equalsIgnoreCase("0000-00-00"))
				    			{
				    				endDateStr="";
				    			}
				    			
				    			// Every value comes from getStringValue, so a missing tag reads as
				    			// "". The IPO, SME IPO and NCD branches parse offer price, lot size and
				    			// subscription without checking; the listing price is parsed only
				    			// when present. An empty value there throws
				    			// NumberFormatException and ends the whole loop, while rows
				    			// handled before it stay stored. The OFS and right issues branches
				    			// guard these fields with isStringNullOrEmpty.
				    			String offerPriceStr = getStringValue(row, TAG_OFFER_PRICE);	    			
				    			// Read once here and shared by the branches below; rating and
				    			// rated-by stay as text.
				    			String lotSizeStr = getStringValue(row, TAG_LOT_SIZE);	    			
				    			String ratingStr = getStringValue(row, TAG_RATING);	    			
				    			String subscriptionTillDateStr = getStringValue(row, TAG_SUBSCRIPTION);	    			
				    			String ratedByStr = getStringValue(row, TAG_RATED_BY);	    			
				    			// Lower-case "notificationCode", read for IPO, SME IPO and NCD
				    			// rows; the other branches read the capitalised key.
				    			String cnTopicOfferingStr = getStringValue(row, TAG_NOTIFICATION_CODE);	    			
				    			String status = getStringValue(row, TAG_STATUS);
				    			
				    			if(offeringListingId==3)
				    			{
				    				// A missing NCD id becomes "" and makes parseInt throw, which
				    				// ends the whole response as ServerError.
				    				int recordID = Integer.parseInt(getStringValue(row, TAG_NCD_ID));		    				
					    			NCDBond ncdBond = appData.getNCDBondById(recordID);
			    					// A new record is inserted holding only its id and chat topic;
			    					// its other fields are set below and saved through the update
			    					// call that existing records also go through.
			    					if(ncdBond==null)
			    					{
			    						ncdBond = new NCDBond();
			    						ncdBond.setId(recordID);
			    						ncdBond.setChatNotificationTopic(cnTopicOfferingStr);
	    								appData.insertNCDBond(ncdBond);
			    					}
	    									    							    					
					    			String nameStr = getStringValue(row, TAG_NCD_NAME);
					    			ncdBond.setName(nameStr);
					    			ncdBond.setStartDate(startDateStr);
					    			ncdBond.setEndDate(endDateStr);
					    			ncdBond.setOfferPrice(Double.parseDouble(offerPriceStr));
					    			ncdBond.setLotSize(Integer.parseInt(lotSizeStr));
					    			ncdBond.setSubscription(Double.parseDouble(subscriptionTillDateStr));
					    			ncdBond.setRating(ratingStr);
					    			ncdBond.setRatedBy(ratedByStr);
					    			ncdBond.setChatNotificationTopic(cnTopicOfferingStr);
					    			ncdBond.setStatus(status);
					    			
					    			// Update to DB
					    			appData.updateNCDBond(ncdBond);
				    			}
				    			else
				    			{
				    				String recordIDStr = getStringValue(row, TAG_IPO_ID);
				    				int recordID = Integer.parseInt(recordIDStr);
				    				
				    				String nameStr = getStringValue(row, TAG_IPO_NAME);
		    						String offerPrice2Str = getStringValue(row, TAG_OFFER_PRICE2);
		    						String listingDateStr = getStringValue(row, TAG_LISTING_DATE);
				    				if(listingDateStr.equalsIgnoreCase("0000-00-00"))
				    				{
				    					listingDateStr="";
				    				}
		    						String listingPriceStr = getStringValue(row, TAG_LISTING_PRICE);
		    						String allotmentStatus = getStringValue(row, TAG_ALLOTMENT_STATUS);	    				
				    				String allotmentDateStr = getStringValue(row, TAG_ALLOTMENT_DATE);
				    				if(allotmentDateStr.equalsIgnoreCase("0000-00-00"))
				    				{
				    					allotmentDateStr="";
				    				}
				    				String isAllotmentOutStr = getStringValue(row, TAG_IS_ALLOTMENT_OUT);				    				
				    				// Only "yes", in any letter case, counts as allotment out;
				    				// anything else, including a missing value, is false.
				    				boolean isAllotmentOut = isAllotmentOutStr.equalsIgnoreCase("YES")?true:false;		    				
		    								    				
				    				String companyCodeL = getStringValue(row, TAG_COMPANY_CODE);
				    				// When the code holds a colon, only the text after the first
				    				// colon is kept: "X:ABC" becomes "ABC".
				    				if(companyCodeL!=null && companyCodeL.length()>0)
				    				{
				    					if(companyCodeL.contains(":"))
				    					{
				    						String[] str2 = companyCodeL.split(":");
				    						companyCodeL=str2[1];
				    					}
				    					else
				    					{
				    						companyCodeL = getStringValue(row, TAG_COMPANY_CODE);
				    					}
				    				}
				    				String subsUrl = getStringValue(row, TAG_SUBSCRIPTION_URL);
				    				String brlm = getStringValue(row, TAG_BRLM);	    		    								    			
				    				
				    				// Ids 1, 4, 5 and 6 each have their own branch; the final else
				    				// handles every other id.
				    				if(offeringListingId==1)
						    		{
				    					IPO ipoRecord = appData.getIPOById(recordID);
				    					if(ipoRecord==null)
				    					{
				    						ipoRecord = new IPO();
				    						ipoRecord.setId(recordID);
				    						ipoRecord.setChatNotificationTopic(cnTopicOfferingStr);
	    									appData.insertIPO(ipoRecord);
				    					}
				    					
				    					ipoRecord.setName(nameStr);
					    				ipoRecord.setStartDate(startDateStr);
					    				ipoRecord.setEndDate(endDateStr);
					    				ipoRecord.setOfferPrice(Double.parseDouble(offerPriceStr));
					    				ipoRecord.setOfferPrice2(Double.parseDouble(offerPrice2Str));
					    				ipoRecord.setLotSize(Integer.parseInt(lotSizeStr));
					    				ipoRecord.setRating(ratingStr);
					    				ipoRecord.setRatedBy(ratedByStr);
					    				ipoRecord.setSubscription(Double.parseDouble(subscriptionTillDateStr));
					    				ipoRecord.setListingDate(listingDateStr);
					    				// The listing price is set only when present, so a record
					    				// keeps its earlier listing price when the server omits
					    				// it.
					    				if(!appData.isStringNullOrEmpty(listingPriceStr))
					    				{
					    					ipoRecord.setListingPrice(Double.parseDouble(listingPriceStr));
					    				}
					    				ipoRecord.setAllotmentStatus(allotmentStatus);
					    				ipoRecord.setAllotmentDate(allotmentDateStr);
					    				ipoRecord.setAllotmentOut(isAllotmentOut);
					    				
					    				String drhpDateStr = getStringValue(row, TAG_DRHP_DATE);
					    				if(drhpDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
					    					drhpDateStr="";
					    				}
					    				ipoRecord.setDrhpDate(drhpDateStr);
					    				String approvalDateStr = getStringValue(row, TAG_APPROVAL_DATE);
					    				if(approvalDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
					    					approvalDateStr="";
					    				}
					    				ipoRecord.setApprovalDate(approvalDateStr);
					    				ipoRecord.setBrlm(brlm);
					    				ipoRecord.setOfferingStatus(getStringValue(row, TAG_STATUS));
					    				ipoRecord.setChatNotificationTopic(cnTopicOfferingStr);
					    				ipoRecord.setCompanyCode(companyCodeL);
					    				ipoRecord.setSubscriptionUrl(subsUrl);
					    				appData.updateIPO(ipoRecord);
						    		}
				    				else if(offeringListingId==4)
						    		{
				    					// Buy backs read the capitalised "NotificationCode" and
				    					// "CompanyCode" keys, not the lower-case ones read above.
				    					String cnTopicStr = getStringValue(row, TAG_BUYBACK_NOTIFICATION_CODE);
				    					String companyCodeStr = getStringValue(row, TAG_BUYBACK_COMPANY_CODE);				    					
				    					BuyBack buyBackRecord = appData.getBuyBackById(recordID);
				    					if(buyBackRecord==null)
				    					{
				    						buyBackRecord = new BuyBack();
				    						buyBackRecord.setId(recordID);
				    						buyBackRecord.setChatNotificationTopic(cnTopicStr);
				    						appData.insertBuyBack(buyBackRecord);
				    					}
				    					
				    					buyBackRecord.setName(nameStr);
				    					buyBackRecord.setStartDate(startDateStr);
				    					buyBackRecord.setEndDate(endDateStr);
				    					// Share count parsed as a long; these three numeric fields
				    					// are parsed without a presence check.
				    					buyBackRecord.setBuyBackShares(Long.parseLong(getStringValue(row, TAG_BUYBACK_SHARES)));
				    					buyBackRecord.setBuyBackPrice(Double.parseDouble(getStringValue(row, TAG_BUYBACK_PRICE)));
				    					buyBackRecord.setFinalAcceptanceRatio(Double.parseDouble(getStringValue(row, TAG_BUYBACK_FINAL_ACCEPTANCE_RATIO)));	    								    			
				    					buyBackRecord.setRating(ratingStr);
				    					buyBackRecord.setRatedBy(ratedByStr);
				    					buyBackRecord.setOfferingStatus(getStringValue(row, TAG_STATUS));
				    					buyBackRecord.setBuyBackType(getStringValue(row, TAG_BUYBACK_TYPE));
				    					
				    					String boardMeetingDateStr = getStringValue(row, TAG_BUYBACK_BOARD_MEETING_DATE);
				    					if(boardMeetingDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
					    					boardMeetingDateStr="";
					    				}
				    					buyBackRecord.setBoardMeetingDate(boardMeetingDateStr);
				    					
				    					String recordDateStr = getStringValue(row, TAG_BUYBACK_RECORD_DATE);
				    					if(recordDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
				    						recordDateStr="";
					    				}
				    					buyBackRecord.setRecordDate(recordDateStr);				    					
				    								    									    					
				    					buyBackRecord.setChatNotificationTopic(cnTopicStr);				    					
				    					buyBackRecord.setCompanyCode(companyCodeStr);				    					
				    					
				    					appData.updateBuyBack(buyBackRecord);
						    		}
				    				else if(offeringListingId==5)
						    		{
				    					// Every numeric OFS field is parsed only when present, so
				    					// an absent value leaves the record's earlier value
				    					// unchanged.
				    					String companyCodeStr = getStringValue(row, TAG_BUYBACK_COMPANY_CODE);				    					
				    					String floorPriceStr = getStringValue(row, TAG_FLOOR_PRICE);
				    					String nrcLearningPriceStr = getStringValue(row, TAG_NRC_LEARNING_PRICE);
				    					String rcLearningPriceStr = getStringValue(row, TAG_RC_LEARNING);				    								    										    		
				    					String subUrlStr = getStringValue(row, TAG_SUBSCRIPTIONURL);
				    					String cnTopicStr = getStringValue(row, TAG_BUYBACK_NOTIFICATION_CODE);
				    					String offerSizeStr = getStringValue(row, TAG_OFFER_SIZE);
				    					String statusStr = getStringValue(row, TAG_STATUS);
				    					
				    					OFSSection ofsRecord = appData.getOFSSectionById(recordID);
				    					if(ofsRecord==null)
				    					{
				    						ofsRecord = new OFSSection();
				    						ofsRecord.setId(recordID);
				    						ofsRecord.setChatNotificationTopic(cnTopicStr);
				    						appData.insertOFSection(ofsRecord);
				    					}
				    					ofsRecord.setName(nameStr);
				    					ofsRecord.setStartDate(startDateStr);
				    					ofsRecord.setEndDate(endDateStr);
				    					if(!appData.isStringNullOrEmpty(floorPriceStr))
				    					{
				    						ofsRecord.setFloorPrice(Double.parseDouble(floorPriceStr));
				    					}
				    					if(!appData.isStringNullOrEmpty(offerSizeStr))
				    					{
				    						ofsRecord.setOfferSize(Integer.parseInt(offerSizeStr));
				    					}				    					
				    					ofsRecord.setRating(ratingStr);
				    					if(!appData.isStringNullOrEmpty(subscriptionTillDateStr))
				    					{
				    						ofsRecord.setSubscription(Double.parseDouble(subscriptionTillDateStr));
				    					}
				    					ofsRecord.setRatedBy(ratedByStr);
				    					if(!appData.isStringNullOrEmpty(nrcLearningPriceStr))
				    					{
				    						ofsRecord.setNrclearingPrice(Double.parseDouble(nrcLearningPriceStr));
				    					}
				    					if(!appData.isStringNullOrEmpty(rcLearningPriceStr))
				    					{
				    						ofsRecord.setRclearingPrice(Double.parseDouble(rcLearningPriceStr));
				    					}
				    					// The same topic text is stored both as notification code
				    					// and, further down, as chat topic.
				    					ofsRecord.setNotificationCode(cnTopicStr);
				    					ofsRecord.setCompanyCode(companyCodeStr);
				    					ofsRecord.setSubscriptionUrl(subUrlStr);
				    					ofsRecord.setBrlm(brlm);
				    					ofsRecord.setChatNotificationTopic(cnTopicStr);
				    					ofsRecord.setStatus(statusStr);
				    					if(!appData.isStringNullOrEmpty(lotSizeStr))
				    					{
				    						ofsRecord.setLotSize(Integer.parseInt(lotSizeStr));
				    					}
				    					appData.updateOFSection(ofsRecord);
						    		}
				    				else if(offeringListingId==6)
						    		{
				    					String cnTopicStr = getStringValue(row, TAG_BUYBACK_NOTIFICATION_CODE);
				    					// replace strips the placeholder wherever it appears in
				    					// the text; for an exact "0000-00-00" the result is "", as
				    					// with the equality checks elsewhere.
				    					String ipoApprovalDate = getStringValue(row, TAG_APPROVAL_DATE).replace("0000-00-00", "");
				    					String ipoName = getStringValue(row, TAG_IPO_NAME);
				    					String companyCode = getStringValue(row, TAG_BUYBACK_COMPANY_CODE);
				    					
				    					RightIssues riRecord = appData.getRightIssuesById(recordID);
				    					if(riRecord==null)
				    					{
				    						riRecord = new RightIssues();
				    						riRecord.setId(recordID);
				    						riRecord.setChatNotificationTopic(cnTopicStr);				    						
				    						appData.insertRightIssues(riRecord);				    						
				    					}
				    					riRecord.setName(ipoName);
				    					String drhpDateStr = getStringValue(row, TAG_DRHP_DATE);
					    				if(drhpDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
					    					drhpDateStr="";
					    				}
				    					riRecord.setDrhpDate(drhpDateStr);
				    					riRecord.setIpoApprovalDate(ipoApprovalDate);
				    					
				    					String recordDateStr = getStringValue(row, TAG_BUYBACK_RECORD_DATE);
					    				if(recordDateStr.equalsIgnoreCase("0000-00-00"))
					    				{
					    					recordDateStr="";
					    				}
					    				riRecord.setRecordDate(recordDateStr);
				    					riRecord.setStartDate(startDateStr);
				    					riRecord.setEndDate(endDateStr);
				    					
				    					// Reuses the allotment date read above for all non-NCD
				    					// rows, already cleared of the "0000-00-00" placeholder.
				    					riRecord.setAllotmentDate(allotmentDateStr);
				    					if(!appData.isStringNullOrEmpty(offerPriceStr))
				    					{
				    						riRecord.setOfferPrice(Double.parseDouble(offerPriceStr));
				    					}
				    					String entitlementRatio = getStringValue(row, TAG_ENTITLEMENT_RATIO);
				    					riRecord.setEntitlementRatio(entitlementRatio);
				    					riRecord.setCompanyCode(companyCode);
				    					riRecord.setNotificationCode(cnTopicStr);
				    					riRecord.setBrlm(brlm);
				    					
				    					String allotmentUrl = getStringValue(row, TAG_ALLOTMENT_URL);
				    					riRecord.setAllotmentUrl(allotmentUrl);
				    					
				    					riRecord.setAllotmentOut(isAllotmentOut);
				    					riRecord.setRatedBy(ratedByStr);
				    					riRecord.setRating(ratingStr);
				    					if(!appData.isStringNullOrEmpty(subscriptionTillDateStr))
				    					{
				    						riRecord.setSubscription(Double.parseDouble(subscriptionTillDateStr));
				    					}
				    					riRecord.setStatus(status);
				    					
				    					appData.updateRightIssues(riRecord);
						    		}
				    				else    			
						    		{
						    			// Reached for id 2 and also for any id not handled above,
						    			// so such rows are stored as SME IPOs.
						    			SMEIPO smeipoRecord = appData.getSMEIPOById(recordID);
				    					if(smeipoRecord==null)
				    					{
				    						smeipoRecord = new SMEIPO();
				    						smeipoRecord.setId(recordID);
				    						smeipoRecord.setChatNotificationTopic(cnTopicOfferingStr);				    						
				    						appData.insertSMEIPO(smeipoRecord);
				    					}
				    					
				    					smeipoRecord.setName(nameStr);
				    					smeipoRecord.setStartDate(startDateStr);
				    					smeipoRecord.setEndDate(endDateStr);
				    					smeipoRecord.setOfferPrice(Double.parseDouble(offerPriceStr));
				    					smeipoRecord.setOfferPrice2(Double.parseDouble(offerPrice2Str));
				    					smeipoRecord.setLotSize(Integer.parseInt(lotSizeStr));
				    					smeipoRecord.setSubscription(Double.parseDouble(subscriptionTillDateStr));
				    					smeipoRecord.setRating(ratingStr);
				    					smeipoRecord.setRatedBy(ratedByStr);
				    					smeipoRecord.setListingDate(listingDateStr);
				    					if(!appData.isStringNullOrEmpty(listingPriceStr))
				    					{
				    						smeipoRecord.setListingPrice(Double.parseDouble(listingPriceStr));
				    					}
				    					smeipoRecord.setAllotmentStatus(allotmentStatus);
				    					smeipoRecord.setAllotmentDate(allotmentDateStr);
				    					smeipoRecord.setAllotmentOut(isAllotmentOut);
				    					smeipoRecord.setChatNotificationTopic(cnTopicOfferingStr);
				    					// Platform is read only for SME IPO rows.
				    					smeipoRecord.setPlatform(getStringValue(row, TAG_PLATFORM));
				    					smeipoRecord.setCompanyCode(companyCodeL);
				    					smeipoRecord.setSubscriptionUrl(subsUrl);
				    					smeipoRecord.setBrlm(brlm);
				    					smeipoRecord.setStatus(status);
				    					appData.updateSMEIPO(smeipoRecord);
						    		}
				    			}								
			    			}
			    		}
		    		}
		    		
		    		// Parsing Version Date
		    		String versionDateStr = getStringValue(root, TAG_VERSION_DATE);
		    		AppDebugLog.println("versionDateStr in parseOfferingResponse : "+versionDateStr);
		    		
		    		// Storing fetched data date
		    		switch (offeringListingId) 
		    		{
						// IPO, OFS and right issues overwrite the shared content update time,
						// while SME IPO and buy back append "~" plus their date to it. After an
						// IPO response with "d1" and then an SME IPO response with "d2", it reads
						// "d1~d2". NCD bonds leave it unchanged.
						case 1: // IPO
								appData.setIPOContentDate(versionDateStr);
								appData.setContentUpdateTime(versionDateStr);
								break;
						case 2: // SME IPO
								String contentUpdateTime = appData.getContentUpdateTime();								
								String finalTime= contentUpdateTime+"~"+versionDateStr;								
								appData.setContentUpdateTime(finalTime);
								appData.setSMEIPOContentDate(versionDateStr);
								break;
						case 3: // NCD bond
								appData.setNCDBondContentDate(versionDateStr);								
								break;
						case 4: // Buy back
								String contentUpdateTime2 = appData.getContentUpdateTime();
								String finalTime2= contentUpdateTime2+"~"+versionDateStr;
								appData.setContentUpdateTime(finalTime2);
								appData.setBuyBackContentDate(versionDateStr);								
								break;
						case 5: // OFS
							appData.setOFSSectionContentDate(versionDateStr);
							appData.setContentUpdateTime(versionDateStr);
							break;	
						case 6: // Right issues
							appData.setRightIssuesContentDate(versionDateStr);
							appData.setContentUpdateTime(versionDateStr);
							break;
					}
		    		
		    		// Set Offering records as per Dates to the UI Listings
	    			appData.setOfferingRecordsAsPerDates(currentOfferingListing,true);
		    	}
	    		else if(appData.getResponseCode()==HTTPResponseCode.AlreadyUpdated)
	    		{
	    			// Nothing is changed, not even paging info or version dates.
	    			AppDebugLog.println("No Update Available ");
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
	    	}
	    	else
	    	{
	    		appData.setResponseCode(HTTPResponseCode.ServerError);
	    	}
			
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			AppDebugLog.println("exception in parseOfferingResponse : "+e.getLocalizedMessage());
			ApplicationData.getSharedInstance().setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Reads an offering's description from tagged text through XMLManualParser and sets it on the
	 * object the caller passes in. On Success the object's class picks the setter; IPO and BuyBack
	 * are also passed to their update calls, while the other types are changed in memory only. Any
	 * other object type is left alone. Under maintenance the description becomes the response
	 * message, and exceptions are only printed and logged.
	 */
	public static void parseOfferingDetailResponse(String parseContent, Object object) 
    {
		try 
	    {
	    	ApplicationData appData = ApplicationData.getSharedInstance();
	    	if(parseContent.length()>0)
	    	{
	    		// A missing or non-numeric code tag makes parseInt throw into the catch.
	    		String codeStr=XMLManualParser.getTagValue(TAG_CODE, parseContent);
	    		int responseCode = Integer.parseInt(codeStr);
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);
	    		// Read before the code is checked because both the Success branch and the
	    		// maintenance branch use it.
	    		String descStr=XMLManualParser.getTagValue(TAG_DESCRIPTION, parseContent);
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			if(object instanceof IPO)
	    			{
	    				((IPO)object).setDescription(descStr);
	    				// Update to DB
		    			appData.updateIPO((IPO)object);
	    			}
	    			else if(object instanceof BuyBack)
	    			{
	    				((BuyBack)object).setDescription(descStr);
	    				// Update to DB
		    			appData.updateBuyBack((BuyBack)object);
	    			}
	    			else if(object instanceof SMEIPO)
	    			{
	    				((SMEIPO)object).setDescription(descStr);
	    			}
	    			else if(object instanceof NCDBond)
	    			{
	    				((NCDBond)object).setDescription(descStr);
	    			}
	    			else if(object instanceof OFSSection)
	    			{
	    				((OFSSection)object).setDescription(descStr);
	    			}
	    			else if(object instanceof RightIssues)
	    			{
	    				((RightIssues)object).setDescription(descStr);
	    			}
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			appData.setResponseMsg(descStr);
	    		}
	    	}
	    	else
	    	{
	    		appData.setResponseCode(HTTPResponseCode.ServerError);
	    	}
	    } catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	AppDebugLog.println("exception in parseOfferingDetailResponse : "+e.getLocalizedMessage());
	    }
    }
	
	/**
	 * Merges FAQ categories, then FAQ entries, then stores the version date and regroups FAQs by
	 * category. Categories and entries are matched by id: known ones are refreshed, unknown ones
	 * inserted, and known entries marked "Deleted" are removed. A missing "vdate" throws after the
	 * merges have run and ends as ServerError. Null or empty text is reported as ServerError.
	 */
	public static void parseFAQResponse(String parseContent) 
	{
		AppDebugLog.println("response in  parseFAQResponse : "+parseContent);
		ApplicationData appData = ApplicationData.getSharedInstance();
		try 
		{
			if(parseContent!=null && parseContent.length()>0)
	    	{
	    		JSONObject root = new JSONObject(parseContent);
	    		int tempVal = getIntValue(root, TAG_CODE);
	    		appData.setResponseCode(HTTPResponseCode.values()[tempVal]);
	    		HTTPResponseCode responseCode = appData.getResponseCode();
	    		AppDebugLog.println("Code in  parseGeneralResponse : "+tempVal+" : "+responseCode);
	    		
	    		if(responseCode==HTTPResponseCode.Success)
	    		{
	    			int categoryCount = getIntValue(root, TAG_CAT_COUNT);
	    			AppDebugLog.println("catCount in  parseFAQResponse : "+categoryCount);
	    			
	    			// The category count only gates the loop; with a positive count the
	    			// "categorylist" array must exist, or the call ends as ServerError.
	    			if(categoryCount>0)
	    			{
	    				JSONArray categories = root.getJSONArray(TAG_CAT_LIST);
	    				for(int i=0;i<categories.length();i++)
	    				{
	    					JSONObject category = categories.getJSONObject(i);
	    					// Through getIntValue a missing category id becomes -1 and is looked
	    					// up and stored as -1.
	    					int categoryId = getIntValue(category, TAG_CAT_ID);
	    					
	    					FAQCategory cat = appData.getFAQCategoryById(categoryId);
		    				if(cat==null)
		    				{	    					
		    					cat = new FAQCategory();
		    					cat.setId(categoryId);
		    					cat.setTitle(category.getString(TAG_CAT_TITLE));
		    					appData.insertFAQCategory(cat);
		    				}
	    					else
	    					{
	    						cat.setId(categoryId);
		    					cat.setTitle(category.getString(TAG_CAT_TITLE));
		    					appData.updateFAQCategory(cat);
	    					}
	    				}
	    			}	    			
	    			
	    			int faqCount = getIntValue(root, TAG_FAQ_COUNT);
	    			AppDebugLog.println("faqCount in  parseFAQResponse : "+faqCount);	    	
	    			
	    			if(faqCount>0)
	    			{
	    				JSONArray faqs = root.getJSONArray(TAG_FAQ_LIST);
	    				for(int i=0;i<faqs.length();i++)
	    				{
	    					FAQ faq = new FAQ();
	    					JSONObject faqObj = faqs.getJSONObject(i);
	    					int faqId = getIntValue(faqObj, TAG_FAQ_ID);
	    					// Status is read with getString, so every FAQ row must carry it.
	    					String faqStatus = faqObj.getString(TAG_STATUS);
	    					
	    					FAQ dbFAQ = appData.getFAQById(faqId);
		    				if(dbFAQ==null)
		    				{	    					
		    					faq = new FAQ();
		    					faq.setID(faqId);
		    					faq.setQuestion(faqObj.getString(TAG_FAQ_QUESTION));
		    					faq.setAnswer(faqObj.getString(TAG_FAQ_ANSWER));
		    					faq.setStatus(faqStatus);
		    					faq.setCatId(getIntValue(faqObj, TAG_CAT_ID));
		    					appData.insertFAQ(faq);
		    				}
	    					else
	    					{
	    						// The "Deleted" check is exact and case-sensitive, and is made
	    						// only for FAQs already stored; an id not yet stored is inserted
	    						// whatever its status.
	    						if("Deleted".equals(faqStatus))
	    						{
	    							appData.deleteFAQ(dbFAQ);
	    						}
	    						else
	    						{
	    							dbFAQ.setID(faqId);
	    							dbFAQ.setQuestion(faqObj.getString(TAG_FAQ_QUESTION));
	    							dbFAQ.setAnswer(faqObj.getString(TAG_FAQ_ANSWER));
	    							dbFAQ.setStatus(faqStatus);
	    							dbFAQ.setCatId(getIntValue(faqObj, TAG_CAT_ID));
		    						appData.updateFAQ(dbFAQ);	    							
	    						}	    						
	    					}
	    				}
	    			}
	    			
	    			// Parsing Version Date
		    		String versionDateStr = root.getString(TAG_VERSION_DATE);
		    		appData.setFAQContentDate(versionDateStr);
		    		AppDebugLog.println("versionDate in  parseFAQResponse : "+versionDateStr+" : "+appData.getFAQContentDate());
	    			
		    		// Runs only after both merges, so the grouping sees every change from this
		    		// response.
		    		appData.setFAQCategoryWise();
	    		}
	    		else if(responseCode==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
	    	}
			else
			{
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}			
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			AppDebugLog.println("exception in  parseFAQResponse : "+e.getLocalizedMessage());
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Appends an entry to ApplicationData's LPS application list for each listed app except this
	 * app itself, with the icon path joined to a fixed base address. The list is not cleared here.
	 * Exceptions are only printed and logged; the response code keeps whatever value it held when
	 * the exception occurred.
	 */
	public static void parseAppListResponse(String parseContent) 
	{
		AppDebugLog.println("response in  parseAppListResponse : "+parseContent);
		if(parseContent!=null && parseContent.length()>0)
		{
			try 
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				JSONObject root = new JSONObject(parseContent);
				int responseCode = getIntValue(root, TAG_CODE);
		    	appData.setResponseCode(HTTPResponseCode.values()[responseCode]);	    		
		    	AppDebugLog.println("responseCode in  parseAppListResponse : "+responseCode+" : "+appData.getResponseCode());
			
		    	if(appData.getResponseCode()==HTTPResponseCode.Success)
		    	{
		    		JSONArray rows = root.getJSONArray(TAG_LPS_APP_LIST);
		    		for(int i=0;i<rows.length();i++)
	    			{
	    				JSONObject row = rows.getJSONObject(i);
	    				// A row without a package key throws, which stops the loop; entries added
	    				// before it remain.
	    				String appPkgName = row.getString(TAG_LPS_APP_PKG);
	    				// Skip this application itself
	    				if(!appPkgName.equalsIgnoreCase(appData.getAppContext().getPackageName()))
	    				{
	    					// Fixed base joined in front of each row's icon path without any
	    					// separator.
	    					String internetStr = "http://www.apps.example/QuickContact/";
	    					LPSApplication lpsApp = new LPSApplication();
	    					lpsApp.setId(Integer.parseInt(row.getString(TAG_LPS_APP_ID)));
	    					lpsApp.setTitle(row.getString(TAG_LPS_APP_TITLE));
	    					lpsApp.setDescription(row.getString(TAG_LPS_APP_DESC));
	    					lpsApp.setPackageName(appPkgName);
	    					lpsApp.setAppUrl(row.getString(TAG_LPS_APP_URL));
	    					String imgPath = internetStr+row.getString(TAG_LPS_APP_ICON);
	    					lpsApp.setAppIconUrl(imgPath);
	    					appData.getLpsApplications().add(lpsApp);
	    				}	    				
	    			}		    		
		    	}
		    	else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
				AppDebugLog.println("exception in  parseAppListResponse : "+e.getLocalizedMessage());
			}
		}
		else
		{
			ApplicationData.getSharedInstance().setResponseCode(HTTPResponseCode.ServerError);
		}		
    }
	
	/**
	 * Only sets the response code from the reply. parseContent must not be null, because its
	 * length is read outside the try block, and exceptions are only printed and logged.
	 */
	public static void parseRegisterResponse(String parseContent) 
	{
		AppDebugLog.println("Response in parseRegisterResponse : "+parseContent);
		if(parseContent.length()>0)
    	{
			try 
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				JSONObject root = new JSONObject(parseContent);
				int tempCode = getIntValue(root, TAG_CODE);
				appData.setResponseCode(HTTPResponseCode.values()[tempCode]);	
				AppDebugLog.println("Code in  parseRegisterResponse : "+tempCode+" : "+appData.getResponseCode());
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
				AppDebugLog.println("exception in  parseRegisterResponse : "+e.getLocalizedMessage());
			}    		
    	}
		else
		{
			ApplicationData.getSharedInstance().setResponseCode(HTTPResponseCode.ServerError);
		}		
    }
	
	/**
	 * Merges the returned chat messages into the list passed as object, which must be an ArrayList
	 * of Message and is changed in place. Rows whose text fails isValidMessage are skipped. Other
	 * rows update the message with the same id in that list or append a new one. Any exception,
	 * including a wrong object type, ends as ServerError.
	 */
	public static void parseSendMessageResponse(String parseContent, Object object) 
	{
		AppDebugLog.println("response in parseSendMessageResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		if(parseContent.length()>0)
		{
			try 
			{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);	    		
	    		
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			// Unchecked cast; a list of another element type is not detected here.
	    			ArrayList<Message> messages = (ArrayList<Message>)object;
	    			
	    			JSONArray rows = root.getJSONArray(TAG_MESSAGE_LIST);
	    			for(int i=0;i<rows.length();i++)
	    			{
	    				JSONObject row = rows.getJSONObject(i);
	    				
	    				String messText = row.getString(TAG_MESSAGE_VALUE);	
	    				// The validity check sees the untrimmed text; only the stored text is
	    				// trimmed.
	    				if(!appData.isValidMessage(messText))
	    				{	    					
	    					continue;
	    				}	    				
	    				messText = messText.trim();	    					    				
	    				
	    				int messageId = Integer.parseInt(row.getString(TAG_MESSAGE_ID));
	    				
	    				// The search is only within the caller's list, not in any stored messages.
	    				Message message = appData.getMessageById(messages,messageId);
	    				if(message==null)
	    				{
	    					message = new Message();
	    					messages.add(message);
	    				}	    				
	    				
    					message.setId(messageId);
    					message.setRecordId(Integer.parseInt(row.getString(TAG_MESSAGE_RECORD_ID)));
    					message.setRecordType(Integer.parseInt(row.getString(TAG_MESSAGE_RECORD_TYPE)));
    					message.setMessage(messText);
    					String dateStr = row.getString(TAG_MESSAGE_DATE_TIME);
    					message.setDateTime(dateStr);
    					message.setUserName(row.getString(TAG_MESSAGE_USER_NAME));
    					String email = row.getString(TAG_MESSAGE_USER_EMAIL);
    					message.setUserMobile(row.getString(TAG_MESSAGE_USER_MOBILE));
    					message.setUserEmail(email);
	    			}
	    			AppDebugLog.println("Total messages in parseSendMessageResponse : "+messages.size());	    			
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
			} 
			catch (Exception e) 
			{			
				e.printStackTrace();
				AppDebugLog.println("exception in parseSendMessageResponse : "+e.getLocalizedMessage());
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}
		}
		else
		{		    		
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Same merge as parseSendMessageResponse. It also replaces the shared paging list with
	 * [rowCount, recordsPerPage] on Success or AlreadyUpdated. AlreadyUpdated refreshes paging
	 * only and leaves the caller's list untouched.
	 */
	public static void parseMessageListResponse(String parseContent, Object object) 
	{
		AppDebugLog.println("response in parseMessageListResponse : "+parseContent);
	    ApplicationData appData = ApplicationData.getSharedInstance();
		if(parseContent.length()>0)
		{
			try 
			{
	    		JSONObject root = new JSONObject(parseContent);
	    		int responseCode = getIntValue(root, TAG_CODE);
	    		appData.setResponseCode(HTTPResponseCode.values()[responseCode]);	    		
	    		
	    		// Paging info is written first, then the second check below decides whether rows
	    		// are read.
	    		if(appData.getResponseCode()==HTTPResponseCode.Success || appData.getResponseCode()==HTTPResponseCode.AlreadyUpdated)
	    		{
	    			int recordCount = getIntValue(root, TAG_RECORD_COUNT);	
	    			int recordsPerPage = getIntValue(root, TAG_PAGE_ITEMS);
	    			AppDebugLog.println("recordCount in parseMessageListResponse : "+recordCount+" : "+recordsPerPage);
	    			
	    			ArrayList<Integer> pageInfo = appData.getPagingInfo();	    						
					pageInfo.clear();
					pageInfo.add(recordCount);
					pageInfo.add(recordsPerPage);
	    		}
	    		
	    		// Only Success reads message rows; the "message" array must then be present, or
	    		// the call ends as ServerError.
	    		if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
	    			ArrayList<Message> messages = (ArrayList<Message>)object;
	    			
	    			JSONArray rows = root.getJSONArray(TAG_MESSAGE_LIST);
	    			for(int i=0;i<rows.length();i++)
	    			{
	    				JSONObject row = rows.getJSONObject(i);
	    				
	    				String messText = row.getString(TAG_MESSAGE_VALUE);	    
	    				if(!appData.isValidMessage(messText))
	    				{	    					
	    					continue;
	    				}
	    				messText = messText.trim();
	    				
	    				int messageId = Integer.parseInt(row.getString(TAG_MESSAGE_ID));
	    				
	    				Message message = appData.getMessageById(messages,messageId);
	    				if(message==null)
	    				{
	    					message = new Message();
	    					messages.add(message);
	    				}	    				
	    				
    					message.setId(messageId);
    					message.setRecordId(Integer.parseInt(row.getString(TAG_MESSAGE_RECORD_ID)));
    					message.setRecordType(Integer.parseInt(row.getString(TAG_MESSAGE_RECORD_TYPE)));
    					message.setMessage(messText);
    					message.setDateTime(row.getString(TAG_MESSAGE_DATE_TIME));
    					message.setUserName(row.getString(TAG_MESSAGE_USER_NAME));
    					String email = row.getString(TAG_MESSAGE_USER_EMAIL);
    					message.setUserMobile(row.getString(TAG_MESSAGE_USER_MOBILE));
    					message.setUserEmail(email);
	    			}
	    			AppDebugLog.println("Total messages in parseMessageListResponse : "+messages.size());	    			
	    		}
	    		else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}	    		
			} 
			catch (Exception e) 
			{			
				e.printStackTrace();
				AppDebugLog.println("exception in parseMessageListResponse : "+e.getLocalizedMessage());
				appData.setResponseCode(HTTPResponseCode.ServerError);
			}
		}
		else
		{		    		
			appData.setResponseCode(HTTPResponseCode.ServerError);
		}
    }
	
	/**
	 * Sets the response code from a reply that carries no records and stores the description under
	 * maintenance. Exceptions are only printed and logged, and parseContent must not be null.
	 */
	public static void parseGeneralResponse(String parseContent) 
	{
		AppDebugLog.println("response in  parseGeneralResponse : "+parseContent);
		if(parseContent.length()>0)
		{
			try 
			{
				ApplicationData appData = ApplicationData.getSharedInstance();
				JSONObject root = new JSONObject(parseContent);
				int tempVal = getIntValue(root, TAG_CODE);
				appData.setResponseCode(HTTPResponseCode.values()[tempVal]);
				HTTPResponseCode responseCode = appData.getResponseCode();
				AppDebugLog.println("Code in  parseGeneralResponse : "+tempVal+" : "+responseCode);
				
				if(responseCode==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
				AppDebugLog.println("exception in  parseGeneralResponse : "+e.getLocalizedMessage());
			}    		
    	}
		else
		{
			ApplicationData.getSharedInstance().setResponseCode(HTTPResponseCode.ServerError);
		}		
    }
	
	/**
	 * On Success, stores the reported version text in appVersionContent and builds a "~"-separated
	 * summary of the latest app for setLatestApplication. Exceptions are only printed and logged,
	 * so the response code keeps the last value set before the failure.
	 */
	public static void parseAppUpdateCheckResponse(String parseContent, Object obj) 
	{
		AppDebugLog.println("response in  parseAppUpdateCheckResponse : "+parseContent);
		if(parseContent!=null && parseContent.length()>0)
		{
			try 
			{				
			    ApplicationData appData = ApplicationData.getSharedInstance();
				JSONObject root = new JSONObject(parseContent);
				int tempVal = getIntValue(root, TAG_CODE);
				appData.setResponseCode(HTTPResponseCode.values()[tempVal]);
				
				if(appData.getResponseCode()==HTTPResponseCode.Success)
	    		{
					// Read with getString, so a Success reply without "version" throws before the
					// summary is built.
					appData.appVersionContent = root.getString(TAG_VERSION);
					AppDebugLog.println("appVersionContent in  parseAppUpdateCheckResponse : "+appData.appVersionContent);
					
					// Through getIntValue a missing app type becomes -1 and ends up as the last
					// part of the summary.
					int appType = getIntValue(root, TAG_APP_TYPE);
					String appImgUrl = SERVER_IMG_URL+root.getString(TAG_APP_IMG_URL);
					String appStoreUrl = root.getString(TAG_APP_STORE_URL);
					// Example: image path "/a.png", package "x.y", type 2 give the image prefix +
					// "/a.png~x.y~2"; readers split on "~", so the parts are expected to contain
					// no "~" themselves.
					appData.latestAppContent = appImgUrl+"~"+appStoreUrl+"~"+appType;
					AppDebugLog.println("latestAppContent in  parseUpdateContentResponse : "+appData.latestAppContent);					
					appData.setLatestApplication(appData.latestAppContent);
	    		}
		    	else if(appData.getResponseCode()==HTTPResponseCode.ServerMaintenance)
	    		{
	    			String errDesc=getStringValue(root, TAG_DESCRIPTION);
		    		appData.setResponseMsg(errDesc);
	    		}
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
				AppDebugLog.println("exception in  parseUpdateContentResponse : "+e.getLocalizedMessage());
			}    		
		}
		else
		{
			ApplicationData.getSharedInstance().setResponseCode(HTTPResponseCode.ServerError);
		}		
    }	
}
