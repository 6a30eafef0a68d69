/*
 * Shows the questions and answers of one FAQ category in an expandable list, with a search box
 * that filters them. onCreate binds the views and calls initialize, which styles the toolbar and
 * search box, looks up the category from the recordId intent extra, and finishes if none is found.
 * The inner adapter keeps a full copy and a filtered copy of the FAQs; each question is a group
 * with its answer as the single child. Every search callback filters the adapter and then
 * collapses all groups, and leaving by the toolbar arrow or back key uses the same slide-out
 * animation.
 */
package com.dorravex.ui.settings;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.activities.BannerAdActivity;
import com.dorravex.customviews.basicviews.CustomTextView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.faq.FAQ;
import com.dorravex.data.faq.FAQCategory;
import com.nortevia.dorravex.R;

import java.util.ArrayList;

public class FAQActivity extends BannerAdActivity implements SearchView.OnQueryTextListener,SearchView.OnCloseListener {

    private Toolbar toolbar;
    private ApplicationData appData;
    private SearchView search;
    private ExpandableListView expandableListView;
    private LayoutInflater inflater;
    private ArrayList<FAQ> faqList;
    private ExpandableListAdapter adapter;
    private AppTheme appTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        setAdView((RelativeLayout) findViewById(R.id.adContainer));

