/*
 * Screen that shows and changes the operator's personal settings, which are stored as name/value
 * rows in the local t_sys_config table. onCreate first picks the unit-name array. setupViews then
 * binds the widgets and hides rows that the server configuration does not support. IniParams loads
 * every row into map and fills the widgets, and only after that does BundingListener attach the
 * change listeners. From then on, each checkbox toggle, dialog choice, clear button or OK picker
 * result writes one key through setConfig, and menulimit with BillsetOnClick decides which bill
 * configuration screens may be opened.
 */
package com.nordenia.wlbcarsale.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.BillConfig;
import com.nordenia.wlbcommon.service.ServiceHelper;
import com.nordenia.wlbcommon.sysmanagement.BillPrintFieldConfig;
import com.nordenia.wlbcommon.sysmanagement.PrintRemoteConfig;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 个性化设置
 */
public class UsersConfig extends CarSaleParent implements View.OnClickListener {

    /**
     * Labels for the paper-size dialog. The stored ipapersize value is an index into this array,
     * so 0 shows 58mm and 2 shows 114mm.
     */
    private static final String[] paperSize = new String[]{"58mm", "80mm", "114mm"};

    /**
     * Static, so it is filled when the class loads and shared by every instance. onCreate replaces
     * it each time with the array that matches the current unit count, and the stored idefaultunit
     * is an index into it.
     */
    private static String[] defaultUnit = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.defaultunit);

    SharePreferenceUtil util;

    CheckBox cksaveCompanyMsg;
    CheckBox ckbLinkBluetooth;
    CheckBox ckbPriceChange;
    CheckBox ckbTimelyPrice;
    CheckBox ckbAutoAddup;//自动累加
    CheckBox ckbAutoDeleteBill;//自动删除单据
    CheckBox chkScanQRCode;//是否允许扫码录单
    CheckBox ckbDiffUpdate;
    CheckBox cbkAutoGetInfo;//是否自动获取通知
    CheckBox userconfig_getpicture;

    TextView spPaperSize;
    TextView spDefaultUnit;
    TextView tvEtype;
    TextView tvCtype;
    TextView tvInKtype;
    TextView tvOutKtype;
    TextView tvReceiveAccount;
    TextView tvVendor;
    //---------------------------------------------
    Button btnDeleteEtype;     //员工
    Button btnDeleteCtype;     //客户
    Button btnDeleteInKtype;   //仓库
    Button btnDeleteOutKtype;   //仓库
    Button btnDeleteReceiveAccount;     //收款账户
    Button btnDeletePayAccount;     //付款账户
    Button btnDeleteBType;
    //菜单设置
    ImageButton imgbtnMenuSet;
    ImageButton imgbtnPrintset;
    //------------------------------------------------
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_usersconfig);
        getActionBar().setTitle(R.string.menu_detail_userset);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // More than two units selects the defaultunit1 array, and two or fewer keep defaultunit.
        // This must run before IniParams, which indexes the array.
        if (WlbMiddlewareApplication.unitCount > 2) {
            defaultUnit = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.defaultunit1);
        } else {
            defaultUnit = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.defaultunit);
        }
        setupViews();
        IniParams();
        // Listeners are attached after IniParams on purpose. Otherwise the setChecked calls made
        // while loading would fire CheckBoxOnChange, write every value back and call
        // ServiceHelper.startAutoMessage during startup.
        BundingListener();
    }

    // 预处理各控件
    private void setupViews() {
        //服务端未开启远程打印时隐藏远程打印设置
        if (!getServerConfigByBoolean("useremoteprint")) {
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the QR-code
            // row below.
            findViewById(R.id.ll_printremote).setVisibility(View.INVISIBLE);
        }
        Integer intVersion2 = getServerConfigByInteger("Version2");
        Float sngVersion = getServerConfigByFloat("CMGMVersion");
        // For example, CMGMVersion 15.5 hides the row whatever Version2 is, and 16.0 with Version2
        // 880 also hides it. Only 16.0 with any other Version2 keeps it visible.
        if (sngVersion < 15.8 || intVersion2 == 680 || intVersion2 == 880 || intVersion2 == 2680) {//版本小于15.8或为指定版本号时不显示扫码录单设置
            findViewById(R.id.userconfig_allowqrcodeforsalebill).setVisibility(View.GONE);
        }
        util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
        spPaperSize = (TextView) findViewById(R.id.usersconfig_ipapersize);
        // Every selector text view and clear button routes to this activity's onClick, which
        // dispatches on the view id.
        spPaperSize.setOnClickListener(UsersConfig.this);
        spDefaultUnit = (TextView) findViewById(R.id.userconfig_idefaultunit);
        spDefaultUnit.setOnClickListener(UsersConfig.this);
        tvEtype = (TextView) findViewById(R.id.usersconfig_setype);
        tvEtype.setOnClickListener(UsersConfig.this);
        tvCtype = (TextView) findViewById(R.id.usersconfig_scustomer);
        tvCtype.setOnClickListener(UsersConfig.this);
        tvInKtype = (TextView) findViewById(R.id.usersconfig_sinstock);
        tvInKtype.setOnClickListener(UsersConfig.this);
        tvOutKtype = (TextView) findViewById(R.id.usersconfig_soutstock);
        tvOutKtype.setOnClickListener(UsersConfig.this);
        tvReceiveAccount = (TextView) findViewById(R.id.usersconfig_receiveaccount);
        tvReceiveAccount.setOnClickListener(UsersConfig.this);
        tvVendor = (TextView) findViewById(R.id.usersconfig_vendor);
        tvVendor.setOnClickListener(UsersConfig.this);
        btnDeleteEtype = (Button) findViewById(R.id.btn_delete_etype);
        btnDeleteEtype.setOnClickListener(UsersConfig.this);
        btnDeleteCtype = (Button) findViewById(R.id.btn_delete_ctype);
        btnDeleteCtype.setOnClickListener(UsersConfig.this);
        btnDeleteInKtype = (Button) findViewById(R.id.btn_delete_inktype);
        btnDeleteInKtype.setOnClickListener(UsersConfig.this);
        btnDeleteOutKtype = (Button) findViewById(R.id.btn_delete_outktype);
        btnDeleteOutKtype.setOnClickListener(UsersConfig.this);
        btnDeleteReceiveAccount = (Button) findViewById(R.id.btn_delete_receiveaccount);
        btnDeleteReceiveAccount.setOnClickListener(UsersConfig.this);
        btnDeleteBType = (Button) findViewById(R.id.btn_delete_btype);
        btnDeleteBType.setOnClickListener(UsersConfig.this);

        // 控制类
        cksaveCompanyMsg = (CheckBox) findViewById(R.id.userconfig_savecompanymsg);
        ckbLinkBluetooth = (CheckBox) findViewById(R.id.userconfig_blinkbluetooth);
        ckbPriceChange = (CheckBox) findViewById(R.id.userconfig_bpricechange);
        ckbTimelyPrice = (CheckBox) findViewById(R.id.userconfig_btimelyprice);
        userconfig_getpicture = (CheckBox) findViewById(R.id.userconfig_getpicture);
        ckbAutoAddup = (CheckBox) findViewById(R.id.userconfig_bautoaddup);
        ckbAutoDeleteBill = (CheckBox) findViewById(R.id.userconfig_autodeletesumbitbill);
        chkScanQRCode = (CheckBox) findViewById(R.id.userconfig_allowqrcodeforsalebill);
        ckbDiffUpdate = (CheckBox) findViewById(R.id.userconfig_usediffupdate);
        cbkAutoGetInfo= (CheckBox) findViewById(R.id.userconfig_autogetinfo);
        //菜单设置
        imgbtnMenuSet = (ImageButton) findViewById(R.id.usersconfig_menuset);
        // The menu and print buttons use their own listener classes, and each of those only starts
        // another activity.
        imgbtnMenuSet.setOnClickListener(new MenusetOnClick());
        //打印设置
        imgbtnPrintset = (ImageButton) findViewById(R.id.usersconfig_printset);
        imgbtnPrintset.setOnClickListener(new PrintsetOnClick());
    }

    // 读取配置数据并填充控件
    private void IniParams() {
        // Cleared first, so a repeat call starts only from the table's current rows.
        map.clear();
        db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
            @Override
            public Cursor mapRow(Cursor rs, int rowNum) {
                // Each row becomes one map entry keyed by name. If the table held duplicate names,
                // the row read last would win.
                map.put(rs.getString(rs.getColumnIndex("name")), rs.getString(rs.getColumnIndex("value")));
                return rs;
            }
        }, "select [name], [value] from t_sys_config ", new String[0]);
        // Precondition: every key read below must exist in t_sys_config, because map.get returns
        // null for an absent key and the equals call would then throw. Only the exact text true
        // checks a box, so values such as TRUE or 1 leave it unchecked.
        cksaveCompanyMsg.setChecked(map.get("savecompanymsg").equals("true") ? true : false);
        ckbLinkBluetooth.setChecked(map.get("blinkbluetooth").equals("true") ? true : false);
        ckbPriceChange.setChecked(map.get("bpricechange").equals("true") ? true : false);
        ckbTimelyPrice.setChecked(map.get("btimelyprice").equals("true") ? true : false);
        userconfig_getpicture.setChecked(map.get("getpicture").equals("true") ? true : false);
        ckbAutoAddup.setChecked(map.get("bautoaddup").equals("true") ? true : false);
        ckbAutoDeleteBill.setChecked(map.get("bautodeletesumbitbill").equals("true") ? true : false);
        chkScanQRCode.setChecked(map.get("scanqrcodeforsalebill").equals("true") ? true : false);
        ckbDiffUpdate.setChecked(map.get("usediffupdate").equals("true") ? true : false);

        // Integer.valueOf throws NumberFormatException if the stored text is not an integer. The
        // index is capped at the unit count: with unitCount 2 and a stored 3, the tag becomes 2
        // and the text becomes defaultUnit[2].
        int idefaultunit = Integer.valueOf(map.get("idefaultunit"));
        if (WlbMiddlewareApplication.unitCount < idefaultunit) {
            idefaultunit = WlbMiddlewareApplication.unitCount;
        }
        // The tag holds the selected index as an Integer, and onClick casts it back to preselect
        // the dialog item.
        spDefaultUnit.setTag(idefaultunit);
        spDefaultUnit.setText(defaultUnit[idefaultunit]);
        spPaperSize.setTag(Integer.valueOf(map.get("ipapersize")));
        spPaperSize.setText(paperSize[Integer.valueOf(map.get("ipapersize"))]);
        // An empty id means nothing is chosen, which is also what the clear buttons store, so the
        // name lookup is skipped and the text stays as laid out. With an id, the name is shown
        // only when CommonUtil.hasCtypeLimit returns true for that id together with the server
        // flag named by the basic_kehu string.
        if (!map.get("ctype").equals("")) {
            if (CommonUtil.hasCtypeLimit(db, map.get("ctype"), getServerConfigByBoolean(getString(R.string.basic_kehu)))) {
                tvCtype.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[]{map.get("ctype")}));
            }
        }
        if (!map.get("etype").equals("")) {
            // The employee name is looked up with no limit check, unlike the customer, stock and
            // vendor fields. The receive account below is handled the same way.
            tvEtype.setText(db.getStringFromSQL("select fullname from t_base_employee where typeid = ?", new String[]{map.get("etype")}));
        }
        if (!map.get("inktype").equals("")) {
            if (CommonUtil.hasKtypeLimit(db, map.get("inktype"), getServerConfigByBoolean(getString(R.string.basic_cangku)))) {
                tvInKtype.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[]{map.get("inktype")}));
            }
        }
        if (!map.get("outktype").equals("")) {
            // The out stock uses the same stock table and limit check as the in stock, only under
            // its own key.
            if (CommonUtil.hasKtypeLimit(db, map.get("outktype"), getServerConfigByBoolean(getString(R.string.basic_cangku)))) {
                tvOutKtype.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[]{map.get("outktype")}));
            }
        }
        if (!map.get("receiveaccount").equals("")) {
            tvReceiveAccount.setText(db.getStringFromSQL("select fullname from t_base_atypecw where typeid = ?", new String[]{map.get("receiveaccount")}));
        }
        if (!map.get("btype").equals("")) {
            // Vendors are read from t_base_btype, the same table as customers, but are checked
            // against the server flag named by the basic_gongyingshang string.
            if (CommonUtil.hasCtypeLimit(db, map.get("btype"), getServerConfigByBoolean(getString(R.string.basic_gongyingshang)))) {
                tvVendor.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[]{map.get("btype")}));
            }
        }
         // Read through getConfigByBoolean instead of from the map filled above.
         cbkAutoGetInfo.setChecked(getConfigByBoolean("bautogetinfo"));
    }

    // 添加监听程序
    private void BundingListener() {
        // Each checkbox gets its own CheckBoxOnChange instance. The class has no fields, so one
        // shared instance would behave the same.
        cksaveCompanyMsg.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbLinkBluetooth.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbPriceChange.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbTimelyPrice.setOnCheckedChangeListener(new CheckBoxOnChange());
        userconfig_getpicture.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbAutoAddup.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbAutoDeleteBill.setOnCheckedChangeListener(new CheckBoxOnChange());
        chkScanQRCode.setOnCheckedChangeListener(new CheckBoxOnChange());
        ckbDiffUpdate.setOnCheckedChangeListener(new CheckBoxOnChange());
        cbkAutoGetInfo.setOnCheckedChangeListener(new CheckBoxOnChange());
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The vendor check is a separate if placed ahead of the else-if chain. Because the vendor
        // id matches no later branch, a vendor click only runs Btype.
        if (resId == R.id.usersconfig_vendor) {
            Btype();//供应商选择
        }
        if (resId == R.id.usersconfig_setype) {
            // These pickers are inherited methods. onActivityResult below stores whatever a picker
            // returns when the request code matches one of its branches.
            Etype();
        } else if (resId == R.id.usersconfig_scustomer) {
            Ctype();
        } else if (resId == R.id.usersconfig_sinstock) {
            Ktype();
        } else if (resId == R.id.usersconfig_soutstock) {
            Ktype2();
        } else if (resId == R.id.usersconfig_receiveaccount) {
            CashorBankAtype(11);
        } else if (resId == R.id.usersconfig_ipapersize) {
            // The dialog preselects the index held in the tag, which IniParams set. A tap
            // dismisses the dialog, then updates the tag, the stored ipapersize and the text, in
            // that order; choosing the second item, for example, stores 1 and shows 80mm.
            AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.userconfig_printpapersize)
                    .setSingleChoiceItems(paperSize, (Integer) spPaperSize.getTag(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    spPaperSize.setTag(whichButton);
                                    setConfig("ipapersize", String.valueOf(whichButton));
                                    spPaperSize.setText(paperSize[whichButton]);
                                }
                            }).create();
            dlg.show();
        } else if (resId == R.id.userconfig_idefaultunit) {
            // Works like the paper-size dialog but over defaultUnit. The chosen index needs no cap
            // here, because the list only offers its own positions.
            AlertDialog unitDlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.userconfig_defaultunit)
                    .setSingleChoiceItems(defaultUnit, (Integer) spDefaultUnit.getTag(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    spDefaultUnit.setTag(whichButton);
                                    setConfig("idefaultunit", String.valueOf(whichButton));
                                    spDefaultUnit.setText(defaultUnit[whichButton]);

                                }
                            }).create();
            unitDlg.show();
        } else if (resId == R.id.btn_delete_etype) {
            // Clearing stores an empty id, which IniParams reads back as no selection on the next
            // load.
            tvEtype.setText("");
            setConfig("etype", "");
        } else if (resId == R.id.btn_delete_ctype) {
            tvCtype.setText("");
            setConfig("ctype", "");
        } else if (resId == R.id.btn_delete_inktype) {
            tvInKtype.setText("");
            setConfig("inktype", "");
        } else if (resId == R.id.btn_delete_outktype) {
            tvOutKtype.setText("");
            setConfig("outktype", "");
        } else if (resId == R.id.btn_delete_receiveaccount) {
            tvReceiveAccount.setText("");
            setConfig("receiveaccount", "");
        } else if (resId == R.id.btn_delete_btype) {
            tvVendor.setText("");
            setConfig("btype", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave both the view and the config unchanged. For an OK result, each
        // branch uses the returned typeid as the tag and the persisted value and the returned name
        // as the text; an unmatched request code does nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CTYPE) {
                tvCtype.setTag(data.getExtras().getString("typeid"));
                tvCtype.setText(data.getExtras().getString("name"));
                setConfig("ctype", data.getExtras().getString("typeid"));
            } else if (requestCode == REQUEST_KTYPE) {
                tvInKtype.setTag(data.getExtras().getString("typeid"));
                tvInKtype.setText(data.getExtras().getString("name"));
                setConfig("inktype", data.getExtras().getString("typeid"));
            } else if (requestCode == REQUEST_KTYPE2) {
                tvOutKtype.setTag(data.getExtras().getString("typeid"));
                tvOutKtype.setText(data.getExtras().getString("name"));
                setConfig("outktype", data.getExtras().getString("typeid"));
            } else if (requestCode == REQUEST_ETYPE) {
                tvEtype.setTag(data.getExtras().getString("typeid"));
                tvEtype.setText(data.getExtras().getString("name"));
                setConfig("etype", data.getExtras().getString("typeid"));
            } else if (requestCode == REQUEST_ATYPE) {
                tvReceiveAccount.setTag(data.getExtras().getString("typeid"));
                tvReceiveAccount.setText(data.getExtras().getString("name"));
                setConfig("receiveaccount", data.getExtras().getString("typeid"));
            } else if (requestCode == REQUEST_BTYPE) {
                tvVendor.setTag(data.getExtras().getString("typeid"));
                tvVendor.setText(data.getExtras().getString("name"));
                setConfig("btype", data.getExtras().getString("typeid"));
            }
        }
        // super is called for every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 判断当前操作员是否有单据对应菜单的权限
    public boolean menulimit(int vchtype) {
        // This starting value is overwritten by every switch branch, including default.
        String menuid = String.valueOf(vchtype);
        // Maps a bill type to its menu id: for example, 45 gives 6 and 151 gives 4. Any type not
        // listed gets 0.
        switch (vchtype) {
            case 6:
                menuid = "3";
                break;
            case 21: // 调拨单
                menuid = "8";
                break;
            case 4:// 收款单
                menuid = "7";
                break;
            case 45: // 销售退货单
                menuid = "6";
                break;
            case 150:
                menuid = "1";
                break;
            case 151: // 销售订单
                menuid = "4";
                break;
            case 11:
                menuid = "5";// 销售单
                break;
            case 34:
                menuid = "2";
                break;
            default:
                menuid = "0";
                break;
        }
        // Menu id 0 grants access without a query. Any other id needs a t_base_menulimit row for
        // that menu and the current OPERATORID, so 99 returns true at once while 11 checks menu 5.
        return menuid.equals("0") ? true : db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?", new String[]{menuid, WlbMiddlewareApplication.OPERATORID});
    }

    /**
     * 跳转到远程打印机设置界面
     *
     * @param view
     */
    public void toPrintRemoteConfig(View view) {
        // Starts PrintRemoteConfig with no extras and does not wait for a result.
        Intent intent = new Intent(this, PrintRemoteConfig.class);
        startActivity(intent);
    }

    // 勾选项变化时保存配置
    class CheckBoxOnChange implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Maps the changed box's id to its config key. An id not listed returns without saving
            // anything.
            String sName = "";
            int resId = buttonView.getId();
            if (resId == R.id.userconfig_savecompanymsg) {
                sName = "savecompanymsg";
            } else if (resId == R.id.userconfig_blinkbluetooth) {
                sName = "blinkbluetooth";
            } else if (resId == R.id.userconfig_bpricechange) {
                sName = "bpricechange";
            } else if (resId == R.id.userconfig_btimelyprice) {
                sName = "btimelyprice";
                // Turning timely price off also turns pictures off. That setChecked call fires
                // this listener again for the picture box, which saves getpicture as false before
                // btimelyprice is saved here.
                if (!isChecked && userconfig_getpicture.isChecked()) {
                    userconfig_getpicture.setChecked(false);
                }
            } else if (resId == R.id.userconfig_getpicture) {
                sName = "getpicture";
                // Pictures need timely price: turning pictures on also turns timely price on;
                // turning pictures off leaves timely price as it is.
                if (isChecked) {
                    // CompoundButton notifies its listener only when the state really changes, so
                    // this saves btimelyprice as true only if it was off.
                    ckbTimelyPrice.setChecked(true);
                }
            } else if (resId == R.id.userconfig_bautoaddup) {
                sName = "bautoaddup";
            } else if (resId == R.id.userconfig_autodeletesumbitbill) {
                sName = "bautodeletesumbitbill";
            } else if (resId == R.id.userconfig_usediffupdate) {
                sName = "usediffupdate";
            } else if (resId == R.id.userconfig_allowqrcodeforsalebill) {
                sName = "scanqrcodeforsalebill";
            } else if (resId == R.id.userconfig_autogetinfo) {//是否自动显示公告
                sName = "bautogetinfo";
                // ServiceHelper.startAutoMessage receives the new state right away, before the
                // flag is saved below.
                ServiceHelper.startAutoMessage(isChecked);
            } else {
                return;
            }
            // Booleans are stored as the text true or false, which matches the equals checks in
            // IniParams.
            setConfig(sName, String.valueOf(isChecked));
        }
    }

    // 快捷菜单设置
    class MenusetOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens ShortcutMenuSet with no extras.
            intent.setClass(mContext, ShortcutMenuSet.class);
            startActivity(intent);
        }
    }

    // 打印项设置
    class PrintsetOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens BillPrintFieldConfig with no extras.
            intent.setClass(mContext, BillPrintFieldConfig.class);
            startActivity(intent);
        }
    }

    // 单据设置
    class BillsetOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // dict lists the candidate bill types in a fixed order, keyed by vchtype, and
            // LinkedHashMap keeps that order for the dialog.
            Map<String, String> dict = new LinkedHashMap<String, String>();
            Map<String, String> hasRightDict = new LinkedHashMap<String, String>();
            dict.put("151", "销售订单");
            dict.put("11", "销售单");
            dict.put("45", "销售退货单");
            dict.put("4", "收款单");
            dict.put("21", "调拨单");
            Iterator<Map.Entry<String, String>> iter = dict.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                if (menulimit(Integer.parseInt(entry.getKey().toString()))) {
                    // hasRightDict reverses the pairs so the display name maps to the vchtype
                    // text, and it keeps only the types that menulimit allows.
                    hasRightDict.put(entry.getValue().toString(), entry.getKey().toString());
                }
            }
            Object[] keyArray = hasRightDict.keySet().toArray();
            // If no bill type is permitted, a toast is shown instead of an empty dialog.
            if (keyArray.length > 0) {
                final String[] bills = new String[keyArray.length];
                for (int i = 0; i < keyArray.length; i++) {
                    bills[i] = keyArray[i].toString();
                }
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.userconfig_selectedbill)
                        .setSingleChoiceItems(bills, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        int vchtype = 0;
                                        // The index picks a name, and the name gives back the
                                        // vchtype. If only 45, 4 and 21 are allowed, bills holds
                                        // those three names and tapping index 1 gives vchtype 4;
                                        // since at most five entries exist, cases 0 to 4 cover
                                        // every index.
                                        switch (whichButton) {
                                            case 0:
                                                vchtype = Integer.parseInt(hasRightDict.get(bills[0].toString()).toString());
                                                break;
                                            case 1:
                                                vchtype = Integer.parseInt(hasRightDict.get(bills[1].toString()).toString());
                                                break;
                                            case 2:
                                                vchtype = Integer.parseInt(hasRightDict.get(bills[2].toString()).toString());
                                                break;
                                            case 3:
                                                vchtype = Integer.parseInt(hasRightDict.get(bills[3].toString()).toString());
                                                break;
                                            case 4:
                                                vchtype = Integer.parseInt(hasRightDict.get(bills[4].toString()).toString());
                                                break;
                                            default:
                                                break;
                                        }
                                        // vchtype stays 0 only for an index outside 0 to 4, and
                                        // then the dialog stays open and nothing starts.
                                        if (vchtype != 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, BillConfig.class);
                                            // BillConfig receives the chosen type as the int extra
                                            // named vchtype.
                                            intent.putExtra("vchtype", vchtype);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }
                                }).create();
                dlg.show();
            } else {
                ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_limit));
            }
        }
    }
}
