package com.nordenia.wlbcarsale.storemanagement.model;

import java.io.Serializable;

/**
 * 照片类型:服务器上的编号rec和名称
 */
public class PhototypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int rec;
	private final String name;

	public PhototypeModel(int rec, String name) {
		this.rec = rec;
		this.name = name;
	}

	public int getRec() {
		return rec;
	}

	public String getName() {
		return name;
	}
}
