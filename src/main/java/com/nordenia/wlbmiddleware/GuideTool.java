/*
 * Shows one-time guide overlays over an activity's layout. Past its opening check, each method
 * tests a "firstin_" preference key built from a tag or the activity's class name. It saves that
 * key as false at once, so each key's overlay appears at most once. It then inflates a full-size
 * layout into the FrameLayout parent of a given base view, and tapping the overlay or its button
 * removes it. addGuideViewForPrint and addGuideViewForPtypeDetail chain to a second page: their
 * next button removes the first overlay and calls addGuideView with a "scan_" or "config_"
 * prefixed key.
 */
package com.nordenia.wlbmiddleware;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**加向导信息帮助类
 */
public class GuideTool {

	public static void addGuideView(final Activity activity,final Context context,final int baseViewId,
			final int guideView,final int iknowId,final String forView){

		if (!"3.65".equals("3.79")) {
			return;
		}
		
		SharePreferenceUtil util = new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME);
		
	    // The key is saved before the view is looked up, so if the base view's parent is not a
	    // FrameLayout the guide is skipped and never tried again.
	    if (!util.contains("firstin_" + forView)){
	    	//信息系统第一次进入
			util.save("firstin_" + forView, false);
	    	
			 // baseViewId must exist in the current window, since the result is dereferenced at
			 // once with getParent.
			 View baseview = activity.getWindow().getDecorView().findViewById(baseViewId);
	         
	        ViewParent p = baseview.getParent();
	        if (p instanceof FrameLayout) {
	            final FrameLayout fl = (FrameLayout) p;

	            // The view is inflated without a parent, so the explicit MATCH_PARENT params are
	            // what make it cover the whole FrameLayout.
	            final View shadeView = LayoutInflater.from(context).inflate(guideView, null);
	     
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            shadeView.setLayoutParams(params);
	   
	            Button btnIKonw = (Button) shadeView.findViewById(iknowId);
	            btnIKonw.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							 // Removing the overlay does not touch the saved key; the guide stays
							 // marked as seen.
							 fl.removeView(shadeView);
					}});
	            
	    	    shadeView.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	   				 fl.removeView(shadeView);
	    			}});
	            
	            // The overlay is added last, so it draws above the base view and the frame's other
	            // children.
	            fl.addView(shadeView);
	        }else{
	        	
	        	return;
	        }
	    }
	}
	
	public static void addGuideViewForGathering(final Activity activity,Context context){
		// The bare class name is used as key, the same "firstin_" key as the first page of
		// addGuideViewForPtypeDetail, so on one activity only whichever call runs first shows.
		addGuideView(activity, context, R.id.scrollView, R.layout.layout_guide_billdetail_config, 
				R.id.btnIKonw, activity.getClass().getName());
	}
	
	public static void addGuideViewForPrint(final Activity activity,final Context context){
		

		if (!"3.65".equals("3.79")) {
			return;
		}
		
		SharePreferenceUtil util = new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME);
		
	    if (!util.contains("firstin_" + activity.getClass().getName())){
	    	//信息系统第一次进入
			util.save("firstin_" + activity.getClass().getName(), false);
	    	
			 View baseview = activity.getWindow().getDecorView().findViewById(R.id.base_scandevices);
	         
	        ViewParent p = baseview.getParent();
	        if (p instanceof FrameLayout) {
	            final FrameLayout fl = (FrameLayout) p;

	            final View shadeView = LayoutInflater.from(context).inflate(R.layout.layout_guide_print_scan, null);
	     
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            shadeView.setLayoutParams(params);
	   
	            Button btnIKonw = (Button) shadeView.findViewById(R.id.btnNext);
	            btnIKonw.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							 fl.removeView(shadeView);
							 
							 // The second page is keyed "scan_" plus the class name, so it is
							 // tracked apart from the first page; it appears only when the next
							 // button is pressed.
							 addGuideView(activity, context, R.id.base_scandevices, R.layout.layout_guide_print_connect, 
										R.id.btnIKonw, "scan_" + activity.getClass().getName());
					}});
	            
	    	    shadeView.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	   				 // Tapping the overlay outside the button dismisses it without showing the
	   				 // second page.
	   				 fl.removeView(shadeView);
	    			}});
	            
	            fl.addView(shadeView);
	        }else{
	        	
	        	return;
	        }
	    }
	}
	
	public static void addGuideViewForPtypeDetail(final Activity activity,final Context context){
		

		if (!"3.65".equals("3.79")) {
			return;
		}
		
		SharePreferenceUtil util = new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME);
		
	    if (!util.contains("firstin_" + activity.getClass().getName())){
	    	//信息系统第一次进入
			util.save("firstin_" + activity.getClass().getName(), false);
	    	
			 View baseview = activity.getWindow().getDecorView().findViewById(R.id.scrollView);
	         
	        ViewParent p = baseview.getParent();
	        if (p instanceof FrameLayout) {
	            final FrameLayout fl = (FrameLayout) p;

	            final View shadeView = LayoutInflater.from(context).inflate(R.layout.layout_guide_billdetail_change, null);
	     
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            shadeView.setLayoutParams(params);
	   
	            Button btnIKonw = (Button) shadeView.findViewById(R.id.btnNext);
	            btnIKonw.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							 fl.removeView(shadeView);
							 
							 // The second page is keyed "config_" plus the class name and uses the
							 // same layout as addGuideViewForGathering, but under its own key.
							 addGuideView(activity, context, R.id.scrollView, R.layout.layout_guide_billdetail_config, 
										R.id.btnIKonw, "config_" + activity.getClass().getName());
					}});
	            
	    	    shadeView.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	   				 fl.removeView(shadeView);
	    			}});
	            
	            fl.addView(shadeView);
	        }else{
	        	
	        	return;
	        }
	    }
	}
}
