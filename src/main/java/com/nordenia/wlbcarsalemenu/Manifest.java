/*
 * Holds one permission name string as a public constant.
 */
package com.nordenia.wlbcarsalemenu;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    
  }
}
