/*
 * Lets the user drill down a class hierarchy fetched from the server and pick one class, handing
 * its full name and id back to the caller. onCreate reads the intent extras, then builds the list,
 * and building the list triggers the first load. Each load requests one page of children of
 * parClassId. The reply refills or extends the shared baseInfoList, rebuilds the breadcrumb
 * buttons and sets recordcount for paging. Tapping a row drills into that class, and tapping a
 * breadcrumb button jumps back to that level. Checking a row's checkbox, or drilling into a class
 * that has no children, finishes with RESULT_OK.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.BaseClassInfoModel;
import com.nordenia.wlbcarsale.model.BaseClassNavInfoModel;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分类类别
 */
public class BaseClassInfoActivity extends ActivitySupportParent{
    /**
     * Sent as basetype with every request; set from the "basetype" extra.
     */
    private String baseType = "";
    private String containlastgrade = "false";
    /**
     * Class whose children are listed. Each load sends it as parid, and it is replaced on every
     * drill-down or breadcrumb tap.
     */
    private String parClassId = "00000";
    /**
     * Returned as the chosen full name when the server reports no children under parClassId.
     */
    private String parClassName = "全部";
    /**
     * Single list shared by the adapter, the list view and the click handlers. A requery clears
     * it, and load-more appends to it.
     */
    private List<BaseClassInfoModel> baseInfoList = new ArrayList<BaseClassInfoModel>();

    private LinearLayout horizontalLayout;

    private LoadMoreListView mListView;
    private BaseClassInfoListAdapter mAdapter;

