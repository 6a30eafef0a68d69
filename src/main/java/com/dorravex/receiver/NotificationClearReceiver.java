/*
 * Resets the stored notification count to zero for the offering record named in the broadcast's
 * type and recordId extras. Missing extras arrive as -1 and are passed on unchanged. The
 * recordTitle extra is only logged.
 */
package com.dorravex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;

public class NotificationClearReceiver extends BroadcastReceiver{

	private ApplicationData appData;

	@Override
	public void onReceive(Context context, Intent intent) {
		appData                = ApplicationData.getSharedInstance();
		int recordType         = intent.getIntExtra("type", -1);
		int recordId           = intent.getIntExtra("recordId", -1);
		String title           = intent.getStringExtra("recordTitle");
		AppDebugLog.println("In onReceive of NotificationClearReceiver : "+recordType+" : "+recordId+" : "+title);

		appData.setNotificationCountForOffering(recordType, recordId, 0);
	}
}
