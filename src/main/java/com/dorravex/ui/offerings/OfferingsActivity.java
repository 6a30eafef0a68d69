/*
 * Base screen logic shared by several offering list screens: the toolbar, paging requests, the
 * pop-up promoting another app, and a calendar permission flow. The concrete screen calls
 * setSuperViews with itself, its toolbar, its title, a search interface and the dialog view, and
 * nothing theme-dependent works before that call. When a list is scrolled to its last row,
 * onScrollStateChanged calls sendNewDataRequest, which makes this object the request task's
 * delegate. backgroundActivityComp reads the shared response code from ApplicationData and calls
 * updateList, which maps the current offering id (1 to 6) to a concrete activity type and forwards
 * the refresh to the stored activity. The flags isRequestOngoing, isPagingRequest and
 * isSearchResult, together with curTabIndex, carry state between these steps.
 */
package com.dorravex.ui.offerings;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.PermissionRequestActivity;
import com.dorravex.custom.calendar.CalendarTask;
import com.dorravex.customviews.DownloadableView;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppConstant.HTTPResponseCode;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.LatestApplication;
import com.dorravex.data.offering.Offering;
import com.dorravex.interfaces.CalendarTaskDelegate;
import com.dorravex.interfaces.PermissionRequestInterface;
import com.dorravex.interfaces.SearchListInterface;
import com.dorravex.network.ImageLoader;
import com.dorravex.network.ImageLoaderInterface;
import com.dorravex.network.RequestTaskDelegate;
import com.dorravex.ui.settings.SettingsActivity;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

/**
 * appTheme and imageLoader stay null until setSuperViews runs initialize. Any call to setDivider,
 * setToolbar or the dialog code before then fails.
 */
