/*
 * Runs a screen that collects an applicant's details for an offering through two yes/no questions
 * and a list of text fields, then posts them as XML. Answering the first question shows either a
 * note or the second question, and a yes to the second reveals the fields and the apply button.
 * Tapping apply validates the phone and email cells, checks the network, shows a progress dialog
 * and starts a RequestTask with this activity as its delegate. backgroundActivityComp then closes
 * the dialog and reports the outcome. The adapter and the field readers share listViewCells,
 * indexed by row position.
 */
package com.dorravex.ui.offerings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for the apply button, both radio groups and the request's
 * completion callbacks.
 */
public class OfferingApplyActivity extends BannerAdActivity implements RequestTaskDelegate,View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Button btnApply;
    private ListView listView;
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup2;
    private RelativeLayout container2;

    private TextView txtNote1;
    private TextView txtNote2;

    private Toolbar toolbar;
    private CustomAdapter adapter;
    private AppTheme appTheme;
    private RelativeLayout subContainer;
    /**
     * Holds one inflated cell per row position, with null for a row not yet inflated.
     * CustomAdapter.getView fills it, and getContentForTextCell reads from it.
     */
    private ArrayList<View> listViewCells;
    private ApplicationData appData;
    /**
     * Non-null from showProgressDialog until cancelProgressDialog clears it. While it is set, no
     * second dialog is created.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offering_apply);

        toolbar = findViewById(R.id.toolbar);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);
        container2 = findViewById(R.id.container2);
        subContainer = findViewById(R.id.subContainer);
        listView = findViewById(R.id.listView);
        setAdView(findViewById(R.id.adContainer));
        btnApply = findViewById(R.id.btnSubmit);
        txtNote1 = findViewById(R.id.txtNote1);
        txtNote2 = findViewById(R.id.txtNote2);
        // The shared instance supplies the theme, orientation, network check, alerts and the last
        // response code and message.
        appData = ApplicationData.getSharedInstance();
        initialize();
    }

    /**
     * The order matters. appTheme must be set before setToolbar and setInitialUI read its colours,
     * and listViewCells must exist before setList builds the adapter whose getView writes to it.
     */
    private void initialize() {
        appData.setActivityOrientation(this);
        appTheme = appData.getAppTheme();
        listViewCells = new ArrayList<>();
        setToolbar();
        setInitialUI();
        setListeners();
    }

    private void setToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(getString(R.string.lbl_open_demat));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable drawable = ContextCompat.getDrawable(OfferingApplyActivity.this, R.drawable.icon_back);
        // Tints the back icon with the theme's navigation tint before it goes on the toolbar.
        drawable.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListeners() {
        btnApply.setOnClickListener(this);
        radioGroup1.setOnCheckedChangeListener(this);
        radioGroup2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing so its window does not outlive the destroyed activity.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Only the first question shows at start, because the first note and the second question
     * container are hidden. txtNote2, the list and the apply button keep their layout visibility
     * until setContainer2 first runs.
     */
    private void setInitialUI() {
        ((AppCompatRadioButton)radioGroup1.findViewById(R.id.yes1)).setTextColor(appTheme.getAccentColor());
        ((AppCompatRadioButton)radioGroup1.findViewById(R.id.no1)).setTextColor(appTheme.getAccentColor());
        ((AppCompatRadioButton)radioGroup2.findViewById(R.id.yes2)).setTextColor(appTheme.getAccentColor());
        ((AppCompatRadioButton)radioGroup2.findViewById(R.id.no2)).setTextColor(appTheme.getAccentColor());
        txtNote1.setVisibility(View.GONE);
        container2.setVisibility(View.GONE);
        setList();
    }

    /**
     * Both views are hidden first so that switching answers never leaves the other answer's view
     * visible.
     */
    private void setContainer1(int checkedId){
        AppDebugLog.println("checkedId In setContainer1 : " + checkedId);
        txtNote1.setVisibility(View.GONE);
        container2.setVisibility(View.GONE);
        // A cleared group reports -1, which matches neither case, so both views stay hidden.
        switch (checkedId){
            case R.id.no1 :
                container2.setVisibility(View.VISIBLE);
                subContainer.setVisibility(View.VISIBLE);
                // Clearing the check discards an earlier answer to question 2. If a button there
                // was checked, this fires onCheckedChanged for radioGroup2 with -1, and
                // setContainer2 then hides the list, the button and the second note.
                radioGroup2.clearCheck();
                break;
            case R.id.yes1 :
                txtNote1.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setContainer2(int checkedId){
        AppDebugLog.println("checkedId In setContainer2 : " + checkedId);
        // This uses the same reset-then-show pattern: only yes2 shows the fields and the apply
        // button, and only no2 shows the second note.
        btnApply.setVisibility(View.GONE);
        txtNote2.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        switch (checkedId){
            case R.id.no2 :
                txtNote2.setVisibility(View.VISIBLE);
                break;
            case R.id.yes2 :
                listView.setVisibility(View.VISIBLE);
                btnApply.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppDebugLog.println("In onCheckedChanged : "+ group + " : " + checkedId);
        // The group is matched by reference, so one listener can serve both groups.
        if(group == radioGroup1)
            setContainer1(checkedId);
        else if(group == radioGroup2){
            setContainer2(checkedId);
        }
    }

    /**
     * The adapter is created and attached once, and later calls only ask it to refresh its rows.
     */
    private void setList(){
        if(adapter == null){
            adapter = new CustomAdapter(this);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        applyIPOClicked();
    }

    /**
     * isValid shows its own alert on failure, so nothing more is shown here in that case. The
     * network check runs only after the input passes.
     */
    public void applyIPOClicked(){
        if(isValid()) {
            if (appData.isNetworkAvailable() == false) {
                appData.showUserAlert(this, this.getString(R.string.alert_title_message), this.getString(R.string.alert_body_network_error), null);
            } else {
                sendSuggestionRequest();
            }
        }
    }

    /**
     * The dialog opened here stays up until backgroundActivityComp cancels it.
     */
    private void sendSuggestionRequest() {
        showProgressDialog();
        String applyUrl = "https://api.offerings.example/applyIPO.php";

        // Wraps the fields in a root element. For example, keys k0 and k1 with texts "A&B" and "5"
        // give "<data><k0>A&amp;B</k0><k1>5</k1></data>".
        String postContent = String.format("<data>%s</data>", getApplyIPOXML());

        AppDebugLog.println("postContent :"+postContent);
        RequestTask requestTask = new RequestTask(applyUrl,AppConstant.HttpRequestType.ApplyIPORequest);
        // The delegate is set before execute so the completion callbacks reach this activity. The
        // URL and body are passed as the task's execute parameters.
        requestTask.delegate = this;
        requestTask.execute(applyUrl,postContent);
    }

    /**
     * Keys from apply_offering_keys_post_xml pair with cells by index. With keys k0 and k1 and
     * texts "A&B" and "5", this returns "<k0>A&amp;B</k0><k1>5</k1>".
     */
    private String getApplyIPOXML(){
        ArrayList<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(getResources().getStringArray(R.array.apply_offering_keys_post_xml)));
        String postContent = "";

        // cnt keeps the key index and the cell index in step. A key whose cell is missing or not
        // yet inflated produces an empty element. The keys are inserted as element names as they
        // stand.
        int cnt = 0;
        for (String option : options){
            postContent += String.format("<%s>%s</%s>",option,escapeXml(getContentForTextCell(cnt)),option);
            cnt += 1;
        }
        return postContent;
    }

    // User input is placed inside XML elements, so markup characters must be escaped.
    private String escapeXml(String text){
        // "&" must be replaced first. Otherwise the "&lt;" made from "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The position indexes listViewCells, which holds each cell at its row position. A row not
     * yet inflated has no input and reads as empty. The same index selects the post key in
     * getApplyIPOXML and the hint in the adapter.
     */
    private String getContentForTextCell(int position){
        // Rows past the list's end or never inflated read as "", so validation treats them as
        // empty.
        if (position >= listViewCells.size() || listViewCells.get(position) == null)
            return "";
        EditText editTxt = listViewCells.get(position).findViewById(R.id.editText);
        return editTxt.getText().toString();
    }

    /**
     * Cell 1 is read as the phone and cell 2 as the email. At least one must be non-empty, and
     * each non-empty one must match its pattern; the first failing check shows its alert and
     * returns false.
     */
    private boolean isValid(){
        String phoneStr = getContentForTextCell(1);
        String emailStr = getContentForTextCell(2);
        if(phoneStr.length() == 0 && emailStr.length() == 0){
            appData.showUserAlert(this, this.getString(R.string.alert_title_message), this.getString(R.string.alert_body_invalid_input), null);
            return false;
        }
        else if(phoneStr.length() > 0 && !Pattern.matches("^[+]?[0-9]{10,13}$", phoneStr)){
            appData.showUserAlert(this, this.getString(R.string.alert_title_message), this.getString(R.string.alert_body_invalid_input_phonenumber), null);
            return false;
        }
        else if(emailStr.length() > 0 && !Pattern.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\..+[a-zA-Z]+", emailStr)){
            appData.showUserAlert(this, this.getString(R.string.alert_title_message), this.getString(R.string.alert_body_invalid_input_emailid), null);
            return false;
        }
        return true;
    }

    /**
     * The number of rows comes from the hint array. The keyboard array is read in parallel by the
     * same index, so it must have at least as many entries.
     */
    private  class CustomAdapter extends BaseAdapter {
        private ArrayList<String> options;
        private LayoutInflater mInflater;
        private ArrayList<String> keyboardTypes;

        private CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            options = new ArrayList<>();
            keyboardTypes = new ArrayList<>();
            setOptions();
        }

        private void setOptions(){
            options.addAll(Arrays.asList(getResources().getStringArray(R.array.fields_hint_apply_offering)));
            keyboardTypes.addAll(Arrays.asList(getResources().getStringArray(R.array.apply_offering_field_keyboard)));
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CellHolder holder = new CellHolder();

            // Each position keeps its own cell in listViewCells, so a view from another row is
            // never reused. Hint, colour and input type are set when a position's cell is inflated.
            convertView = position < listViewCells.size() ? listViewCells.get(position) : null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_edittext, parent, false);
                holder.textInputLayout = (TextInputLayout)convertView.findViewById(R.id.editTextContainer);
                holder.editTxt = (EditText)convertView.findViewById(R.id.editText);
                holder.textInputLayout.setHint(options.get(position));
                holder.editTxt.setTextColor(appTheme.getAccentColor());

                // The code must be numeric, or parseInt throws NumberFormatException. Values other
                // than 1, 2 and 3 keep the layout's input type.
                int keyboardType = Integer.parseInt(keyboardTypes.get(position));

                switch (keyboardType){
                    case 1 :
                        holder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 2 :
                        holder.editTxt.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    case 3 :
                        holder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;
                }

                // Padding with nulls lets rows inflate in any order. With an empty list and
                // position 3, four nulls are added and then index 3 is set.
                while (listViewCells.size() <= position)
                    listViewCells.add(null);
                listViewCells.set(position, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Stores the two looked-up views as the cell's tag.
         */
        private class CellHolder {
            private TextInputLayout textInputLayout;
            private EditText editTxt;
        }
    }

    @Override
    public void backgroundActivityComp(String postData, AppConstant.HttpRequestType requestType, Object otherInfo) {
        // The dialog is closed first so it never stays over the alert that follows.
        cancelProgressDialog();
        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();

        if (responseCode == null || responseCode == AppConstant.HTTPResponseCode.ServerError) {
            appData.showUserAlert(this, this.getString(R.string.alert_title_error), this.getString(R.string.alert_body_server_error), null);
            return;
        } else if (responseCode == AppConstant.HTTPResponseCode.ServerMaintenance) {
            appData.showUserAlert(this, this.getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            return;
        }

        switch (requestType) {
            case ApplyIPORequest:
                if (responseCode == AppConstant.HTTPResponseCode.Success) {
                    String offeringName = "";
                    // Maps the current offering id to its label. An id other than 1 to 6 leaves an
                    // empty name in the success message.
                    switch (appData.getCurrentOfferingId()){
                        case 1 :
                            offeringName = getString(R.string.lbl_ipo);
                            break;
                        case 2 :
                            offeringName = getString(R.string.lbl_sme_ipo);
                            break;
                        case 3 :
                            offeringName = getString(R.string.lbl_bond);
                            break;
                        case 4 :
                            offeringName = getString(R.string.lbl_buy_backs);
                            break;
                        case 5 :
                            offeringName = getString(R.string.lbl_ofs_for_sale);
                            break;
                        case 6 :
                            offeringName = getString(R.string.lbl_right_issues);
                            break;
                    }
                    appData.showUserAlert(this, this.getString(R.string.alert_title_message),
                            String.format(getString(R.string.alert_body_successfully_applied_ipo), offeringName), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else if (responseCode == AppConstant.HTTPResponseCode.ServerError) {
                    appData.showUserAlert(this, this.getString(R.string.alert_title_message), this.getString(R.string.alert_body_server_error), null);
                }
                break;
        }
    }

    @Override
    public void timeOut() {
    }

    @Override
    public void codeError(int statusCode) {
    }

    @Override
    public void percentageDownloadCompleted(int percentage, Object otherInfo) {
    }

    /**
     * No dialog is shown for an activity that is finishing.
     */
    private void showProgressDialog(){
        if (!isFinishing()){
            if (pDialog == null){
                pDialog =  ProgressDialog.show(this, getResources().getString(R.string.alert_title_loading),
                        getResources().getString(R.string.alert_body_wait));
            }
        }
    }

    /**
     * The reference is cleared only when the dialog was showing, so the next request creates a
     * fresh dialog. While the activity is finishing, nothing is done here and onDestroy dismisses
     * it instead.
     */
    private void cancelProgressDialog() {
        if(!isFinishing()) {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.cancel();
                    pDialog = null;
                }
            }
        }
    }
}
