/*
 * One reply to a notice as shown in the reply list; NoticeDetail fills it from server JSON, and
 * being Serializable it can travel in the reply intent extra.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

/**
 * 回复
 */
public class ReplayModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 回复编号 */
	public String id;
	public String sourceid;
	/** 回复人("A 回复 B") */
	public String author;
	/** 回复人编号 */
	public String authorid;
	public String context;
	/** 显示的回复时间 */
	public String date;
	public boolean haspicture;
	/** 图片在服务器上的目录和文件名(逗号分隔) */
	public String picpath;
	public String picname;
	public String authorpicurl;
}
