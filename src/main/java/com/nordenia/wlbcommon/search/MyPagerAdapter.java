package com.nordenia.wlbcommon.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.util.ImageTools;

import java.util.List;
import java.util.Map;

/**viewpager适配器*/
class MyPagerAdapter extends PagerAdapter  
{
  //轮换图片的数据集合
  List<? extends Map<String, ?>> mList;
  //轮换的点集合
  LinearLayout mLayout;
  //视图容器
  ViewPager mPager;
  Context mContext;
  AsyncImageLoader loader;
  
  /**
   * Leaves every field null, so fields must be set before a pager uses this adapter.
   */
  public MyPagerAdapter() 
  {
	  
  }
  
  /**
   * This form leaves mLayout null, but instantiateItem adds dots to mLayout. Use the four-argument
   * form for a pager that instantiates pages.
   */
  public MyPagerAdapter(Context context, List<? extends Map<String, ?>> mList, ViewPager vp) 
  {
	  this.mContext = context;
	  this.mList = mList;
	  this.mPager = vp;
	  loader = new AsyncImageLoader(true);
  }
  
  public MyPagerAdapter(Context context, List<? extends Map<String, ?>> mList, ViewPager vp, LinearLayout mLayout) 
  {
	  this.mContext = context;
	  this.mList = mList;
	  this.mPager = vp;
	  this.mLayout = mLayout;
	  loader = new AsyncImageLoader(true);
  }
  
  @Override
  public int getCount() 
  {
	  return mList.size();
  }


  @Override
  public boolean isViewFromObject(View view, Object object) 
  {
	  // Each page is keyed by the ImageView that instantiateItem returns.
	  return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) 
  {
	 ImageView imgView = new ImageView(mContext);
	 // The "name" entry is appended. For example "a.jpg" gives "Pics/PTypeImages/a.jpg"; an entry
	 // with no name gets the default image.
	 Object name = mList.get(position).get("name");
	 String picpath = name == null || "".equals(name) ? "" : "Pics/PTypeImages/" + name;
	 if("".equals(picpath))
	 {
		 imgView.setImageResource(R.drawable.defualt_image);
	 }
	 else
	 {
		 picpath = ImageTools.getUrl(picpath, mContext);
		 // The URL tag lets the async callback find this view in the pager. If the page is gone,
		 // the lookup returns null and the image is dropped.
		 imgView.setTag(picpath);
		 imgView.setImageDrawable(loader.loadDrawable(picpath, new AsyncImageLoader.ImageCallback() 
		 {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) 
			{
				ImageView imageViewByTag = (ImageView) mPager.findViewWithTag(imageUrl);
				if (imageDrawable != null && imageViewByTag != null) 
				{
					imageViewByTag.setImageDrawable(imageDrawable);
				} 
			}
		}));
	 }
	  
	  // The pager finds its pages by their keys, so their order among its children does not matter.
	  container.addView(imgView);
	  // One dot per page, at the page's index: the dots up to this page that are still missing are
	  // added, so a jump to a later page or a page instantiated again adds no extra dot.
	  for (int i = mLayout.getChildCount(); i <= position; i++) {
	  ImageView dotView = new ImageView(mContext);
	  dotView.setImageResource(R.drawable.dot1_w);
	  // Page 0's dot uses dot2_w to mark it current. Every other dot uses dot1_w.
	  if(i == 0){
		  dotView.setImageResource(R.drawable.dot2_w);
	  }
	  mLayout.addView(dotView, i);
	  }
	  
	  return imgView;
	  
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) 
  {
	  container.removeView((View) object);
  }
  
  /**商品图片适配器*/
  @Deprecated
  class PictureAdapter extends BaseAdapter
  {
    
    Context mContext;
    List<? extends Map<String, ?>> mList;
    ListView mListView;
    AsyncImageLoader loader;
    
    public PictureAdapter()
    {
    	
    }
    
    public PictureAdapter(Context context, List<? extends Map<String, ?>> list) 
    {
    	this.mContext = context;
        this.mList = list;
        loader = new AsyncImageLoader(true);
    }
    
    public PictureAdapter(Context context, List<? extends Map<String, ?>> list, ListView listView) 
    {
        this.mContext = context;
        this.mList = list;
        this.mListView = listView;
        loader = new AsyncImageLoader(true);
    }
    
    @Override
    public int getCount() 
    {
      return mList.size();
    }

    @Override
    public Map<String, Object> getItem(int position) 
    {
  	  // Unchecked cast: entries are read as Map<String, Object>.
  	  return (Map<String, Object>) mList.get(position);
    }
    
    @Override
    public long getItemId(int position) 
    {
      return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
      ViewHolder holder;
      // A row view is inflated once and reused with its holder; the image is resolved and loaded
      // for the row's position each time.
      if (convertView == null) 
      {
        //加载列表项布局
    	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_imageview_listview, null);  
        holder = new ViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.img);
        convertView.setTag(holder);  
      } else {  
        holder = (ViewHolder) convertView.getTag();
      } 
        // Concatenation turns null into "null", so only a real empty string gets the default
        // image.
        String picpath = ""+getItem(position).get("picpath");
        if("".equals(picpath)){
        	holder.path = picpath;
        	// a reused row drops its former URL, so a load still running for it cannot land here
        	holder.img.setTag(picpath);
        	holder.img.setImageResource(R.drawable.defualt_image);
        }
        else{
	        holder.path = ImageTools.getUrl(picpath, mContext);
	        // Tagged with its URL so the callback can find the row in mListView. That list is set
	        // only by the three-argument constructor.
	        holder.img.setTag(holder.path);
	        holder.img.setImageDrawable(loader.loadDrawable(holder.path, new AsyncImageLoader.ImageCallback() 
	        {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) 
				{
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
					if (imageDrawable != null && imageViewByTag != null) 
					{
						imageViewByTag.setImageDrawable(imageDrawable);
					} 
				}
			}));
        }
      return convertView;
    }  
    
    class ViewHolder{
      ImageView img;
      String path;
    }
 
  }
}
