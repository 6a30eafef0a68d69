/*
 * Builds a contact form from resource arrays, checks the email and phone fields, and posts the
 * entered text to a suggestion endpoint. onCreateView inflates the layout once and calls
 * initialize, which attaches the inner adapter to the list and the submit button to onClick. The
 * adapter records each row view it inflates in listViewCells, and getContentForTextCell reads
 * field text back from that list by row index. A submit runs isValid, then sendSuggestionRequest
 * builds an XML body and starts a RequestTask. Its result arrives in backgroundActivityComp, which
 * dismisses the progress dialog and shows an alert based on the response code held by
 * ApplicationData.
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
import com.dorravex.data.AppConstant;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class ContactUsFragment extends Fragment implements android.view.View.OnClickListener, RequestTaskDelegate {


    private ListView listView;
    /**
     * Row views indexed by list position, filled by CustomAdapter.getView; a slot stays null until
     * that row has been inflated.
     */
    private ArrayList<View> listViewCells;
    private CustomAdapter adapter;
    private Button btnContactUs;
    /**
     * Non-null only while a request is in flight; showProgressDialog and cancelProgressDialog keep
     * it that way.
     */
    private ProgressDialog pdialog;
    private AppTheme appTheme;
    /**
     * Root view, kept across onCreateView calls.
     */
    private View view = null;
    private ApplicationData appData;
    private SupportActivity supportActivity;



    public void tabChanged(){
        AppDebugLog.println("In tabChanged of ContactUsFragment : ");
    }

    public void tabUnSelected(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppDebugLog.println("In onCreateView of ContactUsFragment : ");

        // Setup runs only the first time; later calls hand back the view built then, with its
        // adapter, listeners and entered text unchanged.
        if(view == null) {

            view = inflater.inflate(R.layout.fragment_contact_us, container, false);
            setHasOptionsMenu(true);
            listView = (ListView) view.findViewById(R.id.listView);
            btnContactUs = (Button) view.findViewById(R.id.btnContactUs);
            appData = ApplicationData.getSharedInstance();
            // The host activity must be a SupportActivity, or this cast throws ClassCastException;
            // it also receives the ad container from this layout.
            supportActivity  = (SupportActivity) getActivity();
            supportActivity.setAdView((RelativeLayout) view.findViewById(R.id.adContainer));
            initialize();
        }
        return view;
    }




    private void initialize(){
        appData.setActivityOrientation(supportActivity);
        appTheme = appData.getAppTheme();
        // Created before setAdapter because the adapter's getView writes each row view into this
        // list.
        this.listViewCells = new ArrayList<>();
        this.setAdapter();
        this.setListeners();
    }




    private void setListeners(){
        btnContactUs.setOnClickListener(this);
    }



    private void setAdapter(){
        // Builds the adapter only once; repeated calls just refresh the rows.
        if (adapter == null) {
            adapter = new CustomAdapter(supportActivity);
            this.listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        submitClicked();
    }

    /**
     * Validation runs first and shows its own alert on failure; only valid input reaches the
     * network check, and without a network the user sees an alert and nothing is sent.
     */
    public void submitClicked(){
        if (isValid()) {

            if(appData.isNetworkAvailable()){

                sendSuggestionRequest();

            } else {

                appData.showUserAlert(supportActivity,getString(R.string.alert_title_message),getString(R.string.alert_body_network_error),null);

            }

        }
    }


    /*---------------------------------	sendSuggestionRequest Method Defination -----------------------------------*/

    private void sendSuggestionRequest(){

        // The dialog is shown before the task starts and is dismissed in backgroundActivityComp.
        this.showProgressDialog();
        String postFields = String.format("<data>%s<type>%s</type></data>",this.getSuggestionXML(),Integer.valueOf(2));

        AppDebugLog.println("postContent :" + postFields);
        RequestTask suggestionTask = new RequestTask("https://service.example/sendsuggestion.php" , AppConstant.HttpRequestType.SuggestionRequest);
        // Setting the delegate before execute routes the finished request back to
        // backgroundActivityComp.
        suggestionTask.delegate = this;
        suggestionTask.execute("https://service.example/sendsuggestion.php",postFields);

    }


    /*---------------------------------  getSuggestionXML Method Defination -----------------------------------*/

    private String getSuggestionXML(){
        // Key i of this resource array names the element for row i's text, so its order must match
        // the rows built from fields_hint_contactus.
        ArrayList<String> keysPostXML = new ArrayList<>();
        keysPostXML.addAll(Arrays.asList(getResources().getStringArray((R.array.contactus_keys_post_xml))));

        String postXML = "";
        int cellNo = 0;
        for(String key : keysPostXML){
            // Field text is HTML-escaped before insertion, so for keys k0 and k1 with texts a<b
            // and c the result is <k0>a&lt;b</k0><k1>c</k1>; a row with no text field gives an
            // empty element.
            postXML = postXML + String.format("<%s>%s</%s>",key,TextUtils.htmlEncode(getContentForTextCell(cellNo)),key);
            cellNo++;
        }
        return  postXML;
    }




    /*---------------------------------  getContentForTextCell Method Defination -----------------------------------*/


    private String getContentForTextCell(int cellIndex){
        // listViewCells holds cell i at index i. A row never inflated reads as an empty string.
        if (cellIndex >= listViewCells.size() || listViewCells.get(cellIndex) == null)
            return "";
        View currentCell = this.listViewCells.get(cellIndex);
        // The type comes from the adapter's parsed type array at the same index, so the EditText
        // cast below is only attempted on rows built from cell_edittext.
        int cellType = adapter.getCellType(cellIndex);
        // cell type 1 is an edit text cell
        if (cellType == 1) {
            EditText editTxt = (EditText) currentCell.findViewById(R.id.editText);
            return editTxt.getText().toString();
        }
        return "";
    }


    private boolean isValid(){
        // Row 1 is read as the email and row 2 as the phone number, so the resource arrays must
        // place those fields at these positions; a row not yet inflated reads as empty and fails.
        String emailId = getContentForTextCell(1);
        String phoneNum= getContentForTextCell(2);
        if ((emailId.length() == 0) ||(!Pattern.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\..+[a-zA-Z]+", emailId))) {
            appData.showUserAlert(supportActivity,getString(R.string.alert_title_message),getString(R.string.alert_body_invalid_input_emailid),null);
            return false;
        }else if ((phoneNum.length() == 0) ||(!Pattern.matches("^[+]?[0-9]{10,13}$", phoneNum))) {
            appData.showUserAlert(supportActivity,getString(R.string.alert_title_message),getString(R.string.alert_body_invalid_input_phonenumber),null);
            return false;
        }
        return true;
    }



    @Override
    public void codeError(int errorCode) {

    }

    @Override
    public void backgroundActivityComp(String url, AppConstant.HttpRequestType type, Object result) {
        // Dismissed first so the dialog is gone whatever response code follows.
        this.cancelProgressDialog();

        // The outcome is read from shared state in ApplicationData, not from result; a maintenance
        // code ends handling here for every request type and shows the server's message.
        AppConstant.HTTPResponseCode responseCode = appData.getResponseCode();
        if(responseCode == AppConstant.HTTPResponseCode.ServerMaintenance){
            appData.showUserAlert(supportActivity,getString(R.string.alert_title_msg),appData.getResponseMsg(),null);
            return;
        }
        switch (type){
            case SuggestionRequest:
                // On success the alert's button closes the whole host activity; a server error
                // shows a generic alert, and any other code shows nothing once the dialog is gone.
                if (responseCode == AppConstant.HTTPResponseCode.Success) {
                    AppDebugLog.println("successfullly send  SuggestionRequest");
                    appData.showUserAlert(supportActivity, getString(R.string.alert_title_message),
                            getString(R.string.alert_body_send_contact_us), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    supportActivity.finish();
                                }
                            });
                }else if (responseCode == AppConstant.HTTPResponseCode.ServerError)
                    appData.showUserAlert(supportActivity, getString(R.string.alert_title_message), getString(R.string.alert_body_server_error), null);

                break;
            default:
                break;
        }
    }


    @Override
    public void timeOut() {

    }


    @Override
    public void percentageDownloadCompleted(int percentage, Object result) {

    }


    private void showProgressDialog() {
        // The null check stops a second submit from stacking another dialog while one is open.
        if (this.pdialog == null) {
            this.pdialog = ProgressDialog.show(supportActivity, getResources().getString(R.string.alert_title_loading),
                    getResources().getString(R.string.alert_body_wait));
        }
    }


    private void cancelProgressDialog() {
        if (this.pdialog != null) {
            this.pdialog.dismiss();
            // Cleared so the next request can show a fresh dialog.
            this.pdialog = null;
        }
    }





    /**
     * Serves one row per entry of fields_hint_contactus; the type and keyboard arrays are read at
     * the same index, so they must be at least as long and hold integers, or getView throws.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<String> options, types, keyboardTypes;

        private CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.options = new ArrayList<>();
            this.types = new ArrayList<>();
            this.keyboardTypes = new ArrayList<>();
            this.setOptions();
        }

        private void setOptions() {
            this.options.addAll(Arrays.asList(getResources().getStringArray(R.array.fields_hint_contactus)));
            this.types.addAll(Arrays.asList(getResources().getStringArray(R.array.fields_type_contactus)));
            this.keyboardTypes.addAll(Arrays.asList(getResources().getStringArray(R.array.contactus_field_keyboard)));
        }

        @Override
        public int getCount() {
            return this.options.size();
        }

        @Override
        public Object getItem(int position) {
            return this.options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int getCellType(int position) {
            // Parses the row's type string on each call; a non-numeric entry throws
            // NumberFormatException.
            return Integer.parseInt(this.types.get(position));
        }


        // Return the type of View given a certain position, used for recycling the views
        @Override
        public int getItemViewType(int position) {
            // Giving every position its own view type means a recycled view only returns to the
            // row it was built for, so the entry in listViewCells keeps matching its index and
            // each EditText keeps its own text.
            return position;
        }

        // Return the number of distinct type of Views in this adapter.
        @Override
        public int getViewTypeCount() {
            return getCount();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is made each call but is replaced by the stored tag when a view is
            // recycled.
            CellHolder cellHolder = new CellHolder();
            int cellType = Integer.parseInt(this.types.get(position));
            if (convertView == null) {
                if (cellType == 1) {
                    convertView = mInflater.inflate(R.layout.cell_edittext, parent, false);
                    cellHolder.textInputLayout = (TextInputLayout) convertView.findViewById(R.id.editTextContainer);
                    cellHolder.editTxt = (EditText) convertView.findViewById(R.id.editText);
                    cellHolder.editTxt.setTextColor(appTheme.getCellCurrentTextColor());
                    cellHolder.textInputLayout.setHint(options.get(position));

                    // keyboard types: 1 normal, 2 phone, 3 email
                    int keyBoardType = Integer.parseInt(keyboardTypes.get(position));
                    switch (keyBoardType){
                        case 1:
                            cellHolder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case 2:
                            cellHolder.editTxt.setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case 3:
                            cellHolder.editTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Rows of any other type become an empty View with no EditText, which
                    // getContentForTextCell reads as empty.
                    convertView = new View(parent.getContext());
                }
                // Each newly inflated cell is recorded at its position, and recycled ones are not
                // recorded again. This is the list that getContentForTextCell indexes.
                while (listViewCells.size() <= position)
                    listViewCells.add(null);
                listViewCells.set(position, convertView);
                convertView.setTag(cellHolder);
            } else {
                cellHolder = (CellHolder) convertView.getTag();
            }

            return convertView;
        }

        private class CellHolder {
            private TextInputLayout  textInputLayout;
            private EditText editTxt;
        }

    }
}
