package com.nordenia.wlbcarsale.sysmanagement;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.SubMenus;
import com.nordenia.wlbcarsale.SubMenusParent;
import com.nordenia.wlbcommon.model.SubmenuModel;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 快捷菜单设置:选择悬浮窗中列出的菜单(有权限的二级菜单),存于 t_sys_shortcutmenu。
 * 上面的列表为已选的菜单,点击移除;下面为其余菜单,点击加入
 */
public class ShortcutMenuSet extends CarSaleParent {

	private final List<HashMap<String, Object>> selected = new ArrayList<HashMap<String, Object>>();
	private final List<HashMap<String, Object>> others = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter selectedAdapter;
	private SimpleAdapter othersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_shortcutmenu);
		setTitle(R.string.userconfig_shortcutmenu);
		selectedAdapter = adapter(selected, R.id.shortmenu_listview1);
		othersAdapter = adapter(others, R.id.shortmenu_listview2);
		((ListView) findViewById(R.id.shortmenu_listview1)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				db.getDatabase().execSQL("delete from t_sys_shortcutmenu where loginid = ? and menuid = ?",
						new Object[] { WlbMiddlewareApplication.OPERATORID, selected.get(position).get("id") });
				load();
			}
		});
		((ListView) findViewById(R.id.shortmenu_listview2)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> menu = others.get(position);
				db.getDatabase().execSQL(
						"insert into t_sys_shortcutmenu(loginid, menuid, menuname, param) values(?, ?, ?, ?)",
						new Object[] { WlbMiddlewareApplication.OPERATORID, menu.get("id"), menu.get("name"),
								menu.get("param") });
				load();
			}
		});
		load();
	}

	private SimpleAdapter adapter(List<HashMap<String, Object>> list, int listId) {
		SimpleAdapter adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 });
		((ListView) findViewById(listId)).setAdapter(adapter);
		return adapter;
	}

	/** 已选的快捷菜单(仍有权限的),和其余有权限的菜单 */
	private void load() {
		selected.clear();
		selected.addAll(new SubMenusParent(mContext).floatWindowMenusRecord());
		others.clear();
		for (SubmenuModel menu : allMenus()) {
			// 负编号的菜单没有权限记录,进不了悬浮窗
			if (Integer.parseInt(menu.id) > 0 && !isSelected(menu.id)) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", menu.id);
				item.put("name", menu.name);
				item.put("param", menu.param);
				others.add(item);
			}
		}
		selectedAdapter.notifyDataSetChanged();
		othersAdapter.notifyDataSetChanged();
	}

	private boolean isSelected(String menuid) {
		for (HashMap<String, Object> item : selected) {
			if (menuid.equals(item.get("id"))) {
				return true;
			}
		}
		return false;
	}

	private List<SubmenuModel> allMenus() {
		return new SubMenus(mContext).GetAllMenu();
	}
}
