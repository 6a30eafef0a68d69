/*
 * Runs as a foreground intent service to rebuild offering notifications. onCreate promotes the
 * service to the foreground before any work is done, using a silent channel on API 26 and up. When
 * the intent carries the "rebootIntent" extra, onHandleIntent walks all six offering lists in
 * turn. It asks generateNotifications for a fresh notification id for each offering whose alarm is
 * active and whose id is not -1. Each result is saved back to the record, and a result of -1 also
 * turns the alarm off. generateNotifications pulls the fields from each offering by its runtime
 * type and asks the store for an upcoming or past notification.
 */
package com.dorravex.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.caldroid.R;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;

import java.util.Date;
import java.util.List;

public class StarterService extends IntentService {
    /**
     * Set only inside the reboot branch of onHandleIntent; generateNotifications reads it, so it
     * must only be called after that assignment.
     */
    private ApplicationData appData;

    public StarterService() {
        super("StarterService");
        AppDebugLog.println("In StarterService : ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppDebugLog.println("In onCreate of StarterService : " + Build.VERSION.SDK_INT);
        // NotificationChannel exists only from API 26, so older devices skip channel creation and
        // pass a bare Notification instead.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.nortevia.ipo";
        String channelName = "IPO Guide Background Service";
        // IMPORTANCE_NONE keeps this service channel from alerting the user; the ongoing
        // notification built below exists only to satisfy the foreground requirement.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(com.nortevia.dorravex.R.drawable.ic_launcher_white)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground needs a non-zero id; this path uses 2, while the pre-26 path uses 1.
        startForeground(2, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, and intents without the "rebootIntent" extra do
        // nothing past the foreground start done in onCreate.
        if (intent != null && intent.hasExtra("rebootIntent")) {
            appData = ApplicationData.getSharedInstance();
            // Formats the current time with ipoDateTimeFormat and parses it back, so curDate keeps
            // only what that format holds; curDate is used here and in generateNotifications only
            // for debug log lines.
            String curDateStr = appData.getDateStringFromDate(AppConstant.ipoDateTimeFormat, new Date());
            Date curDate = appData.getDateFromDateString(AppConstant.ipoDateTimeFormat, curDateStr);
            AppDebugLog.println("curDateTime in onHandleIntent of StarterService : " + curDate);

            List<IPO> iposList = appData.getIpos();
            for (IPO offer : iposList) {
                // Only records that still have a live alarm are touched. For example, an IPO with
                // alarm on and id 7 gets a new id such as 12 and stays active. If the result is
                // -1, for instance because its end date is blank, the alarm is turned off and the
                // id stored as -1, so later runs skip it.
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateIPO(offer);
                }
            }

            List<SMEIPO> smeIPOs = appData.getSmeIPOs();
            for (SMEIPO offer : smeIPOs) {
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateSMEIPO(offer);
                }
            }

            List<NCDBond> ncdBonds = appData.getNcdBonds();
            for (NCDBond offer : ncdBonds) {
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateNCDBond(offer);
                }
            }

            // Same rebuild as the other five loops, iterating the list returned by getBuyBacks
            // directly.
            for (BuyBack offer : appData.getBuyBacks()) {
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateBuyBack(offer);
                }
            }

