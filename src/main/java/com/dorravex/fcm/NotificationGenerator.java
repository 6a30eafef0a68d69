/*
 * Builds and posts one system notification for a pushed record, choosing the screen it opens and
 * how it is grouped. The constructor captures the type, record id, title and text, and asks
 * ApplicationData whether the type is a chat or an allotment notification. generateNotification
 * then creates the channel on Android 8 and later, builds the content and delete intents, and
 * posts. On Android 7 and later each message gets its own child notification plus a group summary
 * keyed by record id. On older versions, chat messages replace a single notification per record
 * whose text shows a running count. Notification ids come from a counter kept in ApplicationData.
 */
package com.dorravex.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.receiver.NotificationClearReceiver;
import com.dorravex.ui.offerings.DiscussionActivity;
import com.dorravex.ui.videos.VideoListActivity;
import com.nortevia.dorravex.R;
import com.nortevia.dorravex.StartUpActivity;

import java.util.List;
import java.util.Locale;

public class NotificationGenerator
{
    private int type = 1;
    private int recordId, summaryNotificationId = 0;
    private String title, msg, groupKey;
    private boolean isChatNotification, isAllotmentNotification;
    private Context context;
    private NotificationChannel channel = null;
    private ApplicationData appData = ApplicationData.getSharedInstance();

    public NotificationGenerator(Context context, int type, int recordId, String title, String message)
    {
        this.context = context;
        this.type = type;
        this.recordId = recordId;
        this.title = title;
        this.msg = message;
        this.groupKey = "DorraVex";
        // Both flags are fixed here and drive the delete intent, the pre-Android-7 branch, and
        // which extras the content intent carries.
        this.isChatNotification = appData.isChatNotification(type);
        this.isAllotmentNotification = appData.isAllotmentNotification(type);

        AppDebugLog.println("In NotificationGenerator : "+type+" : "+recordId+" : "+title+" : "+message);
    }

