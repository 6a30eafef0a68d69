package com.dorravex.custom.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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

    /**
     * The fragment of created's class that the fragment manager restored when the activity was
     * recreated, so a pager and the activity use the same instance; otherwise created.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T restoredFragmentOr(T created) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == created.getClass())
                return (T) fragment;
        }
        return created;
    }
}
