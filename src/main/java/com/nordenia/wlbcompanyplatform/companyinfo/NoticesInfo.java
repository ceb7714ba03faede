package com.nordenia.wlbcompanyplatform.companyinfo;

import com.nordenia.wlbcommon.oa.NoticesListActivity;

/**
 * 公告信息(菜单402):公告栏
 */
public class NoticesInfo extends NoticesListActivity {
}
