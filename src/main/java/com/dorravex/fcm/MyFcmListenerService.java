/*
 * Receives push messages from Firebase Cloud Messaging, reads the JSON payload stored under the
 * "data" entry, and decides whether to post a system notification through NotificationGenerator.
 * onMessageReceived caches the shared ApplicationData in a field before parsing. parseFCMResponse
 * fills the type and recordId fields, and shouldGenerateNotification then reads them. Messages
 * whose userID matches the signed-in user's email are dropped. A chat message for the discussion
 * already open on screen is handed to that activity instead of being notified. A refreshed token
 * is saved to ApplicationData.
 */
package com.dorravex.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.User;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.nortevia.dorravex.DorraVex;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService
{
    /**
     * KEY_DATA names the entry in the message data map; the other keys name fields of the JSON
     * object that entry holds.
     */
    public static String KEY_DATA = "data";
    public static String KEY_TITLE = "title";
    public static String KEY_MESSAGE = "message";
    public static String KEY_RECORD_ID = "recordID";
    public static String KEY_USER_ID = "userID";
    public static String KEY_RECORD_TYPE = "type";


    /**
     * Per-message state set by parseFCMResponse and read by shouldGenerateNotification; these
     * defaults apply until a payload is parsed.
     */
    private int type = 1;
    private int recordId = -1;
    private ApplicationData appData;

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Map<String, String> data = message.getData();
        AppDebugLog.println("data in onMessageReceived : "+data);

        // Must be assigned before parseFCMResponse runs, since isChatMsgFromSameUser and
        // shouldGenerateNotification both read appData.
        this.appData = ApplicationData.getSharedInstance();
        if(data != null && data.size() > 0)
        {
            AppDebugLog.println("data size in onMessageReceived : "+data.size());
            Set<String> keys = data.keySet();
            for(String key : keys)
                AppDebugLog.println("Key : "+key+" : "+data.get(key));
            // A payload without a "data" entry is only logged, and no notification is built.
            if(data.containsKey(KEY_DATA))
            {
                String jsonContent = data.get(KEY_DATA);
                parseFCMResponse(jsonContent);
            }
        }
    }

    /**
     * This Firebase version hands a refreshed token to the messaging service; it is stored as
     * MyInstanceIDListenerService stores it.
     */
    @Override
    public void onNewToken(String token)
    {
        ApplicationData.getSharedInstance().setGCMTokenId(token);
        AppDebugLog.println("FCM Token in onNewToken : "+(token != null));
    }

    private void parseFCMResponse(String jsonContent)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonContent);
            // getInt throws if "type" is missing or not numeric, and the catch below then ends the
            // parse with no notification.
            this.type = jsonObject.getInt(KEY_RECORD_TYPE);
            AppDebugLog.println("type in parseFCMResponse : "+type);
            boolean isSameUser = isChatMsgFromSameUser(jsonObject);
            AppDebugLog.println("isChatMsgFromSameUser in parseFCMResponse : "+isSameUser);
            // Messages sent by the signed-in user are ignored before recordID or title are read.
            if(isSameUser)
                return;

            // recordID is read as a string and parsed, so "42" gives 42; a non-numeric string
            // throws NumberFormatException and lands in the catch.
            this.recordId = Integer.parseInt(jsonObject.getString(KEY_RECORD_ID));

            String content = "", title;
            title = jsonObject.getString(KEY_TITLE);
            AppDebugLog.println("title in parseFCMResponse : "+title);
            // An empty title means nothing is shown, and the message body is read only when a
            // title is present.
            if(title != null && title.length() > 0 && !title.equalsIgnoreCase(""))
            {
                content = jsonObject.getString(KEY_MESSAGE);

                AppDebugLog.println("Content in parseFCMResponse : "+type+" : "+recordId+" : "+title+" : "+content);
                boolean shouldGenerateNotification = shouldGenerateNotification();
                if(shouldGenerateNotification)
                {
                    long when = System.currentTimeMillis();
                    NotificationGenerator notificationGenerator = new NotificationGenerator(DorraVex.getAppContext(), type, recordId, title, content);
                    notificationGenerator.generateNotification(when);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppDebugLog.println("Exception in parseFCMResponse : "+e.getLocalizedMessage());
        }
    }

    /**
     * Returns false only for a chat-type message whose mapped record type and record id match the
     * DiscussionActivity held by ApplicationData, and only while that activity is not syncing
     * messages; in that case the activity is told that a new message arrived. For example, if the
     * open discussion has the mapped type and record id 42 and no sync is running, a chat message
     * for record 42 posts nothing.
     */
    private boolean shouldGenerateNotification()
    {
        boolean shouldGenerateNotification = true;
        if(appData.isChatNotification(type))
        {
            // The activity's record type is compared with this mapped value, not with the raw
            // message type.
            int typeForNotification = appData.getRecordTypeForNotification(type);

            DiscussionActivity discussionActivity = (DiscussionActivity) appData.getDiscussionActivity();
            AppDebugLog.println("In shouldGenerateNotification : "+discussionActivity);
            if(discussionActivity != null)
            {
                int currentType = discussionActivity.getRecordType();
                int currentRecordId = discussionActivity.getRecordId();
                boolean isMessageSyncOngoing = discussionActivity.isMessageSyncOngoing();

                AppDebugLog.println("Record In shouldGenerateNotification : "+currentType+" : "+currentRecordId+" : "+isMessageSyncOngoing);
                if(typeForNotification == currentType && this.recordId == currentRecordId && !isMessageSyncOngoing)
                {
                    shouldGenerateNotification = false;
                    discussionActivity.newMessageArrived(null);
                }
            }
        }

        AppDebugLog.println("shouldGenerateNotification In shouldGenerateNotification : "+shouldGenerateNotification);
        return shouldGenerateNotification;
    }

    /**
     * Returns true when the payload's userID equals the stored user's email, ignoring case. A
     * missing key, no stored user, or any exception yields false, so the message is still
     * processed.
     */
    private boolean isChatMsgFromSameUser(JSONObject jsonObject)
    {
        try
        {
            if(jsonObject.has(KEY_USER_ID))
            {
                String userId = jsonObject.getString(KEY_USER_ID);
                User user = this.appData.getUser();
                if(user != null && user.getEmail().equalsIgnoreCase(userId))
                    return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppDebugLog.println("Exception in isChatMsgFromSameUser : "+e.getLocalizedMessage());
        }
        return false;
    }
}
