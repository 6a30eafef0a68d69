/*
 * Collects a suggestion form shown as a list of input cells, checks two of its fields, and posts
 * the entries as XML to a server. onCreateView inflates the layout once and wires a CustomAdapter
 * whose getView records each inflated cell in listViewCells by position. On submit, the typed text
 * is read back out of those recorded views. isValid runs before the network check, and only then
 * does sendSuggestionRequest show a progress dialog and start a RequestTask with this fragment as
 * delegate. backgroundActivityComp receives the outcome, dismisses the dialog and reports the
 * result, finishing the host activity on success.
 */
package com.dorravex.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.basicviews.CustomEditText;
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class SuggestFutureFragment extends Fragment implements RequestTaskDelegate, View.OnClickListener {

    private ListView listView;
    /**
     * Row views indexed by list position, filled by CustomAdapter.getView and read by
     * getContentForTextCell and setCellSelected; positions not yet inflated hold null or lie past
     * the end of the list.
     */
    private ArrayList<View> listViewCells;
    private CustomAdapter adapter;
    private Button btnSuggetion;

    private SupportActivity supportActivity;
    private ApplicationData appData;
    /**
     * Cached root view, kept across onCreateView calls so the fragment reuses the same inflated
     * rows and typed text instead of rebuilding them.
     */
    private View view = null;
    private AppTheme appTheme;
    /**
     * Non-null only while a request is in flight; set by showProgressDialog and cleared by
     * cancelProgressDialog.
     */
    private ProgressDialog pdialog;

    public SuggestFutureFragment() {
    }

    /**
     * Called by SupportActivity when tab 0 is selected; it only logs.
     */
    public void tabChanged() {
        AppDebugLog.println("In tabChanged of SuggestFutureFragment : ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppDebugLog.println("In onCreateView of SuggestFutureFragment : ");
        // Inflation and setup run only on the first call; later calls return the cached view, so
        // initialize and its listener wiring happen once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_suggest_future, container, false);
            setHasOptionsMenu(true);
            listView = (ListView) view.findViewById(R.id.listView);
            btnSuggetion = (Button) view.findViewById(R.id.btnSuggestion);
            appData = ApplicationData.getSharedInstance();
            // The cast requires the host to be SupportActivity, which also receives the ad
            // container below.
            supportActivity = (SupportActivity) getActivity();
            RelativeLayout adRelativeLayout = (RelativeLayout) view.findViewById(R.id.adContainer);
            supportActivity.setAdView(adRelativeLayout);
            initialize();
        }
        return view;
    }

    /**
     * Order matters: appTheme must be set before setAdapter, because getView reads its text color
     * when cells inflate.
     */
    private void initialize(){
        appData.setActivityOrientation(supportActivity);
        appTheme = appData.getAppTheme();
        listViewCells = new ArrayList<View>();
        setAdapter();
        setListners();
    }

    private void setListners(){
        btnSuggetion.setOnClickListener(this);
    }

    private void setAdapter(){
        // The adapter is built once; repeated calls only ask the list to redraw.
        if (adapter == null) {
            adapter = new CustomAdapter(supportActivity);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        submitClicked();
    }

    /**
     * Validation runs first, so an invalid field raises its alert even when offline; the request
     * is sent only when both checks pass and a network is available.
     */
    public void submitClicked(){
        if(isValid()){
            if (!appData.isNetworkAvailable()) {
                appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), getString(R.string.alert_body_network_error), null);
            } else {
                sendSuggestionRequest();
            }
        }
    }

    private void sendSuggestionRequest() {
        showProgressDialog();
        String postContent = String.format("<data>%s<type>%s</type></data>", getSuggestionXML(), 1);
        AppDebugLog.println("postContent :" + postContent);
        RequestTask requestTaskSuggestion = new RequestTask("https://api.example/sendsuggestion.php", AppConstant.HttpRequestType.SuggestionRequest);
        // Setting the delegate before execute ensures backgroundActivityComp receives the
        // completion.
        requestTaskSuggestion.delegate = this;
        requestTaskSuggestion.execute("https://api.example/sendsuggestion.php", postContent);
    }

    // Wraps each cell's text in an element named by the matching key
    private String getSuggestionXML() {
        // Key i is paired with listViewCells row i. Rows that were never inflated read as an
        // empty string.
        ArrayList<String> keys = new ArrayList<>();
        String[] array = getResources().getStringArray(R.array.suggestion_keys_post_xml);
        keys.addAll(Arrays.asList(array));
        String xmlToPost = "";
        int i = 0;
        for (String key : keys) {
            // htmlEncode escapes markup characters in the typed text, so "a<b & c" is sent as
            // "a&lt;b &amp; c" and cannot break the element structure; the key itself is inserted
            // as it stands in the resource.
            xmlToPost += String.format("<%s>%s</%s>", key, TextUtils.htmlEncode(getContentForTextCell(i)), key);
            i++;
        }
        return xmlToPost;
    }

    /**
     * Returns the text of the edit text in a row. Rows past the recorded list or not inflated yet
     * give an empty string, as does any cell type other than 1 or 2; both handled types are the
     * layouts getView inflates, and both carry the R.id.editText id.
     */
    private String getContentForTextCell(int row) {
        if (row >= listViewCells.size() || listViewCells.get(row) == null) {
            return "";
        }
        View view = listViewCells.get(row);
        EditText editTextName = null;
        int type = adapter.getCellType(row);
        String txtStr = "";
        switch (type) {
            case 1:
                editTextName = (EditText) view.findViewById(R.id.editText);
                txtStr = editTextName.getText().toString();
                return txtStr;
            case 2:
                editTextName = (EditText) view.findViewById(R.id.editText);
                txtStr = editTextName.getText().toString();
                return txtStr;
        }
        return txtStr;
    }

    private boolean isValid(){
        String name = getContentForTextCell(1);
        String mobile = getContentForTextCell(2);

        if (name.length() == 0 || ! Pattern.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\..+[a-zA-Z]+", name)) {
            setCellSelected(1);
            String alertMsg = getString(R.string.alert_body_invalid_input_emailid);
            appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), alertMsg, null);
            return false;
        }

        if (mobile.length() == 0 || ! Pattern.matches("^[+]?[0-9]{10,13}$", mobile)) {
            setCellSelected(2);
            String alertMsg = getString(R.string.alert_body_invalid_input_phonenumber);
            appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), alertMsg, null);
            return false;
        }

        return true;
    }

    /**
     * Moves focus to the edit text of the given row so the user lands on the field that failed
     * validation.
     */
    private void setCellSelected(int row) {
        View view = listViewCells.get(row);
        EditText editTextName = (EditText) view.findViewById(R.id.editText);
        editTextName.requestFocus();
    }

    @Override
    public void backgroundActivityComp(String url, AppConstant.HttpRequestType type, Object object) {
        // The dialog is dismissed first, whatever the outcome, so it does not outlive the request.
        cancelProgressDialog();
        AppConstant.HTTPResponseCode code = appData.getResponseCode();
        if(code == AppConstant.HTTPResponseCode.ServerMaintenance){
            appData.showUserAlert(supportActivity, getString(R.string.alert_title_msg), appData.getResponseMsg(), null);
            return;
        }

        switch (type) {
            case SuggestionRequest: {
                // Success shows a confirmation whose button finishes the host activity;
                // ServerError shows a generic alert, and any other code shows nothing.
                if (code == AppConstant.HTTPResponseCode.Success) {
                    AppDebugLog.println("successfullly send  SuggestionRequest");
                    String msg = getString(R.string.alert_body_send_suggetion);
                    appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                             supportActivity.finish();
                        }
                    });
                } else if (code == AppConstant.HTTPResponseCode.ServerError) {
                    String alertMsg = getString(R.string.alert_body_server_error);
                    appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), alertMsg, null);
                }
                break;
            }

        }
    }

    private void showProgressDialog() {
        // The null check stops a second submit from stacking another dialog while one is showing.
        if (pdialog == null) {
            String title = getResources().getString(R.string.alert_title_loading);
            String msg = getResources().getString(R.string.alert_body_wait);
            pdialog = ProgressDialog.show(supportActivity, title, msg);
        }
    }

    private void cancelProgressDialog() {
        if (pdialog != null) {
            pdialog.dismiss();
            // Clearing the reference lets the next request create a fresh dialog.
            pdialog = null;
        }
    }

    public void tabUnSelected() {
    }

    @Override
    public void percentageDownloadCompleted(int percent, Object object) {

    }

    @Override
    public void timeOut() {

    }

    @Override
    public void codeError(int code) {

    }

    /**
     * Builds one row per entry of the hint array; the hint, cell-type and keyboard-type arrays are
     * read in parallel by position, so the other two need at least as many entries as the hints.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<String> options;
        private ArrayList<String> types;
        private ArrayList<String> keyboardTypes;

        private class CellHolder {
            private TextInputLayout textInputLayout;
            private EditText editTxt;
        }

        private CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            options = new ArrayList<String>();
            types = new ArrayList<String>();
            keyboardTypes = new ArrayList<String>();
            setOptions();
        }

        private void setOptions() {
            String[] array = getResources().getStringArray(R.array.fields_hint_suggestion);
            options.addAll(Arrays.asList(array));
            array = getResources().getStringArray(R.array.fields_type_suggestion);
            types.addAll(Arrays.asList(array));
            array = getResources().getStringArray(R.array.suggestion_field_keyboard);
            keyboardTypes.addAll(Arrays.asList(array));
        }

        public int getCount() {

            return options.size();
        }


        public Object getItem(int position) {

            return options.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Types are stored as strings and parsed on each call; a non-numeric entry throws
         * NumberFormatException.
         */
        private int getCellType(int position){
            return Integer.parseInt(types.get(position));
        }

        /**
         * Each position is its own view type, with the type count equal to the row count, so
         * ListView only hands a recycled view back to the position that created it; this keeps
         * each listViewCells entry pointing at the right row.
         */
        public int getItemViewType(int position) {
            return position;
        }

        public int getViewTypeCount() {

            return getCount();

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder = new CellHolder();
            int viewType = getCellType(position);

            // A fresh view is built only when none is recycled; type 1 also sets an input type
            // from keyboardTypes, while type 2 keeps the layout's own.
            if (convertView == null) {
                switch (viewType) {
                    case 1:
                        convertView = mInflater.inflate(R.layout.cell_edittext, parent,false);
                        holder.textInputLayout = (TextInputLayout)  convertView.findViewById(R.id.editTextContainer);
                        holder.editTxt = (EditText) convertView.findViewById(R.id.editText);
                        holder.editTxt.setTextColor(appTheme.getCellCurrentTextColor());
                        holder.textInputLayout.setHint(options.get(position));
                        ((CustomEditText) holder.editTxt).setBackground();

                        int keyboardType = Integer.parseInt(keyboardTypes.get(position));
                        // 1 gives plain text, 2 a phone keypad, 3 an email keyboard; any other
                        // value leaves the default input type.
                        switch(keyboardType){
                            case 1:{
                                holder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
                                break;
                            }
                            case 2:{
                                holder.editTxt.setInputType(InputType.TYPE_CLASS_PHONE);
                                break;
                            }
                            case 3:{
                                holder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            }
                        }
                        break;
                    case 2:
                        convertView = mInflater.inflate(R.layout.cell_multiline_edittext, parent,false);
                        holder.textInputLayout = (TextInputLayout)  convertView.findViewById(R.id.editTextContainer);
                        holder.editTxt = (EditText) convertView.findViewById(R.id.editText);
                        holder.editTxt.setTextColor(appTheme.getCellCurrentTextColor());
                        holder.textInputLayout.setHint(options.get(position));
                        ((CustomEditText) holder.editTxt).setBackground();
                        break;
                }
                // Pads with nulls so set works when a later position inflates first; for example,
                // position 3 inflating into an empty list adds four nulls and then fills index 3.
                while (listViewCells.size() <= position) {
                    listViewCells.add(null);
                }
                listViewCells.set(position, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }
            return convertView;
        }
    }
}
