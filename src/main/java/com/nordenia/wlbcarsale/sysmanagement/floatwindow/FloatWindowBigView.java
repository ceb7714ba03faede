/*
 * Shows the expanded floating panel, inflated from a layout, and keeps its declared size in static
 * fields. A touch outside that size, the back button or a tapped menu row swaps it for the small
 * window through MyWindowManager. Close removes both windows and stops FloatWindowService. The
 * rows come from SubMenus.floatWindowMenus(), and a tapped row's "id" is looked up in a freshly
 * built copy of that list to get the activity class and an optional page parameter.
 */
package com.nordenia.wlbcarsale.sysmanagement.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.SubMenus;
import com.nordenia.wlbcarsale.service.FloatWindowService;
import com.nordenia.wlbmiddleware.util.LayoutUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FloatWindowBigView extends LinearLayout 
{
	/**记录大悬浮窗的宽度*/
    public static int viewWidth;
    
    /**记录大悬浮窗的高度*/
    public static int viewHeight;
    Context mContext;
    private ListView listView;
    private List<HashMap<String, Object>> list;
   
    
    /**
     * Event coordinates are relative to this view and are checked against the declared layout
     * size, not the measured one. With a width of 300, a touch at x=320 or x=-5 collapses the
     * panel, while x=150 does not.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
     {
         Log.v("event.getX()", Float.toString(event.getX()));
         Log.v("event.getY()", Float.toString(event.getY()));
         Log.v("event.getRawX()", Float.toString(event.getRawX()));
    	 if(event.getX()>viewWidth || event. getX()<0 
    	 		|| event.getY()>viewHeight|| event.getY()<0 )
    	 {
         MyWindowManager.removeBigWindow(mContext);
         MyWindowManager.createSmallWindow(mContext);
    	 }
         // The event still reaches the default handling after a collapse.
         return super.onTouchEvent(event);
     }
    
	public FloatWindowBigView(final Context context) 
	{
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		View view =  findViewById(R.id.big_window_layout);
		// These fields are static, so each new panel overwrites the size that every instance's
		// touch check reads.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		Log.v("viewWidth", Float.toString(viewWidth));
		Log.v("viewHeight", Float.toString(viewHeight));
		Button close = (Button) findViewById(R.id.close);
		Button back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listview);
		
		close.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Unlike back, this removes both windows and also stops FloatWindowService.
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.removeSmallWindow(context);
				Intent intent = new Intent(getContext(), FloatWindowService.class);
				context.stopService(intent);
				
			}
		});
		
		back.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.createSmallWindow(context);
			}
		});
		
		// The list must be filled before the adapter is built, because the adapter and the click
		// handler both read it.
		initListData();
		initAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent();
				Class<?> cls = null;
				//得到菜单类
				SubMenus submenus = new SubMenus(mContext);
				//当前模块的子菜单
				List<HashMap<String, Object>> list0 = submenus.floatWindowMenus();
				// The row is matched by its "id", not by its position; the first matching entry
				// wins, and if none matches, cls stays null.
				for(int i=0; i<list0.size(); i++){
					if(list0.get(i).get("id").toString().equals(list.get(position).get("id"))){
						cls = (Class<?>) list0.get(i).get("cls");
						// A "param" of "-1" means no extra is sent; any other value is parsed as
						// an int, so "3" is sent as pageparam=3.
						if(!list0.get(i).get("param").toString().equals("-1")){
							intent.putExtra("pageparam",Integer.parseInt(list0.get(i).get("param").toString())); 
							Log.v("----param",list0.get(i).get("param").toString());
						}
						break;
					}
				}
				// The new-task flag is required when mContext is not an Activity, as with a
				// floating window. Rows with no class (bluetooth, exit) open nothing.
				if (cls != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, cls);
				mContext.startActivity(intent);
				}
				// After a menu is opened, the big window collapses to the small one, as back does.
				MyWindowManager.removeBigWindow(mContext);
				MyWindowManager.createSmallWindow(mContext);
			}
        });
	}
	
	/** 
     * 填充listview的数据 
     */  
    private void initListData() {  
    	list = new ArrayList<HashMap<String,Object>>();
		SubMenus submenus = new SubMenus(mContext);
		list = submenus.floatWindowMenus();
    }
    
    /** 
     * 建立适配器，进行渲染 
     */  
	private void initAdapter()
	{
		// 参数1：上下文 参数2：加载的列表数据 参数3：条目布局
		// 参数4：条目布局中的控件索引 参数5：条目布局中控件id
		SimpleAdapter adapter = new SimpleAdapter(mContext, list,
				R.layout.float_window_big_item, new String[] { "id", "name","param" }, new int[] { R.id.submenu_id,
						R.id.submenu_text,R.id.submenu_param });
		listView.setAdapter(adapter);
		// Sizes the list to the total height of its rows.
		LayoutUtil.setListViewHeightBasedOnChildren(listView);
	}
}
