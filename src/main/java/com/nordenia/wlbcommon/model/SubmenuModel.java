package com.nordenia.wlbcommon.model;

/**
 * 二级菜单项
 */
public class SubmenuModel {
	/** 菜单编号: a t_base_menulimit menuid, or a negative id for an action of the main screen */
	public String id;
	/** 菜单名称 */
	public String name;
	/** 菜单图标 (drawable id) */
	public int image;
	/** 打开的界面 (null for actions) */
	public Class<?> cls;
	/** 页面参数 ("pageparam" extra), -1 for none */
	public int param;

	public SubmenuModel() {
	}
}
