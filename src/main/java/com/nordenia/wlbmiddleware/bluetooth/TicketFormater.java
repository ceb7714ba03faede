/*
 * Collects ticket text as a list of rows, each meant to hold at most ticketWidth cells; characters
 * below 0x80 count as one cell and all others as two. Callers add plain text, dashed lines and
 * detail tables in print order, and getResult joins the rows with newlines. setTicketWidth affects
 * only rows added after it.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;

/**
 * 小票文本:每行最多 ticketWidth 格(ASCII 占一格,汉字等占两格),按行加入普通文字、分隔线和按比例分列的明细表
 */
public class TicketFormater {

	private int ticketWidth = 32;
	private final ArrayList<String> rows = new ArrayList<String>();

	public TicketFormater(Context context) {
	}

	public void setTicketWidth(int ticketWidth) {
		this.ticketWidth = ticketWidth;
	}

	/** 一行文字,超出宽度的部分折到下一行 */
	public void addNormal(String text) {
		StringBuilder row = new StringBuilder();
		int used = 0;
		for (char c : text.toCharArray()) {
			// Wraps before the character that would overflow. At width 32, seventeen Chinese
			// characters give 16 on the first row (32 cells) and 1 on the next. Empty text still
			// adds one empty row.
			if (used + width(c) > ticketWidth) {
				rows.add(row.toString());
				row.setLength(0);
				used = 0;
			}
			row.append(c);
			used += width(c);
		}
		rows.add(row.toString());
	}

	/** 分隔线 */
	public void CreateLine() {
		rows.add(pad("", ticketWidth, false).replace(' ', '-'));
	}

	/** 去掉末尾的空行 */
	public void deleteLastEmptyRow() {
		while (!rows.isEmpty() && rows.get(rows.size() - 1).trim().length() == 0) {
			rows.remove(rows.size() - 1);
		}
	}

	/**
	 * 明细表:分隔线、表头、分隔线、各行、分隔线。各列宽按 ratios 的前 titles.size() 个比例分配整行,
	 * 首列左对齐、其余右对齐;首列放不下时单独占行,其余列在下一行
	 */
	public void addBillDetail(ArrayList<ArrayList<String>> list, ArrayList<String> titles, double[] ratios) {
		// Columns after the first are rounded down, and the first column takes the remainder, so
		// the widths always sum to ticketWidth. For example, width 32 with ratios {2,1,1} gives
		// sum 4 and widths {16,8,8}.
		int[] widths = new int[titles.size()];
		double sum = 0;
		for (int i = 0; i < widths.length; i++) {
			sum += ratios[i];
		}
		widths[0] = ticketWidth;
		for (int i = 1; i < widths.length; i++) {
			widths[i] = (int) (ticketWidth * ratios[i] / sum);
			widths[0] -= widths[i];
		}
		CreateLine();
		addColumns(titles, widths);
		CreateLine();
		for (ArrayList<String> item : list) {
			addColumns(item, widths);
		}
		CreateLine();
	}

	public String getResult() {
		return TextUtils.join("\n", rows);
	}

	private void addColumns(List<String> cells, int[] widths) {
		String first = cells.get(0) == null ? "" : cells.get(0);
		// Because the test is >=, a first cell that exactly fills its column also goes on its own
		// row(s) through addNormal, and the table row then starts with blank padding.
		if (width(first) >= widths[0]) {
			addNormal(first);
			first = "";
		}
		StringBuilder row = new StringBuilder(pad(first, widths[0], false));
		for (int i = 1; i < widths.length; i++) {
			row.append(pad(cells.get(i) == null ? "" : cells.get(i), widths[i], true));
		}
		rows.add(row.toString());
	}

	private static String pad(String text, int width, boolean right) {
		StringBuilder spaces = new StringBuilder();
		// Never truncates: text wider than width comes back unchanged, so an over-long cell after
		// the first makes its row wider than ticketWidth.
		for (int i = width(text); i < width; i++) {
			spaces.append(' ');
		}
		return right ? spaces + text : text + spaces;
	}

	private static int width(String text) {
		int n = 0;
		for (char c : text.toCharArray()) {
			n += width(c);
		}
		return n;
	}

	private static int width(char c) {
		return c < 0x80 ? 1 : 2;
	}
}
