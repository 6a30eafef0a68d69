package com.nortevia.dorravex;

import android.app.Application;
import android.content.Context;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Application class. It keeps the application context, sets up Firebase from the config values
 * in the resources (once per process) and makes ApplicationData ready before any screen, service
 * or receiver runs.
 */
public class DorraVex extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.firebase_app_id))
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setProjectId(getString(R.string.firebase_project_id))
                    .build());
        }

        ApplicationData.getSharedInstance();
        AppDebugLog.println("Application created : " + getPackageName());
    }
}
