/*
 * Orders notices so those whose prioritytype is "top" come first, then by ordertime, newest first.
 */
package com.nordenia.wlbcommon.oa;

import java.util.Comparator;

import com.nordenia.wlbcommon.model.NoticeModel;

/**
 * 公告排序:置顶的在前,其余按最后变动时间从新到旧
 */
public class NoticeSortComparator implements Comparator<NoticeModel> {

	@Override
	public int compare(NoticeModel lhs, NoticeModel rhs) {
		boolean ltop = "top".equals(lhs.prioritytype);
		boolean rtop = "top".equals(rhs.prioritytype);
		if (ltop != rtop) {
			return ltop ? -1 : 1;
		}
		// The operands are swapped to sort in descending order.
		return rhs.ordertime.compareTo(lhs.ordertime);
	}
}
