/*
 * A serializable pair of CheckId and ListId strings. TAG gives matching key names, spelled exactly
 * like the fields.
 */
package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

public class CheckModel implements Serializable {
	private static final long serialVersionUID = 779701754966933469L;
	
	public String CheckId;
	public String ListId;

	
	/*
	 * 接口用于集合类中
	 */
	public interface TAG {
		public static final String CHECKID = "CheckId";
		public static final String LISTID = "ListId";
	}

}
