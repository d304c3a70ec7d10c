/*
 * Shows a picker's media folders as a list. A background thread queries the media store through
 * ImageManager, builds one Bucket per folder and posts each one to the UI thread, where it joins
 * the list that the adapter reads. Folders come in this order: an all-items folder, an all-media
 * folder in mode 3, the camera folder, a baby folder when the baby qualifies, then every other
 * bucket. A final posted step opens the only folder or selects the first one. onStart begins
 * loading, while onStop or destroy cancels it, joins the thread and closes every IImageList it
 * opened.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FolderListView extends ListView {
    /**
     * Bucket id that addBucketFolders skips, because addCameraFolders adds that bucket itself.
     */
    private static final String cameraBucketId = ImageManager.CAMERA_IMAGE_BUCKET_ID;

    /**
     * The second constructor argument is the mediaType that the loaders pass to ImageManager: 1 in
     * the specs used for selectMode 1, 4 for selectMode 2, 8 for other modes, and 16 for the
     * mode-3 all-media folder.
     */
    private static final FolderSpec[] photoCameraFolders = new FolderSpec[] {
            new FolderSpec(2, 1, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };

    private static final FolderSpec[] photoAllFolders = new FolderSpec[] {
            new FolderSpec(0, 1, null, R.string.folder_all_photo),
    };

    private static final FolderSpec[] photoBabyFolders = new FolderSpec[] {
            new FolderSpec(0, 1, null, R.string.folder_baby),
    };

    private static final FolderSpec[] videoCameraFolders = new FolderSpec[] {
            new FolderSpec(3, 4, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };

    private static final FolderSpec[] videoAllFolders = new FolderSpec[] {
            new FolderSpec(1, 4, null, R.string.folder_all_video),
    };

    private static final FolderSpec[] mediaAllFolders = new FolderSpec[] {
            new FolderSpec(7, 16, null, R.string.folder_all_video_media),
    };

    private static final FolderSpec[] videoBabyFolders = new FolderSpec[] {
            new FolderSpec(1, 4, null, R.string.folder_baby),
    };

    private static final FolderSpec[] fileCameraFolders = new FolderSpec[] {
            new FolderSpec(4, 8, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };

    private static final FolderSpec[] fileAllFolders = new FolderSpec[] {
            new FolderSpec(6, 8, null, R.string.folder_all_file),
    };
    private static final FolderSpec[] fileBabyFolders = new FolderSpec[]{
            new FolderSpec(6, 8, null, R.string.folder_baby),
    };

    /**
     * Type code that this view passes to OnListener's show and hide callbacks.
     */
    public static final int FOLDER = 1;

    /**
     * Created along with the view, so it runs on the thread that builds the view. The worker posts
     * every bucket and every follow-up step through it, so the field list only changes on that
     * thread.
     */
    Handler handler = new Handler();
    FolderAdapter adapter;
    private OnListener listener = null;
    private MediaPicker mediaPicker = null;
    private int selectMode = 1;
    boolean scanning;
    /**
     * Set by startWorker and stopWorker and polled by the worker after each query. It is volatile
     * so the worker sees the change without locking.
     */
    volatile boolean cancelled = false;
    /**
     * Compared together with scanning in updateMediaState to skip unchanged states. onStart resets
     * both to false.
     */
    boolean mediaMounted;
    Thread worker;
    private long babyId;
    /*Folder List 排列时，在头部和尾部增加PICKER_FOLDER_PADDING的Padding*/
    private int folderPadding;

    /**
     * Cleared after the first setSelection(0), so later loads don't scroll the list back to the
     * top.
     */
    private boolean initialSelect = true;

    /**
     * Every list created by makeImageList, kept so that releaseImageLists can close them when the
     * worker stops.
     */
    ArrayList<IImageList> imageLists = new ArrayList<IImageList>();

    /**
     * UI-thread list of the folders the adapter shows. Only addBucket fills it, and onStart and
     * stopWorker clear it. The worker fills its own local list instead.
     */
    private ArrayList<Bucket> buckets = new ArrayList<Bucket>();

    /**
     * When set, index 0 of a list is not shown as folder content. The all, media and camera
     * folders need more than one entry to appear. Non-baby rows show a count one lower and take
     * their thumbnail from index 1.
     */
    private boolean needCameraImage;

    /**
     * One folder row: its media type, its bucket id (null for the all and baby folders), its
     * display name and the list of its entries.
     */
    static class Bucket {
        public final String bucketId;
        public final IImageList images;
        public final String name;
        public final int type;
        /**
         * Taken once from images.getCount() at construction. It stays 0 when images is null.
         */
        public int count;

        public Bucket(int type, String id, String name, IImageList images) {
            this.type = type;
            bucketId = id;
            this.name = name;
            this.images = images;
            if (images != null) {
                count = images.getCount();
            }
        }
    }

    /**
     * Callbacks to the host. onBrowserTo fires when a folder is opened, either by a click or
     * automatically when exactly one folder loads. onFolderCountChanged fires after each added
     * folder.
     */
    public interface OnListener {
        void onBrowserTo(int mediaType, String bucketId, String name, long businessBid, boolean selectBaby);
        void onFolderCountChanged(int count);
        void showNoImagesView(boolean baby, int mediaType);
        void hideNoImagesView(int type);
    }

    /**
     * Fixed folder template that a loader turns into a Bucket when the queried list qualifies.
     */
    static final class FolderSpec {
        int mediaType;
        int sourceType;
        String bucketId;
        int nameResId;

        FolderSpec(int sourceType, int mediaType, String bucketId,
                int nameResId) {
            this.sourceType = sourceType;
            this.mediaType = mediaType;
            this.bucketId = bucketId;
            this.nameResId = nameResId;
        }
    }

    public FolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.color.bg_card_item);

        // A click passes the row position to onFolderClick, which indexes the buckets field.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFolderClick(position);
            }
        });

        // The transparent divider, whose height is folderPadding, spaces the rows, and the
        // transparent selector removes the press highlight.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        folderPadding = getResources().getDimensionPixelSize(R.dimen.picker_folder_padding);
        setDividerHeight(folderPadding);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(OnListener l) {
        this.listener = l;
    }

    public void setBid(long bid) {
        this.babyId = bid;
    }

    public void setMediaPicker(MediaPicker imagePicker) {
        mediaPicker = imagePicker;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setNeedCameraImage(boolean needCameraImage) {
        this.needCameraImage = needCameraImage;
    }

    private void showNoImages(boolean babyMoment) {
        if (listener != null) {
            listener.showNoImagesView(babyMoment, FOLDER);
        }
    }

    private void hideNoImages() {
        if (listener != null) {
            listener.hideNoImagesView(FOLDER);
        }
    }

    /**
     * Returns early when neither flag changed. Otherwise it stops any running worker first, which
     * clears the buckets and closes the lists. Then, depending on mounted, it either shows the
     * empty view or starts a fresh load.
     */
    void updateMediaState(boolean mounted, boolean scanning) {
        if (mounted == mediaMounted && scanning == this.scanning) {
            return;
        }

        stopWorker();
        mediaMounted = mounted;
        this.scanning = scanning;
        if (mediaMounted) {
            showNoImages(selectMode == 2);
        } else {
            hideNoImages();
            startWorker();
        }
    }

    /**
     * Maps each media broadcast onto an updateMediaState call. ACTION_MEDIA_MOUNTED makes no call.
     */
    void onMediaBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // ignored
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            updateMediaState(true, false);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            updateMediaState(false, true);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            updateMediaState(false, false);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            updateMediaState(true, false);
        }
    }

    /**
     * position indexes the UI-thread buckets list, so it must be below buckets.size(). Only the
     * baby folder passes babyId as the business id; every other folder passes 0.
     */
    private void onFolderClick(int position) {
        if (listener == null) {
            return;
        }

        Bucket bucket = buckets.get(position);
        if (bucket == null) {
            return;
        }

        if (isBabyFolder(bucket.name)) {
            listener.onBrowserTo(bucket.type, bucket.bucketId, bucket.name, babyId, true);
        } else {
            listener.onBrowserTo(bucket.type, bucket.bucketId, bucket.name, 0, true);
        }
    }

    /**
     * Compares the name, through Util.isBabyMoment, against the localized baby-folder string.
     */
    private boolean isBabyFolder(String name) {
        String babyName = getResources().getString(R.string.folder_baby);
        return Util.isBabyMoment(babyName, name);
    }

    /**
     * Runs stopWorker before dropping the adapter. Any addBucket still queued afterwards finds
     * adapter null and does nothing.
     */
    public void onStop() {
        stopWorker();

        adapter = null;
        setAdapter(null);
    }

    /**
     * Needs setMediaPicker first; without a picker no adapter is set and no worker starts. The
     * flags are reset so that a later updateMediaState compares against a fresh state.
     */
    public void onStart() {
        if (buckets != null) {
            buckets.clear();
        }

        if (mediaPicker != null) {
            adapter = new FolderAdapter(mediaPicker.getLayoutInflater());
            setAdapter(adapter);

            mediaMounted = false;
            scanning = false;
            startWorker();
        }
    }

    public void destroy() {
        onStop();
    }

    /**
     * Clears cancelled before the thread starts so loadFolders can run to the end. Any Throwable
     * from loading is printed and the thread ends.
     */
    private void startWorker() {
        cancelled = false;
        worker = new Thread("MediaPicker Worker") {
            @Override
            public void run() {
                try {
                    loadFolders();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        worker.start();
    }

    /**
     * Does nothing unless both a worker and a picker exist. It joins the worker so no more lists
     * get created, and drops queued handler messages with code 0. It then empties buckets and
     * refreshes the adapter before closing the lists, so no row still points at a closed list.
     */
    private void stopWorker() {
        if (worker != null && mediaPicker != null) {
            cancelled = true;
            try {
                worker.join();
            } catch (InterruptedException e) {
                BTLog.e("btime", "join interrupted");
            }
            worker = null;
            handler.removeMessages(0);
            if (buckets == null)
                buckets = new ArrayList<Bucket>();
            else
                buckets.clear();
            if (adapter != null) {
                adapter.refresh();
            }
            releaseImageLists();
        }
    }

    /**
     * Runs on the worker thread and fills a local list that shadows the field; the field changes
     * only through posted addBucket calls. Cancellation is checked after each step, so a stop ends
     * loading at the next step boundary and skips checkStorage.
     */
    private void loadFolders() {
        ArrayList<Bucket> buckets = new ArrayList<Bucket>();
        addAllFolders(buckets);
        if (cancelled) {
            return;
        }
        if (selectMode == 3) {
            addAllMediaFolders(buckets);
            if (cancelled) {
                return;
            }
        }
        addCameraFolders(buckets);
        if (cancelled) {
            return;
        }
        // The baby folder is added only for a positive babyId that is not a pregnancy and has a
        // baby moment.
        if (babyId > 0 && !BabyDataUtils.isPregnancy(babyId)
                && BTEngine.singleton().getBabyMgr().getBabyMoment(babyId) != null) {
            addBabyFolders(buckets);
            if (cancelled) {
                return;
            }
        }
        addBucketFolders(buckets);
        if (cancelled) {
            return;
        }
        checkStorage();
    }

    private void addCameraFolders(ArrayList<Bucket> buckets) {
        IImageList allImages;
        IImageList[] indices = new IImageList[photoCameraFolders.length];
        for (int i = 0; i < indices.length; i++) {
            FolderSpec spec = null;
            if(selectMode == 2){
                spec = videoCameraFolders[i];
            }else if(selectMode == 1){
                spec = photoCameraFolders[i];
            }else{
                spec = fileCameraFolders[i];
            }

            // Without a picker, the local list is cleared and the step ends without querying.
            if (mediaPicker == null) {
                if (buckets != null) {
                    buckets.clear();
                }
                return;
            }

            // The list is registered in imageLists even if cancellation follows right after, so
            // stopWorker still closes it.
            indices[i] = allImages = makeImageList(spec.mediaType,
                    spec.bucketId,
                    mediaPicker.getContentResolver(),
                    0, -1,
                    needCameraImage);

            if (cancelled) {
                return;
            }

            // Example: with needCameraImage set, a list of 1 entry is skipped and a list of 2 is
            // added. Without it, any non-empty list is added.
            if (needCameraImage ? allImages.getCount() > 1 : !allImages.isEmpty()) {
                // Each spec array holds one entry, so only i = 0 runs, and the short-circuit on i
                // < 1 keeps indices[i - 1] from being read.
                if (i < 1 || allImages.getCount() != indices[i - 1].getCount()) {
                    final Bucket bucket = new FolderListView.Bucket(spec.mediaType, spec.bucketId,
                            getResources().getString(spec.nameResId),
                            allImages);
                    buckets.add(bucket);

                    // The Bucket goes into the worker's local list now, and into the field list
                    // the adapter reads once the UI thread runs addBucket.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBucket(bucket);
                        }
                    });
                }
            }
        }
    }

    /**
     * Follows the same flow as addCameraFolders, but uses the all-items spec for the current mode,
     * whose bucketId is null.
     */
    private void addAllFolders(ArrayList<Bucket> buckets) {
        IImageList[] indices = new IImageList[photoAllFolders.length];
        for (int i = 0; i < indices.length; i++) {
            FolderSpec spec = null;
            if(selectMode == 2){
                spec = videoAllFolders[i];
            }else if(selectMode == 1){
                spec = photoAllFolders[i];
            }else{
                spec = fileAllFolders[i];
            }

            if (mediaPicker == null) {
                if (buckets != null) {
                    buckets.clear();
                }
                return;
            }

            indices[i] = makeImageList(spec.mediaType,
                    spec.bucketId,
                    mediaPicker.getContentResolver(),
                    0, -1,
                    needCameraImage);

            if (cancelled) {
                return;
            }

            if (needCameraImage ? indices[i].getCount() > 1 : !indices[i].isEmpty()) {
                if (i < 1 || indices[i].getCount() != indices[i - 1].getCount()) {
                    final Bucket bucket = new FolderListView.Bucket(spec.mediaType, spec.bucketId,
                            getResources().getString(spec.nameResId),
                            indices[i]);
                    buckets.add(bucket);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBucket(bucket);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called only in selectMode 3. It always uses the mediaAllFolders spec with type 16, whatever
     * the mode's photo, video or file choice.
     */
    private void addAllMediaFolders(ArrayList<Bucket> buckets) {
        IImageList[] indices = new IImageList[mediaAllFolders.length];
        for (int i = 0; i < indices.length; i++) {
            FolderSpec spec = mediaAllFolders[i];

            if (mediaPicker == null) {
                if (buckets != null) {
                    buckets.clear();
                }
                return;
            }

            indices[i] = makeImageList(spec.mediaType,
                    spec.bucketId,
                    mediaPicker.getContentResolver(),
                    0, -1,
                    needCameraImage);

            if (cancelled) {
                return;
            }

            if (needCameraImage ? indices[i].getCount() > 1 : !indices[i].isEmpty()) {
                if (i < 1 || indices[i].getCount() != indices[i - 1].getCount()) {
                    final Bucket bucket = new FolderListView.Bucket(spec.mediaType, spec.bucketId,
                            getResources().getString(spec.nameResId),
                            indices[i]);
                    buckets.add(bucket);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBucket(bucket);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the empty view when the first folder arrives, appends the bucket to the field list and
     * reports the new count. When adapter is null, as after onStop, the bucket is dropped.
     */
    private void addBucket(Bucket bucket) {        // runs on UI thread
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                hideNoImages();
            }

            if (buckets != null) {
                buckets.add(bucket);

                BTLog.i("FolderListView", "run: mBucketId = " + bucket.bucketId + ", mName = " + bucket.name);
                if (listener != null) {
                    listener.onFolderCountChanged(adapter.getCount());
                }
            }

            adapter.refresh();
        }
    }

    /**
     * The type follows selectMode: 1 gives 1, 2 gives 4, and anything else gives 8. Without a
     * picker, an empty list supplies the id map. Each remaining bucket id becomes a Bucket even
     * when its list is empty, unlike the fixed folders.
     */
    private void addBucketFolders(ArrayList<Bucket> buckets) {
        int type = 1;
        if (selectMode == 2) {
            type = 4;
        } else if (selectMode != 1) {
            type = 8;
        }

        HashMap<String, String> existBuckets;
        if (mediaPicker != null) {
            existBuckets = ImageManager.getBucketIds(type, mediaPicker.getContentResolver(), needCameraImage);
        } else {
            IImageList allImages = ImageManager.makeEmptyImageList();
            existBuckets = allImages.getBucketIds();
            allImages.close();
        }

        // A null map or a cancellation returns before selectInitialItem is posted.
        if (existBuckets == null) {
            return;
        }

        if (cancelled) {
            return;
        }

        try {
            Iterator iterator = existBuckets.entrySet().iterator();

            while (iterator.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iterator.next();

                String id = (String) entry.getKey();

                // Entries with a null id are skipped.
                if (id != null) {
                    if (id.equals(cameraBucketId)) {
                        continue;
                    }
                    //根据Bucket标识查询对应的图片列表
                    if (mediaPicker != null) {
                        IImageList allImages = makeImageList(type,
                                id,
                                mediaPicker.getContentResolver(),
                                0, -1,
                                needCameraImage);

                        if (cancelled) {
                            return;
                        }
                        final Bucket bucket = new Bucket(type, id, (String) entry.getValue(), allImages);
                        buckets.add(bucket);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addBucket(bucket);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted last, so with the handler's in-order queue it runs after every earlier addBucket
        // and sees the final folder count.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectInitialItem();
            }
        });
    }

    /**
     * Queries with babyId instead of 0, and adds the folder when it is non-empty, without the
     * needCameraImage more-than-one rule.
     */
    private void addBabyFolders(ArrayList<Bucket> buckets) {
        IImageList allImages;
        IImageList[] indices = new IImageList[photoBabyFolders.length];
        for (int i = 0; i < indices.length; i++) {
            FolderSpec spec = null;
            if(selectMode == 2){
                spec = videoBabyFolders[i];
            }else if(selectMode == 1){
                spec = photoBabyFolders[i];
            }else{
                spec = fileBabyFolders[i];
            }

            if (mediaPicker == null) {
                if (buckets != null) {
                    buckets.clear();
                }
                return;
            }

            indices[i] = allImages = makeImageList(spec.mediaType,
                    spec.bucketId,
                    mediaPicker.getContentResolver(),
                    babyId, -1,
                    needCameraImage);

            if (cancelled) {
                return;
            }

            if (!allImages.isEmpty()) {
                if (i < 1 || allImages.getCount() != indices[i - 1].getCount()) {
                    final Bucket bucket = new Bucket(spec.mediaType, spec.bucketId,
                            getResources().getString(spec.nameResId),
                            allImages);
                    buckets.add(bucket);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBucket(bucket);
                        }
                    });
                }
            }
        }
    }

    /**
     * Skipped while scanning. With no folders it shows the empty view, with exactly one it opens
     * that folder through onFolderClick(0), and with more it selects row 0 only the first time.
     */
    private void selectInitialItem() {
        if (scanning) {
            return;
        }

        int count = buckets.size();
        if (count == 0) {
            showNoImages(selectMode == 2);
        } else if (count == 1) {
            onFolderClick(0);
        } else {
            if (initialSelect) {
                initialSelect = false;
                setSelection(0);
            }
        }
    }

    private void checkStorage() {
        // Example: the tip is posted when StorageUtils.getSDAvailableStore() returns less than 2 *
        // 1024 * 1024 = 2097152, in whatever unit that method reports.
        long SD_STORE_SIZE = 2 * 1024 * 1024;
        if (StorageUtils.getSDAvailableStore() < SD_STORE_SIZE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLowStorageTip();
                }
            });

        }
    }

    private void showLowStorageTip() {
        CommonUI.showTipInfo(getContext(), R.string.not_enough_space);
    }

    /**
     * Reads the outer buckets list directly, so refresh must follow every change to that list.
     */
    class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return buckets == null ? 0 : buckets.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; rows read buckets by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView together with its ItemHolder. Example with 3 folders: row 0 gets
         * folderPadding on top, row 2 gets it at the bottom, and row 1 gets none.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.picker_folder_item, parent, false);
                ItemHolder holder = new ItemHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.thumbView = (ImageView) view.findViewById(R.id.thumbnail);
                holder.countView = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(holder);
            }

            //设置当前Item在Listview中的位置 头部 尾部分别 设置了间隙
            int plTop = 0;
            int plBottom = 0;
            if (position == 0) {
                plTop = folderPadding;
            } else if (position == getCount() - 1) {
                plBottom = folderPadding;
            }
            view.setPadding(0, plTop, 0, plBottom);
            //设置数据项
            Bucket bucket = buckets.get(position);
            ItemHolder holder = (ItemHolder) view.getTag();
            // The old image is reset before loading, so a recycled row doesn't briefly show the
            // previous folder's thumbnail.
            holder.clearThumbnail();
            loadThumbnail(position, holder);
            // Uses the same rule as loadThumbnail: the index-0 offset applies to every folder
            // whose name differs from the folder_baby string.
            boolean babyMoment = needCameraImage && !getResources().getString(R.string.folder_baby).equals(bucket.name);
            holder.bind(bucket, babyMoment);
            return view;
        }
    }

    /**
     * Serves as both the view cache for a row and the target the image loader delivers to.
     */
    static class ItemHolder implements ITarget {
        TextView titleView;
        TextView countView;
        ImageView thumbView;

        @Override
        public void loadResult(Object data, int seq) {
            setThumbnail((Drawable) data, seq);
        }

        @Override
        public void loadError(Drawable data, int seq) {
        }

        @Override
        public void loadPlaceholder(Drawable data, int seq) {
        }

        /**
         * Example: a count of 5 with the flag shows 4, while a count of 0 with the flag gives -1
         * and blanks the text.
         */
        public void bind(Bucket entry, boolean needCameraImage) {
            int count = entry.count;
            if (needCameraImage) {
                count--;
            }
            if (count >= 0) {
                countView.setText(String.valueOf(count));
            } else {
                countView.setText("");
            }
            titleView.setText(entry.name);
        }

        public void clearThumbnail() {
            if (thumbView != null) {
                Context context = thumbView.getContext();
                thumbView.setImageDrawable(context.getResources().getDrawable(R.color.thumb_color));
            }
        }

        /**
         * A null drawable falls back to the thumb_color placeholder that clearThumbnail also uses.
         */
        public void setThumbnail(Drawable drawable, int seq) {
            if (thumbView == null) {
                return;
            }

            if (drawable != null) {
                thumbView.setImageDrawable(drawable);
            } else {
                Context context = thumbView.getContext();
                thumbView.setImageDrawable(context.getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /* 加载文件夹的缩略图 */
    private void loadThumbnail(int position, ITarget<Drawable> target) {

        // An out-of-range position returns early and leaves the placeholder in place.
        if (position < 0 || position >= buckets.size()) return;

        Bucket bucket = buckets.get(position);
        if(bucket == null) return;
        boolean babyMoment = needCameraImage && !getResources().getString(R.string.folder_baby).equals(bucket.name);
        IImage image = null;
        try {
            // Uses index 1 when the offset rule applies, and 0 otherwise. An exception is printed,
            // and a null image leaves the placeholder.
            image = bucket.images.getImageAt(babyMoment ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        int tw = getResources().getDimensionPixelSize(R.dimen.picker_folder_thumbnail_w);
        int th = getResources().getDimensionPixelSize(R.dimen.picker_folder_thumbnail_h);

        // Describes the local file at the thumbnail's pixel size for ImageLoaderUtil, which
        // delivers the result to target.
        FileItem fileItem = new FileItem(0, 2);
        fileItem.setData(image.getDataPath());
        fileItem.uri = image.fullSizeImageUri();
        fileItem.isVideo = ImageManager.isVideo(image);
        fileItem.local = true;
        fileItem.displayWidth = tw;
        fileItem.displayHeight = th;
        ImageLoaderUtil.loadImage(this, fileItem, target);
    }

    /**
     * Called on the worker thread. Every list is recorded in imageLists so that stopWorker can
     * close it. bid is 0 except for the baby folder.
     */
    private IImageList makeImageList(int sourceType, String bucketId, ContentResolver cr,
            long bid, int thumbnailSize, boolean needCameraImage) {
        IImageList list = ImageManager.makeImageList(cr,
                ImageManager.DataLocation.EXTERNAL,
                sourceType,
                2,
                bucketId,
                bid,
                thumbnailSize,
                needCameraImage);
        imageLists.add(list);
        return list;
    }

    private void releaseImageLists() {
        // Walks backwards with a bound check on each step and closes each non-null list; it runs
        // only from stopWorker after the join.
        for (int i = imageLists.size() - 1; i >= 0; i--) {
            if (i < imageLists.size()) {
                IImageList list = imageLists.get(i);
                if (list != null)
                    list.close();
            }
        }
        try {
            imageLists.clear();
        } catch (Exception e) {
            //ignore
        }
    }
}
