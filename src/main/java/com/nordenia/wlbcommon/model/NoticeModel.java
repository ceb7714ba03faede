package com.nordenia.wlbcommon.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告
 */
public class NoticeModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 公告编号,与sourceid一起确定一条公告 */
	public String rec;
	public String sourceid;
	public String title;
	/** 发布人 */
	public String author;
	public String authorid;
	/** 来源 */
	public String noticefrom;
	/** 发布时间(毫秒) */
	public long createtime;
	/** 显示的发布时间 */
	public String dateformat;
	/** 内容 */
	public String context;
	public int replaycount;
	/** 接收人编号、名称(逗号分隔;空为所有人) */
	public String noticerid;
	public String noticername;
	/** 最后变动时间(发布、修改、回复),排序用 */
	public Date ordertime;
	/** 通告类型 */
	public int announcementid;
	/** ordinary 普通, top 置顶, essence 精华 */
	public String prioritytype;
	public String authorpicurl;
	public boolean haspicture;
	/** 图片在服务器上的目录和文件名(逗号分隔) */
	public String imagepath;
	public String imagename;
}
