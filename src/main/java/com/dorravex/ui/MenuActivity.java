/*
 * Shows a themed menu of offerings and other screens. The rows come from the ids in the
 * offering_list_ids string array, resolved through the shared ApplicationData. Tapping a row
 * stores its id as the selected menu option. For ids of 6 or less it also makes that id the
 * current offering and, half a second later, asks the registered offering-change listener to
 * refresh. goToSelectedScreen then starts the activity mapped to the stored id and finishes this
 * one with a slide animation. Back and the toolbar back icon also go through goToSelectedScreen,
 * so leaving the menu always heads to the screen for the stored id.
 */
package com.dorravex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.Offering;
import com.dorravex.ui.calendar.IPOCalendarActivity;
import com.dorravex.ui.notification.NotificationListActivity;
import com.dorravex.ui.offerings.BuyBacksActivity;
import com.dorravex.ui.offerings.IPOActivity;
import com.dorravex.ui.offerings.NCDBondsActivity;
import com.dorravex.ui.offerings.OFSSectionActivity;
import com.dorravex.ui.offerings.RightIssuesActivity;
import com.dorravex.ui.offerings.SMEIPOActivity;
import com.dorravex.ui.quiz.QuizActivity;
import com.dorravex.ui.settings.SettingsActivity;
import com.dorravex.ui.videos.VideoListActivity;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

public class MenuActivity extends BannerAdActivity implements AdapterView.OnItemClickListener
{
    /**
     * Shared state that supplies the offerings, the theme, the selected menu option id and the
     * content dates; it is assigned in initialize, so every method below depends on onCreate
     * having run.
     */
    private ApplicationData appData;
    private LayoutInflater inflater;
    private Context context;
    private AppTheme appTheme;

    private Toolbar toolbar;
    private ListView listView;
    /**
     * Menu rows in the order of offering_list_ids; ids that ApplicationData cannot resolve are
     * skipped, so a row position need not equal its array position, and both the adapter and
     * onItemClick index this list by row position.
     */
    private ArrayList<Offering> offerings;

    /**
     * Created on the first setList call and reused afterwards.
     */
    private Adapter adapter;

    //region Screen Life Cycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listview);

        RelativeLayout adContainer = findViewById(R.id.adContainer);
        // The ad container is handed to the BannerAdActivity base before initialize runs.
        setAdView(adContainer);

