/*
 * Permission record for one document type, passed in a serializable list as the "limits" intent
 * extra.
 */
package com.nordenia.wlbcarsale;

import java.io.Serializable;

/**
 * 功能:快捷菜单权限
 * VCHTYPE单据类型 MENUID菜单项 HASLIMIT:true(有权限) false:(无权限)
 *
 */
public class QuickMenuLimit implements Serializable{
	private static final long serialVersionUID = 4181863662391446623L;
	public int vchtype;
	public int menuid;
	public boolean haslimit;
}
