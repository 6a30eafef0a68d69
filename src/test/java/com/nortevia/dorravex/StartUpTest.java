package com.nortevia.dorravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.offerings.IPOActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Start-up chain and terms page, from the launcher on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startRegistersTheTokenChecksTheVersionAndOpensTheSection() throws Exception {
        Backend backend = Host.backend();
        ApplicationData appData = ApplicationData.getSharedInstance();
        appData.setGCMTokenId("token-42");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isTermsAccepted", true).commit();

        Activity shown = Host.open(StartUpActivity.class, new Intent(Intent.ACTION_MAIN));

        assertEquals("token-42", backend.table("registration").get(0).get("devicetoken"));
        assertTrue(appData.isRegistrationComplete());
        assertEquals(backend.table("latestapp").get(0).get("version"), appData.appVersionContent);
        assertEquals(IPOActivity.class, shown.getClass());
        assertTrue(appData.getOfferingById(1).getRecords().size() > 0);
    }

    @Test
    public void termsAgreeOpensTheCurrentSectionAndIsRemembered() throws Exception {
        Host.backend();
        Activity terms = Host.open(StartUpActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(CustomWebView.class, terms.getClass());

        terms.findViewById(R.id.btnAgree).performClick();
        Activity shown = Host.follow(terms);

        assertEquals(IPOActivity.class, shown.getClass());
        assertTrue(terms.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("isTermsAccepted", false));
    }
}
