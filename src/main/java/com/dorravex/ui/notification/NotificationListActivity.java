/*
 * Lists notification records from ApplicationData, colored by record type and narrowed by a
 * multi-choice type filter. On start every filter option is checked. The list is fetched from the
 * server when ApplicationData says a request is due; otherwise it is built from stored records. A
 * fetch posts the first stored record's id in an XML body through RequestTask and blocks touches
 * behind a progress overlay. backgroundActivityComp then clears the overlay and, on Success,
 * clears the request flag and rebuilds the list. Filter position i stands for record type i+1.
 * Tapping a row opens offering details for its type and record id, except for type 11.
 */
package com.dorravex.ui.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.notification.NotificationRecord;
import com.dorravex.data.offering.Offering;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class NotificationListActivity extends BannerAdActivity implements AdapterView.OnItemClickListener, RequestTaskDelegate
{
    private ApplicationData appData;
    private AppTheme appTheme;
    private LayoutInflater inflater;
    private Context context;

    private Toolbar toolbar;
    private ListView listView;
    /**
     * Assigned in onCreateOptionsMenu and null until the options menu is created.
     */
    public MenuItem btnFilter, btnRefresh;
    private AlertDialog.Builder filterDialog;
    /**
     * One flag per filter option, where index i means record type i+1; the filter dialog writes
     * toggles straight into this array.
     */
    private boolean checkedItems[];
    private String filterOptions[];

    private ListAdapter listAdapter;
    /**
     * Record types (1-based) currently allowed in the list; rebuilt from checkedItems on every
     * setList.
     */
    private ArrayList<Integer> selectedOptions;

    //region Screen Life Cycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);

        RelativeLayout adContainer = findViewById(R.id.adContainer);
        // The ad container is handed to the BannerAdActivity base before initialize runs.
        setAdView(adContainer);

        initialize();
    }

    private void initialize()
    {
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        context = this;
        inflater = LayoutInflater.from(this);

        setToolbar();
        selectedOptions = new ArrayList<>();

        // Records this screen's activity through ApplicationData.
        appData.logActivityEvent(this);

        filterOptions = getResources().getStringArray(R.array.notification_filter_items);
        checkedItems = new boolean[filterOptions.length];
        // Every type starts checked, so the first list shows all record types.
        for (int i = 0; i < checkedItems.length; i++)
            checkedItems[i] = true;

        setInitialUI();
        setListeners();

        // While a request is pending, the list shows the stored records built in setInitialUI
        // until the response arrives.
        if (appData.shouldSendNotificationRequest())
            sendNotificationRequest();
        else
            setList();
    }

    private void setInitialUI()
    {
        toolbar.setVisibility(View.VISIBLE);

        setList();
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for app exit confirmation instead of returning to a previous screen.
        appData.showAppExitConfirmation(this);
    }

    //endregion

    //region Delegate methods

    @Override
    public void percentageDownloadCompleted(int per, Object data)
    {
    }

    @Override
    public void timeOut()
    {

    }

    @Override
    public void codeError(int type)
    {
    }

    @Override
    public void backgroundActivityComp(String responseString, AppConstant.HttpRequestType requestType, Object object)
    {
        // The overlay is removed before any response check, so the screen becomes touchable again
        // on every outcome.
        cancelProgressDialog();

        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();
        AppDebugLog.println("Response Code : " + responseCode);

        // Null, server-error and network-error codes return silently, leaving the list as it was
        // and the request flag still set.
        if (responseCode == null || responseCode == AppConstant.HTTPResponseCode.ServerError || responseCode == AppConstant.HTTPResponseCode.NetworkError)
            return;

        // Maintenance responses show the server-supplied message instead of touching the list.
        if (responseCode == AppConstant.HTTPResponseCode.ServerMaintenance)
        {
            appData.showUserAlert(this,
                    getString(R.string.alert_title_msg),
                    appData.getResponseMsg(),
                    null);
        }
        else
        {
            switch (requestType)
            {
                case NotificationListRequest:
                    // Only Success clears the flag; any other code leaves it set, so the next
                    // start fetches again.
                    if (responseCode == AppConstant.HTTPResponseCode.Success)
                    {
                        appData.setShouldSendNotificationRequest(false);
                        setList();
                    }
                    break;
            }
        }
    }

    //endregion

    //region Option Menu Methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_list, menu);

        // Relies on the filter being item 0 and refresh being item 1 in menu_notification_list.
        btnFilter = menu.getItem(0);
        btnFilter.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        btnRefresh = menu.getItem(1);
        btnRefresh.getIcon().setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_filter:
                filterClicked();
                break;
            case R.id.action_refresh:
                sendNotificationRequest();
                break;

        }

        return false;
    }

    //endregion

    private void setListeners()
    {
        listView.setOnItemClickListener(this);
    }

    private void setToolbar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_notifications));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.icon_menu);

        menuIcon.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(menuIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                menuClicked();
            }
        });
    }

    private void menuClicked()
    {
        // The navigation icon opens the app menu through ApplicationData.
        appData.menuClicked(this);
    }

    private void filterClicked()
    {
        // A new builder is made per click; passing checkedItems makes the dialog open with the
        // current filter state.
        filterDialog = new AlertDialog.Builder(this);
        filterDialog.setTitle(getString(R.string.lbl_select))
                .setCancelable(false)
                .setMultiChoiceItems(filterOptions, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    // Empty because the dialog already records each toggle in checkedItems.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) { }
                })
                .setPositiveButton(getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // Submit rebuilds the list from whatever checkedItems now holds.
                        setList();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

        AlertDialog alt = filterDialog.create();
        alt.show();
    }

    public void sendNotificationRequest()
    {
        // Without a network, an alert is shown and neither the request nor the overlay starts.
        if (appData.isNetworkAvailable())
        {
            String requestURL = "https://service.offerings.example/getNotificationList.php";
            AppDebugLog.println("requestURL in sendNotificationRequest :" + requestURL);

            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.NotificationListRequest);
            // The delegate is set before execute so the response reaches backgroundActivityComp.
            requestTask.delegate = this;
            requestTask.execute(requestURL, getPostContent());
            // The overlay shown here is removed only in backgroundActivityComp.
            showProgressDialog();
        }
        else
        {
            appData.showUserAlert(this,
                    getString(R.string.alert_title_error),
                    getString(R.string.alert_body_network_error),
                    null);
        }
    }

    private String getPostContent()
    {
        // Stays -1 when no stored records exist; otherwise it takes the id of the first stored
        // record.
        int experimentId = -1;
        if (appData.getNotifications(true).size() > 0)
        {
            NotificationRecord record = (NotificationRecord) appData.getNotifications(true).get(0);
            experimentId = record.getId();
        }

        String dataString = "<data><recordId>%s</recordId></data>";
        // The id is converted to text before formatting, so the locale cannot change its digits;
        // an id of 42 gives "<data><recordId>42</recordId></data>".
        String postContent = String.format(Locale.getDefault(), dataString, Integer.toString(experimentId));
        AppDebugLog.println("postContent in getPostContent :" + postContent);

        return postContent;
    }

    private void setSelectedOptions()
    {
        // Loop indexes start at 1 so each added value is a record type, not an array index.
        selectedOptions.clear();
        for (int i = 1; i <= filterOptions.length; i++)
        {
            if (checkedItems[i - 1])
                selectedOptions.add(i);
        }

        // If every option is unchecked, all are checked again, so the filter can never hide every
        // type.
        if (selectedOptions.size() <= 0)
        {
            for (int i = 1; i <= filterOptions.length; i++)
            {
                checkedItems[i - 1] = true;
                selectedOptions.add(i);
            }
        }
    }

    //region UI

    private void setList()
    {
        // Must run before setNotificationRecords, which reads selectedOptions.
        setSelectedOptions();

        if (listAdapter == null)
        {
            // The empty view and adapter are attached once; later calls only refill and notify.
            listView.setEmptyView(findViewById(R.id.txtNoRecords));
            listAdapter = new ListAdapter();
            listView.setAdapter(listAdapter);
        }

        listAdapter.setNotificationRecords();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The position indexes the adapter's filtered, sorted list, not ApplicationData's list.
        NotificationRecord record = listAdapter.getNotificationRecords().get(i);

        int recordType = record.getRecordType();
        // Type 11 rows are display-only and open nothing.
        if (recordType == 11) // Stock Tips
            return;

        // The record type doubles as the offering id.
        int offeringId = recordType;
        int recordId = record.getRecordId();
        String offeringTitle = record.getTitle();

        Offering offering = appData.getOfferingById(offeringId);
        int offeringDateType = appData.getOfferingDateTypeById(offering, offeringId, recordId);

        appData.goToOfferingDetails(this, offeringId, recordId, offeringTitle, offeringDateType);
    }

    private class ListAdapter extends BaseAdapter
    {
        /**
         * Filtered, sorted copy of the stored records; cleared and refilled by
         * setNotificationRecords.
         */
        private ArrayList<NotificationRecord> notifications = new ArrayList<>();

        public ListAdapter()
        {
        }

        public ArrayList<NotificationRecord> getNotificationRecords()
        {
            return this.notifications;
        }

        public void setNotificationRecords()
        {
            this.notifications.clear();
            ArrayList<NotificationRecord> records = appData.getNotifications(true);

            // Records are kept when their type is in selectedOptions; the contains check, which
            // uses equals, prevents duplicates.
            for (int offeringId : selectedOptions)
            {
                for (NotificationRecord record : records)
                {
                    if (offeringId == record.getRecordType() && !this.notifications.contains(record))
                        this.notifications.add(record);
                }
            }

            // Sorting by NotificationRecord's natural ordering replaces the order from the nested
            // loops.
            Collections.sort(this.notifications);
            AppDebugLog.println("In setNotificationRecords : " + this.notifications.size() + " : " + records.size());
        }

        @Override
        public int getCount()
        {
            return notifications.size();
        }

        @Override
        public Object getItem(int position)
        {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CellHolder holder;

            View cell = convertView;
            if (cell == null)
            {
                holder = new CellHolder();
                cell = inflater.inflate(R.layout.cell_notification_list, parent, false);
                holder.imgDesc = cell.findViewById(R.id.imgDesc);
                holder.txtTitle = cell.findViewById(R.id.txtTitle);
                holder.txtMsg = cell.findViewById(R.id.txtMsg);
                holder.txtDateTime = cell.findViewById(R.id.txtDateTime);

                cell.setTag(holder);
            }
            else
                holder = (CellHolder) cell.getTag();

            NotificationRecord record = notifications.get(position);
            holder.txtTitle.setText(record.getTitle());
            holder.txtMsg.setText(record.getMessage());
            holder.txtDateTime.setText(record.getDateTime());

            // The IPO color is the default, so type 1 and any type not listed below use it.
            int resId = R.color.calendar_ipo_color;

            int recordType = record.getRecordType();
            switch (recordType)
            {
                case 2:
                    resId = R.color.calendar_sme_ipo_color;
                    break;
                case 3:
                    resId = R.color.calendar_ncd_bond_color;
                    break;
                case 4:
                    resId = R.color.calendar_buyback_color;
                    break;
                case 5:
                    resId = R.color.calendar_ofs_section_color;
                    break;
                case 6:
                    resId = R.color.calendar_right_issues_color;
                    break;
                case 11:
                    resId = R.color.stock_tips_color;
                    break;
            }

            // getColor turns the color resource id into a color value for the type marker.
            holder.imgDesc.setBackgroundColor(ContextCompat.getColor(NotificationListActivity.this, resId));

            return cell;
        }

        private class CellHolder
        {
            private ImageView imgDesc;
            private TextView txtTitle;
            private TextView txtMsg;
            private TextView txtDateTime;
        }
    }

    private void showProgressDialog()
    {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until cancelProgressDialog clears it.
        findViewById(R.id.bgrProgress).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void cancelProgressDialog()
    {
        findViewById(R.id.bgrProgress).setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // endregion
}
