/*
 * A mutable query filter for report requests. The constructor fills defaults, callers set the
 * public fields, and json or CtypeManageJson turns them into a JSON string. The *String fields sit
 * beside the id fields but are never written into either output. clear resets the filter between
 * searches but leaves vchtype and begintodate as they are.
 */
package com.nordenia.wlbcarsale.model;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonQueryParam implements Serializable {
	public String date;
	public int vchtype;
	public String begindate;
	public String enddate;
	public String begintodate;
	public String bctypeid;
	public String bctypeidString;
	public String ptypeid;
	public String ptypeidString;
	public String ktypeid;
	public String ktypeidString;
	public String billstatus;
	public String billstatusString;
	public String category;
	public String searchstr;
	public int pagesize;	
	public int pageindex;	

	public HttpJsonQueryParam(){
		date="3";
        vchtype=0;
        begindate="";
        enddate="";
        begintodate="";
        bctypeid="";
        bctypeidString = "";
        ptypeid="";
        ptypeidString= "";
        ktypeid="";
        ktypeidString = "";
       
        billstatus="0";
        billstatusString = "";
        category="";
        searchstr="";
        // pagesize comes from the shared PAGESIZE setting, and clear reads the same source.
        // pageindex starts at 0.
        pagesize=Integer.valueOf(WlbMiddlewareApplication.PAGESIZE);	
        pageindex=0;	
      
	}
	/**
	 * 打包成Json格式
	 * 
	 * @return
	 */
	public String json() {

		// All values go into one flat object. begintodate and the *String fields are left out, so
		// setting them never changes the request.
		JSONObject row = new JSONObject();
		try {
			row.put("vchtype", vchtype);
			row.put("date", date);
			row.put("begindate", begindate);
			row.put("enddate", enddate);
			row.put("bctypeid", bctypeid);
			row.put("ktypeid", ktypeid);
			row.put("ptypeid", ptypeid);
			row.put("billstatus", billstatus);
			row.put("category", category);
			row.put("pagesize", pagesize);	
			row.put("pageindex", pageindex);	
			row.put("searchstr", searchstr);	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return row.toString();
	}
	/**
	 * Builds the same keys as json plus "rec", which is read fresh from the saved login
	 * preferences on each call. The context must therefore be able to open that preferences file.
	 */
	public String CtypeManageJson(Context context) {

		JSONObject row = new JSONObject();
		try {
			row.put("vchtype", vchtype);
			row.put("date", date);
			row.put("begindate", begindate);
			row.put("enddate", enddate);
			row.put("bctypeid", bctypeid);
			row.put("ktypeid", ktypeid);
			row.put("ptypeid", ptypeid);
			row.put("billstatus", billstatus);
			row.put("category", category);
			row.put("pagesize", pagesize);	
			row.put("pageindex", pageindex);	
			row.put("searchstr", searchstr);
			// A new SharePreferenceUtil is built over SAVE_FILENAME on every call, so "rec"
			// reflects what loginchooseoperatorid returns at that moment.
			row.put("rec", new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME).loginchooseoperatorid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return row.toString();
	}
	/**
	 * Restores the constructor defaults for every filter and display field except vchtype and
	 * begintodate, which keep their current values.
	 */
	public void clear(){
		date="3";
		begindate="";
		enddate="";
        bctypeid="";
        ktypeid="";
        billstatus="0";
        ptypeid="";
        category="";
        searchstr="";
        pagesize=Integer.valueOf(WlbMiddlewareApplication.PAGESIZE);	
        pageindex=0;
        ktypeidString = "";
        ptypeidString =  "";
        bctypeidString = "";
        billstatusString =  "";
		
	}
	/**
	 * Accessors exist only for the display strings. The id fields and the other filters are read
	 * and written directly as public fields.
	 */
	public String getBctypeidString() {
		return bctypeidString;
	}
	public void setBctypeidString(String bctypeidString) {
		this.bctypeidString = bctypeidString;
	}
	public String getPtypeidString() {
		return ptypeidString;
	}
	public void setPtypeidString(String ptypeidString) {
		this.ptypeidString = ptypeidString;
	}
	public String getKtypeidString() {
		return ktypeidString;
	}
	public void setKtypeidString(String ktypeidString) {
		this.ktypeidString = ktypeidString;
	}
	public String getBillstatusString() {
		return billstatusString;
	}
	public void setBillstatusString(String billstatusString) {
		this.billstatusString = billstatusString;
	}
	
}
