/*
 * Shows a popup that promotes another application described in the shared ApplicationData, and
 * asks for confirmation before the screen exits. setViews hides the popup root and then runs
 * initialize, which creates an image loader reporting back to this activity and, if the shared
 * flag is set, tries showLatestApplicationDialog. That method passes several gates: the device
 * type, a non-empty image and package, content not already shown, the network, and an open counter
 * that must be a positive multiple of three. The counter lives in ApplicationData and advances on
 * skips and showings. A cached image shows the popup at once; otherwise the download finishes in
 * imageDownloaded. A button in the popup either resets the counter or opens the store entry.
 */
package com.dorravex.custom.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.DownloadableView;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.LatestApplication;
import com.dorravex.network.ImageLoader;
import com.dorravex.network.ImageLoaderInterface;
import com.nortevia.dorravex.R;

public class LatestAppActivity extends RootActivity implements ImageLoaderInterface {

    // Data partition
    private ApplicationData appData;
    /**
     * Root of the popup; it stays hidden until an image is ready, and it must be set by setViews
     * before any option click.
     */
    private RelativeLayout bgrLatestAppDialog;

    // Network
    private ImageLoader imageLoader;

    // Latest App dialog options
    private final int OPTION_LATEST_APP_CLOSE = 1;
    /**
     * These match the numeric tags on the popup buttons, which latestAppDialogOptionClicked
     * parses.
     */
    private final int OPTION_LATEST_APP_DOWNLOAD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The root view is cast to RelativeLayout, so the caller must pass that type after its content
     * view exists.
     */
    public void setViews(View rootView) {

        // Latest App popup
        RelativeLayout bgrLatestAppDialog = (RelativeLayout) rootView;
        bgrLatestAppDialog.setVisibility(View.GONE);
        this.bgrLatestAppDialog = bgrLatestAppDialog;

        initialize();
    }

    private void initialize() {

        // Data partition
        appData = ApplicationData.getSharedInstance();
        // This activity is passed as the ImageLoaderInterface, so finished downloads arrive in
        // imageDownloaded.
        imageLoader = new ImageLoader(LatestAppActivity.this, LatestAppActivity.this);
        boolean shouldLatestAppDialogShow = appData.shouldLatestAppDialogShow();
        AppDebugLog.println("shouldLatestAppDialogShow In LatestAppActivity : " + shouldLatestAppDialogShow);

        // Show latest Application dialog
        if (shouldLatestAppDialogShow) {
            showLatestApplicationDialog();
        }
    }

    // Latest App : UI Listeners
    public void latestAppDialogOptionClicked(View view) {

        // The button tag must be a numeric string: 1 closes, 2 opens the store, and any other
        // number only hides the popup.
        int optionTag = Integer.parseInt(view.getTag().toString());
        switch (optionTag) {
            case OPTION_LATEST_APP_CLOSE:
                // Resetting to 0 delays the next showing. The following calls count 0 to 1, 1 to 2
                // and 2 to 3 and return, and the call after those finds 3 and may show the popup.
                appData.setNoOfTimesAppOpenedLatestApp(0);
                break;

            case OPTION_LATEST_APP_DOWNLOAD:
                LatestApplication latestApplication = appData.getLatestApplication();
                // The package name is what gets passed as the store link.
                String link = latestApplication.getAppPakageName();
                appData.openApplicationInPlayStore(LatestAppActivity.this, link);
                break;
        }
        // Every option, including an unmatched tag, hides the popup.
        bgrLatestAppDialog.setVisibility(View.GONE);
    }

    /* Latest Application : Show Dialog popup */

