/*
 * Saves the Firebase instance-ID token into ApplicationData each time it is refreshed, logging
 * only whether a token was obtained.
 */
package com.dorravex.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService
{
    public MyInstanceIDListenerService()
    {
    }

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ApplicationData.getSharedInstance().setGCMTokenId(refreshedToken);
        AppDebugLog.println("FCM Token in onTokenRefresh : "+(refreshedToken != null));
    }
}
