/*
 * Handles alarm broadcasts by posting a notification for an offering record and then clearing that
 * record's alarm state. onReceive passes the extras to NotificationGenerator, then resets the
 * record through clearNotificationFromRecord, which reads the appData field, so appData must be
 * assigned before that call. The private generateNotification path builds the notification itself:
 * it registers a channel on Android O and later, picks a style by SDK level, and attaches a
 * PendingIntent whose target depends on whether the app is in the foreground. That path depends on
 * the context field stored by onReceive.
 */
package com.dorravex.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.caldroid.R;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;
import com.dorravex.fcm.NotificationGenerator;
import com.dorravex.ui.offerings.OfferingDetailActivity;
import com.nortevia.dorravex.StartUpActivity;

import java.util.List;
import java.util.Random;

/**
 * NotificationReceiver receives alarm broadcasts and shows a notification for the offering record they refer to.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Shared data store. It is assigned in onReceive and in generateNotification before
     * clearNotificationFromRecord reads it.
     */
    private ApplicationData appData;
    /**
     * Filled only on API 26 and later; below that it stays null.
     */
    private NotificationChannel mChannel = null;
    /**
     * Saved by onReceive so that generateNotification can reach system services and resources.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context           = context;
        int requestCode        = intent.getIntExtra("reqCode", 0);
        String messageToDisplay= intent.getStringExtra("msg");
        int recordId           = intent.getIntExtra("recordId",-1);
        int recordType         = intent.getIntExtra("type",-1);
        String title           = context.getString(R.string.app_name);
        // Missing recordId and type extras arrive here as -1, and a missing msg as null; building
        // and posting the notification is left to NotificationGenerator. The fired alarm is then
        // cleared from its record.
        NotificationGenerator notificationGenerator = new NotificationGenerator(context,recordType,recordId,title,messageToDisplay);
        notificationGenerator.generateNotification(System.currentTimeMillis());
        // Must be assigned before the next call, which dereferences appData for every record type
        // from 1 to 6.
        appData = ApplicationData.getSharedInstance();
        clearNotificationFromRecord(recordId,recordType);

    }
    /**
     * Posts the notification under a random id from 0 to 9999. Any exception is logged, and if it
     * happens before the notify call the record is left uncleared.
     */
    private void generateNotification(int recordId, String title, String message,int recordType) {
        try{
            AppDebugLog.println("recordId in generateNotification : "+recordId);
            AppDebugLog.println("message in generateNotification : "+message);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String name = getClass().getSimpleName();
            AppDebugLog.println("name : " + name);

            appData = ApplicationData.getSharedInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26. The channel must be registered with the manager
                // before a notification that names it is posted.
                mChannel = appData.getNotificationChannel(98);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            long when               = System.currentTimeMillis();
            Random random           = new Random();
            // The same number serves as notification id and PendingIntent request code, so each
            // notification gets its own PendingIntent. FLAG_UPDATE_CURRENT therefore does not
            // overwrite another notification's extras unless two draws collide, a 1 in 10000
            // chance per pair.
            int randomNumber        = random.nextInt(10000);
            Notification.Builder builder = appData.createNotificationBuilder(context, mChannel)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setSmallIcon(com.nortevia.dorravex.R.drawable.ic_launcher_white)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.nortevia.dorravex.R.drawable.ic_launcher))
                    .setContentIntent(getPendingIntent(context, randomNumber,recordId,recordType,title));
            // setColor is only available from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(ContextCompat.getColor(context, com.nortevia.dorravex.R.color.colorAccent));
            }
            Notification notification = null;
            // On N and later the timestamp is also shown. Jelly Bean through Marshmallow get the
            // same big-text style without it, and older builders fall back to getNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notification = generateNougatNotification(builder,title,message);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                notification = generateJellyBeanNotification(builder,title,message);
            }
            else{
                notification = generateNotification(builder);
            }
            mNotificationManager.notify(randomNumber,notification);
            clearNotificationFromRecord(recordId,recordType);
        }
        catch (Exception e){
            e.printStackTrace();
            AppDebugLog.println("Exception in generateNotification : "+e.getLocalizedMessage());
        }
    }

    private Notification generateNougatNotification(Notification.Builder builder,String title,String message){
        // setShowWhen(true) displays the time set with setWhen in the notification header.
        builder.setShowWhen(true);
        // BigTextStyle lets the expanded notification show the full message instead of one
        // truncated line.
        builder.setStyle(new Notification.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message));
        return builder.build();
    }
    private Notification generateJellyBeanNotification(Notification.Builder builder,String title,String message){
        builder.setStyle(new Notification.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message));
        return builder.build();
    }

    private Notification generateNotification(Notification.Builder builder){
        // Builders before Jelly Bean only offer getNotification()
        return builder.getNotification();
    }
    private PendingIntent getPendingIntent(Context context,int randomNumber,int recordId, int recordType, String recordTitle) {
        boolean isApplicaitonIsInBackground = isAppIsInBackground(context);
        AppDebugLog.println("isAppIsInBackground in getPendingIntent : " + isApplicaitonIsInBackground);
        // When the app is in the background, a tap opens StartUpActivity; in the foreground it
        // opens OfferingDetailActivity directly. Both receive recordId, recordTitle and type, the
        // same extra keys this receiver reads.
        Intent i                            = new Intent(context,(isApplicaitonIsInBackground)?StartUpActivity.class:OfferingDetailActivity.class);
        i.putExtra("recordId",recordId);
        i.putExtra("recordTitle",recordTitle);
        i.putExtra("type",recordType);
        PendingIntent pendingIntent         = PendingIntent.getActivity(context,randomNumber,i,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Starts as true and becomes false only when a foreground process lists this app's package.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 upward, running processes are scanned for foreground importance. Older
        // versions compare the package of the top activity in the most recent task.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess : processInfo.pkgList){
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) returns at most one task, the frontmost, and index 0 is read from
            // it.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
    /**
     * Type codes 1 to 6 select the IPO, SMEIPO, NCDBond, BuyBack, OFSSection and RightIssues
     * lookups; any other value, including -1 from a missing extra, does nothing. A record not
     * found by id is skipped. A found record gets notification id -1 and an inactive alarm, and is
     * written back through its matching update method.
     */
    private void clearNotificationFromRecord(int recordId, int recordType){
        switch(recordType){
            case 1:      IPO ipo      = appData.getIPOById(recordId);
                if(ipo != null) {
                    ipo.setNotificationId(-1);
                    ipo.setAlarmActive(false);
                    appData.updateIPO(ipo);
                }
                break;
            case 2:   SMEIPO sme   = appData.getSMEIPOById(recordId);
                if(sme != null) {
                    sme.setNotificationId(-1);
                    sme.setAlarmActive(false);
                    appData.updateSMEIPO(sme);
                }
                break;
            case 3:
                NCDBond ncdBond          = appData.getNCDBondById(recordId);
                if(ncdBond != null) {
                    ncdBond.setNotificationId(-1);
                    ncdBond.setAlarmActive(false);
                    appData.updateNCDBond(ncdBond);
                }break;
            case 4:
                BuyBack buyBack      = appData.getBuyBackById(recordId);
                if(buyBack != null) {
                    buyBack.setNotificationId(-1);
                    buyBack.setAlarmActive(false);
                    appData.updateBuyBack(buyBack);
                }break;
            case 5:
                OFSSection ofsSection = appData.getOFSSectionById(recordId);
                if(ofsSection != null) {
                    ofsSection.setNotificationId(-1);
                    ofsSection.setAlarmActive(false);
                    appData.updateOFSection(ofsSection);
                }break;
            case 6:
                RightIssues rightIssues = appData.getRightIssuesById(recordId);
                if(rightIssues != null) {
                    rightIssues.setNotificationId(-1);
                    rightIssues.setAlarmActive(false);
                    appData.updateRightIssues(rightIssues);
                }break;

        }
    }

}
