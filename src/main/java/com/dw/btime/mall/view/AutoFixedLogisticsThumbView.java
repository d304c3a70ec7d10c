/*
 * Shows a grid of thumbnails for a list of string ids and reports taps by cell position. Each id
 * is either a FileData descriptor or, when it does not parse as one, a string passed to the image
 * loader as both URL and key. updateList turns each id into an AutoFixedItem through
 * makeAutoFixedItem, ThumbAdapter builds a ThumbItemView for each cell, and loadThumbImage picks
 * the loader path. mItemWidth and mItemHeight are shared by item creation, cell sizing and image
 * requests, so setItemWidth and setItemHeight must be called before updateList.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoFixedLogisticsThumbView extends GridView {
    protected static final int TYPE_SRC = 0;
    protected OnThumbClickListener mListener;
    protected List<BaseItem> mItems;
    protected ThumbAdapter mAdapter;
    protected Context mContext;
    protected int mScreenWidth;
    protected int mItemWidth;
    protected int mItemHeight;

    public AutoFixedLogisticsThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with a very large AT_MOST bound, so the grid measures
        // every row instead of limiting itself to a scrolling window.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST));
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setDrawingCacheEnabled(false);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks on positions the adapter no longer holds. The listener receives
                // only the index, so callers map it back to their own list.
                if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onThumbClick(position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If pointToPosition throws, position stays 0 and the event is handled as a touch on the
        // first cell.
        int position = 0;
        try {
            position = pointToPosition((int) event.getX(), (int) event.getY());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Touches that land between or below the cells return false, so the grid does not consume
        // them and the parent can handle them.
        if (position == GridView.INVALID_POSITION) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Null or empty ids produce no item, so cell positions can differ from indexes in the input
     * list. For example, ["a", "", "b"] yields two cells, and a tap on "b" reports 1.
     */
    public void updateList(List<String> list) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AutoFixedItem item = makeAutoFixedItem(list.get(i));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        // The list is replaced rather than edited, and the adapter reads mItems through the outer
        // field, so it always sees the latest list.
        mItems = items;

        // The adapter is attached once; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new ThumbAdapter();
            setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    class ThumbItemView extends RelativeLayout {
        private ImageView imageView;

        public ThumbItemView(Context context, int width, int height) {
            super(context);
            LayoutInflater infla = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot true, so v is this layout. The image is sized to the cell
            // dimensions given at creation, and recycled cells keep that size even if setItemWidth
            // or setItemHeight change later.
            View v = infla.inflate(R.layout.mall_logistics_image_list_item, this, true);
            imageView = (ImageView) v.findViewById(R.id.iv_content);
            LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_BOTTOM);
            imageView.setLayoutParams(params);
        }

        public void bindItem(AutoFixedItem item) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String name = (String) getTag();
            // getTag still holds the filename from this cell's previous binding, because getView
            // sets the new tag only after this call. The placeholder is applied only when the file
            // differs or is unknown, so a cell rebound to the same file keeps its current image
            // while the loader runs.
            if (item == null || TextUtils.isEmpty(item.filename) || !item.filename.equals(name)) {
                imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    class ThumbAdapter extends BaseAdapter {
        private ThumbAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbItemView thumbItemView;

            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            if (convertView == null) {
                thumbItemView = new ThumbItemView(mContext, mItemWidth, mItemHeight);
                convertView = thumbItemView;
            } else {
                thumbItemView = (ThumbItemView) convertView;
            }

            // Every entry in mItems comes from makeAutoFixedItem, so the cast holds.
            AutoFixedItem fixedItem = (AutoFixedItem) item;
            thumbItemView.bindItem(fixedItem);
            // Set after bindItem so that the next rebinding compares against this filename.
            thumbItemView.setTag(fixedItem.filename);
            loadThumbImage(fixedItem, thumbItemView.imageView);
            return convertView;
        }
    }

    private void loadThumbImage(AutoFixedItem fixedItem, ImageView iv) {
        if (fixedItem == null) {
            return;
        }
        // Local items carry the raw id in filename and go to the URL loader with 2 as the mode
        // argument. FileData items go through loadItemImage with 1.
        if (fixedItem.islocal) {//配置图片为本地图片
            loadUrlImage(fixedItem.filename, iv);
        } else {
            loadItemImage(fixedItem, iv);
        }
    }

    private void loadUrlImage(String url, ImageView iv) {
        ImageLoaderUtil.loadImage(getContext(), url, url, 2, mItemWidth, mItemHeight, iv);
    }

    private void loadItemImage(AutoFixedItem item, ImageView iv) {
        if (item == null) {
            return;
        }

        // An item without a URL loads nothing and keeps the placeholder set by bindItem.
        if (!TextUtils.isEmpty(item.url)) {
            if (!TextUtils.isEmpty(item.existFile)) {
                File file = new File(item.existFile);
                // When the fit-in lookup reported an existing file and BitmapUtils.isValidImage
                // accepts it, the request passes that path and uses fileSize for both dimensions.
                // Otherwise it requests the cell's width and height.
                if (file.exists() && BitmapUtils.isValidImage(item.existFile)) {
                    ImageLoaderUtil.loadImage(getContext(), item.url, item.existFile,
                            item.filename, 1, item.fileSize, item.fileSize, iv);
                } else {
                    ImageLoaderUtil.loadImage(getContext(), item.url,
                            item.filename, 1, mItemWidth, mItemHeight, iv);
                }
            } else {
                ImageLoaderUtil.loadImage(getContext(), item.url,
                        item.filename, 1, mItemWidth, mItemHeight, iv);
            }
        }
    }

    public interface OnThumbClickListener {
        public abstract void onThumbClick(int index);
    }

    public void setListener(OnThumbClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Drops the listener so later taps are ignored; the grid and its adapter stay as they are.
     */
    public void unInit() {
        mListener = null;
    }

    /**
     * Cell model built by makeAutoFixedItem. url, existFile, fid and fileSize are set only for
     * FileData items, while local items use filename alone.
     */
    public static class AutoFixedItem extends BaseItem {
        public String filename;
        public boolean islocal;
        public long fid;
        public String url;
        public String existFile;
        public int fileSize;

        AutoFixedItem(int type) {
            super(type);
        }
    }

    protected AutoFixedItem makeAutoFixedItem(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AutoFixedItem item = new AutoFixedItem(TYPE_SRC);
        FileData fileData = FileDataUtils.createFileData(id);
        // A null FileData means the id is not a FileData string, so the id itself is kept in
        // filename and handled as a local image.
        if (fileData == null) {//判断id是否为有效的FileData数据
            item.islocal = true;
            item.filename = id;
        } else {
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String filename;
            String url = null;
            String existFile = null;
            int size = 0;
            // The returned array is read as url at index 0, filename at 1 and a status at 2. The
            // file path at 4 and the size at 5 are read only when the status is "larger". This
            // lookup uses the cell size, which is why the item dimensions must be set first.
            String[] status = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
            if (status != null) {
                url = status[0];
                filename = status[1];
                if ("larger".equals(status[2])) {
                    existFile = status[4];
                    size = Integer.parseInt(status[5]);
                }
            } else {
                // With no lookup result, filename and url stay null, so the cell shows only the
                // placeholder.
                filename = null;
            }
            item.filename = filename;
            item.islocal = false;
            item.url = url;
            item.existFile = existFile;
            item.fid = fid;
            item.fileSize = size;
        }
        return item;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }
}
