/*
 * Shows a pageable list of notices in a fragment hosted by this activity, gated by per-operator
 * permissions read from the local menu tables. The fragment loads pages with GetNoticeList,
 * sending the number of rows already shown as the page parameter. It merges rows fetched by
 * FreshNewNotice into the same list, dropping older copies that share rec and sourceid. Results
 * from the edit screen (request 30) and the detail screen (request 33) feed back into a refresh, a
 * removal or a re-sort of that shared list, after which the adapter is notified.
 */
package com.nordenia.wlbcommon.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.NoticesAdapter;
import com.nordenia.wlbcommon.model.NoticeDetailLimit;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.IXListViewRefreshListener;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesListActivity extends ActivitySupportParent  {


    /**
     * Set by the fragment's onCreateView to its hosting activity, then handed to the adapter.
     */
    private static Activity noticeActivity;
    private static NoticesListActivity mNoticeInstance = null;
    NoticesListFragment noticesFragment = null;


    public static NoticesListActivity getHomePageInstance() {
        if (mNoticeInstance == null) {
            mNoticeInstance = new NoticesListActivity();
        }

        return mNoticeInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // With the "bossoffice" connection, ComFunc.ChangeToBO runs in place of setting the action
        // bar title and up button here.
        if (WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice")) {
            ComFunc.ChangeToBO();
        } else {
            getActionBar().setTitle(R.string.noticetitle);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        noticesFragment = new NoticesListFragment();
        createFragment(noticesFragment);
        // The flat theme builds its own title bar, which carries the add button only when the
        // operator may add notices.
        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            initBOTitleBar();
        } else {
            setTitle(mContext.getResources().getString(R.string.noticetitle));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initBOTitleBar() {


        // Request code 30 opened here is the one onActivityResult answers by asking the fragment
        // to refresh.
        if (getHasLimit(getString(R.string.notice_permission_allowadd))) {
            FlatTitleWithScan(R.string.noticetitle);
            getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_add_flattheme);
            getScanButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NoticeEditActivity.class);
                    startActivityForResult(intent, 30);
                }
            });
        } else {
            FlatTitle(R.string.noticetitle);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add item is inflated only for operators holding the add permission; otherwise
        // nothing is added here.
        if (!getHasLimit(getString(R.string.notice_permission_allowadd))) {
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            MenuInflater inflater = new MenuInflater(getApplicationContext());
            inflater.inflate(R.menu.menu_add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        if (id == R.id.abtn_add) {
            Intent intent = new Intent();
            intent.setClass(mContext, NoticeEditActivity.class);
            startActivityForResult(intent, 30);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A saved notice comes back as RESULT_OK with request 30, which triggers a refresh merge
        // in the fragment rather than a full reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 30:
                    noticesFragment.onRefresh();
                    break;
            }
        }
    }

    /**
     * Owns the notice list, its adapter and the page counter; pull-to-refresh, load-more and row
     * taps all arrive from the XListView it inflates.
     */
    public static class NoticesListFragment extends Fragment implements IXListViewLoadMore, IXListViewRefreshListener, AdapterView.OnItemClickListener {

        XListView listview;

        LinearLayout ll_loading;

        NoticesAdapter noticesAdapter;

        /**
         * Offset sent as pageindex. After each page load and after a delete it is set to the
         * adapter's count, so a first page of 10 rows makes the next request ask from 10.
         */
        int pageIndex = 0;

        List<NoticeModel> noticelist = new ArrayList<>();
        NoticeDetailLimit noticeLimit = new NoticeDetailLimit();
        NoticeSortComparator comp = new NoticeSortComparator();

        //顶部刷新时间
        Date freshordertime = null;

        Context mContext = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.activity_xlistview, container, false);
            mContext = rootView.getContext();
            noticeActivity = getActivity();

            ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
            listview = (XListView) rootView.findViewById(R.id.xlist);
            listview.setOnItemClickListener(this);

            noticesAdapter = new NoticesAdapter(noticeActivity, listview, noticelist);
            listview.setPullRefreshEnable(this);
            listview.setPullLoadEnable(this);
            listview.setAdapter(noticesAdapter);

            //公告权限
            getNoticeDetailLimit();
            // Permissions are read before any request. Without view rights, both pulls are
            // disabled and no data is requested.
            if (noticeLimit.hasView()) {

                // The loading indicator is shown only when a request is actually sent; offline
                // just shows a toast.
                if (WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
                    ll_loading.setVisibility(View.VISIBLE);
                    //获取公告列表
                    getNoticeData();
                } else {
                    ToastUtil.showMessage(mContext, R.string.network_error);
                }
            } else {
                listview.disablePullRefreash();
                listview.disablePullLoad();
                ToastUtil.showMessage(mContext, R.string.notice_msg_notallowview);
                return rootView;
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            StatService.onPageStart(getActivity(), "NoticesListFragment");
        }

        @Override
        public void onPause() {
            super.onPause();
            StatService.onPageEnd(getActivity(), "NoticesListFragment");
        }

        /**
         * Refreshes all four flags. It is re-run after every successful load, so the limits passed
         * to the detail screen follow the current database.
         */
        private void getNoticeDetailLimit() {
            noticeLimit.setAdd(getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.notice_permission_allowadd)));
            noticeLimit.setModify(getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.notice_permission_allowmodify)));
            noticeLimit.setReply(getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.notice_permission_allowreply)));
            noticeLimit.setView(getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.notice_permission_allowview)));

        }

        /**
         * Builds one notice from a server row. If a key is missing, the JSONException is caught
         * and the partly filled model is still returned, so later fields keep their defaults.
         */
        final NoticeModel getNoticeItem(JSONObject jo) {
            NoticeModel nm = new NoticeModel();
            try {
                nm.rec = jo.getString("rec");
                nm.sourceid = jo.getString("sourceid");
                nm.title = jo.getString("title");
                nm.author = jo.getString("efullname");
                nm.noticefrom = jo.getString("noticefrom");
                nm.createtime = jo.getLong("time");
                nm.dateformat = CommonUtil.DateTimeToNoticeString(nm.noticefrom, new Date(nm.createtime));
                nm.context = jo.getString("comment");
                nm.replaycount = jo.getInt("replaycount");
                nm.authorid = jo.getString("operatorid");
                nm.noticerid = jo.getString("noticerid");
                nm.noticername = jo.getString("noticername");
                nm.ordertime = new Date(jo.getLong("ordertime"));
                nm.announcementid = jo.getInt("announcementtype");
                nm.prioritytype = jo.getString("prioritytype");
                String picpath = jo.getString("userpicpath");
                String picname = jo.getString("userpicname");
                // An avatar URL is built only when both path and name are non-empty. Only the file
                // name is URL-encoded, e.g. path "/u/" and name "a b.jpg" give "/u/a+b.jpg" before
                // the server prefix is applied.
                if (!picpath.equals("") && !picname.equals("")) {
                    nm.authorpicurl = ImageTools.getServerImageUrl(picpath + URLEncoder.encode(picname, "UTF-8"), mContext);
                } else {
                    nm.authorpicurl = "";
                }

                nm.haspicture = jo.getBoolean("haspicture");
                nm.imagepath = jo.getString("picpath");
                nm.imagename = jo.getString("picname");

                // Keeps the maximum ordertime across every call, including rows parsed for a
                // refresh.
                if (freshordertime == null) {
                    freshordertime = nm.ordertime;
                } else {
                    if (nm.ordertime.after(freshordertime)) {
                        freshordertime = nm.ordertime;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return nm;
        }

        /**
         * Removes every entry matching both rec and sourceid. It walks backward so a removal
         * doesn't shift the indexes still to be visited.
         */
        final void disposeNoticeList(NoticeModel noticemodel) {
            String rec = noticemodel.rec;
            String sourceid = noticemodel.sourceid;
            for (int i = noticelist.size() - 1; i >= 0; i--) {
                if (noticelist.get(i).rec.equals(rec)&&noticelist.get(i).sourceid.equals(sourceid)) {
                    noticelist.remove(i);
                }
            }
        }

        private void getNoticeData() {
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType", "pageindex"}, new String[]{
                    "GetNoticeList", String.valueOf(pageIndex)}, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                @Override
                public void doHttpSucess(JSONArray result) {
                    int noticecount = result.length();

                    getNoticeDetailLimit();

                    // A page shorter than 10 rows is taken as the last one. For example, 7 rows
                    // disables load-more, while 10 keeps it on.
                    if (noticecount < 10) {
                        listview.disablePullLoad();
                    } else {
                        listview.enablePullLoad();
                    }
                    for (int i = 0; i < noticecount; i++) {
                        try {
                            // Rows are appended in server order; a row that can't be read as an
                            // object is skipped.
                            noticelist.add(getNoticeItem(result.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    noticesAdapter.notifyDataSetChanged();
                    pageIndex = noticesAdapter.getCount();
                    ll_loading.setVisibility(View.GONE);

                }
            }, new HttpAsyncTaskBase.OnHttpFailListener() {
                @Override
                public void doHttpFail(Exception e, String strErroMsg) {
                    ToastUtil.showMessage(mContext, R.string.network_error);
                    ll_loading.setVisibility(View.GONE);
                }
            }, new HttpAsyncTaskBase.OnHttpIncompleteListener() {
                @Override
                public void doHttpIncomplete() {

                }
            }, false);
        }

        /**
         * Fetches new or changed notices and merges them into the list without resetting
         * pageIndex.
         */
        private void getRefreshNoticeData() {
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{
                    "FreshNewNotice"}, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                @Override
                public void doHttpSucess(JSONArray result) {
                    int noticecount = result.length();

                    getNoticeDetailLimit();

                    if (noticecount < 10) {
                        listview.disablePullLoad();
                    } else {
                        listview.enablePullLoad();
                    }

                    List<NoticeModel> tempNoticeList = new ArrayList<>();

                    for (int i = 0; i < noticecount; i++) {
                        try {
                            tempNoticeList.add(getNoticeItem(result.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stale copies are removed first, so each returned notice ends up in the list
                    // once.
                    for (NoticeModel noticemodel : tempNoticeList) {
                        disposeNoticeList(noticemodel);
                    }

                    // The snapshot is taken after the removals. Each new notice is inserted before
                    // the first snapshot entry with an older ordertime, or appended when none is
                    // older.
                    ArrayList<NoticeModel> templist = new ArrayList<>();
                    templist.addAll(noticelist);
                    for (NoticeModel noticemodel : tempNoticeList) {
                        Boolean isChanged = true;
                        for (int i = 0; i < templist.size(); i++) {
                            if (noticemodel.ordertime.after(templist.get(i).ordertime)) {
                                disposeNoticeList(noticemodel);
                                noticelist.add(i, noticemodel);
                                isChanged = false;
                                break;
                            } else {
                                continue;
                            }
                        }
                        if (isChanged) {
                            disposeNoticeList(noticemodel);
                            noticelist.add(noticemodel);
                        }
                    }
                    // The final sort with comp decides the order shown, whatever positions the
                    // inserts used.
                    Collections.sort(noticelist, comp);
                    noticesAdapter.notifyDataSetChanged();
                    ll_loading.setVisibility(View.GONE);
                }
            }, new HttpAsyncTaskBase.OnHttpFailListener() {
                @Override
                public void doHttpFail(Exception e, String strErroMsg) {
                    // Unlike a page load, a failure here shows the message from the request layer
                    // instead of the fixed network error.
                    ToastUtil.showMessage(mContext, strErroMsg);
                    ll_loading.setVisibility(View.GONE);
                }
            }, new HttpAsyncTaskBase.OnHttpIncompleteListener() {
                @Override
                public void doHttpIncomplete() {

                }
            }, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions run one ahead of noticelist, so the tapped row at position 1 maps to
            // the first notice.
            NoticeModel nm = noticelist.get(position - 1);
            Intent icd = new Intent();
            Bundle bl = new Bundle();
            bl.putSerializable("detail", nm);
            // The permission flags go along so the detail screen can decide what the operator may
            // do there.
            bl.putSerializable("noticeLimit", noticeLimit);
            icd.putExtras(bl);
            icd.setClass(mContext, NoticeDetail.class);
            startActivityForResult(icd, 33);
        }

        @Override
        public void onRefresh() {
            getRefreshNoticeData();
            // Stops the pull header straight after issuing the request and labels it with the
            // current time as HH:mm, such as "14:05".
            SimpleDateFormat sdr = new SimpleDateFormat("HH:mm", Locale.CHINA);
            Date now = new Date();
            listview.stopRefresh(sdr.format(now));

        }

        @Override
        public void onLoadMore() {
            // Continues from pageIndex, appending the next page below the rows already shown.
            getNoticeData();
            listview.stopLoadMore();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 33:
                        if (data != null) {
                            String mode = data.getStringExtra("mode");
                            if (!TextUtils.isEmpty(mode)) {
                                // A delete removes every entry with that rec, whatever its
                                // sourceid. It then sets pageIndex to the smaller count, e.g. 20
                                // shown minus one deleted makes the next request ask from 19.
                                if (mode.equals("delete")) {
                                    String deleterec = data.getStringExtra("deleterec");
                                    for (int i = noticelist.size() - 1; i >= 0; i--) {
                                        NoticeModel temp = noticelist.get(i);
                                        if (temp.rec.equals(deleterec)) {
                                            noticelist.remove(i);
                                        }
                                    }
                                    noticesAdapter.notifyDataSetChanged();
                                    pageIndex = noticesAdapter.getCount();
                                } else if (mode.equals("edit")) {
                                    // An edit is merged through the refresh path, which replaces
                                    // the old copy by rec and sourceid.
                                    getRefreshNoticeData();
                                } else if (mode.equals("deletereply")
                                        || mode.equals("reply")) {
                                    NoticeModel noticemodel = (NoticeModel) data.getSerializableExtra("model");
                                    ArrayList<NoticeModel> templist = new ArrayList<>();
                                    templist.addAll(noticelist);
                                    for (int i = 0; i < templist.size(); i++) {
                                        disposeNoticeList(noticemodel);
                                        noticelist.add(i, noticemodel);
                                    }
                                    Collections.sort(noticelist, comp);
                                    noticesAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Request 30 is also answered here with the same refresh merge.
                    case 30:
                        getRefreshNoticeData();
                        break;
                }
            }
        }

        /**
         * Managers get every permission. Others need a row in t_base_menulimit linking their
         * operator id to the menu whose name equals the permission string.
         */
        private boolean getHasLimit(String limitname) {
            boolean isLimit = false;
            if (!WlbMiddlewareApplication.ISMANAGER) {
                SQLiteTemplate db = SQLiteTemplate.getDBInstance();
                String menuid = db.getStringFromSQL("select menuid from t_base_menu where menuname = ?",
                        new String[]{limitname});
                isLimit = db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?",
                        new String[]{menuid, WlbMiddlewareApplication.OPERATORID});
            } else {
                isLimit = true;
            }
            return isLimit;
        }

    }
}
