/*
 * Provides the shared machinery for second-level menus: a model list that subclasses fill, a
 * permission lookup in the local database, and two queries for the operator's shortcut menus.
 * addMenuByParam resolves the label from string resources and appends a model unless the id is
 * positive and unpermitted. floatWindowMenus matches a subclass's full menu list against the
 * shortcut table, while floatWindowMenusRecord returns the shortcut rows as stored.
 */
package com.nordenia.wlbcarsale;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.wlbcommon.model.SubmenuModel;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State is per instance: the list grows with every add call and is reset only by the constructor
 * or by a subclass replacing it.
 */
public class SubMenusParent {

    /**
     * 二级菜单集合
     */
    protected List<SubmenuModel> list;

    protected Context mContext;

    protected SQLiteTemplate db;

    public SubMenusParent(Context context) {
        mContext = context;
        list = new ArrayList<SubmenuModel>();
        db = SQLiteTemplate.getDBInstance();
    }

    /**
     * 添加二级菜单到list中
     *
     * @param id    菜单编号
     * @param name  菜单名称（在string.xml文件中定义好的）
     * @param image 菜单图象（在drawable中定义好的）
     * @param cls   菜单事件的class
     */
    public void addMenu(String id, int name, int image, Class<?> cls) {
        // Stores -1 as param for entries that carry no extra value.
        addMenuByParam(id, name, image, cls, -1);
    }

    /**
     * 添加二级菜单到list中
     *
     * @param id    菜单编号
     * @param name  菜单名称（在string.xml文件中定义好的）
     * @param image 菜单图象（在drawable中定义好的）
     * @param cls   菜单事件的class
     * @param param 参数值
     */
    public void addMenuByParam(String id, int name, int image, Class<?> cls,
                               int param) {
        // Entries pass when the operator has at least one permission row, or when the id is zero
        // or negative. For example, "204" with no row gives 0 and 204 > 0, so it is dropped, while
        // "-505" is always added. Because && short-circuits, the id is parsed only when the count
        // is 0; a non-numeric id then throws NumberFormatException.
        if (menuLimited(id) == 0 && Integer.valueOf(id).intValue() > 0) {
            return;
        }
        SubmenuModel submenuModel = new SubmenuModel();
        submenuModel.id = id;
        // The label is resolved now through the context's resources, so it follows the locale in
        // effect when the menu is built.
        submenuModel.name = mContext.getResources().getString(name).toString();
        submenuModel.image = image;
        submenuModel.cls = cls;
        submenuModel.param = param;
        list.add(submenuModel);
    }

    /**
     * 查询菜单权限表
     *
     * @param menuid 菜单编号
     * @return 当前操作员拥有该菜单权限的记录数
     */
    private int menuLimited(String menuid) {
        // Duplicate permission rows give a count above 1, which addMenuByParam treats the same as
        // 1.
        String sqlMenu = " select count(1) from t_base_menulimit where menuid=? and loginid=? ";
        return db.getIntFromSQL(sqlMenu, new String[]{menuid,
                Constants.OPERATORID});
    }

    /**
     * 获取所有菜单
     */
    protected List<SubmenuModel> GetAllMenu() {
        // The base version returns null, so floatWindowMenus works only on a subclass that
        // overrides this.
        return null;

    }

    /**
     * 获取快捷菜单列表
     */
    public List<HashMap<String, Object>> floatWindowMenus() {
        List<HashMap<String, Object>> sublistResult = new ArrayList<HashMap<String, Object>>();
        List<SubmenuModel> listAll = this.GetAllMenu();
        HashMap<String, Object> submenuMap = new HashMap<String, Object>();
        List<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
        // The inner join keeps only shortcut rows for which the operator also has a permission row
        // with the same menu id and login id.
        sublist = db
                .queryForList(
                        new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
                            public HashMap<String, Object> mapRow(Cursor cursor,
                                                                  int rowNum) {
                                HashMap<String, Object> submenuMap = new HashMap<String, Object>();
                                submenuMap.put("id", cursor.getString(cursor
                                        .getColumnIndex("menuid")));
                                submenuMap.put("name", cursor.getString(cursor
                                        .getColumnIndex("menuname")));
                                submenuMap.put("param", cursor.getString(cursor
                                        .getColumnIndex("param")));
                                return submenuMap;
                            }
                        },
                        "select t_sys_shortcutmenu.menuid,t_sys_shortcutmenu.menuname,t_sys_shortcutmenu.param from t_sys_shortcutmenu"
                                + " inner join t_base_menulimit on t_sys_shortcutmenu.menuid=t_base_menulimit.menuid"
                                + " and t_sys_shortcutmenu.loginid=t_base_menulimit.loginid"
                                + " where  t_sys_shortcutmenu.loginid=?  ",
                        new String[]{Constants.OPERATORID});
        // Output follows the order of the full menu list, not the shortcut table. A shortcut id
        // with no matching menu entry is dropped, and a menu matched by two joined rows is added
        // twice.
        for (int i = 0; i < listAll.size(); i++) {
            for (int j = 0; j < sublist.size(); j++) {
                if (sublist.get(j).get("id").toString()
                        .equals(listAll.get(i).id)) {
                    submenuMap = new HashMap<String, Object>();
                    // Name and param come from the menu model: the resource label and the int
                    // param, not the stored columns. cls is added so the caller can open the
                    // screen.
                    submenuMap.put("id", listAll.get(i).id);
                    submenuMap.put("name", listAll.get(i).name);
                    submenuMap.put("param", listAll.get(i).param);
                    submenuMap.put("cls", listAll.get(i).cls);
                    sublistResult.add(submenuMap);
                }
            }

        }
        return sublistResult;
    }

    /**
     * 查询快捷方式表,获取快捷菜单记录（id、name、param）
     */
    public List<HashMap<String, Object>> floatWindowMenusRecord() {
        // Runs the same query without matching it against GetAllMenu, so it returns the stored
        // menuname and string param and needs no overriding subclass.
        List<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
        sublist = db
                .queryForList(
                        new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
                            public HashMap<String, Object> mapRow(Cursor cursor,
                                                                  int rowNum) {
                                HashMap<String, Object> submenuMap = new HashMap<String, Object>();
                                submenuMap.put("id", cursor.getString(cursor
                                        .getColumnIndex("menuid")));
                                submenuMap.put("name", cursor.getString(cursor
                                        .getColumnIndex("menuname")));
                                submenuMap.put("param", cursor.getString(cursor
                                        .getColumnIndex("param")));
                                return submenuMap;
                            }
                        },
                        "select t_sys_shortcutmenu.menuid,t_sys_shortcutmenu.menuname,t_sys_shortcutmenu.param from t_sys_shortcutmenu"
                                + " inner join t_base_menulimit on t_sys_shortcutmenu.menuid=t_base_menulimit.menuid"
                                + " and t_sys_shortcutmenu.loginid=t_base_menulimit.loginid"
                                + " where  t_sys_shortcutmenu.loginid=?  ",
                        new String[]{Constants.OPERATORID});
        return sublist;
    }
}
