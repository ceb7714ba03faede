/*
 * A plain serializable holder for one selectable item's id, image URL, text and checked flag, with
 * no view attached.
 */
package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

/*
 * selectFirig组件的Item
 */
public class AbsListItemModel implements Serializable {

	public String id;
	public String imageUrl;
	public String text;
	
	public boolean isChecked = false; // 是否被选择,用于选择状态变更
}
