/*
 * Shows the stored video categories, each as a bold header row followed by its videos, and asks
 * the server for the list each time the screen is created. onCreate wires the layout and banner
 * container, then initialize applies the theme, sets the empty-state text and adapter, draws the
 * stored rows and sends the request. RequestTask calls back backgroundActivityComp, which hides
 * the touch-blocking overlay and, on a Success reply to this request, rebuilds the rows by reading
 * ApplicationData again rather than parsing the reply string. Tapping a video row opens its URL
 * through an ACTION_VIEW intent; header rows are disabled.
 */
package com.dorravex.ui.videos;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dorravex.data.videos.VideoCategoryRecord;
import com.dorravex.data.videos.VideoRecord;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Video list: each category as a header row followed by its videos. Stored videos show at once, and a request for the
 * list is sent on every opening. A tap on a video opens its URL.
 */
public class VideoListActivity extends BannerAdActivity implements AdapterView.OnItemClickListener, RequestTaskDelegate
{
    /**
     * Shared instance supplying the theme, the stored video records, alerts and the response code
     * of the last request.
     */
    private ApplicationData appData;
    private AppTheme appTheme;
    private LayoutInflater inflater;

    private Toolbar toolbar;
    private ListView listView;
    private ListAdapter listAdapter;

    //region Screen Life Cycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);

        RelativeLayout adContainer = findViewById(R.id.adContainer);
        setAdView(adContainer);

