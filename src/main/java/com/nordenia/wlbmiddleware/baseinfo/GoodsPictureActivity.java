/*
 * Shows the pictures stored for one product type, passed in the intent as "typeid", in a
 * swipeable, zoomable pager with a row of indicator dots. onCreate reads the type id and calls
 * getData, which sends a GetPTypePic request carrying the id as PTypeID. The success callback
 * turns up to three returned file names into image URLs in the shared list and then messages
 * handleResult. The handler either reveals the "no picture" text or builds the pager around that
 * same list. MyPagerAdapter creates one ImageView and one dot per page, and MyOnpageChangelistener
 * highlights the dot for the selected page.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.photoview.PhotoViewAttacher;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品类别图片预览展示
 */
public class GoodsPictureActivity extends ActivitySupportParent {

    /**
     * Sent to the server as PTypeID; stays empty when the intent has no "typeid" extra.
     */
    private String typeid = "";
    LinearLayout indicator;
    FrameLayout pager_layout;
    ViewPager view_pager;
    /**
     * Set only by the handler from the list size; onPageSelected uses it as the number of dots to
     * update.
     */
    int picAmount = 0;

    /**
     * Filled by the HTTP success callback and handed by reference to the adapter, so its size at
     * setup is the page count.
     */
    List<String> list = new ArrayList<String>();