public class OfferingsActivity extends PermissionRequestActivity
        implements
        ImageLoaderInterface,
        CalendarTaskDelegate,
        PermissionRequestInterface,
        RequestTaskDelegate,
        AbsListView.OnScrollListener {

    /**
     * Shared singleton holding offerings, response codes, counters and helper dialogs. Most
     * decisions in this class read from it rather than from local fields.
     */
    private ApplicationData appData;
    private AppTheme appTheme;
    /**
     * Built with this as both context and callback, so finished downloads come back through
     * imageDownloaded.
     */
    private ImageLoader imageLoader ;
    /**
     * Value 1 selects the past-offerings fragment and 2 the proposed one in getEndReached and
     * setEndReached. Any other value leaves the end flag untouched.
     */
    private int curTabIndex;
    /**
     * isRequestOngoing is set in sendNewDataRequest and cleared in backgroundActivityComp, so only
     * one paging request runs at a time. isPagingRequest records the kind of the last request for
     * updateList and the zero-records retry.
     */
    private boolean isPagingRequest, isSearchResult, shouldGetCurPrice, isRequestOngoing;
    /**
     * The concrete screen passed to setSuperViews. The dispatch methods cast it only after an
     * instanceof check against the type tied to the current offering id.
     */
    private Activity activity;

    private Toolbar toolbar;
    private String title;
    /**
     * Container of the latest-app pop-up. It is hidden at setup and shown only once an image is
     * set.
     */
    private RelativeLayout bgrLatestAppDialog ;

    /**
     * Compared with the clicked view's tag parsed as an int, so the option views must carry tags
     * "1" and "2".
     */
    private final int OPTION_LATEST_APP_CLOSE = 1, OPTION_LATEST_APP_DOWNLOAD = 2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so that appData is usable even before the subclass calls setSuperViews.
        appData = ApplicationData.getSharedInstance();
    }

    /**
     * The dialog view is hidden before initialize because initialize may make it visible.
     * setToolbar comes after initialize because it needs the theme loaded there.
     */
    public void setSuperViews(Activity activity, Toolbar toolbar, String title,
                              SearchListInterface searchListInterface, View vwDialog){
        this.activity = activity ;
        this.toolbar = toolbar ;
        this.title = title ;
        // The cast requires the passed view to be a RelativeLayout; any other type throws
        // ClassCastException.
        bgrLatestAppDialog = (RelativeLayout) vwDialog ;
        bgrLatestAppDialog.setVisibility(View.GONE);

        initialize();
        setToolbar();

        super.setSearchListInterface(searchListInterface);
    }

    /**
     * Resets every request flag to its starting value, so calling setSuperViews again starts
     * paging state afresh.
     */
    private void initialize(){
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();

        imageLoader = new ImageLoader(this, this);
        isPagingRequest = true;
        shouldGetCurPrice = true ;
        isRequestOngoing = false;
        isSearchResult = false;

        // showLatestApplicationDialog clears this flag as its first step, so the dialog logic runs
        // at most once per flag set, even when it returns early.
        boolean shouldDialogShow = appData.shouldLatestAppDialogShow() ;
        AppDebugLog.println("shouldLatestAppDialogShow In OfferingsActivity : "+shouldDialogShow);
        if (shouldDialogShow) {
            showLatestApplicationDialog();
        }
    }

    /**
     * lineView must really be an ImageView, and appTheme must already be loaded by setSuperViews.
     */
    public void setDivider(View lineView) {
        ((ImageView)lineView).setBackgroundColor(appTheme.getSelectedBackgroundColor());
    }

    /**
     * getSupportActionBar is non-null here because setSupportActionBar was just given the toolbar.
     */
    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable drawableMenu = ContextCompat.getDrawable(this, R.drawable.icon_menu);
        // SRC_ATOP keeps the icon's shape and alpha but paints it in the theme tint colour.
        drawableMenu.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawableMenu);
        // A tap on the navigation icon is handled by appData.menuClicked with this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClicked();
            }
        });
    }

    private void menuClicked(){
        appData.menuClicked(this);
    }

    public void goToSettings(){
        Intent intentSettings = new Intent(this, SettingsActivity.class);
        // Passing false tells SettingsActivity it was not opened from the menu.
        intentSettings.putExtra("isFromMenu",false);
        startActivity(intentSettings);
    }

    /**
     * Switches tab only when the current list is empty; otherwise it returns curTabIndex
     * unchanged. Example: no current records and past statuses [0, 1] gives tab 1, while past
     * statuses [0, 0] or no past records give tab 2. Passing false to setCurrentItem jumps without
     * animation.
     */
    public int changeTabIfRequired(ViewPager pager) {
        Offering offering = appData.getCurrentOffering();
        if (offering.getRecords().size() <= 0) {
            // No current records: show past tab if any past record has status 1, else proposed tab
            curTabIndex = 2;
            for (Object offeringRecord : offering.getPastRecords()) {
                if (appData.getOfferingCellStatus(offeringRecord) == 1) {
                    curTabIndex = 1;
                    break;
                }
            }
            pager.setCurrentItem(curTabIndex, false);
        }
        return curTabIndex;
    }

    private void executeCalendarTask() {
        // On platforms older than Ice Cream Sandwich the task is never created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        // The object the task works on is whatever appData currently holds as its temporary
        // object. This activity is both the context and the delegate receiving taskCompleted.
        Object tmpObject = appData.getTmpObject() ;
        CalendarTask calendarTask = new CalendarTask(this, tmpObject, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The thread pool lets the calendar task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            calendarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            calendarTask.execute();
        }
    }

    /**
     * The calendar result is only logged; no UI or state changes follow.
     */
    public void taskCompleted(Object result){
        AppDebugLog.println("In taskCompleted of OfferingsActivity : ");
    }

    /**
     * The tag must be a numeric string. A missing tag throws NullPointerException and a
     * non-numeric one throws NumberFormatException. An unmatched number only hides the dialog.
     */
    public void latestAppDialogOptionClicked(View v) {
        int OPTION = Integer.parseInt(v.getTag().toString());
        switch (OPTION){
            case OPTION_LATEST_APP_CLOSE:{
                // Resetting to 0 pushes the next display far back: showLatestApplicationDialog
                // only shows at positive multiples of three, so the counter must climb through 1
                // and 2 to 3 again.
                appData.setNoOfTimesAppOpenedLatestApp(0);
            }
            break;
            case OPTION_LATEST_APP_DOWNLOAD:{
                // Opens the store page for the package name from the latest-application record.
                appData.openApplicationInPlayStore(this, appData.getLatestApplication().getAppPakageName());
            }
            break;
        }
        bgrLatestAppDialog.setVisibility(View.GONE);
    }

    /**
     * Runs a chain of guards: record present, suitable type, non-empty URL and package, new
     * content, network, and the counter on a multiple of three. Failing any guard before the
     * content check leaves the counter untouched.
     */
    public void showLatestApplicationDialog(){
        appData.setShouldLatestAppDialogShow(false);
        LatestApplication latestApplication = appData.getLatestApplication();
        AppDebugLog.println("latestApplication In showLatestApplicationDialog : "+latestApplication);
        if(latestApplication == null){
            return;
        }
        String appImgUrl = latestApplication.getAppImgUrl();
        String packageName = latestApplication.getAppPakageName() ;
        int type = latestApplication.getType() ;
        AppDebugLog.println("latestApplication In showLatestApplicationDialog : "+type+" : "+appImgUrl+" : "+packageName);
        // Type 3 is accepted on every device; any other type must equal appData's device type.
        if((type == 3) || (type == appData.getDeviceType())){
            // Good to Go
        } else{
            return;
        }

        // Both strings must be non-empty. A null value here would throw rather than return.
        if((appImgUrl.length() > 0) && (packageName.length() > 0)){
            // Good to Go
        } else{
            return;
        }

        int noOfTimesAppOpened = appData.getNoOfTimesAppOpenedLatestApp() ;
        boolean isNetworkAvailable = appData.isNetworkAvailable();

        AppDebugLog.println("latestAppContent In showLatestApplicationDialog : "+appData.latestAppContent);
        AppDebugLog.println("appData.getLatestAppContent() In showLatestApplicationDialog : "+appData.latestAppContent+" : "+appData.getLatestAppContent());
        // Proceeds only when the content is non-null and differs, ignoring case, from the stored
        // value. Storing it after a display stops the same content from being shown again.
        if((appData.latestAppContent != null) && (!appData.latestAppContent.equalsIgnoreCase(appData.getLatestAppContent()))){
            AppDebugLog.println("Before noOfTimesAppOpened In showLatestApplicationDialog : "+noOfTimesAppOpened);
            // Shows only with a network and a counter of 3, 6, 9 and so on. Otherwise the counter
            // just advances: 1 becomes 2 with no dialog, and 3 with no network becomes 4, skipping
            // that turn.
            if(isNetworkAvailable && (noOfTimesAppOpened > 0) && (noOfTimesAppOpened % 3 == 0)){
                DownloadableView downloadableView = (DownloadableView) bgrLatestAppDialog.findViewById(R.id.imgLatestApplication) ;
                ImageView imgLatestApplication = downloadableView.getImgView();
                // A cached bitmap lets the dialog show at once, so the counter and stored content
                // are updated here instead of in imageDownloaded.
                Bitmap image = imageLoader.getCachedImage(imgLatestApplication, appImgUrl);
                if (image != null) {
                    AppDebugLog.println("Image available : "+image);
                    imgLatestApplication.setImageBitmap(image);
                    bgrLatestAppDialog.setVisibility(View.VISIBLE);
                    noOfTimesAppOpened = noOfTimesAppOpened + 1 ;
                    appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);
                    appData.setLatestAppContent(appData.latestAppContent);
                    AppDebugLog.println("noOfTimesAppOpened In showLatestApplicationDialog : "+noOfTimesAppOpened);
                } else {
                    // With no cached copy the loader fetches asynchronously and imageDownloaded
                    // finishes the work. There the counter is raised and the pre-increment value
                    // is tested, so a counter of 3 still leads to a display.
                    ProgressBar progressBar = downloadableView.getProgress();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();
                    AppDebugLog.println("Download Image : "+image);
                    // The tag carries the URL so the downloaded image can be matched to this view.
                    imgLatestApplication.setTag(appImgUrl);
                    imageLoader.DisplayImage(appImgUrl, false, imgLatestApplication, progressBar);
                }
            } else{
                noOfTimesAppOpened = noOfTimesAppOpened + 1 ;
                appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);
                AppDebugLog.println("noOfTimesAppOpened In showLatestApplicationDialog : "+noOfTimesAppOpened);
            }
        }
    }

    /**
     * Callback from ImageLoader for the latest-app image. With network and no bitmap, the progress
     * is shown again and the count is untouched. Otherwise the count is raised and the stored
     * count is tested. Example: stored 3 becomes 4 and the dialog shows; stored 5 becomes 6 and
     * it does not.
     */
    @Override
    public void imageDownloaded(ImageView img, String url, Bitmap image, ProgressBar progressBar) {
        boolean isNetworkAvailable = appData.isNetworkAvailable();
        AppDebugLog.println("In imageDownloaded of MainActivity : "+isNetworkAvailable+" : "+image+" : "+img+" : "+url);
        if(isNetworkAvailable && (image == null)){
            AppDebugLog.println("Re Download Image : ");
            // The tag is reset to the URL and the progress bar is shown, but no new load is
            // started here.
            img.setTag(url);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        } else {
            // The test uses the value before the increment, matching the multiple-of-three rule in
            // showLatestApplicationDialog.
            int noOfTimesAppOpened = appData.getNoOfTimesAppOpenedLatestApp() + 1 ;
            appData.setNoOfTimesAppOpenedLatestApp(noOfTimesAppOpened);
            AppDebugLog.println("noOfTimesAppOpened In imageDownloaded : "+noOfTimesAppOpened);
            if((noOfTimesAppOpened - 1) % 3 == 0) {
                imageLoader.DisplayImage(url, false, img, progressBar);
                progressBar.setVisibility(View.GONE);
                // When there is no network the bitmap may be null, and setImageBitmap then leaves
                // the view empty while the dialog still appears.
                img.setImageBitmap(image);
                bgrLatestAppDialog.setVisibility(View.VISIBLE);
                // Recording the content blocks a second display of it through the check in
                // showLatestApplicationDialog.
                appData.setLatestAppContent(appData.latestAppContent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back press does not finish the activity here;
        // appData.showAppExitConfirmation handles it.
        appData.showAppExitConfirmation(this);
    }

    // region Calendar Permissions
    public void requestGranted(){
        // checkForCalendarPermission calls this directly when every permission is already granted.
        executeCalendarTask();
    }
    /**
     * Only the missing permissions are requested, and only after the user accepts the explanation
     * dialog; Cancel closes it without starting the task. Example: with both calendar permissions
     * granted but the other two missing, the request covers GET_ACCOUNTS and
     * RECEIVE_BOOT_COMPLETED.
     */
    public void checkForCalendarPermission() {
        String[] calendarPermissions = {
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
        };

        // Declared final because the OK listener reads it later. Being a raw list, it needs the
        // cast when turned back into a String array.
        final ArrayList requiredPermissions = new ArrayList();
        for(int i=0; i< calendarPermissions.length; i++){
            String permission = calendarPermissions[i];
            int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
            if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }

        if(requiredPermissions.size() > 0) {
            appData.showConfirmationAlert(this, getString(R.string.alert_title_permission),
                    getString(R.string.alert_body_calendar_permission),
                    getString(R.string.btn_ok), getString(R.string.btn_cancel),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The dialog is cancelled before the request so it is not left on
                            // screen under the permission view.
                            requestPermissions((String[]) requiredPermissions.toArray(new String[requiredPermissions.size()]));
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else{
            requestGranted();
        }
    }

    private void requestPermissions(String[] permissions) {
        // The superclass shows its permission view with this as the PermissionRequestInterface
        // callback.
        super.setPermissionView(permissions, this);
    }
    // endregion

    // region Super class override Methods
    public int getCurTabIndex() {
        return curTabIndex;
    }
    @Override
    public void setCurTabIndex(int index) {
        // The local copy is what getEndReached and setEndReached use to pick a fragment; the
        // superclass also receives the index.
        curTabIndex = index;
        super.setCurTabIndex(index);
    }
    public AbsListView.OnScrollListener getOnScrollListener(){
        // Lists attach this activity itself, so their scroll events reach onScrollStateChanged.
        return this ;
    }

    // endregion

    // region ListView OnScroll
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Fires only when scrolling stops with the last row visible. With threshold 1 and 20 rows,
     * position 19 triggers it. The list must have an adapter, or getCount throws.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int threshold = 1;
        int count = view.getAdapter().getCount();
        int position = view.getLastVisiblePosition();

        if (scrollState == SCROLL_STATE_IDLE) {
            if (position == count - threshold) {
                boolean endReached = getEndReached();
                boolean isContentDownloaded = appData.isContentAlreadyDownloaded(appData.getCurrentOffering());
                AppDebugLog.println("In onScrollStateChanged : "+isSearchResult+" : "+endReached+" : "+isRequestOngoing+" : "+isContentDownloaded);
                // Blocks paging while search results are shown, when the tab reports its end,
                // while a request is running, or when appData marks the content as already
                // downloaded.
                if (!isSearchResult && !endReached && !isRequestOngoing && !isContentDownloaded) {
                    AppDebugLog.println("Reached At Bottom in onScrollStateChanged : ");
                    sendNewDataRequest(this, true);
                }
            }
        }
    }
    // endregion

    // region PullToRefresh
    public void sendNewDataRequest(Activity activity, boolean isPaging) {
        // Without a network only an alert appears on the given activity, and no flag changes.
        boolean isNetworkAvailable = appData.isNetworkAvailable();
        AppDebugLog.println("isNetworkAvailable In sendNewDataRequest : "+isNetworkAvailable);
        if (!isNetworkAvailable) {
            appData.showUserAlert(activity, getString(R.string.alert_title_error),
                    getString(R.string.alert_body_network_error), null);
        } else {
            isRequestOngoing = true;
            isPagingRequest = isPaging;

            // Current prices are requested only while the NSE code map is still empty.
            if(appData.getNseStockCodeRowsMap().size() == 0){
                shouldGetCurPrice = true ;
            } else{
                shouldGetCurPrice = false ;
            }
            AppDebugLog.println("isPagingRequest In sendNewDataRequest : "+isPaging);
            Offering offering = appData.getCurrentOffering();
            // The offering id is added to appData's collection of requested offerings before the
            // task is created.
            appData.getRequestedOfferings().add(Integer.valueOf(offering.getId())) ;
            // Making this the delegate is what routes completion to backgroundActivityComp.
            appData.getOfferingRequestTask(this, offering, isPaging).delegate = this ;
            // Paging loads show no blocking dialog; only full refreshes do, through the concrete
            // activity.
            if(!isPaging) {
                showProgressDialog();
            }
            // The search view is closed whenever a request is sent.
            super.closeSearchView();
        }
    }

    /**
     * Returns false for tabs other than 1 and 2, or when the fragment is null, so for those cases
     * this check never blocks paging.
     */
    private boolean getEndReached(){
        boolean endReached = false;
        switch (curTabIndex) {
            case 1:
                if(appData.getPastOfferingsFragment() != null) {
                    endReached = appData.getPastOfferingsFragment().isEndReached();
                }
                break;
            case 2:
                if(appData.getProposedOfferingsFragment() != null) {
                    endReached = appData.getProposedOfferingsFragment().isEndReached();
                }
                break;
        }
        return endReached;
    }

    /**
     * For tabs other than 1 and 2, or when the fragment is null, the flag is not stored.
     */
    private void setEndReached(boolean endReached){
        switch (curTabIndex) {
            case 1:
                if(appData.getPastOfferingsFragment() != null) {
                    appData.getPastOfferingsFragment().setEndReached(endReached);
                }
                break;
            case 2:
                if(appData.getProposedOfferingsFragment() != null) {
                    appData.getProposedOfferingsFragment().setEndReached(endReached);
                }
                break;
        }
    }

    private void updateList(boolean cachedContent){
        AppDebugLog.println("isPagingRequest In updateList of OfferingsActivity : "+isPagingRequest+" : "+activity);
        // Paging info holds record count, then page size. The end flag is first cleared, then set
        // when fewer records came back than a page holds. Example: 7 of 10 sets it; 10 of 10
        // leaves it clear. Non-Integer entries leave it cleared.
        if(isPagingRequest){
            ArrayList arrayList = appData.getPagingInfo();
            if(arrayList.size() > 1){
                setEndReached(false);
                Object recordCountObj = arrayList.get(0);
                Object itemCountObj = arrayList.get(1);
                if((recordCountObj instanceof Integer) && (itemCountObj instanceof Integer)){
                    int recordCount = (Integer) recordCountObj ;
                    int itemCount = (Integer) itemCountObj ;
                    if(recordCount < itemCount){
                        setEndReached(true);
                    }
                    AppDebugLog.println("recordCount & pageItems In updateList : "+getEndReached()+" : "+recordCount+" : "+itemCount);
                }
            }
        }

        AppDebugLog.println("In updateList of OfferingsActivity : "+cachedContent+" : "+activity);
        // Each id maps to exactly one activity type; a mismatched type or an id outside 1 to 6
        // refreshes nothing. NSE prices are applied before the refresh for ids 1, 2, 4, 5 and 6.
        // BSE prices are added for ids 2, 5 and 6, and id 3 gets no prices.
        int offeringId = appData.getCurrentOfferingId() ;
        switch (offeringId) {
            case 1:
                if(activity instanceof IPOActivity) {
                    appData.setRecordsPriceFromNSEData(appData.getIpos(), activity.getResources().getStringArray(R.array.stock_price_series));
                    ((IPOActivity)activity).updateList(cachedContent);
                }
                break;

            case 2:
                if(activity instanceof SMEIPOActivity) {
                    appData.setRecordsPriceFromNSEData(appData.getSmeIPOs(), activity.getResources().getStringArray(R.array.stock_price_series));
                    appData.setRecordsPriceFromBSEData(appData.getSmeIPOs());
                    ((SMEIPOActivity)activity).updateList(cachedContent);
                }
                break;

            case 3:
                if(activity instanceof NCDBondsActivity) {
                    ((NCDBondsActivity)activity).updateList(cachedContent);
                }
                break;

            case 4:
                if(activity instanceof BuyBacksActivity) {
                    appData.setRecordsPriceFromNSEData(appData.getBuyBacks(), activity.getResources().getStringArray(R.array.stock_price_series));
                    ((BuyBacksActivity)activity).updateList(cachedContent);
                }
                break;

            case 5:
                if(activity instanceof OFSSectionActivity) {
                    appData.setRecordsPriceFromNSEData(appData.getOfsSections(), activity.getResources().getStringArray(R.array.stock_price_series));
                    appData.setRecordsPriceFromBSEData(appData.getOfsSections());
                    ((OFSSectionActivity)activity).updateList(cachedContent);
                }
                break;

            case 6:
                if(activity instanceof RightIssuesActivity) {
                    appData.setRecordsPriceFromNSEData(appData.getRightIssues(), activity.getResources().getStringArray(R.array.stock_price_series));
                    appData.setRecordsPriceFromBSEData(appData.getRightIssues());
                    ((RightIssuesActivity)activity).updateList(cachedContent);
                }
                break;
        }
    }

    /**
     * A null offering counts as zero records. The total adds current, past and proposed lists, so
     * any single record returns false.
     */
    private boolean isZeroRecords(){
        Offering offering = appData.getCurrentOffering() ;
        int recordsSize = 0 ;
        if(offering != null) {
            AppDebugLog.println("offering In isZeroRecords of OfferingsActivity : " + offering.getId());
            recordsSize = recordsSize + offering.getRecords().size();
            recordsSize = recordsSize + offering.getPastRecords().size();
            recordsSize = recordsSize + offering.getProposedRecords().size();
            AppDebugLog.println("recordsSize In isZeroRecords of OfferingsActivity : " + recordsSize);
            if (recordsSize > 0) {
                return false;
            }
        }
        // Reached only when no records exist. Resetting the content dates here is a side effect of
        // every call that finds nothing.
        appData.resetOfferingContentDates();

        return true ;
    }
    // endregion

    // region BackgoundActivity Override Methods
    public void backgroundActivityComp(String tag, AppConstant.HttpRequestType requestType, Object taskObject){
        // The dialog is closed and the ongoing flag cleared before the response is read, so even a
        // null response code unblocks further paging.
        cancelProgressDialog();
        isRequestOngoing = false;
        HTTPResponseCode responseCode = appData.getResponseCode();
        if(responseCode == null){ return; }
        AppDebugLog.println("Response Code : "+appData.getResponseCode());
        // Server and network errors still refresh the list. Maintenance shows the server's message
        // instead and leaves the list unchanged.
        if ((responseCode == HTTPResponseCode.ServerError) || (responseCode == HTTPResponseCode.NetworkError)) {
            updateList(false);
        } else if ((responseCode == HTTPResponseCode.ServerMaintenance)) {
            appData.showUserAlert(this, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
        } else {
            switch (requestType) {
                case OfferingRequest:
                    if ((responseCode == HTTPResponseCode.Success) || (responseCode == HTTPResponseCode.AlreadyUpdated)) {
                        // A full refresh that finds no records anywhere is sent again as a full
                        // request; after isZeroRecords has reset the content dates. Other response
                        // codes for this request type do nothing.
                        if (!isPagingRequest && isZeroRecords()) {
                            sendNewDataRequest(this, isPagingRequest);
                        } else {
                            updateList(false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * These delegate callbacks are empty, so timeouts, code errors and progress change no state
     * here.
     */
    public void timeOut() { }
    public void codeError(int status) { }
    public void percentageDownloadCompleted(int percent, Object taskObject) { }

    public void setSearchResult(boolean searchResult) {
        // While true, reaching the bottom of the list sends no paging request.
        isSearchResult = searchResult;
    }

    /**
     * Shows the progress dialog through the activity whose type matches the current offering id,
     * using the same id-to-type mapping as updateList.
     */
    private void showProgressDialog(){
        AppDebugLog.println("In showProgressDialog of OfferingsActivity : "+activity);
        int offeringId = appData.getCurrentOfferingId() ;
        switch (offeringId) {
            case 1:
                if(activity instanceof IPOActivity) {
                    ((IPOActivity)activity).showProgressDialog();
                }
                break;

            case 2:
                if(activity instanceof SMEIPOActivity) {
                    ((SMEIPOActivity)activity).showProgressDialog();
                }
                break;

            case 3:
                if(activity instanceof NCDBondsActivity) {
                    ((NCDBondsActivity)activity).showProgressDialog();
                }
                break;

            case 4:
                if(activity instanceof BuyBacksActivity) {
                    ((BuyBacksActivity)activity).showProgressDialog();
                }
                break;

            case 5:
                if(activity instanceof OFSSectionActivity) {
                    ((OFSSectionActivity)activity).showProgressDialog();
                }
                break;

            case 6:
                if(activity instanceof RightIssuesActivity) {
                    ((RightIssuesActivity)activity).showProgressDialog();
                }
                break;
        }
    }

    /**
     * Closes the progress dialog through the activity matching the current offering id, the same
     * way showProgressDialog opens it.
     */
    private void cancelProgressDialog(){
        AppDebugLog.println("In cancelProgressDialog of OfferingsActivity : "+activity);
        int offeringId = appData.getCurrentOfferingId() ;
        switch (offeringId) {
            case 1:
                if(activity instanceof IPOActivity) {
                    ((IPOActivity)activity).cancelProgressDialog();
                }
                break;

            case 2:
                if(activity instanceof SMEIPOActivity) {
                    ((SMEIPOActivity)activity).cancelProgressDialog();
                }
                break;

            case 3:
                if(activity instanceof NCDBondsActivity) {
                    ((NCDBondsActivity)activity).cancelProgressDialog();
                }
                break;

            case 4:
                if(activity instanceof BuyBacksActivity) {
                    ((BuyBacksActivity)activity).cancelProgressDialog();
                }
                break;

            case 5:
                if(activity instanceof OFSSectionActivity) {
                    ((OFSSectionActivity)activity).cancelProgressDialog();
                }

            case 6:
                if(activity instanceof RightIssuesActivity) {
                    ((RightIssuesActivity)activity).cancelProgressDialog();
                }
                break;
        }
    }
    // endregion

    public boolean isShouldGetCurPrice() {
        return shouldGetCurPrice;
    }

    /**
     * sendNewDataRequest sets this flag again from the NSE map on every request, so a value set
     * here holds only until the next request.
     */
    public void setShouldGetCurPrice(boolean shouldGetCurPrice) {
        this.shouldGetCurPrice = shouldGetCurPrice;
    }

}
