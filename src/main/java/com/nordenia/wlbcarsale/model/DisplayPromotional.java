/*
 * A serializable record with twelve string fields. These match CompetingModle except that the
 * multi-picture pair, picnames and graphtyperec, is left out. TAG gives one key per field, spelled
 * like the field.
 */
package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

/*
 * 
 * 广告陈列数据
 */
public class DisplayPromotional implements Serializable {

	private static final long serialVersionUID = -8424555976731940174L;

	public String _id;
	public String date;
	public String loginid;
	public String details;
	public String baidux;
	public String baiduy;
	public String picname; // 本地保存文件名
	public String picfile; // 服务器上文件名
	public String picpath;
	public String address;
	public String mobileno;
	public String btypeid;

	/*
	 * 接口用于集合类中
	 */
	public interface TAG {
		/**
		 * There is a key for every field above, twelve in all, though not in the declaration
		 * order.
		 */
		public static final String _ID = "_id";
		public static final String DATE = "date";
		public static final String PICNAME = "picname";
		public static final String PICFILE = "picfile";
		public static final String PICPATH = "picpath";
		public static final String DETAILS = "details";
		public static final String LOGINID = "loginid";
		public static final String BAIDUX = "baidux";
		public static final String BAIDUY = "baiduy";
		public static final String ADDRESS = "address";
		public static final String MOBILENO = "mobileno";
		public static final String BTYPEID = "btypeid";
	}

}
