/*
 * Shows a grid of image thumbnails followed by an optional add tile, and reports taps and delete
 * requests to listeners. One of the update methods takes paths, FileItem lists, LargeViewParams or
 * AutoFixedImgItem lists and turns each entry into an AutoFixedItem, which is either local (file
 * path or Uri) or remote (URL from FileData). The result replaces mItems, and notifyData hands it
 * to ThumbAdapter. The adapter builds ThumbItemLayout tiles and starts an image load for each
 * thumbnail. The item size fields should hold their final values before an update runs, because
 * both URL fitting and the load requests read them.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoFixedThumbBaseView extends GridView {
    /**
     * Item type for a thumbnail; it is also the adapter view type, so it must stay below
     * getViewTypeCount.
     */
    protected static final int TYPE_SRC = 0;
    /**
     * Item type for the trailing add tile; it has no image data and is drawn from mResourceAdd.
     */
    protected static final int TYPE_ADD = 1;
    /**
     * Drawable resource shown on the add tile.
     */
    protected int mResourceAdd;
    protected Context mContext;
    /**
     * Current grid contents; each update builds a new list and replaces this reference instead of
     * editing it.
     */
    protected List<BaseItem> mItems;
    protected ThumbAdapter mAdapter;
    /**
     * Pixel size given to every tile's image view, to URL fitting and to every load request.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * With the default 0, no add tile is appended for a non-empty input, but an empty result still
     * gets one through the fallback in every update method.
     */
    protected int mMaxPhotoCount = 0;
    /**
     * Display width in pixels, read once at construction.
     */
    protected int mScreenWidth;

    public interface OnThumbClickListener {
        void onAdd();
        void onThumbClick(int position);
        boolean onAddTouch();
    }

    /**
     * Receives add and thumbnail taps; unInit clears it.
     */
    protected OnThumbClickListener mListener;
    protected OnThumbDelListener mDelListener;

    /**
     * One grid cell: an image area sized to the item dimensions and a close button that reports
     * this cell's tagged item for deletion.
     */
    class ThumbItemLayout extends RelativeLayout {

        private ImageView contentView;
        private ImageView closeView;

        public ThumbItemLayout(Context context, int width, int height) {
            super(context);
            // The layout is inflated with attachToRoot set to true, so v is this layout itself and
            // the lookups below search its new children.
            View v = LayoutInflater.from(context).inflate(
                    R.layout.mall_good_comment_image_list_item, this, true);

            contentView = (ImageView) v.findViewById(R.id.iv_content);
            LayoutParams layoutParams = new LayoutParams(width, height);
            // Bottom-aligned, so any extra height in the cell sits above the image, where the
            // close button can show.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentView.setLayoutParams(layoutParams);

            closeView = (ImageView) v.findViewById(R.id.iv_close);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelListener != null) {
                        // The tag is set in getView only for thumbnail tiles, so this reports the
                        // item the cell shows at the time of the tap.
                        AutoFixedItem item = (AutoFixedItem) getTag();
                        mDelListener.onDel(item);
                    }
                }
            });
            // When deletion is supported, the cell's outer size comes from dimension resources
            // instead of wrapping the image, which leaves room for the close button.
            if(isSupportDel()){
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
                if (params == null) {
                    params = new AbsListView.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width),
                            getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height));
                } else {
                    params.width = (getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width));
                    params.height = (getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height));
                }
                v.setLayoutParams(params);
            }
        }

        /**
         * For the add tile (add true), item is ignored and the icon is styled by whether deletion
         * is supported. For a thumbnail, only the scale type changes, and the image is reset to a
         * placeholder colour unless the cell already shows this file.
         */
        public void bindItem(AutoFixedItem item, boolean add) {
            if (add) {
                if(isSupportDel()){
                    contentView.setScaleType(ImageView.ScaleType.FIT_XY);
                    contentView.setBackgroundResource(R.color.transparent);
                    // INVISIBLE keeps the close button's space, so add tiles line up with
                    // thumbnails that show a close button.
                    closeView.setVisibility(INVISIBLE);
                }else{
                    contentView.setScaleType(ImageView.ScaleType.CENTER);
                    contentView.setBackgroundResource(R.color.thumb_color);
                    closeView.setVisibility(GONE);
                }

                contentView.setImageResource(mResourceAdd);


            } else {
                contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                //make sure current displayed the item we want.
                AutoFixedItem oldItem = (AutoFixedItem) getTag();
                if (item == null || oldItem == null
                        || TextUtils.isEmpty(item.filename)
                        || !item.filename.equals(oldItem.filename)) {
                    contentView.setImageResource(R.color.thumb_color);
                }
            }
        }

        public void setCloseVisible(boolean vis) {
            if (closeView != null) {
                closeView.setVisibility(vis ? VISIBLE : GONE);
            }
        }
    }

    public AutoFixedThumbBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // widthPixels of the current display metrics, captured once; it does not follow later
        // configuration changes.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with a very large AT_MOST height, so the grid takes the height of all its rows
        // instead of the height the parent offers. This lets it sit inside a scrolling container
        // without scrolling itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0xffffff,
                MeasureSpec.AT_MOST));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Drawing cache is turned off once, after inflation and before any items are bound.
        this.setDrawingCacheEnabled(false);

        setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is the index into mItems. The add tile triggers onAdd and a
                // thumbnail triggers onThumbClick with that position. Input entries that produce
                // no item are left out of mItems, so a position can be lower than that entry's
                // index in the caller's list.
                if (mAdapter != null) {
                    if (position >= 0 && position < mAdapter.getCount()) {
                        BaseItem item = (BaseItem)mAdapter.getItem(position);
                        if (item != null) {
                            if (item.itemType == TYPE_ADD) {
                                if (mListener != null) {
                                    mListener.onAdd();
                                }
                            } else if (item.itemType == TYPE_SRC) {
                                if (mListener != null) {
                                    mListener.onThumbClick(position);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Public entry that goes through updateImg, which tries sources in order: existing file, Uri,
     * bare URL, FileData.
     */
    public void setItems(List<AutoFixedImgItem> items) {
        updateImg(items);
    }

    public void setMaxPhotoCount(int count) {
        mMaxPhotoCount = count;
    }

    /**
     * Entries that name an existing file become local items. Any other entry is matched against
     * fileList by its resolved path. The add tile is appended when the input count, not the built
     * count, is below mMaxPhotoCount. For example, with a limit of 9 and 3 paths the grid shows 4
     * cells.
     */
    protected void updateList(List<String> list, List<FileItem> fileList) {
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            for(int i = 0; i < list.size(); i++) {
                AutoFixedItem item = null;
                String str = list.get(i);
                if (isExistingFile(str)){
                    item = new AutoFixedItem(TYPE_SRC);
                    item.islocal = true;
                    item.filename = str;
                } else {
                    // findFileItem returns null only for an empty string; an unmatched name still
                    // yields a thumbnail item.
                    item = findFileItem(str, fileList);
                }
                if (item != null) {
                    items.add(item);
                }
            }
            if (list.size() < mMaxPhotoCount) {
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        // A null or fully dropped input still shows one add tile, so the grid is never empty.
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only notify it, and it reads
     * the new mItems on its next pass.
     */
    protected void notifyData() {
        if(mAdapter == null){
            mAdapter = new ThumbAdapter();
            setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Public entry that goes through updateImgList, which uses path and Uri first and FileData as
     * the fallback.
     */
    public void setImgFiles(List<AutoFixedImgItem> list) {
        updateImgList(list);
    }

    /**
     * Each path is parsed through makeAutoFixedItem. Empty paths are dropped, and the add-tile
     * rule is the same as in the other updates.
     */
    protected void updateList(List<String> paths) {
        List<BaseItem> items = new ArrayList<>();
        if (paths != null) {
            for(int i = 0; i < paths.size(); i++) {
                AutoFixedItem item = makeAutoFixedItem(paths.get(i));
                if (item != null) {
                    items.add(item);
                }
            }
            if(paths.size() < mMaxPhotoCount){
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }

    protected void updateImgList(List<AutoFixedImgItem> imgList) {
        List<BaseItem> items = new ArrayList<>();
        if (imgList != null) {
            for(int i = 0; i < imgList.size(); i++) {
                AutoFixedImgItem autoFixedImgItem = imgList.get(i);
                Uri uri = null;
                // An empty fileUri leaves uri null. Together with an empty path, this makes
                // makeAutoFixedItem return null, and the FileData fallback below is then used.
                if (!TextUtils.isEmpty(autoFixedImgItem.fileUri)) {
                    uri = Uri.parse(autoFixedImgItem.fileUri);
                }
                AutoFixedItem item = makeAutoFixedItem(autoFixedImgItem.path, uri);
                if (item == null) {
                    // Reached only when both path and Uri were empty; a null fileData then drops
                    // the entry.
                    item = makeItemFromFileData(autoFixedImgItem.fileData);
                }
                if (item != null) {
                    items.add(item);
                }
            }
            if(imgList.size() < mMaxPhotoCount){
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }

    /**
     * Each parameter contributes its path, Uri and gson data. The gson data supplies remote file
     * data when the path does not parse, and in either case it supplies the face rectangle.
     */
    protected void updateList(LargeViewParams params) {
        List<BaseItem> items = new ArrayList<>();
        if (params != null) {
            for(int i = 0; i < params.size(); i++) {
                LargeViewParam viewParam = params.get(i);
                AutoFixedItem item;
                Uri uri = null;
                // Only a null check here, so an empty string is still parsed into a Uri.
                if (viewParam.fileUri != null) {
                    uri = Uri.parse(viewParam.fileUri);
                }
                item = makeAutoFixedItem(viewParam.filePath, uri, viewParam.gsonData);
                if (item != null) {
                    items.add(item);
                }
            }
            if(params.size() < mMaxPhotoCount){
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }

    /**
     * Hands out mItems in order and creates ThumbItemLayout cells on demand. It relies on itemType
     * being TYPE_SRC or TYPE_ADD for every item.
     */
    public class ThumbAdapter extends BaseAdapter {

        private ThumbAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as empty; before the first update the adapter is not attached at
            // all.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null) {
                if (position >= 0 && position < mItems.size()){
                    return mItems.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used to tell items apart; clicks and deletes work by position and by
            // tag.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep add cells and thumbnail cells in separate recycle pools, so a
            // recycled thumbnail cell never gets an add tile's styling, or the reverse.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                // getItem returns null only for a position outside the list.
                return null;
            }
            View v = convertView;
            if (v == null) {
                if (item.itemType == TYPE_SRC
                        || item.itemType == TYPE_ADD) {
                    // Every new cell gets the current item size; cells that already exist keep the
                    // size they were built with.
                    v = new ThumbItemLayout(mContext, mItemWidth, mItemHeight);
                }
            }
            if (v != null) {
                if (item.itemType == TYPE_ADD) {
                    ((ThumbItemLayout) v).bindItem(null, true);
                } else if (item.itemType == TYPE_SRC) {
                    ThumbItemLayout layout = (ThumbItemLayout)v;
                    AutoFixedItem fileItem = (AutoFixedItem)item;
                    // Binding runs before setTag, so bindItem can compare the new item with the
                    // one this cell showed before.
                    layout.bindItem(fileItem, false);
                    layout.setTag(fileItem);
                    // Starts the asynchronous load after the placeholder decision, into the same
                    // image view.
                    loadItemImage(fileItem, layout.contentView);
                    ((ThumbItemLayout) v).setCloseVisible(isSupportDel());
                }
            }
            return v;
        }

    }

    /**
     * Empty or missing paths both count as not existing, which sends the entry down the
     * remote-match path.
     */
    private boolean isExistingFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File f=new File(filePath);
            return f.exists();
        }

        return false;
    }

    /**
     * Builds the source from the path or Uri. The optional face rect is passed for cropping, and
     * the thumbnail request uses the item size. A fresh request tag for each call keeps requests
     * from different cells apart.
     */
    private void loadLocalImage(String filePath, Uri uri, ImageView iv, RectF rectF) {
        Request2 request2 = SimpleImageLoader.with(this).load(ImageUrlImpl.getFileUri(filePath, uri));
        request2.setRect(rectF);
        request2.setWidth(mItemWidth);
        request2.setHeight(mItemHeight);
        request2.setRequestTag(RequestManager.generateRequestTag());
        request2.fitType(2);
        request2.setThumbnail(true);
        request2.into(iv);
    }

    /**
     * Loads nothing when the item has no URL. When the larger file named by existFile exists and
     * is a valid image, it is passed to the loader with fileSize in both size arguments. Otherwise
     * the item size is used.
     */
    private void loadRemoteImage(AutoFixedItem item, ImageView iv) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.url)) {
            if (!TextUtils.isEmpty(item.existFile)) {
                File f = new File(item.existFile);
                if (f.exists() && BitmapUtils.isValidImage(item.existFile)) {
                    ImageLoaderUtil.loadImage(getContext(), item.url, item.existFile, item.filename, 2, item.fileSize, item.fileSize, iv);
                } else {
                    ImageLoaderUtil.loadImage(getContext(), item.url, item.filename, 2, mItemWidth, mItemHeight, iv);
                }
            } else {
                ImageLoaderUtil.loadImage(getContext(), item.url, item.filename, 2, mItemWidth, mItemHeight, iv);
            }
        }
    }

    /**
     * Subclasses return true to show close buttons, give cells a fixed outer size and style the
     * add tile for that mode.
     */
    protected boolean isSupportDel(){
        return false;
    }

    public void setListener(OnThumbClickListener listener) {
        mListener = listener;
    }

    public void setOnThumbDelListener(OnThumbDelListener listener){
        mDelListener = listener;
    }

    public void unInit() {
        mListener = null;
    }

    /**
     * Local items load from the file or Uri; all others go through the URL path.
     */
    private void loadItemImage(AutoFixedItem item, ImageView iv) {
        if (item == null) {
            return;
        }
        if (item.islocal) {
            loadLocalImage(item.filename, item.uri, iv, item.rectF);
        } else {
            loadRemoteImage(item, iv);
        }
    }

    /**
     * Looks for the FileItem whose resolved path equals filename and copies its remote details
     * onto a new thumbnail item. On the way, each FileItem's parsed fileData is stored back into
     * the caller's object, so later calls skip parsing. When nothing matches, the item is returned
     * with only its type set here.
     */
    private AutoFixedItem findFileItem(String filename, List<FileItem> fileItemList) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        AutoFixedItem item = new AutoFixedItem(TYPE_SRC);
        if (fileItemList != null) {
            // path carries over between entries that do not provide one
            String path = null;
            for (int j = 0; j < fileItemList.size(); j++) {
                FileItem fileItem = fileItemList.get(j);
                if (fileItem == null) continue;

                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        // Local entries are parsed as LocalFileData and remote ones as FileData; a
                        // parse that still gives null skips the entry.
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }

                if (fileItem.fileData == null) {
                    continue;
                }

                long fid = 0;
                String url = null;
                String largerExistFile = null;
                int fileSize = 0;
                if (fileItem.local) {
                    // A local entry sets only path, so a match copies fid 0, a null url and no
                    // existing file, with islocal false.
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData)fileItem.fileData;
                        path = localFileData.getExistFilePath();
                    }
                } else if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData)fileItem.fileData;
                    if (fileData.getFid() != null) {
                        fid = fileData.getFid();
                    }
                    // The returned array is read by position: index 0 is the load URL and index 1
                    // the path compared against filename. When index 2 is the word larger, index 4
                    // becomes existFile and index 5 is parsed as the size. A value at index 5 that
                    // is not a number makes parseInt throw NumberFormatException out of the
                    // update.
                    String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (urls != null) {
                        url = urls[0];
                        path = urls[1];

                        if ("larger".equals(urls[2])) {
                            largerExistFile = urls[4];
                            fileSize = Integer.parseInt(urls[5]);
                        }
                    }
                }

                // A remote entry that yields no URLs leaves path as it was from an earlier entry,
                // so it can match on that older path while giving a null url.
                if (path != null && path.equals(filename)) {
                    item.filename = filename;
                    item.islocal = false;
                    item.url = url;
                    item.existFile = largerExistFile;
                    item.fid = fid;
                    item.fileSize = fileSize;
                    break;
                }
            }
        }

        return item;
    }

    /**
     * Returns null only when path, Uri and gson data are all empty. The path is parsed as FileData
     * first and the gson data second. If neither parses, the item is local, with the raw path,
     * which may be empty when only a Uri was given. If one parses, the item is remote with fitted
     * URLs. In both cases the face rect comes from the gson data.
     */
    protected AutoFixedItem makeAutoFixedItem(String path, Uri uri, String gsonData) {
        if (TextUtils.isEmpty(path) && uri == null && TextUtils.isEmpty((gsonData))) {
            return null;
        }
        long fid = 0;
        String url = null;
        String newPath = null;
        String largerExistFile = null;
        boolean islocal = false;
        int fileSize = 0;
        AutoFixedItem item = new AutoFixedItem(TYPE_SRC);
        FileData fileData = FileDataUtils.createFileData(path);
        if (fileData == null) {
            fileData = FileDataUtils.createFileData(gsonData);
        }
        if (fileData == null) {
            islocal = true;
            newPath = path;
            item.islocal = islocal;
            item.filename = newPath;
            item.uri = uri;
            setFaceRect(item, gsonData);
        } else {
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
            if (urls != null) {
                url = urls[0];
                newPath = urls[1];

                if ("larger".equals(urls[2])) {
                    largerExistFile = urls[4];
                    fileSize = Integer.parseInt(urls[5]);
                }
            }
            item.filename = newPath;
            item.islocal = islocal;
            item.url = url;
            item.existFile = largerExistFile;
            item.fid = fid;
            item.fileSize = fileSize;
            setFaceRect(item, gsonData);
        }
        return item;
    }


    private void setFaceRect(AutoFixedItem item, String gsonData) {
        // Does nothing without gson data or when the item already has a rect; parsing failures and
        // missing ext info also leave the rect null.
        if (item == null || TextUtils.isEmpty(gsonData) || item.rectF != null) {
            return;
        }
        FileData imgFileData = FileDataUtils.createFileData(gsonData);
        if (imgFileData == null || imgFileData.getExtInfo() == null) {
            return;
        }
        item.rectF = ImageLoaderUtil.getFaceInfoRect(imgFileData.getExtInfo().getDetectInfo());
    }

    /**
     * Same as the two-argument form with no Uri.
     */
    protected AutoFixedItem makeAutoFixedItem(String path) {
        return makeAutoFixedItem(path, null);
    }

    /**
     * Like the three-argument form, but it has no gson fallback and no face rect, and it keeps the
     * Uri on both branches. A path that does not parse as FileData is treated as a local file
     * path.
     */
    protected AutoFixedItem makeAutoFixedItem(String path, Uri uri) {
        if (TextUtils.isEmpty(path) && uri == null) {
            return null;
        }
        long fid = 0;
        String url = null;
        String newPath = null;
        String largerExistFile = null;
        boolean islocal = false;
        int fileSize = 0;
        AutoFixedItem item = new AutoFixedItem(TYPE_SRC);
        item.uri = uri;
        FileData fileData = FileDataUtils.createFileData(path);
        if (fileData == null) {
            islocal = true;
            newPath = path;
            item.islocal = islocal;
            item.filename = newPath;
        } else {
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
            if (urls != null) {
                url = urls[0];
                newPath = urls[1];
                if ("larger".equals(urls[2])) {
                    largerExistFile = urls[4];
                    fileSize = Integer.parseInt(urls[5]);
                }
            }
            item.filename = newPath;
            item.islocal = islocal;
            item.url = url;
            item.existFile = largerExistFile;
            item.fid = fid;
            item.fileSize = fileSize;
        }
        return item;
    }

    /**
     * Builds a remote thumbnail straight from FileData. If URL fitting returns null, filename and
     * url stay null and nothing will load.
     */
    private AutoFixedItem makeItemFromFileData(FileData fileData) {
        if (fileData == null) {
            return null;
        }
        long fid = 0;
        String url = null;
        String newPath = null;
        String largerExistFile = null;
        boolean islocal = false;
        int fileSize = 0;
        AutoFixedItem newItem = new AutoFixedItem(TYPE_SRC);
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
        if (urls != null) {
            url = urls[0];
            newPath = urls[1];

            if ("larger".equals(urls[2])) {
                largerExistFile = urls[4];
                fileSize = Integer.parseInt(urls[5]);
            }
        }
        newItem.filename = newPath;
        newItem.islocal = islocal;
        newItem.url = url;
        newItem.existFile = largerExistFile;
        newItem.fid = fid;
        newItem.fileSize = fileSize;
        return newItem;
    }

    /**
     * Null entries are skipped. An entry with an existing local file wins first. Next, an entry
     * with a fileUri is built with its fileData serialized back to JSON for the gson fallback and
     * face rect. Next, an entry with no fileData keeps its raw url and path. Anything else is
     * built from its fileData.
     */
    protected void updateImg(List<AutoFixedImgItem> imgs) {
        List<BaseItem> items = new ArrayList<>();
        if (imgs != null) {
            // One Gson instance serves the whole loop.
            Gson gson = GsonUtil.createGson();
            for(int i = 0; i < imgs.size(); i++) {
                AutoFixedItem item = null;
                AutoFixedImgItem imgItem = imgs.get(i);
                if (imgItem == null){
                    continue;
                }

                if (!TextUtils.isEmpty(imgItem.path)&& new File(imgItem.path).exists()) {
                    item = makeAutoFixedItem(imgItem.path);
                }else if(!TextUtils.isEmpty(imgItem.fileUri)){
                    item = makeAutoFixedItem(imgItem.path,Uri.parse(imgItem.fileUri),gson.toJson(imgItem.fileData));
                }else if(imgItem.fileData == null){
                    // islocal is not set here, so the item loads through loadRemoteImage with the
                    // given url.
                    item = new AutoFixedItem(TYPE_SRC);
                    item.url = imgItem.url;
                    item.filename = imgItem.path;
                } else {
                    item = makeItemFromFileData(imgItem.fileData);
                }

                if (item != null) {
                    items.add(item);
                }
            }
            // Compared with the raw input size, so skipped null entries still count toward the
            // limit.
            if(imgs.size() < mMaxPhotoCount){
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }


    /**
     * Receives the item of the cell whose close button was tapped.
     */
    public interface OnThumbDelListener{
        void onDel(AutoFixedItem item);
    }
}
