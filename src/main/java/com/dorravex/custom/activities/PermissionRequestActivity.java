/*
 * Extends the ad activities with a runtime-permission flow and a themed toolbar search.
 * setPermissionView stores the permissions and callback and then asks only for the ones not yet
 * granted, calling back at once if there are none. The result handler calls back when every result
 * is granted. It offers a retry alert, handled by onClick, when a denial may still show a
 * rationale. It offers a settings alert when a denial cannot be asked again; after returning from
 * settings, onResume re-checks once. For search, setSearchView wires the menu's search item and
 * records each item's visibility. Expanding the search hides the other items and collapsing
 * restores them, and every text change goes to the SearchListInterface.
 */
package com.dorravex.custom.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.PermissionRequestInterface;
import com.dorravex.interfaces.SearchListInterface;
import com.nortevia.dorravex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity itself serves as the retry-alert listener, the query-text listener and the
 * expand/collapse listener, so it passes this to each.
 */
public class PermissionRequestActivity extends InterstitialAdActivity implements DialogInterface.OnClickListener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private ApplicationData appData;


    // Permission request
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1111;

    private String[] permissions;
    private PermissionRequestInterface permissionRequestInterface;
    /**
     * Set when the settings page is opened, and consumed by the next onResume.
     */
    private boolean isPermissionCheck;


    /* Searching */

    // Variables
    private int themeColor;
    private int curTabIndex;

    // UI Holders : Search view
    public MenuItem btnSearch;
    private SearchView searchView;
    private Menu menu;
    /**
     * Maps each menu item to its visibility at setSearchView time, so collapsing the search can
     * restore it.
     */
    private HashMap<MenuItem, Boolean> menuItemStates;
    private SearchListInterface searchListInterface;
    private AppTheme appTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data partition
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        isPermissionCheck = false;
        // Created here because setMenuItemsInitialStates clears and fills this map.
        menuItemStates = new HashMap<MenuItem, Boolean>();

        if (appTheme != null) {
            themeColor = appTheme.getNavigationBarTintColor();
        }
    }

    /* Permissions */

    public void setPermissionView(String[] permissions, PermissionRequestInterface permissionRequestInterface) {
        // The request starts as soon as the permissions are stored, so the array must be non-null
        // and the callback ready before this call.
        this.permissions = permissions;
        this.permissionRequestInterface = permissionRequestInterface;

        requestPermissions();
    }

    private void requestGranted() {

        if (permissionRequestInterface != null) {
            permissionRequestInterface.requestGranted();
        }
    }

    // Permission
    private void requestPermissions() {

        // Data partition
        Context context = appData.getAppContext();

        // Permission : Filter & add not granted Permissions
        ArrayList<String> requiredPermissions = new ArrayList<>();
        for (String permission : permissions) {

            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);
            // Only names not yet granted are collected. For example, of three names with one
            // already granted, only the other two go to the system request.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }

        // Permission : Request
        AppDebugLog.println("requiredPermissions In requestPermissions : " + requiredPermissions.size());
        if (requiredPermissions.size() > 0) {
            // This is the activity's requestPermissions(String[], int), not the no-argument method
            // of this class.
            requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            // With nothing missing, no system dialog appears and the callback fires directly.
            requestGranted();
        }
    }

    // Request : callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Result
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Variables
        boolean showRationale;

        // Result : Collect request grantResults
        AppDebugLog.println("In onRequestPermissionsResult : " + requestCode + " : " + permissions.length + " : " + grantResults.length);
        // Results are keyed by name, so a duplicate name keeps its last result. Empty arrays mean
        // the request was interrupted, so isGrantedAll starts false.
        HashMap<String, Integer> permissionResults = new HashMap<>();
        // Each name is paired with the result at the same index.
        for (int ii = 0; ii < permissions.length; ii++) {
            permissionResults.put(permissions[ii], grantResults[ii]);
        }

        // Result : Check & request permissions
        boolean isNeverAskAgain = false;
        boolean isGrantedAll = grantResults.length > 0;
        // Any denial that can show a rationale makes isGrantedAll false. The first denial with no
        // rationale is treated as never-ask-again and ends the scan.
        for (String permission : permissionResults.keySet()) {

            if (permissionResults.get(permission) == PackageManager.PERMISSION_GRANTED) {
                AppDebugLog.println("Permission & result In onRequestPermissionsResult : GRANTED : " + permission);
            } else {

                //  Check showRationaleAlert in response : request permission
                showRationale = shouldShowRequestPermissionRationale(permission);
                AppDebugLog.println("showRationale In onRequestPermissionsResult : " + showRationale + " : " + permission);
                if (showRationale) {
                    AppDebugLog.println("Permission & result In onRequestPermissionsResult : DENIED : " + permission);
                    isGrantedAll = false;
                } else {
                    isNeverAskAgain = true;
                    break;
                }
            }
        }

        //  Check showRationaleAlert in response : request permission
        AppDebugLog.println("isNeverAskAgain In onRequestPermissionsResult : " + isNeverAskAgain);
        if (isNeverAskAgain) {

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToSettings();
                }
            };

            // The settings alert has a single action, which opens this app's details page.
            appData.showUserAlert(PermissionRequestActivity.this, getString(R.string.alert_title_message), getString(R.string.alert_body_settings_permission), clickListener);
        } else {

            if (isGrantedAll) {

                requestGranted();
            } else {

                String title = getString(R.string.alert_title_message);
                String message = getString(R.string.alert_body_permission_not_granted);
                String positive_button = getString(R.string.btn_retry);
                String negative_button = getString(R.string.btn_cancel);

                // This activity is passed as both button listeners, so Retry and Cancel both
                // arrive in onClick below.
                appData.showConfirmationAlert(PermissionRequestActivity.this, title, message, positive_button, negative_button, PermissionRequestActivity.this, PermissionRequestActivity.this);
            }
        }
    }

    /* App details : Settings  */

    private void goToSettings() {

        // Variables
        Intent settingsIntent;

        settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app selects its own details page in system settings.
        settingsIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(settingsIntent);

        // Re-check permissions when returning from settings
        isPermissionCheck = true;
    }


    /* Handle alert click event */

    // Retry alert
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Retry runs the whole check again, so permissions granted in the meantime are filtered
        // out. Cancel does nothing, and the granted callback is not called.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                requestPermissions();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isPermissionCheck) {
            requestPermissions();
        }
        // The flag is cleared after the check, so only the first resume after settings asks again.
        isPermissionCheck = false;
    }


    /* Searching */

    public void setCurTabIndex(int curTabIndex) {
        this.curTabIndex = curTabIndex;
    }

    public void setSearchListInterface(SearchListInterface searchListInterface) {
        this.searchListInterface = searchListInterface;
    }

    /**
     * Requires action_search with a SearchView action view. Any failure is logged, and the
     * remaining setup steps are skipped; a failed reflective cursor access is only logged.
     */
    public void setSearchView(Menu menu) {

        try {
            this.menu = menu;

            /* Search View */

            // Assigning the Property Values
            btnSearch = menu.findItem(R.id.action_search);
            // The search icon is tinted with the theme colour using SRC_ATOP, which keeps the
            // icon's shape.
            btnSearch.getIcon().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            searchView = (SearchView) btnSearch.getActionView();
            // Item visibilities are recorded as soon as the menu is known, before any expand can
            // hide them.
            setMenuItemsInitialStates();

            // Search text styling
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(themeColor);
            searchEditText.setHintTextColor(themeColor);
            searchEditText.setBackgroundResource(R.drawable.bgr_search_edittext);

            try {
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                fCursorDrawableRes.set(searchEditText, R.drawable.bgr_search_edittext_cursor);
            } catch (Exception cursorException) {
                AppDebugLog.println("Exception : " + cursorException.getLocalizedMessage());
            }

            // Search text listener
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(PermissionRequestActivity.this);

            // Search config
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Search configuration comes from the searchable info registered for this activity's
            // component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // On Expand & Collapse listener
            MenuItem item = btnSearch;
            item.setOnActionExpandListener(PermissionRequestActivity.this);

        } catch (Exception exception) {
            exception.printStackTrace();
            AppDebugLog.println("Exception : " + exception.getLocalizedMessage());
        }
    }

    private void showSearchResult(String queryString) {

        if (searchListInterface != null) {
            // The query is passed unchanged, including an empty string when the field is cleared.
            searchListInterface.searchList(queryString);
        }
    }

    public void closeSearchView() {

        if (btnSearch != null) {
            // Collapsing fires onMenuItemActionCollapse, which restores the other menu items.
            MenuItemCompat.collapseActionView(btnSearch);
        }
    }

    public void setMenuItemsInitialStates() {

        // Clearing first means a second call records the current menu afresh instead of mixing in
        // old items.
        menuItemStates.clear();

        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem tempItem = menu.getItem(i);
            menuItemStates.put(tempItem, tempItem.isVisible());
        }
    }

    /* Searching UI updates */
    private void showHideItems(boolean value) {

        // The search item itself is skipped. Hiding sets every other item invisible, and showing
        // restores each item's recorded visibility.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem tempItem = menu.getItem(i);
            if (tempItem != null) {
                if (tempItem != btnSearch) {
                    if (value) {
                        tempItem.setVisible(menuItemStates.get(tempItem));
                    } else {
                        tempItem.setVisible(value);
                    }
                }
            }
        }
    }

    /* Search listeners */

    // Search : Text Changes  listener
    @Override
    public boolean onQueryTextSubmit(String queryString) {

        // Returning false leaves submission to the SearchView's default handling; filtering
        // happens on text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String queryString) {

        showSearchResult(queryString);

        // Every change in the text, keystroke by keystroke, filters the list.
        return true;
    }

    // Search : Expand & Collapse listener
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        showHideItems(false);

        // Returning true lets the expand proceed after the other items are hidden.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        showHideItems(true);

        // Returning true lets the collapse proceed after the items are restored.
        return true;
    }
}