            List<OFSSection> ofsSections = appData.getOfsSections();
            for (OFSSection offer : ofsSections) {
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateOFSection(offer);
                }
            }

            List<RightIssues> rightIssues = appData.getRightIssues();
            for (RightIssues offer : rightIssues) {
                if (offer.isAlarmActive() && offer.getNotificationId() != -1) {
                    int notiId = generateNotifications(offer, curDate);
                    if (notiId == -1) {
                        offer.setAlarmActive(false);
                    }
                    offer.setNotificationId(notiId);
                    appData.updateRightIssues(offer);
                }
            }
        }
    }

    /**
     * Accepts any of the six offering types as Object and returns a notification id, or -1 when
     * none could be made. getOfferingDateType picks the path: 1 needs start and end dates and
     * builds an upcoming notice, 2 needs allotment and listing dates and builds a past notice. Any
     * other value returns -1. An object of an unlisted type keeps the empty defaults, so with no
     * dates it also ends in -1.
     */
    private int generateNotifications(Object offerings, Date curDate) {
        int dateType = appData.getOfferingDateType(offerings);
        AppDebugLog.println("offeringDateType in generateNotifications of StarterService : " + dateType);
        int offerId = -1;
        String instName = "";
        String reviewLbl = "";
        String startDateStr = "";
        String endDateStr = "";
        String allotmentDateStr = "";
        String listingDateStr = "";
        String offeringTypeLbl = "";
        // Set to the same 1 to 6 type codes used by NotificationService, so the posted
        // notification can be traced back to the right record list.
        int offeringType = -1;

        if (offerings instanceof IPO) {
            IPO offer = (IPO) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_ipo);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            allotmentDateStr = offer.getAllotmentDate();
            listingDateStr = offer.getListingDate();
            offeringType = 1;
        } else if (offerings instanceof SMEIPO) {
            SMEIPO offer = (SMEIPO) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_sme_ipo);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            allotmentDateStr = offer.getAllotmentDate();
            listingDateStr = offer.getListingDate();
            offeringType = 2;
        } else if (offerings instanceof NCDBond) {
            NCDBond offer = (NCDBond) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_bonds);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            // NCD bonds, buy-backs, OFS and rights issues never carry allotment or listing dates
            // here. For them a date type of 2 always finds d3 and d4 null and returns -1.
            allotmentDateStr = "";
            listingDateStr = "";
            offeringType = 3;
        } else if (offerings instanceof BuyBack) {
            BuyBack offer = (BuyBack) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_buy_backs);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            allotmentDateStr = "";
            listingDateStr = "";
            offeringType = 4;
        } else if (offerings instanceof OFSSection) {
            OFSSection offer = (OFSSection) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_ofs);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            allotmentDateStr = "";
            listingDateStr = "";
            offeringType = 5;
        } else if (offerings instanceof RightIssues) {
            RightIssues offer = (RightIssues) offerings;
            offerId = (int) offer.getId();
            offeringTypeLbl = getString(com.nortevia.dorravex.R.string.lbl_right_issues);
            instName = offer.getName();
            reviewLbl = offer.getRating();
            startDateStr = offer.getStartDate();
            endDateStr = offer.getEndDate();
            allotmentDateStr = "";
            listingDateStr = "";
            offeringType = 6;
        }

        Date d1 = null;
        // A null or empty string skips parsing and leaves the date null. The parsed dates serve
        // only as a presence check, since the raw strings, not the Date objects, are handed to the
        // notification builders.
        if (startDateStr != null && startDateStr.length() > 0) {
            d1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, startDateStr);
        }
        Date d2 = null;
        if (endDateStr != null && endDateStr.length() > 0) {
            d2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, endDateStr);
        }

        // Both start and end must be present for an upcoming notice; with either missing the
        // method falls through to return -1.
        if (dateType == 1) {
            if (d1 != null && d2 != null) {
                AppDebugLog.println("Start & End Dates in generateNotifications of StarterService : " + curDate + " : " + d1 + " : " + d2);
                return generateUpcomingOfferingNotification(offerId, offeringTypeLbl, offeringType, instName, reviewLbl, startDateStr, endDateStr);
            }
        } else if (dateType == 2) {
            Date d3 = null;
            if (allotmentDateStr != null && allotmentDateStr.length() > 0) {
                d3 = appData.getDateFromDateString(AppConstant.ipoDateFormat, allotmentDateStr);
            }
            Date d4 = null;
            if (listingDateStr != null && listingDateStr.length() > 0) {
                d4 = appData.getDateFromDateString(AppConstant.ipoDateFormat, listingDateStr);
            }
            // Both allotment and listing dates must be present; with either missing the method
            // falls through to return -1.
            if (d3 != null && d4 != null) {
                AppDebugLog.println("Allotment & Listing Dates in generateNotifications of StarterService : " + curDate + " : " + d1 + " : " + d2);
                return generatePastOfferingNotification(offerId, offeringTypeLbl, offeringType, instName, allotmentDateStr, listingDateStr);
            }
        }

        return -1;
    }

    /**
     * Thin wrapper that hands the extracted fields to ApplicationData and returns whatever
     * notification id the store produces.
     */
    private int generateUpcomingOfferingNotification(int offerId, String offerType, int offerTypeId, String companyName, String rating, String openDate, String closingDate) {
        return appData.getNotificationIdForUpcomingOffering(null, offerId, offerType, offerTypeId, companyName, rating, openDate, closingDate);
    }

    /**
     * Thin wrapper for the past-offering case; the id it returns is stored on the record by the
     * caller's loop.
     */
    private int generatePastOfferingNotification(int id, String offeringType, int offeringTypeId, String companyName, String allotmentDate, String listingDate) {
        return appData.getNotificationIdForPastOffering(null, id, offeringType, offeringTypeId, companyName, allotmentDate, listingDate);
    }
}
