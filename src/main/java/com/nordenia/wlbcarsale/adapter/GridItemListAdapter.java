/*
 * Binds a list of AbsListItemModel rows to a GridView. Each cell is an AbsListItem showing a local
 * image loaded through Universal Image Loader, plus a text and an id. Which positions are checked
 * is kept in a SparseBooleanArray keyed by list index. getItem copies the stored flag onto the
 * model, and getView then applies it to the cell. select and disSelect go through the grid's
 * setItemChecked so the grid's state and the stored flags change together, and remove and
 * removeAll keep the flags lined up with the list.
 */
package com.nordenia.wlbcarsale.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.AbsListItem;
import com.nordenia.wlbcarsale.model.AbsListItemModel;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridItemListAdapter extends ArrayAdapter<AbsListItemModel>
{
    private GridView gridView;
    private ArrayList<AbsListItemModel> list;
    private DisplayImageOptions options;
    /**
     * Checked flag per list index; an index that was never stored reads as false.
     */
    private SparseBooleanArray mSelect;
    private Activity mActivity;

    // Constructor
    public GridItemListAdapter(Activity activity, ArrayList<AbsListItemModel> GridItems, GridView gridView1)
    {
        super(activity, 0, GridItems);
        mActivity = activity;
        gridView = gridView1;
        list = GridItems;
        mSelect = new SparseBooleanArray();

        // options is a fresh instance field and still null here, so each new adapter builds its
        // own options and passes them to ComFunc.imageloaderinit.
        if (options == null)
        {
            // Shows the placeholder while loading and on failure, caches in memory and on disk,
            // and decodes with an integer sample size in RGB_565 to keep bitmaps small.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.message_placeholder_picture)
                    .showImageOnFail(R.drawable.message_placeholder_picture)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ComFunc.imageloaderinit(options, activity);
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public AbsListItemModel getItem(int position)
    {
        // Reading an item overwrites the model's isChecked with the stored flag, so a fetched
        // model always carries the current selection.
        AbsListItemModel item = list.get(position);
        item.isChecked = mSelect.get(position);
        return item;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public ArrayList<AbsListItemModel> getAll()
    {
        return list;
    }

    public void removeAll()
    {
        // list is the caller's list, so it is emptied in place; clearing the flags as well stops
        // old indices from marking items added later.
        list.removeAll(list);
        mSelect.clear();
        notifyDataSetChanged();
    }

    public void disSelect()
    {
        for (int i = 0; i < list.size(); i++)
        {
            // Only positions currently flagged true are passed on.
            if (mSelect.get(i))
            {
                disSelect(i);
            }
        }
    }

    public void disSelectAll()
    {
        for (int i = 0; i < list.size(); i++)
        {
            disSelect(i);
        }
    }

    public void selectAll()
    {
        for (int i = 0; i < list.size(); i++)
        {
            select(i);
        }
    }

    // setItemChecked calls the grid's check callback while the action mode is active, and that
    // callback toggles the flag once more, so the stored flag ends as the inverse of the one put.
    public void disSelect(int position)
    {
        mSelect.put(position, true);
        gridView.setItemChecked(position, false);
    }

    public void select(int position)
    {
        mSelect.put(position, false);
        gridView.setItemChecked(position, true);
    }

    /**
     * Example: flags {0:true, 2:true, 3:false}; remove(2) drops key 2 and shifts key 3 down to 2,
     * giving {0:true, 2:false}.
     */
    public void remove(int position)
    {
        list.remove(position);
        // The flags of later items move down with them.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < mSelect.size(); i++)
        {
            int key = mSelect.keyAt(i);
            if (key != position)
            {
                shifted.put(key > position ? key - 1 : key, mSelect.valueAt(i));
            }
        }
        mSelect = shifted;
        notifyDataSetChanged();
    }

    public void toggle(int position, boolean isSelectAll)
    {
        // isSelectAll is not read; a position with no stored flag counts as false, so its first
        // toggle sets it to true.
        boolean oldValue = mSelect.get(position, false);
        mSelect.put(position, !oldValue);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AbsListItem item;

        Activity c = (Activity) getContext();
        if (convertView == null)
        {
            item = new AbsListItem(c);
        }
        else
        {
            item = (AbsListItem) convertView;
        }

        AbsListItemModel gridItem = getItem(position);

        String url = gridItem.imageUrl;
        item.imgView.setTag(url.contains("file://") ? url : "file://" + url);

        ImageLoader.getInstance().displayImage(url.contains("file://") ? url : "file://" + url, item.imgView, options);

        item.textView.setText(gridItem.text);
        item.idView.setText(gridItem.id);
        item.setChecked(gridItem.isChecked);

        return item;
    }

}
