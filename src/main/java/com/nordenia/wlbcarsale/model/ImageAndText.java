/*
 * Serializable data for one image-and-text item: id, image URL, text and a checked flag, with TAG
 * giving matching key names.
 */
package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

public class ImageAndText implements Serializable {
	private static final long serialVersionUID = 4562474937680051112L;
	
	public String id;
	public String imageUrl;
	public String text;
	/**
	 * checked is a boxed Boolean, so it starts null rather than false, and unboxing it before it
	 * is set throws NullPointerException.
	 */
	public Boolean checked;
	
	
	
	/*
	 * 接口用于集合类中
	 */
	public interface TAG {
		public static final String ID = "id";
		public static final String IMAGEURL = "imageUrl";
		public static final String TEXT = "text";
		public static final String CHECKED = "checked";
	}
	
}
