/*
 * Input filter that builds the text as it would be after the edit, then rejects the whole edit
 * unless it has at most 9 digits, optionally followed by a point and at most 4 more.
 */
package com.nordenia.wlbcommon.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 发货数量输入:不带符号的数,最多9位整数、4位小数;不合格的输入不接受
 */
public class DeliverQtyInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// null accepts the edit and an empty string drops it. For example, typing 5 at the end of
		// 12.3456 makes 12.34565, which is dropped.
		return result.matches("\\d{0,9}(\\.\\d{0,4})?") ? null : "";
	}
}