    /**
     * Sets up the UI once the request has filled the list; the message's what value is not
     * checked.
     */
    private Handler handleResult = new Handler() {
        public void handleMessage(Message msg) {
            picAmount = list.size();

            // The list can be empty even when the server's count is not "0", for example when no
            // URL keys are present or parsing throws before the first add.
            if (picAmount == 0) {
                ((TextView) findViewById(R.id.noPicture)).setVisibility(View.VISIBLE);
            } else {
                pager_layout = (FrameLayout) findViewById(R.id.pager_layout);
                view_pager = (ViewPager) findViewById(R.id.view_pager);
                indicator = (LinearLayout) findViewById(R.id.indicator);
                view_pager.setAdapter(new MyPagerAdapter(mContext, list, view_pager, indicator));
                view_pager.setOnPageChangeListener(new MyOnpageChangelistener());
                // An offscreen limit equal to the picture count keeps every page instantiated, so
                // each page and its dot is built once.
                view_pager.setOffscreenPageLimit(picAmount);
                view_pager.setPageMargin(10);
                // Touches on the surrounding frame are passed to the pager, so swipes that start
                // in the page margins still turn pages.
                pager_layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return view_pager.dispatchTouchEvent(motionEvent);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodspicture);
        getActionBar().setTitle(R.string.goodspicture);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        typeid = getIntent().hasExtra("typeid") ?
                getIntent().getStringExtra("typeid") : "";

        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this, "GoodsPictureActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "GoodsPictureActivityp");
    }

    /**
     * The returned reference is the shared list itself; onCreate ignores it and relies on the
     * handler instead.
     */
    private List<String> getData() {
        HttpUtils.httpGetObject(
                mContext,
                new String[]{"FuncType"},
                new String[]{"GetPTypePic"},
                R.string.load_more,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject jsonObject) {
                        try {
                            // "count" is read as a string and compared with "0"; if the key is
                            // missing, the JSONException is caught below and the handler still
                            // runs.
                            if (jsonObject.getString("count").equals("0")) {
                                ((TextView) findViewById(R.id.noPicture)).setVisibility(View.VISIBLE);
                                return;
                            } else {
                                // Each of URL1 to URL3 is optional and checked on its own, and the
                                // order is kept, so page 0 shows URL1 when it exists. A value such
                                // as "a.jpg" becomes "Pics/PTypeImages/a.jpg" before ImageTools
                                // builds the full server URL.
                                if (jsonObject.has("URL1")) {
                                    String picpath = "Pics/PTypeImages/" + jsonObject.getString("URL1");
                                    list.add(ImageTools.getServerImageUrl(picpath, mContext));
                                }
                                if (jsonObject.has("URL2")) {
                                    String picpath = "Pics/PTypeImages/" + jsonObject.getString("URL2");
                                    list.add(ImageTools.getServerImageUrl(picpath, mContext));
                                }
                                if (jsonObject.has("URL3")) {
                                    String picpath = "Pics/PTypeImages/" + jsonObject.getString("URL3");
                                    list.add(ImageTools.getServerImageUrl(picpath, mContext));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a parse error as well, so the pager or the empty notice
                        // appears with whatever URLs were added before the error.
                        handleResult.sendEmptyMessage(1);
                    }
                },
                new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> apiParams) {
                        // The type id is added to the request parameters here, next to
                        // FuncType=GetPTypePic.
                        apiParams.add(new BasicNameValuePair("PTypeID", typeid));
                        return true;
                    }
                },
                new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        // On a connection error only a toast appears; the handler is never
                        // messaged, so neither the pager nor the empty notice is shown.
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                    }

                },
                false
        );
        return list;
    }

    /**
     * Each page object is the ImageView itself, which is why isViewFromObject compares by identity
     * and destroyItem casts the object back to a View.
     */
    class MyPagerAdapter extends PagerAdapter {
        Context mContext;
        List<String> mList;
        ViewPager mPager;
        AsyncImageLoader loader;
        DisplayImageOptions options;
        LinearLayout mLayout;

        /**
         * Only the four-argument constructor sets mLayout and options, both of which
         * instantiateItem uses; the handler uses that constructor.
         */
        public MyPagerAdapter() {

        }

        public MyPagerAdapter(Context context, List<String> list,
                              ViewPager pager) {
            mContext = context;
            mList = list;
            mPager = pager;
            loader = new AsyncImageLoader(true);
        }

        public MyPagerAdapter(Context context, List<String> list,
                              ViewPager pager, LinearLayout layout) {
            mContext = context;
            mList = list;
            mPager = pager;
            mLayout = layout;
            loader = new AsyncImageLoader(true);
            // A failed load shows preview_image_failure and an empty URI shows the placeholder.
            // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.preview_image_failure)
                    .showImageForEmptyUri(R.drawable.message_placeholder_picture)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            // Read live from the shared list, so it always matches the number of URLs collected.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the page view is removed; its indicator dot stays in mLayout.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgView = new ImageView(mContext);
            imgView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String picpath = mList.get(position);
            // An empty URL gets a static placeholder with no zoom attacher.
            if ("".equals(picpath)) {

                imgView.setImageResource(R.drawable.message_placeholder_picture);
            } else {
                // The attacher adds pinch zoom from half size up to ten times; it is final so the
                // loading callbacks can refresh it.
                final PhotoViewAttacher attacher = new PhotoViewAttacher(imgView);
                attacher.setMinimumScale(0.5f);
                attacher.setMaximumScale(10f);
                ComFunc.imageloaderinit(options, mContext);
                ImageLoader.getInstance().displayImage(picpath, imgView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // The failure icon is shrunk to its own size and centred rather than
                        // stretched to fill the page, then the attacher is refreshed for the new
                        // drawable.
                        ImageView image = (ImageView) view;
                        FrameLayout.LayoutParams params;
                        params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        image.setLayoutParams(params);
                        image.setImageResource(R.drawable.preview_image_failure);
                        attacher.update();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // A completed load with no bitmap is treated the same as a failure.
                        if (bitmap == null) {
                            ImageView image = (ImageView) view;
                            FrameLayout.LayoutParams params;
                            params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            image.setLayoutParams(params);
                            image.setImageResource(R.drawable.preview_image_failure);
                            attacher.update();
                        } else {
                            attacher.update();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // A cancelled load releases the attacher.
                        attacher.cleanup();
                    }
                });
            }
            // The page is inserted at its own position index in the container.
            container.addView(imgView, position);
            // 为每一页添加一个指示点，第一页默认选中
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(R.drawable.dot1_w);
            if (position == 0) {
                dot.setImageResource(R.drawable.dot2_w);
            }
            mLayout.addView(dot, position);
            return imgView;
        }
    }

    class MyOnpageChangelistener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (pager_layout != null) {
                // 实现view_pager和当前布局位置联动
                pager_layout.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Walks the dots by index: the dot equal to the selected position gets dot2_w and
            // every other dot gets dot1_w. With three pictures and page 1 selected, dots 0 and 2
            // show dot1_w and dot 1 shows dot2_w.
            for (int i = 0; i < picAmount; i++) {
                View view = indicator.getChildAt(i);
                if (i == position)
                    ((ImageView) view).setImageResource(R.drawable.dot2_w);
                else
                    ((ImageView) view).setImageResource(R.drawable.dot1_w);
            }
        }
    }

}