    public void generateNotification(long notificationTime)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8 on. The channel is also handed to every builder
            // below and stays null on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                this.channel = appData.getNotificationChannel(this.type);
                notificationManager.createNotificationChannel(this.channel);
            }

            // The group key is the title, so messages with the same title stack under one summary.
            this.groupKey = this.title;

            // Request code for the pending intents; the current time is truncated to int
            int requestCode = (int) System.currentTimeMillis();
            // Must be set before getNotificationId, which steps the counter past this value so
            // that a child never takes the summary's id.
            this.summaryNotificationId = recordId;
            int notificationId = getNotificationId();

            AppDebugLog.println("notification && summaryNotification Id in generateNotification : "+summaryNotificationId+" : "+notificationId+" : "+groupKey);
            PendingIntent resultPendingIntent = getContentIntent(this.context, requestCode, recordId, title);
            PendingIntent deletePendingIntent = null;
            // Only chat notifications get a delete intent. On dismissal it broadcasts to
            // NotificationClearReceiver with the record id, title and mapped type.
            if (this.isChatNotification)
                deletePendingIntent = getDeleteIntent(this.context, requestCode, recordId, title);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // The child is posted under a fresh counter id and the summary under the record
                // id. Repeated messages for one record therefore update the same summary while
                // their children accumulate.
                Notification notification = createBundledNotification(notificationTime, resultPendingIntent, deletePendingIntent);
                notificationManager.notify(notificationId, notification);

                notification = createSummaryNotification(notificationTime, resultPendingIntent, deletePendingIntent);
                // Tagged by type so the summary never shares a slot with an untagged child or
                // another type's summary for the same record id.
                notificationManager.notify(String.valueOf(this.type), this.summaryNotificationId, notification);
            }
            else
            {
                // Without grouping, chat messages reuse the record id as the notification id, so
                // each one replaces the previous; other types each get a new counter id.
                if (this.isChatNotification)
                {
                    Notification notification = createCountedNotification(notificationTime, resultPendingIntent, deletePendingIntent);
                    notificationManager.notify(recordId, notification);
                }
                else
                {
                    Notification notification = createBundledNotification(notificationTime, resultPendingIntent, deletePendingIntent);
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppDebugLog.println("Exception in generateNotification : "+e.getLocalizedMessage());
        }
    }

    /**
     * Builds the same content as a child, but flagged as the group summary so the system shows the
     * grouped children under it.
     */
    private Notification createSummaryNotification(long when, PendingIntent resultPendingIntent, PendingIntent deletePendingIntent)
    {
        int smallIcon = getNotificationSmallIcon();
        Bitmap largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = appData.createNotificationCompatBuilder(this.context, this.channel)
                .setAutoCancel(true)
                .setWhen(when)
                .setShowWhen(true)
                .setGroup(this.groupKey)
                .setGroupSummary(true)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(this.context, R.color.colorAccent))
                .setContentTitle(this.title)
                .setContentText(this.msg)
                .setContentIntent(resultPendingIntent);
        setNotificationStyle(builder, this.msg);
        return builder.build();
    }

    /**
     * Builds one child in the title's group. It is used for every message on Android 7 and later,
     * and for non-chat messages before that.
     */
    private Notification createBundledNotification(long when, PendingIntent resultPendingIntent, PendingIntent deletePendingIntent)
    {
        int smallIcon = getNotificationSmallIcon();
        Bitmap largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = appData.createNotificationCompatBuilder(this.context, this.channel)
            .setAutoCancel(true)
            .setWhen(when)
            .setShowWhen(true)
            .setGroup(this.groupKey)
            .setSmallIcon(smallIcon)
            .setLargeIcon(largeIcon)
            .setDefaults(Notification.DEFAULT_ALL)
            .setColor(ContextCompat.getColor(this.context, R.color.colorAccent))
            .setContentTitle(this.title)
            .setContentText(this.msg)
            .setContentIntent(resultPendingIntent);
        setNotificationStyle(builder, this.msg);
        return builder.build();
    }

    /**
     * Raises the stored count for this type and record by one and, from the second message on,
     * replaces the text with the multiple-notification string. For example, a stored count of 2
     * becomes 3, the text is formatted with "3", and 3 is saved back. The count is saved before
     * the notification is built or posted.
     */
    private Notification createCountedNotification(long when, PendingIntent resultPendingIntent, PendingIntent deletePendingIntent)
    {
        String msg = this.msg;
        int notificationCount = appData.getNotificationCountForOffering(this.type, this.recordId) + 1;
        if(notificationCount > 1)
            msg = String.format(Locale.getDefault(), this.context.getString(R.string.msg_multiple_notification), Integer.toString(notificationCount));
        AppDebugLog.println("message In setNotificationCountForOffering : "+notificationCount+" : "+msg);
        appData.setNotificationCountForOffering(this.type, this.recordId, notificationCount);

        int smallIcon = getNotificationSmallIcon();
        Bitmap largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder = appData.createNotificationCompatBuilder(this.context, this.channel)
                .setAutoCancel(true)
                .setWhen(when)
                .setShowWhen(true)
                .setGroup(this.groupKey)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(this.context, R.color.colorAccent))
                .setContentTitle(this.title)
                .setContentText(msg)
                .setContentIntent(resultPendingIntent);

        if(deletePendingIntent != null)
            builder.setDeleteIntent(deletePendingIntent);
        setNotificationStyle(builder, msg);
        return builder.build();
    }

    /**
     * Uses the white icon from Android 5 on and the full-color launcher icon before that.
     */
    private int getNotificationSmallIcon()
    {
        boolean isAboveAndroidL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isAboveAndroidL ? R.drawable.ic_launcher_white : R.drawable.ic_launcher;
    }

    /**
     * Expands the notification to show the whole message under the title. Below Android 4.1 no
     * style is set and the collapsed text alone is shown.
     */
    private void setNotificationStyle(NotificationCompat.Builder builder, String message)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(this.title).bigText(message));
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(this.title).bigText(message));
    }

    /**
     * The next id is the stored counter plus one, skipping the summary id, and the result is saved
     * back. For example, a counter of 41 with summary id 42 gives 43, and 43 is stored.
     */
    private int getNotificationId()
    {
        int counter = appData.getNotificationCounter() + 1;
        if(counter == this.summaryNotificationId)
            counter++;
        appData.setNotificationCounter(counter);
        AppDebugLog.println("NotificationId in getNotificationId : "+counter);
        return counter;
    }

    /**
     * The broadcast carries the raw record id, the title and the mapped type. With
     * FLAG_UPDATE_CURRENT, a later pending intent with the same request code overwrites these
     * extras.
     */
    private PendingIntent getDeleteIntent(Context context, int requestCode, int refRecordId, String refRecordTitle)
    {
        int typeForNotification = appData.getRecordTypeForNotification(this.type);
        Intent intent = new Intent(context, NotificationClearReceiver.class);
        intent.putExtra("recordId", refRecordId);
        intent.putExtra("recordTitle", refRecordTitle);
        intent.putExtra("type", typeForNotification);

        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the activity chosen by type. The new-task and clear-task flags start it in a fresh
     * task, replacing whatever task the app had.
     */
    private PendingIntent getContentIntent(Context context, int requestCode, int refRecordId, String refRecordTitle)
    {
        boolean isAppInBackground = isAppIsInBackground(context);
        AppDebugLog.println("isAppIsInBackground in getContentIntent : "+isAppInBackground);

        Class className = getIntentClass(context, isAppInBackground);
        Intent resultIntent = new Intent(context, className);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        setIntentExtras(resultIntent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppDebugLog.println("resultPendingIntent in getContentIntent : "+resultPendingIntent);

        return resultPendingIntent;
    }

    /**
     * Maps the type to a target: 99 opens the video list only when the app is in the foreground,
     * 101 to 106 open the discussion, 1001 to 1003 open the web view, and any other type opens the
     * startup activity.
     */
    private Class getIntentClass(Context context, boolean isAppInBackground)
    {
        Class className = StartUpActivity.class;
        switch(this.type)
        {
            // video notification
            case 99:
                if(isAppInBackground)
                    className = StartUpActivity.class;
                else
                    className = VideoListActivity.class;
                break;

            // discussion notifications
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                className = DiscussionActivity.class;
                break;

            // IPO, SME and rights issue allotment notifications
            case 1001:
            case 1002:
            case 1003:
                className = CustomWebView.class;
                break;
        }
        AppDebugLog.println("className In getIntentClass : "+this.type+" : "+className);

        return className;
    }

    /**
     * Allotment types pass a URL and a name looked up by record id. All other types pass the
     * mapped type, the record id, the title and a from-notification flag.
     */
    private void setIntentExtras(Intent intent)
    {
        if(this.isAllotmentNotification)
        {
            int typeForNotification = this.type;
            String url = "", title = "";
            switch(typeForNotification)
            {
                case 1001:
                    // Expects the record to be loaded in ApplicationData; a null lookup throws,
                    // and generateNotification's catch then posts nothing.
                    IPO ipo = appData.getIPOById(recordId);
                    url = ipo.getAllotmentStatus();
                    title = ipo.getName();
                    break;

                case 1002:
                    SMEIPO smeipo = appData.getSMEIPOById(recordId);
                    url = smeipo.getAllotmentStatus();
                    title = smeipo.getName();
                    break;

                case 1003:
                    RightIssues right = appData.getRightIssuesById(recordId);
                    url = right.getAllotmentUrl();
                    title = right.getName();
                    break;
            }
            intent.putExtra("url", url);
            intent.putExtra("title", title);

            AppDebugLog.println("Intent Extras : "+url+" : "+title);
        }
        else
        {
            int typeForNotification = appData.getRecordTypeForNotification(this.type);
            intent.putExtra("type", typeForNotification);
            intent.putExtra("recordId", this.recordId);
            intent.putExtra("recordTitle", this.title);
            intent.putExtra("isFromNotification", true);

            AppDebugLog.println("Intent Extras : "+typeForNotification+" : "+recordId+" : "+title);
        }
    }

    /**
     * From Android 5 on, the app counts as in the foreground when any foreground-importance
     * process lists this package. Before that, it counts as in the foreground when the top
     * activity of the most recent task belongs to this package. Every other case returns true.
     */
    private boolean isAppIsInBackground(Context context)
    {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if(taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                isInBackground = false;
        }

        return isInBackground;
    }
}
