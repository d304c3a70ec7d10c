/*
 * A GridView that shows a row-wrapped set of image thumbnails, ending with an optional add tile.
 * Each update method turns one kind of input into a fresh list of BaseItem in mItems: file names,
 * FileItem lists, AutoFixedImgItem lists or LargeViewParams. Each of them appends an add item when
 * the input is shorter than mMaxPhotoCount, or when nothing was produced. notifyData then creates
 * or refreshes ThumbAdapter, whose cells are ThumbLayout views filled by bindItemImage. Local
 * files or URIs load through SimpleImageLoader, and remote entries load through ImageLoaderUtil.
 * mItemWidth and mItemHeight feed both the cell size and the choice of remote image URL, so they
 * should hold their final values before items are built. Taps are routed to OnThumbClickListener
 * according to the tapped item's type.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.graphics.Color;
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
import com.dw.btime.base_library.view.CustomImageView;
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

/**
 * Item types double as adapter view types, so TYPE_SRC and TYPE_ADD must stay within 0 and 1 to
 * match getViewTypeCount.
 */
public class AutoFixedThumbCareBaseView extends GridView {
    protected static final int                     TYPE_SRC           = 0;
    protected static final int                     TYPE_ADD           = 1;
    /**
     * Cell size in pixels, used for the ThumbLayout image and for sizing load requests and fitted
     * URLs; it stays 0 unless assigned elsewhere.
     */
    protected int                                  mItemWidth;
    protected int                                  mItemHeight;
    protected Context                              mContext;
    protected ThumbAdapter                         mAdapter;
    /**
     * Replaced as a whole by each update method and read by ThumbAdapter; it is never edited in
     * place.
     */
    protected List<BaseItem>                       mItems;
    protected OnThumbClickListener                 mListener;
    /**
     * Drawable resource shown on the add tile; 0 unless assigned.
     */
    protected int                                  mResourceAdd;
    protected int                                  mScreenWidth;
    /**
     * With the default of 0, a non-empty input gets no add tile, but an input that yields no items
     * still gets one.
     */
    protected int                                  mMaxPhotoCount     = 0;

