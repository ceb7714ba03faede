/*
 * Shows one expandable group listing the quick menus the operator is permitted to use, and lets
 * the operator switch each one on or off. onCreate reads the "limits" extra, builds childlist
 * through QuickMenuModel.quickMenus, builds the group, attaches the inner adapter and expands
 * group 0. The adapter reads the activity's childlist and grouplist directly. Row clicks go to
 * childClick, which flips the model's isSelected flag and saves or removes a preference key scoped
 * by server GUID, operator ID and vchtype. Both the home button and back set RESULT_OK.
 */
package com.nordenia.wlbcarsale;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * 功能:添加快捷菜单
 *
 */
public class AddQuickMenuActivity extends ActivitySupport {

    ExpandableListView addquickmenu_eplistview;
    /**
     * One model per permitted menu, shared with the adapter; childClick flips each model's
     * isSelected in place, so the list and the stored keys stay in step without rebuilding.
     */
    ArrayList<QuickMenuModel> childlist;
    /**
     * Holds the single group built by preparGroupList; each group's isOpen flag, not the
     * isExpanded argument, picks the arrow icon in getGroupView.
     */
    ArrayList<GroupModel> grouplist;
    QuckMenuListExpandaleAdapter adapter;
    /**
     * Preference store under SAVE_FILENAME, the same file QuickMenuModel reads selection keys
     * from.
     */
    SharePreferenceUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取操作栏
        ActionBar actionBar = getActionBar();
        //设置Actionbar左上角的返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("添加更多");
        setContentView(R.layout.activity_addquickmenu);
        addquickmenu_eplistview = (ExpandableListView) findViewById(R.id.addquickmenu_eplistview);
        shareUtil=new SharePreferenceUtil(this, WlbMiddlewareApplication.SAVE_FILENAME);

        // The extra must be present and non-null, because quickMenus passes it to hasLimit, which
        // iterates it; the cast is unchecked.
        ArrayList<QuickMenuLimit> limits = (ArrayList<QuickMenuLimit>) getIntent().getSerializableExtra("limits");
        childlist = QuickMenuModel.quickMenus(this, limits);