        search = (SearchView) findViewById(R.id.search);
        expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
        toolbar  = (Toolbar)findViewById(R.id.toolbar);
        initialize();
    }


    private void initialize(){
        appData =  ApplicationData.getSharedInstance();
        inflater = LayoutInflater.from(this);
        appTheme = appData.getAppTheme();
        appData.logActivityEvent(this);
        setToolbar();
        setSearchView();

        // A missing extra gives -1; when no category matches, the activity finishes before the
        // list and adapter are built.
        int recordId = getIntent().getIntExtra("recordId",-1);
        FAQCategory subIcon = appData.getFAQCategoryById(recordId);
        if (subIcon == null){
            finish();
            return;
        }

        // The adapter copies this list, so filtering never changes it.
        faqList = subIcon.getFaqs();
        AppDebugLog.println("faqList  : "+faqList.size());

        setInitialUI();
        setList();
    }

    private void setInitialUI(){
        // Search starts hidden and setList shows it again only when the category has at least one
        // FAQ.
        search.setVisibility(View.GONE);
    }

    private void setToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_faq));
        toolbar.setTitleTextColor(appTheme.getNavigationBarTitleColor());
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back);
        upArrow.setColorFilter(appTheme.getNavigationBarTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
    }


    private void setSearchView(){

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);
        // The built-in magnifier is removed from its parent layout, and a tinted search icon is
        // drawn inside the text field instead, at its left with small_margin padding.
        ImageView magImage = (ImageView) search.findViewById(R.id.search_mag_icon);
        ViewGroup linearLayoutSearchView = (ViewGroup) magImage.getParent();
        linearLayoutSearchView.removeView(magImage);
        ImageView closeBtn = (ImageView) search.findViewById(R.id.search_close_btn);
        closeBtn.setColorFilter(appTheme.getAccentColor(), PorterDuff.Mode.SRC_ATOP);


        EditText editText = ((EditText) search.findViewById(R.id.search_src_text));
        editText.setTextColor(appTheme.getColorPrimary());
        editText.setHintTextColor(ContextCompat.getColor(this,R.color.edit_text_hint_color));

        Drawable searchEditTxt= ContextCompat.getDrawable(this,R.drawable.bgr_search_view);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            editText.setBackgroundDrawable(searchEditTxt);
        else
            editText.setBackground(searchEditTxt);

        Drawable searchIcon = ContextCompat.getDrawable(this, R.drawable.icon_search);
        searchIcon.setColorFilter(ContextCompat.getColor(this,R.color.edit_text_hint_color), PorterDuff.Mode.SRC_ATOP);
        editText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        editText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.small_margin));
    }




    @Override
    public void onBackPressed() {
        // Back goes through closeScreen so it animates the same way as the toolbar arrow.
        closeScreen();
    }


    private void closeScreen(){
        AppDebugLog.println("In closeScreen : ");
        finish();
        // Called right after finish so the exit uses the left-in, right-out slide instead of the
        // default transition.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }



    /*------------------------------------------	setList Method Defination -----------------------------------*/

    private void setList() {
        adapter = new ExpandableListAdapter(this, faqList);
        // The noRecords view appears in place of the list whenever the adapter reports zero
        // groups, both for an empty category and for a search with no matches.
        expandableListView.setEmptyView(findViewById(R.id.noRecords));
        expandableListView.setAdapter(adapter);
        if (faqList.size() > 0)
            findViewById(R.id.search).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }



    private class ChildHolder {
        CustomTextView txtAnswer;
    }

    private class GroupHolder {
        CustomTextView txtQuestion;
    }

    /**
     * Works on its own filtered list; originalfaqList is the unchanged source that each filter
     * rebuilds from.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<FAQ> faqList, originalfaqList;


        public ExpandableListAdapter(Context context, ArrayList<FAQ>  faqList) {
            this.context = context;
            this.faqList =  new ArrayList<>();
            this.faqList.addAll(faqList);
            this.originalfaqList =  new ArrayList<>();
            this.originalfaqList.addAll(faqList);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            // Returns the child index, not data; getChildView reads the answer from the group's
            // FAQ.
            return childPos;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Every question has exactly one child row, which shows its answer.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return faqList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return faqList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = inflater.inflate(R.layout.cell_faq_answer, parent, false);
                childHolder.txtAnswer = (CustomTextView) convertView.findViewById(R.id.txtAnswer);
                CustomTextView ansLbl = (CustomTextView) convertView.findViewById(R.id.ansLbl);
                ansLbl.setTextColor(ContextCompat.getColor(context,R.color.cell_faq_ans_color));
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            // The answer comes from the filtered list at the group position, so it follows
            // whatever the current filter shows.
            FAQ faq = faqList.get(groupPosition);

            childHolder.txtAnswer.setText(faq.getAnswer());

            return convertView;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // The holder-based cell is built or reused first; the divider tint and arrow are then
            // set on every call so a reused view shows the right expanded state.
            convertView = getGroupCell(groupPosition,isExpanded,convertView,parent);
            ImageView verticalLine = (ImageView) convertView.findViewById(R.id.verticalLine);
            verticalLine.setColorFilter(appTheme.getCellButtonNormalColor());
            ImageView arrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            // arrow_open marks an expanded group, arrow a collapsed one.
            arrow.setImageResource(isExpanded?R.drawable.arrow_open:R.drawable.arrow);
            arrow.setColorFilter(appTheme.getCellButtonCurrentColor());
            return convertView;
        }



        private View getGroupCell(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_faq_question, parent, false);
                groupHolder = new GroupHolder();
                groupHolder.txtQuestion = (CustomTextView) convertView.findViewById(R.id.txtQuestion);
                CustomTextView queLbl = (CustomTextView) convertView.findViewById(R.id.queLbl);
                queLbl.setTextColor(ContextCompat.getColor(context,R.color.divider_color));
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            FAQ faq = faqList.get(groupPosition);

            groupHolder.txtQuestion.setText(faq.getQuestion());
            return (convertView);
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and these shift whenever the list is filtered.
            return false;
        }


        public void filterData(String query){

            query = query.toLowerCase();
            AppDebugLog.println("ExpandableListAdapter"+String.valueOf(faqList.size()));
            faqList.clear();


            // An empty query restores the full list, which is how onClose resets the results.
            if(query.isEmpty()){
                faqList.addAll(originalfaqList);
            }
            else{

                for(FAQ cur : originalfaqList) {
                    if (cur.getAnswer().toLowerCase().contains(query) || cur.getQuestion().toLowerCase().contains(query)) {
                        faqList.add(cur);
                    }
                }
            }
            AppDebugLog.println("ExpandableListAdapter"+String.valueOf(faqList.size()));
            // Redraws the list, and the empty view takes over if nothing matched.
            notifyDataSetChanged();
        }
    }




    /*------------------------------------------	collapseAll Method Defination -----------------------------------*/

    private void collapseAll()
    {
        // Runs after each filter because group positions now point at different FAQs, so an
        // expansion left at an old position would open the wrong question.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++)
        {
            expandableListView.collapseGroup(i);
        }
    }



    @Override
    public boolean onClose() {
        adapter.filterData("");
        collapseAll();
        // Returning false lets SearchView carry on with its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filterData(newText);
        collapseAll();
        // Filtering runs on every keystroke; returning false leaves the default change handling to
        // SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit applies the same filter as typing and returns false so SearchView still performs
        // its default submit action.
        adapter.filterData(query);
        collapseAll();
        return false;
    }

}
