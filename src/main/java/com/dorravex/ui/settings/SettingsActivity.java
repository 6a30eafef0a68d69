/*
 * Shows the app's settings list and carries out each row's action: picking a theme, downloading
 * offering content, choosing a notification mode or ad volume, rating, sharing, and opening the
 * support, FAQ, about and more-apps screens. A row tap reaches onItemClick, which looks at the
 * position and then opens a dialog or starts an activity. A content download goes from
 * downloadContent through a confirmation to sendNewDataRequest, which sets this activity as the
 * request's delegate and shows a progress bar that blocks touches; backgroundActivityComp later
 * hides it and either reports an error or records the downloaded offering ID. The steps share
 * state through selectedOffering and through the ApplicationData instance returned by
 * getSharedInstance.
 */
package com.dorravex.ui.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.InterstitialAdActivity;
import com.dorravex.custom.adapters.NotificationModeAdapter;
import com.dorravex.custom.adapters.SettingsAdapter;
import com.dorravex.customviews.CustomWebView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.Offering;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

/**
 * Acts as its own list click listener and as the RequestTaskDelegate for offering downloads, so
 * both row taps and request results come back to this class.
 */
public class SettingsActivity extends InterstitialAdActivity implements AdapterView.OnItemClickListener, RequestTaskDelegate {

    /**
     * List positions handled by onItemClick; they must match the row order of the list shown by
     * SettingsAdapter, or a tap runs the wrong action.
     */
    public static final int OPTION_APP_THEME = 0;
    public static final int OPTION_DOWNLOAD_CONTENT = 1;
    public static final int OPTION_NOTIFICATIONS = 2;
    public static final int OPTION_RATE = 3;
    public static final int OPTION_SHARE = 4;
    public static final int OPTION_SUPPORT = 5;
    public static final int OPTION_FAQS = 6;
    public static final int OPTION_ABOUT_US = 7;
    public static final int OPTION_ADS_VOLUME = 8;
    public static final int OPTION_MORE_APPS = 9;

    private Toolbar toolbar;
    private ProgressBar progress;

    private ListView listView;

    private ApplicationData appData;
    private AppTheme appTheme;
    private SettingsAdapter settingsAdapter;
    private NotificationModeAdapter notificationModeAdapter;
    /**
     * The dialog builders are created on first use and then reused; each show call sets their
     * title and items again first.
     */
    private AlertDialog.Builder notificationModeDialog;
    private AlertDialog.Builder contentSelectionDialog;
    private AlertDialog.Builder themeSelectionDialog;

    /**
     * Offering chosen in the download dialog; it stays set while the request runs so
     * backgroundActivityComp can record its ID, and is cleared when the user cancels or a result
     * arrives.
     */
    private Offering selectedOffering;
    /**
     * True when the screen was opened with the isFromMenu extra; it changes what the back arrow
     * and the back button do.
     */
    private boolean isFromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        progress = (ProgressBar) findViewById(R.id.progress);
        // Hides the progress bar and clears the not-touchable window flag, so the screen starts
        // idle and accepts touches.
        cancelProgressDialog();

        listView = (ListView) findViewById(R.id.listView);

        appData = ApplicationData.getSharedInstance();

        // Initialize AdView
        setAdView((RelativeLayout) findViewById(R.id.adContainer));