        initialize();
    }

    private void initialize()
    {
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();
        inflater = LayoutInflater.from(this);

        setToolbar();
        appData.logActivityEvent(this);

        listView.setBackgroundColor(appTheme.getNormalBackgroundColor());
        TextView txtNoRecords = findViewById(R.id.txtNoRecords);
        txtNoRecords.setText(getString(R.string.msg_no_videos));
        txtNoRecords.setTextColor(appTheme.getNormalTextColor());
        // The ListView shows txtNoRecords instead of itself whenever the adapter has zero rows, so
        // with nothing stored the message stays until a reply adds rows.
        listView.setEmptyView(txtNoRecords);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // Stored rows are drawn first so the screen is filled before the reply arrives; both calls
        // need listAdapter assigned above.
        setList();
        sendVideoListRequest();
    }

    /**
     * Back asks whether to leave the app instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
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

    /**
     * As in the notification list: a null response code, a server error or a network error returns with no alert,
     * maintenance shows the server's message, and Success rebuilds the list.
     */
    @Override
    public void backgroundActivityComp(String responseString, AppConstant.HttpRequestType requestType, Object object)
    {
        // Done before any early return, so every reply, including errors, makes the window
        // touchable again.
        cancelProgressDialog();

        // The status is not passed in the arguments; it is read from the shared ApplicationData.
        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();
        AppDebugLog.println("Response Code : " + responseCode);

        // Errors return with no alert and leave the rows already shown in place.
        if (responseCode == null || responseCode == AppConstant.HTTPResponseCode.ServerError || responseCode == AppConstant.HTTPResponseCode.NetworkError)
            return;

        if (responseCode == AppConstant.HTTPResponseCode.ServerMaintenance)
        {
            appData.showUserAlert(this,
                    getString(R.string.alert_title_msg),
                    appData.getResponseMsg(),
                    null);
        }
        else if (requestType == AppConstant.HttpRequestType.VideoListRequest && responseCode == AppConstant.HTTPResponseCode.Success)
        {
            // Rows are rebuilt from ApplicationData, not from responseString; a Success reply to
            // any other request type changes nothing.
            setList();
        }
    }

    //endregion

    private void setToolbar()
    {
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar return this
        // toolbar's action bar.
        getSupportActionBar().setTitle(getString(R.string.title_videos));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.icon_menu);

        // SRC_ATOP keeps the icon's shape and paints it in the theme's tint colour.
        menuIcon.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(menuIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Navigation is left to ApplicationData, which receives this activity as the
                // caller.
                appData.menuClicked(VideoListActivity.this);
            }
        });
    }

    /**
     * Without a network only an alert is shown. With one, the overlay blocks touches until backgroundActivityComp
     * calls cancelProgressDialog.
     */
    private void sendVideoListRequest()
    {
        if (appData.isNetworkAvailable())
        {
            String requestURL = "https://service.offerings.example/videos/list";
            AppDebugLog.println("requestURL in sendVideoListRequest :" + requestURL);

            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.VideoListRequest);
            // The delegate is set before execute so the completion callback has a target.
            requestTask.delegate = this;
            // The task receives two parameters: the URL and the XML body built from the stored
            // records.
            requestTask.execute(requestURL, getPostContent());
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

    /**
     * Posts the highest stored video id, or -1 when none are stored: "<data><recordId>42</recordId></data>".
     */
    private String getPostContent()
    {
        // Starts at -1 so an empty store sends -1; stored ids 7, 42 and 13 leave 42 after the
        // loop.
        int lastVideoId = -1;
        for (VideoRecord video : appData.getAllVideoRecords())
            lastVideoId = Math.max(lastVideoId, video.getId());

        // The id is turned into text before formatting, so the locale cannot change its digits;
        // the format only substitutes it.
        String postContent = String.format(Locale.getDefault(), "<data><recordId>%s</recordId></data>", Integer.toString(lastVideoId));
        AppDebugLog.println("postContent in getPostContent :" + postContent);

        return postContent;
    }

    //region UI

    private void setList()
    {
        // Rows must be rebuilt before notifyDataSetChanged, or the ListView redraws with the old
        // count.
        listAdapter.setRows();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Header rows open nothing; a video row opens its URL with whatever app handles it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The position indexes rows directly, since no header or footer views are added to
        // listView here.
        Object row = listAdapter.getItem(i);
        if (!(row instanceof VideoRecord))
            return;

        String url = ((VideoRecord) row).getVideoUrl();
        AppDebugLog.println("Video clicked : " + url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Rows are categories (VideoCategoryRecord) each followed by its videos (VideoRecord), in stored order.
     */
    private class ListAdapter extends BaseAdapter
    {
        /**
         * Holds VideoCategoryRecord and VideoRecord objects mixed; getView, isEnabled and
         * onItemClick tell them apart with instanceof.
         */
        private ArrayList<Object> rows = new ArrayList<>();

        public void setRows()
        {
            // Clearing first keeps repeated calls, the stored list and then each Success, from
            // duplicating rows; two categories with 3 and 2 videos give 7 rows.
            rows.clear();
            for (VideoCategoryRecord category : appData.getVideoCategoryRecords())
            {
                rows.add(category);
                rows.addAll(category.getVideos());
            }
            AppDebugLog.println("In setRows of VideoListActivity : " + rows.size());
        }

        @Override
        public int getCount()
        {
            return rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions serve as ids, so an id names a different row after each rebuild.
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Disabled header rows take no clicks or selection; onItemClick still checks the type
            // as well.
            return rows.get(position) instanceof VideoRecord;
        }

        /**
         * Category rows are bold on the header colours; video rows use the cell colours.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled cell may last have shown the other kind of row, so both branches set the
            // typeface and both colours every time.
            TextView cell = (TextView) convertView;
            if (cell == null)
                cell = (TextView) inflater.inflate(R.layout.cell_video_list, parent, false);

            Object row = rows.get(position);
            if (row instanceof VideoCategoryRecord)
            {
                cell.setText(((VideoCategoryRecord) row).getTitle());
                cell.setTypeface(Typeface.DEFAULT_BOLD);
                cell.setTextColor(appTheme.getHeaderTextColor());
                cell.setBackgroundColor(appTheme.getHeaderBackgroundColor());
            }
            else
            {
                cell.setText(((VideoRecord) row).getTitle());
                cell.setTypeface(Typeface.DEFAULT);
                cell.setTextColor(appTheme.getCellNormalTextColor());
                cell.setBackgroundColor(appTheme.getCellBackgroundColor());
            }

            return cell;
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the overlay shows.
     */
    private void showProgressDialog()
    {
        findViewById(R.id.bgrProgress).setVisibility(View.VISIBLE);
        // Passing the flag as both value and mask changes only that bit of the window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void cancelProgressDialog()
    {
        findViewById(R.id.bgrProgress).setVisibility(View.GONE);
        // Clearing the bit is what lets touches reach the window again after a reply.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // endregion
}