    public void showLatestApplicationDialog() {

        // The flag is cleared before any check, so each time it is set gives one attempt, even
        // when a gate below returns early.
        appData.setShouldLatestAppDialogShow(false);

        // Latest Application
        LatestApplication latestApplication = appData.getLatestApplication();
        AppDebugLog.println("latestApplication In showLatestApplicationDialog : " + latestApplication);
        if (latestApplication == null) {
            return;
        }

        // Latest Application : Contents
        String imageUrl = latestApplication.getAppImgUrl();
        String packageName = latestApplication.getAppPakageName();
        int appType = latestApplication.getType();
        AppDebugLog.println("latestApplication In showLatestApplicationDialog : " + appType + " : " + imageUrl + " : " + packageName);
        // Type 3 matches any device; any other type must equal the device type reported by
        // appData.
        if ((appType == 3) || (appType == appData.getDeviceType())) {

            // Run code, when each 3rd time, module opened
            if (imageUrl.length() > 0 && packageName.length() > 0) {

                // Data partition
                int noOfTimesAppOpened = appData.getNoOfTimesAppOpenedLatestApp();
                boolean networkAvailable = appData.isNetworkAvailable();

                AppDebugLog.println("latestAppContent In showLatestApplicationDialog : " + appData.latestAppContent);
                AppDebugLog.println("appData.getLatestAppContent() In showLatestApplicationDialog : " + appData.latestAppContent + " : " + appData.getLatestAppContent());
                // Nothing is shown when there is no current content, or when it equals the content
                // already recorded as shown by setLatestAppContent.
                if (appData.latestAppContent == null || appData.latestAppContent.equalsIgnoreCase(appData.getLatestAppContent())) {
                    return;
                }

                AppDebugLog.println("Before noOfTimesAppOpened In showLatestApplicationDialog : " + noOfTimesAppOpened);
                // Failing any test counts this opening and stops. For example, offline with
                // counter 3 gives 4; online with counter 0 gives 1; online with counter 3 passes.
                if (!networkAvailable || noOfTimesAppOpened <= 0 || noOfTimesAppOpened % 3 != 0) {
                    noOfTimesAppOpened++;
                    appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);
                    AppDebugLog.println("noOfTimesAppOpened In showLatestApplicationDialog : " + noOfTimesAppOpened);
                    return;
                }

                // Views
                DownloadableView downloadableView = (DownloadableView) bgrLatestAppDialog.findViewById(R.id.imgLatestApplication);
                ImageView downloadImage = downloadableView.getImgView();
                // A cached bitmap lets the popup show at once; otherwise the download path below
                // is used.
                Bitmap bitmap = imageLoader.getCachedImage(downloadImage, imageUrl);
                if (bitmap != null) {

                    AppDebugLog.println("Image available : " + bitmap);
                    downloadImage.setImageBitmap(bitmap);
                    bgrLatestAppDialog.setVisibility(View.VISIBLE);
                    // Counting past the multiple, for example from 3 to 4, means the next showing
                    // waits for 6.
                    noOfTimesAppOpened++;
                    appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);
                    // Recording the current content marks it as shown, so the check above blocks
                    // it next time.
                    appData.setLatestAppContent(appData.latestAppContent);
                    AppDebugLog.println("noOfTimesAppOpened In showLatestApplicationDialog : " + noOfTimesAppOpened);
                } else {
                    ProgressBar progressBar = downloadableView.getProgress();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();

                    AppDebugLog.println("Download Image : " + bitmap);
                    downloadImage.setTag(imageUrl);
                    // The result of this download arrives in imageDownloaded, which decides
                    // whether to show the popup.
                    imageLoader.DisplayImage(imageUrl, false, downloadImage, progressBar);
                }
            }
        }
    }

    // Selected Image downloading finished
    @Override
    public void imageDownloaded(ImageView imageView, String imageUrl, Bitmap bitmap, ProgressBar progressBar) {

        // Data partition
        int noOfTimesAppOpened;
        boolean networkAvailable = appData.isNetworkAvailable();

        AppDebugLog.println("In imageDownloaded of MainActivity : " + networkAvailable + " : " + bitmap + " : " + imageView + " : " + imageUrl);

        // With the network up but no bitmap, only the tag and progress bar are reset, and the
        // counter is left unchanged.
        if (networkAvailable && bitmap == null) {

            AppDebugLog.println("Re Download Image : ");

            imageView.setTag(imageUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        } else {

            // Latest Application
            noOfTimesAppOpened = appData.getNoOfTimesAppOpenedLatestApp();
            // Offline, or with a bitmap, the opening is counted, e.g. 3 becomes 4.
            noOfTimesAppOpened++;
            appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);

            AppDebugLog.println("noOfTimesAppOpened In imageDownloaded : " + noOfTimesAppOpened);

            // Run code, when each 3rd time, module opened
            if ((noOfTimesAppOpened - 1) % 3 == 0) {

                imageLoader.DisplayImage(imageUrl, false, imageView, progressBar);

                // Views
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
                bgrLatestAppDialog.setVisibility(View.VISIBLE);
                // Marks this content as shown, just as the cached path does.
                appData.setLatestAppContent(appData.latestAppContent);
            }
        }
    }

    /* Exit alert */

    @Override
    public void onBackPressed() {

        String title = getString(R.string.alert_title_confirm);
        String message = getString(R.string.alert_body_exit_app);
        String positive_button = getString(R.string.btn_yes);
        String negative_button = getString(R.string.btn_no);

        // Back no longer exits directly: Yes cancels the alert and finishes the activity, and No
        // only cancels it.
        appData.showConfirmationAlert(LatestAppActivity.this, title, message, positive_button, negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false);
    }
}