        initialize();
    }

    private void initialize() {

        appData.setActivityOrientation(this);

        // The theme is read once here, so the toolbar colours set below stay as they were until
        // the activity is created again, even after a new theme is picked.
        appTheme = appData.getAppTheme();

        selectedOffering = null;

        // Defaults to false when the extra is missing, so the screen then behaves as a normal
        // child screen that finishes on back.
        isFromMenu = getIntent().getBooleanExtra("isFromMenu", false);

        setToolbar();

        setList();

        setListeners();
    }

    // set toolbar title and navigation icon
    private void setToolbar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.title_setting_screen));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_back);
        // Tints the back arrow with the theme colour; SRC_ATOP keeps the icon's shape and replaces
        // only its colour.
        drawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from the menu, the arrow hands control to appData.menuClicked instead of
                // closing the screen.
                if (isFromMenu) {
                    menuClicked();
                } else {
                    closeScreen();
                }
            }
        });
    }

    private void menuClicked() {
        appData.menuClicked(this);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isFromMenu) {
            // Opened from the menu, back asks for confirmation to exit the app rather than popping
            // this screen.
            appData.showAppExitConfirmation(this);
        } else {
            // While a download is in progress, back is ignored so the screen stays open until
            // backgroundActivityComp hides the bar.
            if (progress.getVisibility() == View.VISIBLE) {
                return;
            }
            super.onBackPressed();
        }
    }


    // set listeners for components
    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    // set adapter for the listview
    private void setList() {
        // The adapter is built on first call; later calls, such as after a theme or mode change,
        // only ask the list to redraw its rows.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(this);
            listView.setAdapter(settingsAdapter);
        } else {
            settingsAdapter.notifyDataSetChanged();
        }
    }

    // list item click handler
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppDebugLog.println("Pos : " + position);

        switch (position) {

            case OPTION_APP_THEME:
                showThemeSelectionDialog();
                break;

            case OPTION_DOWNLOAD_CONTENT:
                downloadContent();
                break;

            case OPTION_NOTIFICATIONS: {
                // The notification mode labels come from a string array whose order must match
                // topics_notification_mode, which showOption indexes with the same position.
                String[] opts = getResources().getStringArray(R.array.notification_modes);
                showOption(getString(R.string.title_mode_notification), opts);
            }
            break;

            case OPTION_RATE: {
                openCurrentVersionOnPlayStore();
            }
            break;

            case OPTION_SHARE: {
                shareApplication();
            }
            break;

            case OPTION_SUPPORT: {
                openSupportScreen();
            }
            break;

            case OPTION_FAQS: {
                openFAQScreen();
            }
            break;

            case OPTION_ABOUT_US: {
                openAboutUsScreen();
            }
            break;

            case OPTION_ADS_VOLUME: {
                String[] aVolumeOpts = getResources().getStringArray(R.array.volume_options);
                showVolumeOption(getString(R.string.title_ads_volume), aVolumeOpts);
            }
            break;

            case OPTION_MORE_APPS: {
                moreAppsScreen();
            }
            break;

        }
    }

    // Send request for content download
    private void sendNewDataRequest() {

        // Reads selectedOffering before anything else, so it must already be set by the download
        // dialog.
        AppDebugLog.println("offering In sendNewDataRequest : " + selectedOffering.getId());

        if (appData.isNetworkAvailable()) {

            // Offering IDs 1 to 6 each have their own stored last-update date; blanking it below
            // means the request does not treat that section as recently updated. Any other ID
            // skips the switch.
            int offeringID = selectedOffering.getId();

            // Set the Last Update date for the offering section as blank
            switch (offeringID) {
                case 1:
                    appData.setIPOContentDate("");
                    break;

                case 2:
                    appData.setSMEIPOContentDate("");
                    break;

                case 3:
                    appData.setNCDBondContentDate("");
                    break;

                case 4:
                    appData.setBuyBackContentDate("");
                    break;

                case 5:
                    appData.setOFSSectionContentDate("");
                    break;

                case 6:
                    appData.setRightIssuesContentDate("");
                    break;
            }

            // Registers this activity as the task's delegate so the result reaches
            // backgroundActivityComp.
            appData.getOfferingRequestTask(this, selectedOffering, false).delegate = this;

            // Shows the bar and blocks touches until backgroundActivityComp calls
            // cancelProgressDialog.
            showProgressDialog();

            // Adds the ID to the shared list of requested offerings kept by ApplicationData.
            appData.getRequestedOfferings().add(offeringID);

        } else {
            // Without a network no request is made and selectedOffering keeps its value until the
            // next pick.
            appData.showUserAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_network_error), null);
        }
    }

    // Popup for selecting the offering for content Download
    private void downloadContent() {
        if (contentSelectionDialog == null) {
            contentSelectionDialog = new AlertDialog.Builder(this);
        }

        final String[] offerings = getResources().getStringArray(R.array.main_offerings);
        contentSelectionDialog.setTitle(getString(R.string.lbl_select));
        contentSelectionDialog.setItems(offerings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Dialog item indexes start at 0 and offering IDs at 1; for example, tapping the
                // third item (index 2) loads offering 3.
                selectedOffering = appData.getOfferingById(id + 1);

                // If this offering's content is already marked downloaded, the user only gets a
                // message and no request is sent.
                if (appData.isContentAlreadyDownloaded(selectedOffering)) {
                    appData.showUserAlert(SettingsActivity.this, getString(R.string.alert_title_msg), String.format(getString(R.string.msg_content_already_downloaded), selectedOffering.getTitle()), null);

                } else {
                    String msg = String.format(getString(R.string.msg_content_download), selectedOffering.getTitle());

                    appData.showConfirmationAlert(SettingsActivity.this, getString(R.string.alert_title_confirm), msg, getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // Sends the request only after the user confirms.
                            sendNewDataRequest();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // Cancelling clears the choice so a later result is not credited to
                            // this offering.
                            selectedOffering = null;
                        }
                    });
                }
            }
        }).setNegativeButton(getString(R.string.btn_cancel), null).show();
    }

    // Popup for selecting the APP Theme and Restart app alert
    private void showThemeSelectionDialog() {

        if (themeSelectionDialog == null) {
            themeSelectionDialog = new AlertDialog.Builder(this);
        }

        final String[] themeList = getResources().getStringArray(R.array.app_themes);
        themeSelectionDialog.setTitle(getString(R.string.lbl_select));
        themeSelectionDialog.setItems(themeList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // Saves the chosen theme index right away, and setList refreshes the rows so the
                // list can show the new choice.
                appData.setAppThemeIndex(which);
                AppDebugLog.println("Selected AppThemeIndex : "+which+" : "+appData.getAppThemeIndex());
                setList();

                // Show confirmation for restart
                appData.showConfirmationAlert(SettingsActivity.this, getString(R.string.alert_title_confirm), getString(R.string.msg_theme_change), getString(R.string.btn_restart), getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();

                        // Restart is offered because this screen's colours were read in initialize
                        // and do not change while it runs.
                        appData.restartApplication(SettingsActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Later only closes the dialog; the new index is already saved.
                        dialogInterface.cancel();
                    }
                });
            }
        }).setNegativeButton(getString(R.string.btn_cancel), null).show();
    }

    // Open about us screen
    private void openAboutUsScreen() {
        Intent intent = new Intent(this, CustomWebView.class);
        // Loads a bundled HTML page from the app's assets into CustomWebView, passing the page
        // title as an extra.
        intent.putExtra("url", "file:///android_asset/about_us.html");
        intent.putExtra("title", getString(R.string.title_about_us));
        startActivity(intent);

        startActivityAnimation();
    }

    // Open Support screen
    private void openSupportScreen() {
        startActivity(new Intent(this, SupportActivity.class));

        startActivityAnimation();
    }

    // Open More application screen
    private void moreAppsScreen() {
        startActivity(new Intent(this, LPSApplicationActivity.class));

        startActivityAnimation();
    }

    // Open App on Google Play Store
    private void openCurrentVersionOnPlayStore() {
        try {
            // Tries the market: scheme first so an installed store app opens the listing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(i);

        } catch (ActivityNotFoundException anfe) {
            // No activity handles market: links, so the same listing is opened as a web page
            // instead.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        }
        // The slide animation runs after either branch.
        startActivityAnimation();
    }

    // Share the app on other applications
    private void shareApplication() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "IPO GUIDE");
        shareIntent.putExtra(Intent.EXTRA_CC, "");
        // The share message is stored as HTML; Html.fromHtml turns it into styled text, so tags do
        // not show as raw text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(appData.getShareApplicationMsg()));
        shareIntent.setType("text/plain");
        // Wrapping the intent in a chooser makes Android show the app picker with this title every
        // time.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_list)));

        startActivityAnimation();
    }

    // Open FAQ screen
    private void openFAQScreen() {
        startActivity(new Intent(this, FAQCategoryActivity.class));

        startActivityAnimation();
    }

    // Right to left transition animation played when starting a new activity
    private void startActivityAnimation() {
        // New screen slides in from the right while this one leaves to the left.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    // Popup for selecting the Notification mode
    private void showOption(String title, final String[] options) {
        if (notificationModeDialog == null) {
            notificationModeDialog = new AlertDialog.Builder(this);
        }
        notificationModeDialog.setTitle(title);

        // The adapter is shared with showVolumeOption, so its options and selected index are reset
        // here each time before use.
        if (notificationModeAdapter == null) {
            notificationModeAdapter = new NotificationModeAdapter(this, options, appData.getCurNotificationModeIndex(this));
        } else {
            notificationModeAdapter.setOptions(options);
            notificationModeAdapter.setLastSelectedIndex(appData.getCurNotificationModeIndex(this));
        }

        notificationModeDialog.setAdapter(notificationModeAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which indexes both arrays, so options and topics_notification_mode must have the
                // same length and order.
                String option = options[which];
                String[] notModeList = getResources().getStringArray(R.array.topics_notification_mode);

                AppDebugLog.println("which : " + which + " : " + option + " : " + notModeList[which]);

                // Subscribes using the topic string at the chosen position, not the visible label.
                appData.subscribeForIPONotification(notModeList[which]);

                // Refreshes the dialog rows and the settings list so the new mode can be shown.
                notificationModeAdapter.notifyDataSetChanged();

                setList();
            }
        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close the dialog
            }
        }).show();
    }

    // Popup for changing ads volume
    private void showVolumeOption(String title, final String[] options) {

        // Unlike the other dialogs, this builder is created anew on every call.
        AlertDialog.Builder volumeOptionDialog = new AlertDialog.Builder(this);
        volumeOptionDialog.setTitle(title);

        // Get last changed selected index
        int selectedIndex = 0;
        String volume = appData.getAdVolumeOption();
        for (int index = 0; index < options.length; index++) {
            if(options[index].equalsIgnoreCase(volume)){
                selectedIndex = index;
                break;
            }
        }

        // Reuses the same adapter as the notification dialog, so it gets the volume labels and
        // index here.
        if (notificationModeAdapter == null) {
            notificationModeAdapter = new NotificationModeAdapter(this, options, selectedIndex);
        } else {
            notificationModeAdapter.setOptions(options);
            notificationModeAdapter.setLastSelectedIndex(selectedIndex);
        }

        // Create a list.
        volumeOptionDialog.setAdapter(notificationModeAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the visible label itself, which is why the lookup above compares labels.
                appData.setAdVolumeOption(options[which]);

                settingsAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close the dialog
            }
        }).show();
    }

    // handle the calls from the RequestTask
    @Override
    public void backgroundActivityComp(String requestName, AppConstant.HttpRequestType requestType, Object result) {

        // cancel the progress bar dialog
        cancelProgressDialog();

        AppConstant.HTTPResponseCode httpResponseCode = appData.getResponseCode();
        AppDebugLog.println("httpResponseCode : " + httpResponseCode);

        // A missing response code counts as a server error.
        if (httpResponseCode == null || httpResponseCode == AppConstant.HTTPResponseCode.ServerError) {
            // server error popup
            appData.showUserAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_server_error), null);

        } else if (httpResponseCode == AppConstant.HTTPResponseCode.NetworkError) {
            // network error popup
            appData.showUserAlert(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_network_error), null);

        } else if (httpResponseCode == AppConstant.HTTPResponseCode.ServerMaintenance) {
            // server maintenance popup
            appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);

        } else {

            // Take action based on request type
            switch (requestType) {

                // offering request
                case OfferingRequest: {

                    // AlreadyUpdated counts as success, so the offering is still recorded as
                    // downloaded.
                    if (httpResponseCode == AppConstant.HTTPResponseCode.Success || httpResponseCode == AppConstant.HTTPResponseCode.AlreadyUpdated) {

                        if (selectedOffering != null) {

                            String offId = Integer.toString(selectedOffering.getId());
                            String IDs = appData.getOfferingContentDownloadIDs();

                            // IDs are kept as one string joined with "~"; for example, stored
                            // "1~3" plus offering 5 becomes "1~3~5", and an empty string becomes
                            // just "5".
                            if (IDs.length() > 0) {
                                // Append with the last IDs
                                IDs = IDs + "~" + offId;

                            } else {
                                IDs = offId;
                            }
                            appData.setOfferingContentDownloadIDs(IDs);
                            AppDebugLog.println("OfferingContentDownloadIDs : " +appData.getOfferingContentDownloadIDs());

                            String msg = String.format(getString(R.string.msg_content_downloaded), selectedOffering.getTitle());
                            appData.showToast(SettingsActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    }
                    // Cleared for any offering result that gets this far, successful or not, so
                    // the next download starts clean.
                    selectedOffering = null;
                }
                break;

            }
        }
    }

    // handle the calls from the RequestTask
    @Override
    public void percentageDownloadCompleted(int i, Object result) {

    }

    // handle the calls from the RequestTask
    @Override
    public void codeError(int requestType) {

    }

    // handle the calls from the RequestTask
    @Override
    public void timeOut() {

    }

    // Show Progress
    private void showProgressDialog() {
        // show the progress bar dialog
        progress.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE stops the window from taking touches, so the user cannot start a
        // second action while the request runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Cancel Progress
    private void cancelProgressDialog() {
        // cancel the progress bar dialog
        progress.setVisibility(View.INVISIBLE);
        // Clearing the flag lets the window take touches again; it is safe to call even if the
        // flag was never set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
