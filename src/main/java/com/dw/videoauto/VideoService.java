/*
 * Tracks bound screen components (views, fragments, activities) and the video items inside them,
 * and polls every 200 ms on a background thread to choose one item to play. Binding stores an
 * ILifecycle keyed by the component's hashCode string. addItem stores a PlayItem keyed by its
 * view's hashCode, tags it with the bound component found for that view, and starts the poller.
 * Each tick finds a focused, on-screen lifecycle, records its hash, picks the lowest-index visible
 * item of that component, and posts play, pause or destroy to the main thread. Progress and frame
 * caches are keyed by the last full-page hash.
 */
package com.dw.videoauto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoService {

    /**
     * Guards lifecycles; callers copy the map's keys or values under this lock and iterate the
     * copy outside it.
     */
    private final Object lifecycleLock = new Object();
    private HashMap<String, ILifecycle> lifecycles;
    /**
     * Player calls are posted here so they run on the main thread, never on the checker thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService checkerExecutor;
    /**
     * Volatile because setCanAutoPlay can run on any thread while the checker thread reads the
     * flag.
     */
    private volatile boolean canAutoPlay;
    /**
     * Guards items, kept separate from lifecycleLock so the two maps are locked independently.
     */
    private final Object itemLock = new Object();
    private HashMap<String, PlayItem> items;
    private HashMap<String, Long> progressMap;
    /**
     * Written by the checker thread on each tick that finds an active lifecycle; findPlayableItem
     * then filters items against it.
     */
    private long currentHash;
    private HashMap<String, WeakReference<Bitmap>> frameCache;
    /**
     * Starts at Long.MAX_VALUE, so until a page type 1 lifecycle is seen every cache key begins
     * with "9223372036854775807_".
     */
    private long fullPageHash = Long.MAX_VALUE;
    /**
     * Counts consecutive ticks with auto play off, which caps the destroy posts at three: the
     * counter goes 0→1, 1→2, 2→3, and then the check 3 > 2 returns.
     */
    private AtomicInteger checkCount = new AtomicInteger(0);
    /**
     * Counts consecutive idle ticks; a pause is posted from the second idle tick onward until a
     * playable item resets it to zero.
     */
    private AtomicInteger fallbackCount = new AtomicInteger(0);

    /**
     * An entry with the same hash replaces the earlier one; onAdd is called only after the lock is
     * released.
     */
    private void addLifecycle(long hash, ILifecycle lifecycle) {
        synchronized (lifecycleLock) {
            if (lifecycles == null) {
                lifecycles = new HashMap<>();
            }
            lifecycles.put(String.valueOf(hash), lifecycle);
        }
        callOnAdd(lifecycle);
    }

    /**
     * onRemove runs outside the lock and is skipped when no entry existed for the hash.
     */
    private void removeLifecycle(long hash) {
        ILifecycle lifecycle = null;
        synchronized (lifecycleLock) {
            if (lifecycles != null) {
                lifecycle = lifecycles.remove(String.valueOf(hash));
            }
        }
        callOnRemove(lifecycle);
    }

    private void callOnAdd(ILifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.onAdd();
        }
    }

    private void callOnRemove(ILifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.onRemove();
        }
    }

    /**
     * The key is the view's hashCode, so unbindComponent must later receive this same view object.
     */
    void bindView(View v, @VideoPageType int pageType) {
        ViewLifecycle viewLifecycle = new ViewLifecycle(v, pageType);
        addLifecycle(v.hashCode(), viewLifecycle);
        VideoLogger.d("bind view===>" + v.hashCode());
    }

    void bindFragment(Fragment fragment, @VideoPageType int pageType) {
        LifecycleFragment lifecycleFragment = new LifecycleFragment(fragment, pageType);
        addLifecycle(fragment.hashCode(), lifecycleFragment);
        VideoLogger.d("bind fragment===>" + fragment.hashCode());
    }

    void bindActivity(AppCompatActivity activity, @VideoPageType int pageType) {
        ActivityLifecycle activityLifecycle = new ActivityLifecycle(activity, pageType);
        addLifecycle(activity.hashCode(), activityLifecycle);
        VideoLogger.d("bind activity===>" + activity.hashCode());
    }

    /**
     * Drops the lifecycle first, then every item whose id equals the component's hash string.
     */
    void unbindComponent(Object object) {
        removeLifecycle(object.hashCode());
        removeItemsWithComponent(object.hashCode());
        VideoLogger.d("unbind component===>" + object.hashCode());
    }

    /**
     * Iterates a copy taken under the lock and removes each match under a fresh lock, so the lock
     * is never held while clearing references or logging.
     */
    private void removeItemsWithComponent(long hashCode) {
        List<PlayItem> items = null;
        synchronized (itemLock) {
            if (this.items != null) {
                items = new ArrayList<>(this.items.values());
            }
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        String hash = String.valueOf(hashCode);
        for (PlayItem item : items) {
            if (TextUtils.equals(hash, item.id)) {
                if (item.weakV != null) {
                    item.weakV.clear();
                }
                synchronized (itemLock) {
                    if (this.items != null) {
                        this.items.remove(item.key);
                    }
                }
                VideoLogger.d("removeItemWithComponent==>remove : " + item.key);
            }
        }
    }

    /**
     * Returns early only if no component was ever bound; a map emptied by unbinding still passes
     * with an empty snapshot. Re-adding the same view replaces its old PlayItem with a new one.
     */
    public void addItem(View view, String url, String videoPath, int index, float overHeight) {
        long t = System.currentTimeMillis();
        List<String> hashSnapshot = null;
        synchronized (lifecycleLock) {
            if (lifecycles != null) {
                hashSnapshot = new ArrayList<>(lifecycles.keySet());
            }
        }
        if (hashSnapshot == null) {
            VideoLogger.d("当前无绑定的界面，不可操作addItem");
            return;
        }

        PlayItem item = new PlayItem();

        VideoLogger.d("MyPlayer==>addItem");

        item.weakV = new WeakReference<View>(view);
        item.overHeight = overHeight;
        item.videoPath = videoPath;
        item.videoUrl = url;
        item.key = String.valueOf(view.hashCode());
        item.index = index;
        item.error = false;
        // The id ties the item to a bound component; an item whose id matches no active hash is
        // never chosen by findPlayableItem.
        item.id = VideoFinder.findIdByView(view, hashSnapshot);

        // pageType stays 0 when no bound lifecycle matches the item's id.
        int pageType = 0;
        if (lifecycles != null && lifecycles.get(item.id) != null) {
            ILifecycle lifecycle = lifecycles.get(item.id);
            if (lifecycle != null) {
                pageType = lifecycle.getPageType();
            }
        }
        item.pageType = pageType;

        ThumbnailView thumbnailView = Util.getThumbnailView(item);
        if (thumbnailView != null) {
            thumbnailView.setVideoItem(true);
            thumbnailView.setVideoUrl(url);
        }
        if (Util.DEBUG) {
            VideoLogger.e("MyPlayer===>当前view信息：" + item.toString());
            VideoLogger.e("addItem cost：" + (System.currentTimeMillis() - t));
        }

        synchronized (itemLock) {
            if (items == null) {
                items = new HashMap<>();
            }
            items.put(item.key, item);
        }
        startChecker();
    }

    /**
     * item may be null when the view was never added or was already removed; it is still passed to
     * tryPauseVideo.
     */
    public void detachWindow(View view) {
        VideoLogger.e("MyPlayer===>detachWindow: " + view.hashCode());
        PlayItem item = null;
        synchronized (itemLock) {
            if (items != null) {
                item = items.remove(String.valueOf(view.hashCode()));
            }
        }
        MyPlayer.getInstance().tryPauseVideo(item);
    }

    /**
     * Creates an executor only when none exists or the old one was shut down, so repeated addItem
     * calls keep a single schedule: first run at once, then every 200 ms.
     */
    private void startChecker() {
        if (checkerExecutor == null || checkerExecutor.isShutdown()) {
            checkerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("VideoChecker-Thread");
                    return thread;
                }
            });
            checkerExecutor.scheduleAtFixedRate(checkerTask, 0, 200, TimeUnit.MILLISECONDS);
        }
    }


    private Runnable checkerTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With auto play off, the caches are cleared and the player is destroyed, at most
                // three times per off period.
                if (!canAutoPlay) {
                    if (checkCount.get() > 2) {
                        return;
                    }
                    checkCount.incrementAndGet();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            clearProgress();
                            clearFrameCache();
                            MyPlayer.getInstance().destroyVideo();
                        }
                    });
                    VideoLogger.d("checker==>" +
                            "canAutoPlay=" + canAutoPlay + "停止播放，销毁播放器");
                    return;
                }
                checkCount.set(0);
                List<ILifecycle> lifecycleList = null;
                synchronized (lifecycleLock) {
                    if (lifecycles != null) {
                        lifecycleList = new ArrayList<>(lifecycles.values());
                    }
                }
                ILifecycle possibleLifecycle = findActiveLifecycle(lifecycleList);
                if (possibleLifecycle == null) {
                    VideoLogger.d("checker==>当前没有被激活的界面级component");
                    pausePlayerAfterIdle();
                    return;
                } else {
                    VideoLogger.d("checker==>获取当前被激活的界面级component唯一标示: " + possibleLifecycle.getHash());

                    // Long.MAX_VALUE is what a lifecycle without a view reports, so it is treated
                    // as idle.
                    if (possibleLifecycle.getHash() == Long.MAX_VALUE) {
                        pausePlayerAfterIdle();
                        return;
                    }

                    currentHash = possibleLifecycle.getHash();
                    // Page type 1 also moves fullPageHash, which switches every progress and frame
                    // cache key to this page.
                    if (possibleLifecycle.getPageType() == 1) {
                        fullPageHash = currentHash;
                    }
                }

                PlayItem playItem = findPlayableItem();
                if (playItem == null) {
                    VideoLogger.d("checker==>当前没有被激活的item暂停播放器");
                    pausePlayerAfterIdle();
                    return;
                } else {
                    fallbackCount.set(0);
                }

                // A scrolling item returns without touching activeCount or fallbackCount, so
                // playback waits until the scroll stops.
                if (Util.isItemScrolling(playItem)) {
                    VideoLogger.d("checker==>当前viewGroup正在滚动");
                    return;
                }

                // A failed item blocks autoplay on this tick; it is skipped without falling back
                // to another item.
                if (playItem.error) {
                    VideoLogger.d("checker==>当前item是播放失败的状态，需要滑进滑出才能继续播放");
                    return;
                }
                // An item must be chosen on at least two ticks (about 200 ms apart) before play is
                // posted; after that, play is posted on every tick it stays chosen.
                playItem.activeCount++;
                if (playItem.activeCount >= 2) {
                    if (playItem.activeCount > Integer.MAX_VALUE) {
                        playItem.activeCount = 10;
                    }
                    tryPlayItem(playItem);
                } else {
                    VideoLogger.d("checker==>当前activeCount < 2继续轮询");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                VideoLogger.d("checker==>轮询报错 : " + e.getMessage());
            } finally {
                VideoLogger.d("checker==>一次轮询结束");
            }
        }
    };

    /**
     * Returns the first visible lifecycle in HashMap iteration order, which is not bind order, so
     * the choice between several visible components is not defined.
     */
    private ILifecycle findActiveLifecycle(List<ILifecycle> lifecycleList) {
        if (lifecycleList == null || lifecycleList.isEmpty()) {
            return null;
        }
        for (ILifecycle lifecycle : lifecycleList) {
            if (isLifecycleVisible(lifecycle)) {
                return lifecycle;
            }
        }
        return null;
    }

    /**
     * Visible means the view and its activity both have window focus, part of the view is on
     * screen, the nearest fragment (if any) is active, and the visible rect lies within the screen
     * width.
     */
    private boolean isLifecycleVisible(ILifecycle lifecycle) {
        View view = lifecycle.getView();
        if (view == null || !view.hasWindowFocus()) {
            return false;
        }

        //当前的activity
        Activity activity = VideoFinder.findActivity(view);
        if (activity == null || !activity.hasWindowFocus()) {
            VideoLogger.d("当前component的activity 没有被激活 ：" + lifecycle.getHash());
            return false;
        }
        //当前的view是否可见
        Rect rect = new Rect();
        boolean ret = view.getGlobalVisibleRect(rect);
        VideoLogger.d("当前view是否处于可见 ret : " + ret + ", view : " + view);
        // With screenWidth 1080, a rect of left -10 or right 1100 fails; this rejects a page only
        // partly slid in horizontally.
        if (ret) {
            // Read again on every check so a rotation is picked up.
            int screenWidth = Util.getScreenWidth(view);
            //找到当前view对应的依附的最接近的fragment
            Fragment leastFragment = VideoFinder.findLeastFragment(view);
            VideoLogger.d("当前view对应的最接近的fragment：" + leastFragment);
            if (leastFragment == null) {
                return rect.left >= 0 &&
                        rect.right <= screenWidth;
            }
            //当前view对应的所有fragment是否都是被激活的
            if (VideoFinder.isFragmentActive(leastFragment)) {
                VideoLogger.d("当前view对应的所有fragment都是被激活的");
                return rect.left >= 0 &&
                        rect.right <= screenWidth;
            }
        }
        return false;
    }

    /**
     * Example: candidates with index 3, 1, 2, where only 1 and 3 are visible, are sorted to 1, 2,
     * 3, and index 1 is returned.
     */
    private PlayItem findPlayableItem() {
        List<PlayItem> itemsSnapshot = null;
        synchronized (itemLock) {
            if (items != null) {
                itemsSnapshot = new ArrayList<>(items.values());
            }
        }
        if (itemsSnapshot == null || itemsSnapshot.isEmpty()) {
            return null;
        }
        List<PlayItem> itemList = new ArrayList<>();
        for (PlayItem item : itemsSnapshot) {
            if (TextUtils.equals(String.valueOf(currentHash), item.id)) {
                itemList.add(item);
            }
        }

        Collections.sort(itemList, new Comparator<PlayItem>() {
            @Override
            public int compare(PlayItem o1, PlayItem o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return Integer.compare(o1.index, o2.index);
            }
        });


        for (PlayItem item : itemList) {
            if (Util.isItemVisible(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The first idle tick only counts; the pause is posted from the second consecutive idle tick.
     */
    private void pausePlayerAfterIdle() {
        if (fallbackCount.incrementAndGet() < 2) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MyPlayer.getInstance().pauseVideo(true);
            }
        });
    }

    public void trySeek(String key, long seekTo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MyPlayer.getInstance().syncProgress(key, seekTo);
            }
        });
    }

    private void tryPlayItem(final PlayItem item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MyPlayer player = MyPlayer.getInstance();
                VideoLogger.d("当前viewGroup沒有滚动尝试播放");
                player.tryPlay(item);
            }
        });
    }

    /**
     * Keys are combined with fullPageHash, so progress saved on one full page is not found after
     * another becomes current.
     */
    public void syncProgress(String key, long currentSeek) {
        try {
            if (progressMap == null) {
                progressMap = new HashMap<>();
            }
            progressMap.put(buildCacheKey(key), currentSeek);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearProgress() {
        try {
            if (progressMap != null) {
                progressMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 both when nothing was ever stored and when this page-scoped key has no entry.
     */
    public long getLastProgress(String key) {
        try {
            if (progressMap == null) {
                return -1;
            }
            key = buildCacheKey(key);
            Long progress = progressMap.get(key);
            if (progress != null) {
                VideoLogger.d("getLastProgress: key = " + key + ", progress = " + progress);
                return progress;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Stored through a WeakReference, so the bitmap can be reclaimed once no other reference holds
     * it.
     */
    public void cacheVideoFrameBitmap(String key, Bitmap bitmap) {
        try {
            key = buildCacheKey(key);
            if (frameCache == null) {
                frameCache = new HashMap<>();
            }
            VideoLogger.d("frame==>put : " + key);
            VideoLogger.d("frame==>put : " + bitmap);
            frameCache.put(key, new WeakReference<Bitmap>(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearFrameCache() {
        try {
            if (frameCache != null) {
                frameCache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or when the bitmap has already been reclaimed.
     */
    public Bitmap getVideoFrameBitmap(String key) {
        try {
            if (frameCache != null) {
                key = buildCacheKey(key);
                VideoLogger.d("frame==>get : " + key);
                WeakReference<Bitmap> weakReference = frameCache.get(key);
                if (weakReference != null) {
                    Bitmap bitmap = weakReference.get();
                    VideoLogger.d("frame==>get : " + bitmap);
                    return bitmap;
                } else {
                    frameCache.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Example: fullPageHash 123 and key "abc" give "123_abc".
     */
    private String buildCacheKey(String key) {
        return String.format("%s_%s", fullPageHash, key);
    }


    /**
     * Setting false makes the next checker ticks clear the caches and destroy the player; setting
     * true resets checkCount on the next tick.
     */
    public void setCanAutoPlay(boolean canAutoPlay) {
        this.canAutoPlay = canAutoPlay;
    }

    public boolean isCanAutoPlay() {
        return canAutoPlay;
    }

    /**
     * Source-only marker; in the shown code, value 1 is the only one handled specially, by
     * updating fullPageHash.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPageType {}
}