        // initialize relies on toolbar and listView already being found, because setToolbar and
        // setList use them.
        initialize();
    }

    private void initialize()
    {
        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();

        context = this;
        inflater = LayoutInflater.from(this);

        // setToolbar reads appTheme, so it has to follow the two assignments above.
        setToolbar();

        offerings = new ArrayList<>();

        // Every entry must be a numeric string, because Integer.parseInt throws
        // NumberFormatException on anything else; for example the entry "3" looks up offering id
        // 3.
        String[] offeringListIds = getResources().getStringArray(R.array.offering_list_ids);
        for (String title : offeringListIds)
        {
            int listId = Integer.parseInt(title);

            Offering offering = appData.getOfferingById(listId);
            // Ids with no matching offering are dropped silently rather than shown as empty rows.
            if (offering != null)
                offerings.add(offering);
        }

        // offerings must be filled before this call, because the adapter reads that list directly.
        setInitialUI();
        setListeners();
    }

    private void setInitialUI()
    {
        toolbar.setVisibility(View.VISIBLE);
        setList();

        setBottomBar();
    }

    //endregion

    //region Option Menu Methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        Toast.makeText(getApplicationContext(), "onBackPressed", Toast.LENGTH_SHORT).show();
        // Other items do nothing here but are still reported as handled, because the method
        // returns true.
        if (id == R.id.action_settings) {
            goToSettings();
        }

        return true;
    }

    //endregion

    private void setListeners()
    {
        listView.setOnItemClickListener(this);
    }

    private void setToolbar()
    {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setTitle(getString(R.string.title_menu_screen));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());

        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.icon_back);

        // SRC_ATOP paints the theme tint over the icon's opaque pixels only, so the arrow keeps
        // its shape.
        backIcon.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectedScreen();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back does not simply finish the menu; it navigates to the screen for the stored selected
        // id.
        goToSelectedScreen();
    }

    private void goToSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Marks the Settings screen as having been opened from this menu.
        intent.putExtra("isFromMenu", true);
        startActivity(intent);
        // The menu finishes after starting Settings, so it does not stay on the back stack.
        closeScreen();
    }

    private void closeScreen()
    {
        finish();
        // overridePendingTransition is called right after finish so the custom slide replaces the
        // default close animation.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    private void goToSelectedScreen()
    {
        Intent intent = null;

        // Ids 1 to 6 map to the offering screens and 7 to 10 to the other screens. Id 11 shows a
        // confirmation dialog instead of building an intent. Any other id leaves intent null, so
        // nothing starts and the menu stays open.
        switch (appData.getSelectedMenuOptionId())
        {
            case 1:
                intent = new Intent(this, IPOActivity.class);
                break;
            case 2:
                intent = new Intent(this, SMEIPOActivity.class);
                break;
            case 3:
                intent = new Intent(this, NCDBondsActivity.class);
                break;
            case 4:
                intent = new Intent(this, BuyBacksActivity.class);
                break;
            case 5:
                AppDebugLog.println("OFSSectionActivity");
                intent = new Intent(this, OFSSectionActivity.class);
                break;
            case 6:
                AppDebugLog.println("RightIssuesActivity");
                intent = new Intent(this, RightIssuesActivity.class);
                break;
            case 7:
                intent = new Intent(this, IPOCalendarActivity.class);
                break;
            case 8:
                intent = new Intent(this, VideoListActivity.class);
                break;
            case 9:
                intent = new Intent(this, NotificationListActivity.class);
                break;
            case 10:
                intent = new Intent(this, QuizActivity.class);
                break;
            case 11:
                // intent stays null on this path, so the menu is not closed and the dialog appears
                // on top of it.
                openExistingStockApp();
                break;
        }

        // Only when a screen was chosen is it started and the menu closed.
        if (intent != null)
        {
            startActivity(intent);
            closeScreen();
        }
    }

    private void openExistingStockApp()
    {
        AppDebugLog.println("openExistingStockApp");
        // The listener runs only when the positive button is pressed; the null passed last means
        // Cancel just dismisses the dialog.
        appData.showConfirmationAlert(this,
                getString(R.string.alert_title_message),
                getString(R.string.alert_body_open_existing_app),
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String appURL = "com.nortevia.stockguide";

                        // Launch the installed app, otherwise open its store page
                        Intent intent = getPackageManager().getLaunchIntentForPackage(appURL);
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity; in that case the package's store page is
                        // opened through ApplicationData.
                        if (intent == null)
                            appData.openApplicationInPlayStore(MenuActivity.this, appURL);
                        else
                        {
                            startActivity(intent);
                        }
                    }
                },
                null);
    }

    //region UI

    private void setBottomBar()
    {
        TextView txtAppVersion = findViewById(R.id.txtAppVersion);
        // The version name from ApplicationData is shown with a "v " prefix.
        txtAppVersion.setText("v " + appData.getAppVersionName());

        TextView txtContentUpdateTime = findViewById(R.id.txtContentUpdateTime);
        // Both dates are concatenated exactly as ApplicationData returns them; a null value would
        // appear as the text "null".
        txtContentUpdateTime.setText("IPO : " + appData.getIPOContentDate() + " & SME : " + appData.getSMEIPOContentDate());
    }

    private void setList()
    {
        // The adapter is created once; later calls only notify it, so the check mark moves to a
        // newly selected row.
        if (adapter == null)
        {
            adapter = new Adapter();
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer offerings list live, so any change to that list needs a notifyDataSetChanged
     * call before the ListView sees it.
     */
    private class Adapter extends BaseAdapter
    {
        public Adapter()
        {
        }

        @Override
        public int getCount()
        {
            return offerings.size();
        }

        @Override
        public Object getItem(int position)
        {
            return offerings.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row position doubles as the item id; offering ids are read from the list itself
            // where they are needed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CellHolder holder;

            View cell = convertView;
            // A new cell is inflated only when there is none to recycle; its child views are
            // cached in a CellHolder stored as the tag.
            if (cell == null)
            {
                holder = new CellHolder();

                cell = inflater.inflate(R.layout.cell_menu, parent, false);
                holder.imgIcon = cell.findViewById(R.id.icon);
                holder.txtLbl = cell.findViewById(R.id.txtLbl);
                holder.iconChecked = cell.findViewById(R.id.iconChecked);
                holder.divider = cell.findViewById(R.id.divider);

                cell.setTag(holder);
            }
            else
                holder = (CellHolder) cell.getTag();

            Offering offering = offerings.get(position);

            // getResId turns the offering's icon name into a drawable resource id, looking it up
            // in R.drawable.
            int resId = appData.getResId(offering.getIcon(), MenuActivity.this, R.drawable.class);

            holder.imgIcon.setImageResource(resId);
            holder.txtLbl.setText(offering.getTitle());

            // Every row first gets the normal colors and reduced alpha, because a recycled cell
            // may still carry the highlight of the row it showed before.
            holder.imgIcon.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
            holder.txtLbl.setTextColor(appTheme.getCellNormalTextColor());

            holder.imgIcon.setAlpha(appTheme.getAlpha07F());
            holder.txtLbl.setAlpha(appTheme.getAlpha07F());
            holder.divider.setAlpha(appTheme.getAlpha07F());

            // The check mark is hidden by default for the same recycling reason.
            holder.iconChecked.setVisibility(View.INVISIBLE);

            // Only the row whose id equals the stored selection gets full alpha, the current
            // colors and a visible check mark.
            if (offering.getId() == appData.getSelectedMenuOptionId())
            {
                holder.imgIcon.setAlpha(appTheme.getAlpha());
                holder.txtLbl.setAlpha(appTheme.getAlpha());
                holder.divider.setAlpha(appTheme.getAlpha());
                holder.iconChecked.setAlpha(appTheme.getAlpha());

                holder.imgIcon.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
                holder.txtLbl.setTextColor(appTheme.getCellCurrentTextColor());
                holder.iconChecked.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
                holder.iconChecked.setVisibility(View.VISIBLE);
            }

            // The icon tint is set once more with the same id test, so the final tint matches what
            // the branch above chose.
            holder.imgIcon.setColorFilter(offering.getId() == appData.getSelectedMenuOptionId() ? appTheme.getCellButtonCurrentColor() : appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
            holder.divider.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);

            return cell;
        }

        /**
         * Caches the four child views so findViewById runs once per inflated cell rather than on
         * every bind.
         */
        private class CellHolder
        {
            private ImageView imgIcon;
            private TextView txtLbl;
            private ImageView iconChecked;
            private ImageView divider;
        }
    }

    // endregion

    // region Interface Methods

    private boolean isOfferingOption(Offering offering)
    {
        // Ids up to 6 count as offerings, matching the offering screens in goToSelectedScreen.
        return (offering.getId() <= 6);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Offering offering = offerings.get(position);
        int selectedOptionId = offering.getId();

        // The new id is stored before navigating, so goToSelectedScreen and the adapter's
        // highlight both see it.
        appData.setSelectedMenuOptionId(selectedOptionId);
        AppDebugLog.println("In onItemClick of MenuActivity : " + selectedOptionId + " : " + offering.getTitle());

        boolean isOfferingOption = isOfferingOption(offering);
        if (isOfferingOption)
        {
            appData.setCurrentOfferingId(selectedOptionId);
            // The current offering id is stored before setCurrentOffering is called.
            appData.setCurrentOffering();

            // new Handler() binds to the UI thread's looper here, so the callback runs on that
            // thread 500 ms later. updateList receives true when the current offering id is not
            // among the requested offerings; for example, id 2 that has not been requested gives
            // updateList(true).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // No listener may be registered, in which case nothing is refreshed.
                    if (appData.getOfferingChangeListener() != null)
                        appData.getOfferingChangeListener().updateList(!appData.getRequestedOfferings().contains(appData.getCurrentOfferingId()));
                }
            }, 500);
        }

        // The highlight is refreshed before the screen switch.
        setList();
        goToSelectedScreen();
    }

    //endregion
}
