/*
 * A holder for one list row's two styled text parts, left and right, which the caller fills after
 * the empty constructor.
 */
package com.nordenia.wlbcarsale.model;

import android.text.SpannableStringBuilder;

/*
 * 消息单据,单据左-右信息
 */
public class MsgBillListItem {

	public SpannableStringBuilder leftMsg; // 单号
	public SpannableStringBuilder rightMsg; // 基本信息

	public MsgBillListItem(){
		
	}
	
}
