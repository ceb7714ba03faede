/*
 * Builds a plain-text receipt for one saved goods voucher and sends it to a Bluetooth printer.
 * onCreate reads the voucher type and code. It also takes the line width from the paper-size
 * setting and the names of the three custom fields, then calls displayBillData. displayBillData
 * fills the title view and, through a TicketFormater, fills the body view from two local queries:
 * the header row first, then the detail rows. print later sends whatever those two views show, so
 * an override of displayBillData only has to fill billtitle and billcontext.
 */
package com.nordenia.wlbcommon.bills;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager.BluetoothDeviceType;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 单据打印:显示 displayBillData 生成的小票(标题在 billtitle,正文在 billcontext),在选定的蓝牙打印机上打印。
 * extra: vchtype、vchcode(已提交的本地单据)。本类打印商品单据,其他单据由子类改写 displayBillData。
 */
public class BillPrint extends ActivitySupport {

	/** 每行字符数,按个人设置 ipapersize(0/1/2 = 58/80/114mm 纸宽) */
	private static final int[] CHARS_PER_LINE = { 32, 48, 64 };

	/**
	 * Filled by displayBillData and read back by print, so what the screen shows is exactly what
	 * gets printed.
	 */
	protected TextView billtitle, billcontext;
	protected int vchtype, vchcode;
	/**
	 * One of 32, 48 or 64 characters, picked in onCreate from the paper setting and handed to the
	 * formatter as the ticket width.
	 */
	protected int charPerLine;
	/** 单据自定义项 userdefined01..03 的名称(服务器设置),没有名称的项不打印 */
	protected String custom01, custom02, custom03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_print);
		billtitle = (TextView) findViewById(R.id.billtitle);
		billcontext = (TextView) findViewById(R.id.billcontext);
		Intent intent = getIntent();
		// Missing extras fall back to 0, and the queries below then look up vchcode 0.
		vchtype = intent.getIntExtra("vchtype", 0);
		vchcode = intent.getIntExtra("vchcode", 0);
		int paper = ComFunc.StringToDouble(config("t_sys_config", "ipapersize")).intValue();
		// An out-of-range paper setting falls back to index 0: ipapersize 1 gives 48 characters,
		// while 5 or -1 gives 32.
		charPerLine = CHARS_PER_LINE[paper >= 0 && paper < CHARS_PER_LINE.length ? paper : 0];
		// Read once here and used as captions for the custom header lines; an empty name makes
		// addField skip that column.
		custom01 = config("t_sys_serverconfig", "userdefined01");
		custom02 = config("t_sys_serverconfig", "userdefined02");
		custom03 = config("t_sys_serverconfig", "userdefined03");
		// Must come after charPerLine and the custom names are set, because displayBillData reads
		// both.
		displayBillData();
		findViewById(R.id.button_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				print();
			}
		});
	}

	/** 商品单据的小票:表头各项、商品明细(名称、数量、单价、金额)、合计、操作员和打印时间 */
	protected void displayBillData() {
		billtitle.setText(String.format("【%s】", getVchName(vchtype)));
		final TicketFormater formater = new TicketFormater(this);
		formater.setTicketWidth(charPerLine);
		// The left joins keep the header row even when a partner, stock, department or employee is
		// missing; that name is then null and addField skips it.
		db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				// Header lines print in this fixed order; each column name must be one of the
				// aliases in the select list, since addField looks it up by name.
				addField("date", getRString(R.string.BillPrint_sub_fielddate), cursor, formater);
				addField("bfullname", getRString(R.string.BillPrint_sub_fieldbfullname), cursor, formater);
				addField("kfullname", getRString(R.string.BillPrint_sub_fieldkfullname), cursor, formater);
				addField("kfullname2", getRString(R.string.BillPrint_sub_fieldkfullname2), cursor, formater);
				addField("dfullname", getRString(R.string.BillPrint_sub_fielddfullname), cursor, formater);
				addField("efullname", getRString(R.string.BillPrint_sub_fieldefullname), cursor, formater);
				addField("summary", getRString(R.string.BillPrint_sub_fieldsummary), cursor, formater);
				addField("userdefined01", custom01, cursor, formater);
				addField("userdefined02", custom02, cursor, formater);
				addField("userdefined03", custom03, cursor, formater);
				return cursor;
			}
		}, "select a.date, a.summary, a.userdefined01, a.userdefined02, a.userdefined03, b.fullname as bfullname,"
				+ " k.fullname as kfullname, k2.fullname as kfullname2, d.fullname as dfullname, e.fullname as efullname"
				+ " from dlyndx a left join t_base_btype b on b.typeid = a.btypeid"
				+ " left join t_base_stock k on k.typeid = a.ktypeid left join t_base_stock k2 on k2.typeid = a.ktypeid2"
				+ " left join t_base_department d on d.typeid = a.dtypeid"
				+ " left join t_base_employee e on e.typeid = a.etypeid where a.vchcode = ?",
				new String[] { String.valueOf(vchcode) });
		// Anonymous row mappers cannot assign captured locals, so rows go into a final list and
		// running totals into a two-slot array: [0] quantity, [1] amount.
		final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		final double[] sums = new double[2];
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cur, int index) {
				ArrayList<String> item = new ArrayList<String>();
				item.add(cur.getString(0));
				// The quantity cell is the formatted quantity followed directly by the unit name
				// chosen in SQL: unit 2 gives unit2, 3 gives unit3, anything else gives unit1.
				item.add(ComFunc.QtyZeroToEmpty(cur.getDouble(1)) + ComFunc.convertNull(cur.getString(2)));
				item.add(ComFunc.PriceZeroToEmpty(cur.getDouble(3)));
				item.add(ComFunc.TotalZeroToEmpty(cur.getDouble(4)));
				list.add(item);
				// Totals add the raw doubles rather than the formatted cell text.
				sums[0] += cur.getDouble(1);
				sums[1] += cur.getDouble(4);
				return cur;
			}
		}, "select p.fullname, a.qty, case a.unit when 2 then p.unit2 when 3 then p.unit3 else p.unit1 end,"
				+ " a.discountprice, a.discounttotal from bakdly a left join t_base_ptype p on p.typeid = a.ptypeid"
				+ " where a.vchcode = ? order by a._id", new String[] { String.valueOf(vchcode) });
		ArrayList<String> title = new ArrayList<String>();
		title.add(getRString(R.string.BillPrint_sub_name));
		title.add(getRString(R.string.BillPrint_sub_quantity));
		title.add(getRString(R.string.BillPrint_sub_unitprice));
		title.add(getRString(R.string.BillPrint_sub_total));
		// Four columns with relative shares 0.4, 0.2, 0.2 and 0.2, one share per title entry and
		// per cell in each row; the shares add up to 1.0.
		formater.addBillDetail(list, title, new double[] { 0.4, 0.2, 0.2, 0.2 });
		formater.addNormal(getRString(R.string.BillPrint_sub_quantityAll) + ComFunc.QtyZeroToEmpty(sums[0]));
		formater.addNormal(getRString(R.string.BillPrint_sub_totalAll) + ComFunc.TotalZeroToEmpty(sums[1]));
		formater.CreateLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + WlbMiddlewareApplication.LOGINNAME);
		// The print time is when the screen was built in onCreate, not when the print button is
		// pressed.
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		billcontext.setText(formater.getResult());
	}

	/**
	 * Overridable hook for the title text; by default the name comes from BillFactory.
	 */
	protected String getVchName(int vchtype) {
		return BillFactory.getVchName(this, vchtype);
	}

	/** 表头字段 column 加为一行"名称：值";打印项设置中关掉的、没有名称或没有值的不打印 */
	protected void addField(String column, String caption, Cursor cursor, TicketFormater formater) {
		// getColumnIndex gives -1 for a column that is not selected, so column must be one of the
		// query's aliases.
		String value = cursor.getString(cursor.getColumnIndex(column));
		// A line prints only when caption and value are both non-empty and the setting
		// printfield_<column> is not exactly "false"; any other value prints. For example,
		// printfield_summary = "false" hides the summary line.
		if (!TextUtils.isEmpty(caption) && !TextUtils.isEmpty(value)
				&& !"false".equals(config("t_sys_config", "printfield_" + column))) {
			formater.addNormal(caption + "：" + value);
		}
	}

	/** 连上打印机后打印标题和正文(GBK 编码);未连接时先选择打印机 */
	private void print() {
		MyBluetoothManager manager = MyBluetoothManager.getInstance(this);
		// With no printer device, only a toast is shown and nothing is sent.
		if (manager.getBluetoothDevice(BluetoothDeviceType.PRINTER) == null) {
			showToast(getRString(R.string.BillPrint_msg_connectbluetoothdevice));
			return;
		}
		// Title first, then the body, then three newlines after the body.
		String text = billtitle.getText() + "\n" + billcontext.getText() + "\n\n\n";
		// The text is encoded as GBK bytes before it goes to the printer.
		manager.send(BluetoothDeviceType.PRINTER, text.getBytes(Charset.forName("GBK")));
	}

	private String config(String table, String name) {
		// The table name is joined into the SQL and only the setting name is bound; every caller
		// here passes a fixed table name.
		return db.getStringFromSQL("select value from " + table + " where name = ?", new String[] { name });
	}
}
