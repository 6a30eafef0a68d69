package com.dorravex.custom.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorravex.data.ApplicationData;

/**
 * Base of these activities. It applies the shared app theme during onCreate, before any subclass
 * code that follows the super call.
 */
public class RootActivity extends AppCompatActivity {

    // Data partition
    private ApplicationData appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = ApplicationData.getSharedInstance();
        appData.setTheme(this);
    }
}
