/*
 * Shows a notification for one stored offering when an intent arrives, then clears that offering's
 * pending alarm. The intent carries a message, a record id and a type code, where 1 is IPO, 2 is
 * SME IPO, 3 is NCD bond, 4 is buy-back, 5 is OFS and 6 is rights issue. NotificationGenerator
 * builds and posts the notification with the app name as its title. The matching record is then
 * saved with notification id -1 and its alarm off. StarterService skips records in that state when
 * it rebuilds alarms.
 */
package com.dorravex.service;

import android.app.IntentService;
import android.content.Intent;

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

public class NotificationService extends IntentService {
    /**
     * Taken from the shared ApplicationData instance when the service object is built, so every
     * lookup and update below goes through that one store.
     */
    private ApplicationData appData = ApplicationData.getSharedInstance();

    public NotificationService() {
        super("NotificationService");
        AppDebugLog.println("In NotificationService : ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppDebugLog.println("In onCreate of NotificationService : ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getIntExtra("reqCode", 0);
        String msg = intent.getStringExtra("msg");
        // Both default to -1 when the extra is missing; a type of -1 matches no case in
        // clearNotificationFromRecord, so nothing is changed in the store.
        int recordId = intent.getIntExtra("recordId", -1);
        int offeringType = intent.getIntExtra("type", -1);
        String title = getString(R.string.app_name);

        // The current time in milliseconds is passed in so the generator can use it for the
        // notification it posts.
        new NotificationGenerator(this, offeringType, recordId, title, msg).generateNotification(System.currentTimeMillis());

        // Runs only after generateNotification returns, so an exception while posting leaves the
        // record's alarm state as it was.
        clearNotificationFromRecord(recordId, offeringType);
    }

    /**
     * Maps the type code to the matching getter and updater. For example, type 4 with record 12
     * loads buy-back 12, sets its notification id to -1, turns its alarm off and saves it. The
     * null checks skip ids the store does not return.
     */
    private void clearNotificationFromRecord(int recordId, int offeringType) {
        switch (offeringType) {
            case 1: {
                //IPO
                IPO updIPO = appData.getIPOById(recordId);
                if (updIPO != null) {
                    updIPO.setNotificationId(-1);
                    updIPO.setAlarmActive(false);
                    appData.updateIPO(updIPO);
                }
            }
            break;
            case 2: {
                //SME IPO
                SMEIPO smeipo = appData.getSMEIPOById(recordId);
                if (smeipo != null) {
                    smeipo.setNotificationId(-1);
                    smeipo.setAlarmActive(false);
                    appData.updateSMEIPO(smeipo);
                }
            }
            break;
            case 3: {
                //NCD Bonds
                NCDBond ncdBond = appData.getNCDBondById(recordId);
                if (ncdBond != null) {
                    ncdBond.setNotificationId(-1);
                    ncdBond.setAlarmActive(false);
                    appData.updateNCDBond(ncdBond);
                }
            }
            break;
            case 4: {
                //Buy Back
                BuyBack buyback = appData.getBuyBackById(recordId);
                if (buyback != null) {
                    buyback.setNotificationId(-1);
                    buyback.setAlarmActive(false);
                    appData.updateBuyBack(buyback);
                }
            }
            break;
            case 5: {
                //OFS Section
                OFSSection ofsSection = appData.getOFSSectionById(recordId);
                if (ofsSection != null) {
                    ofsSection.setNotificationId(-1);
                    ofsSection.setAlarmActive(false);
                    appData.updateOFSection(ofsSection);
                }
            }
            break;
            case 6: {
                //Rights Issues
                RightIssues rightIssues = appData.getRightIssuesById(recordId);
                if (rightIssues != null) {
                    rightIssues.setNotificationId(-1);
                    rightIssues.setAlarmActive(false);
                    appData.updateRightIssues(rightIssues);
                }
            }
            break;

        }
    }
}