    public AutoFixedThumbCareBaseView(Context context,AttributeSet set) {
        super(context, set);
        mContext = context;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry, so AT_MOST with it lets the
     * grid report the height of all its rows, for example inside a ScrollView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the grid take its full content height instead of scrolling itself
        final int expandSpec = MeasureSpec.makeMeasureSpec(
                MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setDrawingCacheEnabled(false);

        // Dispatches by the tapped item's type; the add tile calls onAdd, and a thumbnail calls
        // onThumbClick with its adapter position.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Ignores positions outside the current adapter range, such as a tap that arrives
                // after mItems was replaced with a shorter list.
                if (mAdapter != null && position >= 0
                        && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item != null) {
                        if (item.itemType == TYPE_ADD) {
                            if (mListener != null) {
                                mListener.onAdd();
                            }
                        } else if (item.itemType == TYPE_SRC) {
                            if (mListener != null) {
                                // The position is an index into mItems, which can differ from the
                                // caller's input index when some inputs produced no item and were
                                // dropped.
                                mListener.onThumbClick(position);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Entry point for AutoFixedImgItem lists; see updateImg for how each entry is classified.
     */
    public void setItems(List<AutoFixedImgItem> items) {
        updateImg(items);
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        mMaxPhotoCount = maxPhotoCount;
    }

    /**
     * A name that is an existing file on disk becomes a local item; any other name is matched
     * against createFiles to recover its remote URL and cached copy.
     */
    protected void updateList(List<String> filenames, List<FileItem> createFiles) {
        List<BaseItem> items = new ArrayList<>();
        if (filenames != null) {
            for (int i = 0; i < filenames.size(); i++) {
                String fn = filenames.get(i);
                AutoFixedItem item = null;
                if (isLocalFile(fn)) {
                    item = new AutoFixedItem(TYPE_SRC);
                    item.islocal = true;
                    item.filename = fn;
                }else {
                    item = makeItemFromFileList(fn, createFiles);
                }
                if (item != null) {
                    items.add(item);
                }
            }
            // The add-tile check counts inputs, not built items. For example, with a maximum of 9
            // and 3 names, one of which is dropped, the grid shows 2 thumbnails plus the add tile.
            if (filenames.size() < mMaxPhotoCount) {
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        // The grid never ends up empty; null input or an all-dropped list leaves a single add
        // tile, even when the maximum is 0.
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        notifyData();
    }

    /**
     * The first call creates the adapter and attaches it; later calls only notify, so the adapter
     * keeps reading the latest mItems.
     */
    protected void notifyData() {
        if (mAdapter == null) {
            mAdapter = new ThumbAdapter();
            setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setImgFiles(List<AutoFixedImgItem> files) {
        updateImgList(files);
    }

    /**
     * Each name goes through makeAutoFixedItem. A name that parses as FileData becomes a remote
     * item, and any other non-empty name becomes a local one.
     */
    protected void updateList(List<String> filenames) {
        List<BaseItem> items = new ArrayList<>();
        if (filenames != null) {
            for (int i = 0; i < filenames.size(); i++) {
                String fn = filenames.get(i);
                AutoFixedItem bitem = makeAutoFixedItem(fn);
                if (bitem != null) {
                    items.add(bitem);
                }
            }
            if (filenames.size() < mMaxPhotoCount) {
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
     * A path or URI is tried first; fileData is used only when makeAutoFixedItem returns null,
     * which happens only when both path and URI are empty.
     */
    protected void updateImgList(List<AutoFixedImgItem> files) {
        List<BaseItem> items = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                AutoFixedImgItem fc = files.get(i);
                Uri uri = null;
                if (!TextUtils.isEmpty(fc.fileUri)) {
                    uri = Uri.parse(fc.fileUri);
                }
                AutoFixedItem bitem = makeAutoFixedItem(fc.path, uri);
                if (bitem == null){
                    bitem =  makeItemFromFileData(fc.fileData);
                }
                if (bitem != null) {
                    items.add(bitem);
                }
            }
            if (files.size() < mMaxPhotoCount) {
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
     * Unlike the other updates, this one passes gsonData, so local items can also receive a face
     * rectangle for cropping.
     */
    protected void updateList(LargeViewParams files) {
        List<BaseItem> items = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                LargeViewParam fc = files.get(i);
                Uri uri = null;
                if (fc.fileUri != null) {
                    uri = Uri.parse(fc.fileUri);
                }
                AutoFixedItem bitem = makeAutoFixedItem(fc.filePath, uri, fc.gsonData);
                if (bitem != null) {
                    items.add(bitem);
                }
            }
            if (files.size() < mMaxPhotoCount) {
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
     * True only for a non-empty path that exists on disk right now.
     */
    private boolean isLocalFile(String filename){
        if (!TextUtils.isEmpty(filename)) {
            File f = new File(filename);
            return f.exists();
        }
        return false;
    }

    /**
     * The rect may be null; a fresh request tag per call keeps each request separate in
     * RequestManager.
     */
    private void loadLocalImage(String filename,Uri fileUri,ImageView iv,RectF rectF){

        Request2 request = SimpleImageLoader.with(this).load(ImageUrlImpl.getFileUri(filename,fileUri));
        request.setRect(rectF);
        request.setWidth(mItemWidth);
        request.setHeight(mItemHeight);
        request.setRequestTag(RequestManager.generateRequestTag());
        request.fitType(2);
        request.setThumbnail(true);
        request.into(iv);
    }

    /**
     * Does nothing without a URL. When a cached file exists and is a valid image, it loads with
     * fileSize as both dimensions; otherwise it loads at the cell size.
     */
    private void loadItemImage(AutoFixedItem item,ImageView iv){
        if(item == null){
            return;
        }
        if (!TextUtils.isEmpty(item.url)) {
            if (!TextUtils.isEmpty(item.existFile)) {
                File f = new File(item.existFile);
                if (f.exists() && BitmapUtils.isValidImage(item.existFile)) {
                    ImageLoaderUtil.loadImage(getContext(), item.url,
                            item.existFile, item.filename, 2,
                            item.fileSize, item.fileSize, iv);
                } else {
                    ImageLoaderUtil.loadImage(getContext(), item.url,
                            item.filename, 2, mItemWidth,
                            mItemHeight, iv);
                }
            } else {
                ImageLoaderUtil.loadImage(getContext(), item.url,
                        item.filename, 2, mItemWidth,
                        mItemHeight, iv);
            }
        }
    }

    public void setListener(OnThumbClickListener listener) {
        mListener = listener;
    }

    /**
     * After this call taps are ignored, because every listener call is null-checked.
     */
    public void unInit() {
        mListener = null;
    }

    /**
     * Local items load from their file path or URI, with an optional face rect; all others go
     * through the URL loader.
     */
    private void bindItemImage(AutoFixedItem item, ImageView iv) {
        if (item == null)
            return;
        if (item.islocal) {
            loadLocalImage(item.filename, item.uri, iv, item.rectF);
        }else {
            loadItemImage(item,iv);
        }
    }

    /**
     * Always returns a TYPE_SRC item for a non-empty name. If no FileItem matches, the item has no
     * filename or URL, so it shows only the placeholder colour.
     */
    private AutoFixedItem makeItemFromFileList(String filename, List<FileItem> files) {
        if (TextUtils.isEmpty(filename)){
            return null;
        }
        AutoFixedItem bitem = new AutoFixedItem(TYPE_SRC);
        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                FileItem fi = files.get(i);
                if (fi != null) {
                    String fn = null;
                    long fid = 0;
                    String url = null, localUrl = null;
                    int fileSize = 0;
                    // The parsed data is cached on the FileItem itself, so the caller's list is
                    // modified, and later calls skip the parse.
                    if (fi.fileData == null){
                        if (fi.local){
                            fi.fileData = FileDataUtils.createLocalFileData(fi.gsonData);
                        }else {
                            fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                        }
                    }
                    if (fi.fileData != null) {
                        if (fi.local){
                            if (fi.fileData instanceof LocalFileData){
                                fn = ((LocalFileData)fi.fileData).getExistFilePath();
                            }
                        }else if(fi.fileData instanceof FileData){
                            FileData fd = (FileData)fi.fileData;
                            if (fd.getFid() != null) {
                                fid = fd.getFid();
                            }
                            // From the returned array, index 0 is the URL and index 1 is the name
                            // compared below. When index 2 equals "larger", index 4 is a local
                            // path and index 5 a size; a non-numeric size makes parseInt throw
                            // NumberFormatException.
                            String[] urls = DWImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
                            if (urls != null) {
                                url = urls[0];
                                fn = urls[1];
                                if ("larger".equals(urls[2])) {
                                    localUrl = urls[4];
                                    fileSize = Integer.parseInt(urls[5]);
                                }
                            }
                        }
                    }
                    // The first FileItem whose derived name equals the requested name wins, and
                    // the loop stops there.
                    if (fn != null && fn.equals(filename)) {
                        bitem.filename = filename;
                        bitem.islocal = false;
                        bitem.url = url;
                        bitem.existFile = localUrl;
                        bitem.fid = fid;
                        bitem.fileSize = fileSize;
                        break;
                    }
                }
            }
        }
        return bitem;
    }

    /**
     * Returns null only when the name, URI and gsonData are all empty. The name is parsed as
     * FileData first, then gsonData; if neither parses, the entry is treated as a local file with
     * its URI. In both branches gsonData may add a face rect.
     */
    protected AutoFixedItem makeAutoFixedItem(String filename, Uri fileUri,
                                             String gsonData){
        if (TextUtils.isEmpty(filename) && fileUri == null
                && TextUtils.isEmpty(gsonData)) {
            return null;
        }
        AutoFixedItem bitem = new AutoFixedItem(TYPE_SRC);
        FileData fd = FileDataUtils.createFileData(filename);
        if (fd == null) {
            fd = FileDataUtils.createFileData(gsonData);
        }
        if (fd == null) {
            bitem.islocal = true;
            bitem.filename = filename;
            bitem.uri = fileUri;
            fillFaceRect(bitem,gsonData);
        }else {
            long fid = 0;
            if (fd.getFid() != null) {
                fid = fd.getFid();
            }
            int fileSize = 0;
            String[] url = DWImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
            String path = null, localUrl = null, fn = null;
            if (url != null) {
                path = url[0];
                fn = url[1];
                if ("larger".equals(url[2])) {
                    localUrl = url[4];
                    fileSize = Integer.parseInt(url[5]);
                }
            }
            bitem.filename = fn;
            bitem.islocal = false;
            bitem.url = path;
            bitem.existFile = localUrl;
            bitem.fid = fid;
            bitem.fileSize = fileSize;
            fillFaceRect(bitem,gsonData);
        }
        return bitem;
    }

    /**
     * Only fills a missing rect; gsonData is parsed again here, and the rect comes from the detect
     * info in the ext info.
     */
    private void fillFaceRect(AutoFixedItem item,String gsonData){
        if(item != null && !TextUtils.isEmpty(gsonData) && item.rectF == null){
            FileData fd = FileDataUtils.createFileData(gsonData);
            if(fd != null && fd.getExtInfo() != null) {
                item.rectF = ImageLoaderUtil.getFaceInfoRect(fd.getExtInfo().getDetectInfo());
            }
        }
    }

    /**
     * Same as the two-argument form with no URI, so the entry is local unless the name parses as
     * FileData.
     */
    protected AutoFixedItem makeAutoFixedItem(String filename){
        return makeAutoFixedItem(filename,null);
    }
    /**
     * The URI is stored even on remote items, but bindItemImage uses it only for local ones; there
     * is no gsonData here, so no face rect is set.
     */
    protected AutoFixedItem makeAutoFixedItem(String filename, Uri fileUri) {
        if (TextUtils.isEmpty(filename) && fileUri == null) {
            return null;
        }
        AutoFixedItem bitem = new AutoFixedItem(TYPE_SRC);
        bitem.uri = fileUri;
        FileData fd = FileDataUtils.createFileData(filename);
        if (fd == null) {
            bitem.islocal = true;
            bitem.filename = filename;
        } else{
            long fid = 0;
            if (fd.getFid() != null) {
                fid = fd.getFid();
            }
            int fileSize = 0;
            String[] url = DWImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
            String path = null, localUrl = null, fn = null;
            if (url != null) {
                path = url[0];
                fn = url[1];
                if ("larger".equals(url[2])) {
                    localUrl = url[4];
                    fileSize = Integer.parseInt(url[5]);
                }
            }
            bitem.filename = fn;
            bitem.islocal = false;
            bitem.url = path;
            bitem.existFile = localUrl;
            bitem.fid = fid;
            bitem.fileSize = fileSize;
        }
        return bitem;
    }
    /**
     * Builds a remote item straight from parsed FileData, using the same fitted-URL array layout
     * as makeItemFromFileList.
     */
    private AutoFixedItem makeItemFromFileData(FileData fileData) {
        if(fileData == null){
            return null;
        }
        AutoFixedItem bitem = new AutoFixedItem(TYPE_SRC);
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        int fileSize = 0;
        String filename = null;
        String[] url = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
        String path = null, localUrl = null;

        if (url != null) {
            path = url[0];
            filename = url[1];
            if ("larger".equals(url[2])) {
                localUrl = url[4];
                fileSize = Integer.parseInt(url[5]);
            }
        }
        bitem.filename = filename;
        bitem.islocal = false;
        bitem.url = path;
        bitem.existFile = localUrl;
        bitem.fid = fid;
        bitem.fileSize = fileSize;
        return bitem;
    }
    /**
     * Each entry is classified in this order: a path that exists on disk, then a non-empty
     * fileUri, then fileData, then a bare URL. A null entry is skipped but still counts toward
     * createFiles.size() for the add-tile check.
     */
    protected void updateImg(List<AutoFixedImgItem> createFiles) {
        List<BaseItem> items = new ArrayList<>();
        if (createFiles != null) {
            // One Gson instance is reused to serialise fileData for the URI branch below.
            Gson gson = GsonUtil.createGson();
            for (int i = 0; i < createFiles.size(); i++) {
                AutoFixedImgItem fc = createFiles.get(i);
                if (fc == null)
                    continue;
                AutoFixedItem bitem;
                if (!TextUtils.isEmpty(fc.path) && new File(fc.path).exists()){
                    bitem = makeAutoFixedItem(fc.path);
                } else if (!TextUtils.isEmpty(fc.fileUri)) {
                    // fileData is turned back into JSON so that makeAutoFixedItem can parse it as
                    // a fallback and for the face rect.
                    bitem = makeAutoFixedItem(fc.path, Uri.parse(fc.fileUri), gson.toJson(fc.fileData));
                }else if (fc.fileData != null){
                    bitem = makeItemFromFileData(fc.fileData);
                }else{
                    // Last resort: a remote-style item carrying only the raw URL and path, with no
                    // cached file, so loadItemImage uses the cell size.
                    bitem = new AutoFixedItem(TYPE_SRC);
                    bitem.url = fc.url;
                    bitem.filename = fc.path;
                }
                if (bitem != null) {
                    items.add(bitem);
                }
            }
            if (createFiles.size() < mMaxPhotoCount) {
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
     * Grid cell holding a single CustomImageView sized to the cell and pinned to the bottom.
     */
    class ThumbLayout extends RelativeLayout {
        public CustomImageView imageView;

        public ThumbLayout(Context context, int width, int height) {
            super(context);
            // Inflating with this as root and attachToRoot true returns this layout itself, so the
            // params below are this cell's own grid params.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.care_image_list_item, this, true);
            this.imageView = (CustomImageView)view.findViewById(R.id.iv_content);
            RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(width, height);
            lpContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.imageView.setLayoutParams(lpContent);
            // When deletion is supported, the cell takes its size from dimension resources rather
            // than the image size, which can leave room beside the bottom-aligned image.
            if (isSupportDel()) {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.
                        getLayoutParams();
                if (params == null) {
                    params = new AbsListView.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width),
                            getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height));
                } else {
                    params.width = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width);
                    params.height = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height);
                }
                view.setLayoutParams(params);
            }
        }

        /**
         * The tag still holds the previously bound item, because getView sets it after bind. The
         * placeholder colour is applied only when the filename changes, which avoids a flash when
         * the same item is bound again.
         */
        public void bind(AutoFixedItem item, boolean isAdd) {
            if (isAdd) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(Color.parseColor("#00ffffff"));
                imageView.setImageResource(mResourceAdd);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AutoFixedItem it = (AutoFixedItem) this.getTag();
                if (item == null || it == null ||
                        TextUtils.isEmpty(item.filename) ||
                        !item.filename.equals(it.filename)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }

            }
        }
    }

    /**
     * Adapter over mItems; positions map one to one onto the list.
     */
    class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems != null
                    && (i >= 0 && i < mItems.size())) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types matching TYPE_SRC and TYPE_ADD, so a recycled view is only reused for an
            // item of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * Returns null when the position has no item. When there is no recycled view, a
         * ThumbLayout is created for both types.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem item = (BaseItem) getItem(i);
            if (item == null) {
                return null;
            }
            View v = view;
            if (v == null) {
                if (item.itemType == TYPE_SRC
                        || item.itemType == TYPE_ADD) {
                    view = new ThumbLayout(mContext, mItemWidth, mItemHeight);
                }
            }
            if (view != null) {
                if (item.itemType == TYPE_ADD) {
                    ((ThumbLayout) view).bind(null, true);
                } else if (item.itemType == TYPE_SRC) {
                    ThumbLayout thumbLayout = (ThumbLayout) view;
                    AutoFixedItem aritem = (AutoFixedItem) item;
                    thumbLayout.bind(aritem, false);
                    // Setting the tag after bind lets the next bind on this cell compare the new
                    // item against this one.
                    thumbLayout.setTag(aritem);
                    bindItemImage(aritem, thumbLayout.imageView);
                }
            }
            return view;
        }
    }

    /**
     * Subclasses return true to switch ThumbLayout to the delete-capable cell size.
     */
    protected boolean isSupportDel() {
        return false;
    }

    /**
     * Callback for add-tile and thumbnail taps; onThumbClick receives the adapter position.
     */
    public interface OnThumbClickListener {
        void onAdd();
        boolean onAddTouch();
        void onThumbClick(int index);
    }
}
