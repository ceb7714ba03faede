/*
 * Holds one sign-in record as public string fields, all null until set, and uses TAG to give a key
 * string for each field.
 */
package com.nordenia.wlbmiddleware.model;

import java.io.Serializable;

public class SignInModel implements Serializable{

	private static final long serialVersionUID = -7801111242946929135L;

	public String baidux;
    public String baiduy;
    public String date;
    public String loginid;
    public String loginname;
    public String mobileno;
    public String address;
    public String details;

    /**
     * Each key equals its field's name, so keep the two in step when a field is added or renamed.
     */
    public interface TAG{
        String BAIDUX = "baidux";
        String BAIDUY = "baiduy";
        String DATE = "date";
        String LOGINID = "loginid";
        String LOGINNAME = "loginname";
        String MOBILENO = "mobileno";
        String ADDRESS = "address";
        String DETAILS = "details";
    }
}
