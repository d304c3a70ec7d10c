/*
 * ViewPager adapter that shows one StickerAddPage per StickerPhotoData, so stickers can be placed
 * on each photo. Pages are cached by position through soft references, so paging back reuses a
 * page and its stickers until the system clears it, and removeViewCache forces a rebuild. bindPage
 * sizes and loads the photo and then restores the model's stickers. It posts that work 32 ms later
 * when the page has no size yet. Subclasses supply getFirstStickerData, which is used to auto-add
 * one sticker on the first page when the engine's flag is set.
 */
package com.dw.btime.event.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.sticker.StickerData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.event.view.StickerAddPage;
import com.dw.btime.event.view.StickerPage;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class PhotoAdapter extends PagerAdapter {
    private Context context;
    private List<StickerPhotoData> stickers;

    /**
     * A cleared soft reference is treated like a missing entry, and the page is rebuilt and
     * rebound from the model.
     */
    private SparseArrayCompat<SoftReference<StickerAddPage>> viewCache;

    public PhotoAdapter(Context context, List<StickerPhotoData> stickers) {
        this.context = context;
        this.stickers = stickers;
        viewCache = new SparseArrayCompat<>();
    }

    /**
     * The next instantiateItem at this position then builds and binds a new page from the current
     * model.
     */
    public void removeViewCache(int position){
        if(viewCache!=null){
            viewCache.remove(position);
        }
    }
    @Override
    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerPhotoData model = null;
        // An out-of-range position leaves model null, and a blank page is still created because
        // bindPage ignores a null model.
        if (stickers != null && stickers.size() > position && position >= 0) {
            model = stickers.get(position);
        }

        SoftReference<StickerAddPage> ref = viewCache.get(position);
        StickerAddPage page;
        // Only newly created pages are bound, so a cached page is not updated when the model at
        // its position changes unless removeViewCache is called first.
        if (ref == null || ref.get() == null) {
            page = new StickerAddPage(context);
            bindPage(page, model, position);
            viewCache.put(position, new SoftReference<>(page));
        } else {
            page = ref.get();
        }
        // A cached page can still be attached to an earlier parent, and a view can have only one
        // parent, so it is detached before addView.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The page stays in viewCache, so a later instantiateItem re-adds the same instance.
        if (object != null) {
            container.removeView((View) object);
        }
    }


    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, notifyDataSetChanged makes ViewPager destroy and re-instantiate
        // every item, which still returns cached pages.
        return PagerAdapter.POSITION_NONE;
    }

    private void bindPage(StickerAddPage page, StickerPhotoData model, int position) {
        if (model != null) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            String originalFile = model.getOriginalFile();
            Uri originalFileUri = model.getOriginalFileUri();
            if (!TextUtils.isEmpty(originalFile)) {
                fileItem.setData(originalFile);
            }
            if (originalFileUri != null) {
                fileItem.uri = originalFileUri;
            }
            fileItem.isThumb = false;
            fileItem.fitType = 1;
            // The longer side is capped at 1280 and the shorter side follows the ratio. For
            // 4000x3000 the ratio is 0.75, giving 1280x960. For 3000x4000 the ratio is about
            // 1.333, giving a height of 1280 and a width of 960. A square image takes the else
            // branch and becomes 1280x1280. Without known dimensions the display size is left
            // unchanged.
            FileData fileData = FileDataUtils.createFileData(fileItem.url);
            if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null) {
                float ratio = fileData.getHeight() / (fileData.getWidth() * 1.f);
                if (ratio < 1) {
                    fileItem.displayWidth = 1280;
                    fileItem.displayHeight = (int) (fileItem.displayWidth * ratio);
                } else {
                    fileItem.displayHeight = 1280;
                    fileItem.displayWidth = (int) (fileItem.displayHeight / ratio);
                }
            }

            page.prepare(model, fileItem);
            // context is cast to Activity, so this adapter must be built with an Activity context.
            ImageLoaderUtil.loadImage((Activity) context, fileItem, page.getImageTarget());

            if (model.getStickers() != null && !model.getStickers().isEmpty()) {
                // addSticker runs directly only when the page has a size. Otherwise it runs once
                // after 32 ms, and the runnable does not check the size again.
                if (page.getWidth() <= 0 || page.getHeight() <= 0) {
                    StickerAddRunnable stickerAddRunnable = new StickerAddRunnable(page, model.getStickers());
                    LifeApplication.mHandler.postDelayed(stickerAddRunnable, 32);
                } else {
                    for (StickerData stickerData : model.getStickers()) {
                        page.addSticker(stickerData);
                    }
                }
            } else {
                // Only a stickerless first page gets the auto sticker. The flag is cleared before
                // the sticker lookup, so this runs once per flag set even when the file is
                // missing.
                if (position == 0) {
                    if (BTStickerEngine.getInstance().autoAddSticker) {
                        BTStickerEngine.getInstance().autoAddSticker = false;
                        StickerData stickerData = getFirstStickerData();
                        if (stickerData != null && FileUtils.isFileExist(stickerData.getLocalPath())) {
                            // The sticker is added to the model first, so the runnable's list
                            // includes it and a rebuilt page restores it.
                            model.addSticker(StickerData.buildSticker(stickerData));
                            StickerAddRunnable stickerAddRunnable = new StickerAddRunnable(page, model.getStickers());
                            stickerAddRunnable.setFocusOnAdd(true);
                            LifeApplication.mHandler.postDelayed(stickerAddRunnable, 32);
                        }
                    }

                }

            }
        }
    }

    public abstract StickerData getFirstStickerData();

    static class StickerAddRunnable implements Runnable {
        /**
         * Held weakly so a pending post does not keep a discarded page alive, and if the page is
         * collected first, run does nothing.
         */
        private WeakReference<StickerAddPage> pageRef;
        /**
         * This is the model's own list, read when run executes rather than when it was posted.
         */
        private final List<StickerData> stickers;
        private boolean focusOnAdd = false;

        StickerAddRunnable(StickerAddPage page, List<StickerData> stickers) {
            this.pageRef = new WeakReference<>(page);
            this.stickers = stickers;
        }

        void setFocusOnAdd(boolean focusOnAdd) {
            this.focusOnAdd = focusOnAdd;
        }

        @Override
        public void run() {
            if (pageRef != null && pageRef.get() != null) {
                StickerAddPage page = pageRef.get();
                for (StickerData data : stickers) {
                    StickerPage stickerPage = page.addSticker(data);
                    // Each added sticker is focused and made current in turn, so the last one ends
                    // up as the current sticker.
                    if (stickerPage != null && focusOnAdd) {
                        stickerPage.focus();
                        page.setCurrentSticker(stickerPage);
                    }
                }
            }
        }
    }
}
