/*
 * A serializable record of one entry kept entirely as strings: date, loginid, details, baidux and
 * baiduy, picture names and paths, address, mobileno and btypeid. picnames and graphtyperec add
 * the multi-picture case on top of the single-picture fields. TAG lists one key per field, spelled
 * exactly like that field.
 */
package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

/*
 * 竞品数据模型
 */
public class CompetingModle implements Serializable {

	private static final long serialVersionUID = -8364688445571206902L;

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
	public String picnames; // 本地保存文件名，多图时
	public String graphtyperec ;// 是否是多图
	/*
	 * 接口用于集合类中
	 */
	public interface TAG {
		/**
		 * Each key string equals its field name, so renaming a field needs the same change here to
		 * keep the two in step.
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
		public static final String PICNAMES = "picnames";	
		public static final String GRAPHTYPEREC = "graphtyperec";	
		
	}
	

}