        // grouplist must exist before setAdapter, since getGroupCount and getGroupView read it as
        // soon as the list lays out.
        preparGroupList();
        adapter = new QuckMenuListExpandaleAdapter(AddQuickMenuActivity.this);
        addquickmenu_eplistview.setAdapter(adapter);
        // Index 0 is valid only because preparGroupList adds exactly one group; expanding calls
        // onGroupExpanded, which sets isOpen to true again.
        addquickmenu_eplistview.expandGroup(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow records RESULT_OK and then lets the base class handle the item.
        if (itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isOpen starts true to match the expandGroup(0) in onCreate, so the arrow first points down.
     */
    private void preparGroupList() {
        grouplist = new ArrayList<AddQuickMenuActivity.GroupModel>();
        GroupModel model = new GroupModel();
        model.name = "业务录单";
        model.isOpen = true;
        grouplist.add(model);
    }

    class GroupModel {
        public String name;
        public boolean isOpen;
    }

    /**
     * Child methods ignore groupPosition, so every group reports and draws the whole childlist.
     */
    class QuckMenuListExpandaleAdapter extends BaseExpandableListAdapter {
        Context mContext;

        /**
         * This constructor leaves mContext null, and both view methods inflate through mContext.
         */
        public QuckMenuListExpandaleAdapter() {
        }

        public QuckMenuListExpandaleAdapter(Context context) {
            this.mContext = context;
        }

        public QuickMenuModel getChild(int groupPosition, int childPosition) {
            return childlist.get(childPosition);
        }

        /**
         * Ids are plain positions, in line with hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            QuickMenuChildViewHolder childviewholder;
            // A null convertView gets a new row and holder; a recycled row reuses the holder
            // stored in its tag, which skips repeated findViewById calls.
            if (convertView == null) {
                childviewholder = new QuickMenuChildViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_child_quickmenu, null);
                childviewholder.img_quickmenuimg = (ImageView) convertView.findViewById(R.id.img_quickmenuimg);
                childviewholder.tv_quickmanuname = (TextView) convertView.findViewById(R.id.tv_quickmanuname);
                childviewholder.btn_addordelete = (Button) convertView.findViewById(R.id.btn_addordelete);
                convertView.setTag(childviewholder);
            } else {
                childviewholder = (QuickMenuChildViewHolder) convertView.getTag();
            }

            final QuickMenuModel model = childlist.get(childPosition);
            childviewholder.img_quickmenuimg.setBackgroundResource(model.picture);
            childviewholder.tv_quickmanuname.setText(model.name);
            // Set on every bind, because a recycled row still shows the selected state of the
            // model it last displayed.
            childviewholder.btn_addordelete.setSelected(model.isSelected);
            // Listeners are replaced on each bind so they capture this row's model rather than the
            // one a recycled view was first built for.
            childviewholder.btn_addordelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    childClick(v, model);
                }
            });
            // A tap anywhere on the row looks up the row's own button and passes it on, so both
            // paths toggle and read the same button state.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Button btn_addordelete = (Button) v.findViewById(R.id.btn_addordelete);
                    childClick(btn_addordelete, model);
                }
            });
            return convertView;
        }

        /**
         * Records the collapse in the group model; removing and re-adding the same object at the
         * same index leaves the list order unchanged.
         */
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            GroupModel model = getGroup(groupPosition);
            model.isOpen = false;
            grouplist.remove(groupPosition);
            grouplist.add(groupPosition, model);
        }

        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            GroupModel model = getGroup(groupPosition);
            model.isOpen = true;
            grouplist.remove(groupPosition);
            grouplist.add(groupPosition, model);
        }

        public int getChildrenCount(int groupPosition) {
            return childlist.size();
        }

        public GroupModel getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        public int getGroupCount() {
            return grouplist.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            QuickMenuGroupViewHolder viewholder;
            if (convertView == null) {
                viewholder = new QuickMenuGroupViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_group_addquickmenu, null);
                viewholder.tv_quickmenuname = (TextView) convertView.findViewById(R.id.tv_quickmenuname);
                viewholder.img_quickmenuarrow = (ImageView) convertView.findViewById(R.id.img_quickmenuarrow);
                convertView.setTag(viewholder);
            } else {
                viewholder = (QuickMenuGroupViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.rgb(235, 237, 251));
            final AddQuickMenuActivity.GroupModel model = grouplist.get(groupPosition);

            // The arrow follows the stored isOpen flag, which onGroupExpanded and onGroupCollapsed
            // keep up to date.
            if (model.isOpen) {
                viewholder.img_quickmenuarrow.setBackgroundResource(R.drawable.submenu_arrow_down);
            } else {
                viewholder.img_quickmenuarrow.setBackgroundResource(R.drawable.submenu_arrow_right);
            }
            viewholder.tv_quickmenuname.setText(model.name);
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class QuickMenuChildViewHolder {
            private ImageView img_quickmenuimg;
            private TextView tv_quickmanuname;
            private Button btn_addordelete;
        }

        private class QuickMenuGroupViewHolder {
            private TextView tv_quickmenuname;
            private ImageView img_quickmenuarrow;
        }

    }

    //单击子项
    private void childClick(View v, QuickMenuModel model) {
        // A row that is not yet selected is refused with a toast once keysContains returns 3 or
        // more for the "quickmenu_<server>_<operator>_" prefix; deselecting is never blocked.
        if (!v.isSelected() && shareUtil.keysContains("quickmenu_" + WlbMiddlewareApplication.CURRSERVERGUID + "_" + WlbMiddlewareApplication.OPERATORID + "_") >= 3) {
            Toast.makeText(mContext, "最多选择3个快捷菜单", Toast.LENGTH_SHORT).show();
        } else {
            // For example, selecting vchtype 11 saves "quickmenu_<server>_<operator>_11" as true,
            // and deselecting removes that key, so the key exists only while the menu is selected.
            model.isSelected = !model.isSelected;
            v.setSelected(model.isSelected);
            if (model.isSelected) {
                shareUtil.save("quickmenu_" + WlbMiddlewareApplication.CURRSERVERGUID + "_" + WlbMiddlewareApplication.OPERATORID + "_" + model.vchtype, model.isSelected);
            } else {
                shareUtil.remove("quickmenu_" + WlbMiddlewareApplication.CURRSERVERGUID + "_" + WlbMiddlewareApplication.OPERATORID + "_" + model.vchtype);
            }
        }

    }

    /**
     * Back records RESULT_OK before the base class finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
