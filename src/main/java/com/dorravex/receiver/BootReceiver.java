package com.dorravex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.service.StarterService;

/**
 * Receives BOOT_COMPLETED and starts StarterService with the "rebootIntent" extra, so the pending offering
 * notifications are rebuilt after a restart. From API 26 the service is started as a foreground service.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppDebugLog.println("In onReceive of BootReceiver : " + intent.getAction());
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;

        Intent serviceIntent = new Intent(context, StarterService.class);
        serviceIntent.putExtra("rebootIntent", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(serviceIntent);
        else
            context.startService(serviceIntent);
    }
}