    private Boolean showAllClass = false; //是否显示“全部”
    /**
     * Total reported by the server, plus one when the synthetic "全部" row is shown; handed to
     * loadComplete.
     */
    private int recordcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_class_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);//返回箭头按钮
        getActionBar().setTitle(R.string.baseclassinfo_title);

        // Must run before initViews, because initListView starts the first request, which reads
        // these fields.
        initData();
        initViews();
    }

    private void initData(){
        this.baseType = getIntent().getStringExtra("basetype");
        this.containlastgrade = getIntent().getStringExtra("containlastgrade");
        this.showAllClass = getIntent().getBooleanExtra("showallclass",false);
    }

    private void initViews(){
        this.horizontalLayout =(LinearLayout)findViewById(R.id.baseclass_layout);
        initListView();
    }

    private void initListView(){
        mAdapter = new BaseClassInfoListAdapter(this);
        mListView = (LoadMoreListView)findViewById(R.id.baseclassinfo_listview);
        mListView.setListItem(baseInfoList);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes baseInfoList directly. Tapping the synthetic "00000" row does
                // nothing, and any other row reloads with itself as parent.
                BaseClassInfoModel infoModel =  baseInfoList.get(position);
                if(!infoModel.getTypeid().equals("00000")) {
                    refreshListView(infoModel.getTypeid(),infoModel.getFullname(),true);
                }
            }
        });

        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
            @Override
            public void onLoadMore(int offset) {
                // At class "00000" with showAllClass, the list holds one extra synthetic row, so
                // the offset is reduced by one: for example, 3 becomes pageindex 2.
                if(offset>=1 && parClassId.equals("00000") && showAllClass)
                {
                    // reQuery is false, so the page is appended rather than replacing the list.
                    loadBaseInfoData(offset-1,false);
                }
                else
                {
                    loadBaseInfoData(offset,false);
                }
            }
        });

        refreshListView(this.parClassId, this.parClassName,true);
    }

    private void refreshListView(String classId,String classname,Boolean reQuery) {
        // Resets paging state before the new query, so the list view does not keep the previous
        // level's total while the request is pending.
        recordcount = 0;
        parClassId = classId;
        parClassName = classname;
        mListView.loadComplete(recordcount);
        // Page 0 with reQuery; the clear happens only when the reply arrives, so old rows stay
        // visible until then.
        loadBaseInfoData(0,reQuery);
    }

    private void returnResultExtra(String fullname,String typeid){
        // Written onto the intent that launched this activity, so the caller receives fullname and
        // typeid alongside the extras it sent.
        getIntent().putExtra("fullname", fullname);
        getIntent().putExtra("typeid", typeid);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void addNavButtonViews(JSONArray navArray){
        try{
            // Breadcrumbs are rebuilt from scratch on every reply, in navdata order.
            horizontalLayout.removeAllViews();
            for (int i = 0;i < navArray.length();i++){
                BaseClassNavInfoModel infoModel = ComFunc.parseJsonWithGson(navArray.getJSONObject(i).toString(), BaseClassNavInfoModel.class);
                // Puts a "/" separator only between buttons, never before the first.
                if(horizontalLayout.getChildCount() > 0) {
                    TextView txtSplite = new TextView(this);
                    txtSplite.setTextColor(getResources().getColor(R.color.black));
                    txtSplite.setText("/");
                    horizontalLayout.addView(txtSplite);
                }

                Button navBtn =new Button(this);
                navBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                navBtn.setPadding(0,0,0,0);
                String navBtnText = infoModel.getClassname();
                // A nav entry with id "00000" is labelled "全部" in black whatever its classname;
                // the others use the theme colour.
                if(infoModel.getClassid().equals("00000")){
                    navBtnText ="全部";
                    navBtn.setTextColor(getResources().getColor(R.color.black));
                }
                else{
                    navBtn.setTextColor(getResources().getColor(R.color.theme_color));
                }
                navBtn.setText(navBtnText);
                // The tag carries the nav model that the click handler reads back.
                navBtn.setTag(infoModel);

                navBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseClassNavInfoModel model =(BaseClassNavInfoModel)v.getTag();
                        refreshListView(model.getClassid(),model.getClassname(),true);
                    }
                });
                horizontalLayout.addView(navBtn);
            }
        }
        catch(Exception e){
            // A parse failure stops the loop, leaving only the buttons added so far.
            e.printStackTrace();
        }
    }

    private void loadBaseInfoData(final int offset,final Boolean reQuery) {
        // Builds the request parameters an extra time only to log them.
        Log.e("reQuery", "reQuery" + getJsonParams(offset).toString());

        HttpUtils.httpGetObject(this, new String[]{"FuncType"}, new String[]{"getbaseclassinfolist"}, R.string.loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
            @Override
            public void doHttpSucess(JSONObject object) {
                try {
                    // Only a requery empties the list; load-more keeps earlier pages.
                    if(reQuery){
                        baseInfoList.clear();
                    }

                    if(object.getJSONObject("json").get("recordcount")!= null) {
                        recordcount = object.getJSONObject("json").getInt("recordcount");

                        // A class with no children is itself the selection. For example, drilling
                        // into a class whose reply has recordcount 0 finishes at once, returning
                        // that class. The "00000" level never finishes this way.
                        if(recordcount <= 0 && !parClassId.equals("00000")){
                            returnResultExtra(parClassName,parClassId);
                            return;
                        }
                    }

                    if(object.getJSONObject("json").getJSONArray("navdata")  != null) {
                        addNavButtonViews(object.getJSONObject("json").getJSONArray("navdata"));
                    }

                    // Counts the synthetic row in recordcount and inserts it only into an empty
                    // list. It is therefore added once after a requery and not again on later
                    // pages.
                    if(parClassId.equals("00000") && showAllClass){
                        recordcount = recordcount + 1;

                        if(baseInfoList.size() == 0){
                            BaseClassInfoModel infoModel = new BaseClassInfoModel("全部", "00000");
                            baseInfoList.add(infoModel);
                        }
                    }

                    JSONArray classList= object.getJSONObject("json").getJSONArray("classdata");
                    if(classList!= null) {
                        // An empty page ends loading at the current list size and skips the
                        // message toast.
                        if(classList.length() <= 0){
                            mListView.loadComplete(baseInfoList.size());
                            return;
                        }

                        for (int i = 0; i < classList.length(); i++) {
                            baseInfoList.add(ComFunc.parseJsonWithGson(classList.getJSONObject(i).toString(), BaseClassInfoModel.class));
                        }
                    }
                    // Reports the total, including any synthetic row, to the list view.
                    mListView.loadComplete(recordcount);

                    //显示提示消息
                    if (!object.getString("msg").equals("")) {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse error is only printed, and the list keeps whatever was added
                    // before it.
                    e.printStackTrace();
                }
            }
        }, new HttpAsyncTaskBase.OnHttpProcessListener() {
            @Override
            public boolean doHttpProcess(List<NameValuePair> params) {

                // Parameters are built when the request is sent, so they use the parClassId
                // current at that moment.
                params.add(new BasicNameValuePair("json", getJsonParams(offset).toString()));
                return true;
            }
        }, new HttpAsyncTaskBase.OnHttpErroListener() {
            @Override
            public void doHttpError() {
                // On a connection failure only a toast appears; the list and state are unchanged.
                ToastUtil.showMessage(mContext,R.string.connect_error);
            }
        }, false);
    }

    private JSONObject getJsonParams(int offset) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("basetype", baseType);
            jsonObject.put("containlastgrade", containlastgrade);
            jsonObject.put("parid",parClassId);
            // pageindex is sent as a string, while pagesize is taken from the application
            // constant.
            jsonObject.put("pageindex", String.valueOf(offset));
            jsonObject.put("pagesize", WlbMiddlewareApplication.PAGESIZE );
        } catch (JSONException e) {
            // On failure the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private CheckBox tvCheck;
        private TextView tvFullName;
    }

    private class BaseClassInfoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public BaseClassInfoListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return baseInfoList.size();
        }

        @Override
        public BaseClassInfoModel getItem(int arg0) {
            return baseInfoList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions in baseInfoList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseClassInfoModel infoModel = baseInfoList.get(position);

            ViewHolder holder;
            // Inflates a new row only when no recycled view is offered; otherwise it reuses the
            // cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.baseclassinfo_listitem, null);
                holder = new ViewHolder();
                holder.tvCheck = (CheckBox) convertView.findViewById(R.id.tvCheck);
                holder.tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind so a recycled checkbox reports this row's
            // model, not an earlier one. Checking any row finishes with it, including the
            // synthetic row, which returns "全部" and "00000".
            holder.tvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                    if(isChecked){
                        returnResultExtra(infoModel.getFullname(),infoModel.getTypeid());
                    }
                }
            });
            holder.tvFullName.setText(infoModel.getFullname());
            return convertView;
        }
    }
}
