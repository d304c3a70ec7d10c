/*
 * Binds one grid row of up to four square album thumbnails, each backed by a PhotoItem from an
 * AlbumPhotoLineItem. setInfo stores the four items and calls bindThumbnail on each view, which
 * sizes the view, hides it when its item is null, and applies selection, enable and video state
 * through the shared OnSelectedListener. It then shows a color placeholder and starts an image
 * request. loadImage resolves a local file or URI, or a remote URL whose resolved fields it writes
 * back onto the item, and tags both item and view with a fresh request tag so a recycled view
 * ignores results of older requests. Listeners should be set before setInfo so that selection
 * state is applied when the row is bound.
 */
package com.dw.btime.album;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.file.DetectInfo;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.ScreenUtils;

public class AlbumLinePhotoHolder extends BaseRecyclerHolder
        implements View.OnClickListener {
    /**
     * Views and items are paired by position (firstView shows firstItem, and so on), and onClick
     * relies on that pairing to map a tapped view back to its item.
     */
    private AlbumThumbnailView firstView;
    private AlbumThumbnailView secondView;
    private AlbumThumbnailView thirdView;
    private AlbumThumbnailView fourthView;
    private PhotoItem firstItem;
    private PhotoItem secondItem;
    private PhotoItem thirdItem;
    private PhotoItem fourthItem;
    /**
     * Computed once in the constructor and shared by layout sizing and every image request, so all
     * four cells and their decoded images have the same square size.
     */
    private int thumbWidth;
    private int thumbHeight;
    private OnSelectedListener selectedListener;
    private NotifyListener notifyListener;
    private OnThumbClickListener thumbClickListener;

    public AlbumLinePhotoHolder(View v) {
        super(v);
        firstView = (AlbumThumbnailView) findViewById(R.id.line_photo);
        secondView = (AlbumThumbnailView) findViewById(R.id.line_photo1);
        thirdView = (AlbumThumbnailView) findViewById(R.id.line_photo2);
        fourthView = (AlbumThumbnailView)findViewById(R.id.line_photo3);
        firstView.setOnClickListener(this);
        secondView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
        fourthView.setOnClickListener(this);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Four thumbnails share the screen width with three gaps between them. For example, a 1080
        // px screen and a 6 px space give (1080 - 18) / 4 = 265 px, with integer division dropping
        // any remainder.
        thumbWidth = (screenWidth - 3 * getResources().getDimensionPixelSize(R.dimen.album_photo_space)) / 4;
        thumbHeight = thumbWidth;
        // Makes the row exactly one thumbnail tall; this is skipped when the view has no layout
        // params yet.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.height = thumbHeight;
            v.setLayoutParams(lp);
        }
    }

    /**
     * The item itself must be non-null, but any of its four slots may be null, and a null slot
     * hides its view.
     */
    public void setInfo(AlbumPhotoLineItem item) {
        firstItem = item.photoItem;
        secondItem = item.photoItem1;
        thirdItem = item.photoItem2;
        fourthItem = item.photoItem3;
        bindThumbnail(firstItem, firstView);
        bindThumbnail(secondItem, secondView);
        bindThumbnail(thirdItem, thirdView);
        bindThumbnail(fourthItem, fourthView);
    }

    private void resizeThumbnail(AlbumThumbnailView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params are only reassigned when they differ, so rebinding an already-sized view
        // requests no new layout.
        if (lp != null && (lp.width != thumbWidth ||
                lp.height != thumbHeight)) {
            lp.width = thumbWidth;
            lp.height = thumbHeight;
            view.setLayoutParams(lp);
        }
    }

    private void bindThumbnail(PhotoItem item, AlbumThumbnailView view) {
        resizeThumbnail(view);
        if (item == null) {
            BTViewUtils.setViewGone(view);
        } else {
            BTViewUtils.setViewVisible(view);
            view.setAllowDisable(item.allowDisable);
            view.setUploadStatus(item.status);
            view.setCheckable(item.selectable);
            // hasLastSelected drives the selected-flag overlay and isSelected drives the check
            // state; both are false when no listener is set.
            boolean alreadySelected =  selectedListener != null && selectedListener.hasLastSelected(item.gsonData);
            view.setIsSelected(alreadySelected);
            boolean selected =  selectedListener != null && selectedListener.isSelected(item.gsonData);
            if (item.selectable) {
                // Copied into locals so the callback keeps the values from this bind even after
                // the holder is rebound to another item.
                String gsonData = item.gsonData;
                long actTime = item.actTime;
                // Read after setIsSelected above, so it reflects whether this item was already
                // selected.
                boolean flag = view.isAlreadySelected();
                long actId = item.actId;
                view.setOnCheckedChangeListener(new CheckImageView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckImageView checkView, boolean isChecked) {
                        // Checking an already selected item shows a message, but the selection is
                        // still passed on to the listener below.
                        if(flag && isChecked){
                            CommonUI.showCustomThemeMessage(getContext(), R.string.file_already_selected, 0);
                        }
                        boolean reached = false;
                        if (selectedListener != null) {
                            // Read before onSelected, so reached describes the limit as it was
                            // before this change.
                            reached = selectedListener.photoLimited();
                        }
                        // If the listener rejects the change, the check state is reverted.
                        if (selectedListener != null && !selectedListener.onSelected(actId, gsonData,actTime, isChecked)) {
                            checkView.setChecked(!isChecked);
                        }
                        // The refresh is skipped only when the limit had already been reached and
                        // the user is checking; unchecking always notifies.
                        if (!reached || !isChecked) {
                            if (notifyListener != null) {
                                notifyListener.notifyDataChanged();
                            }
                        }
                    }
                });
                view.setChecked(selected);
            } else {
                view.setOnCheckedChangeListener(null);
            }

            // type 1 is a video
            if (item.type == 1) {
                // For a video that allows disabling, the check listener is removed and the cell
                // made uncheckable, which overrides the selectable branch above; it is enabled
                // only if the listener allows videos.
                long duration = item.duration;
                if (item.allowDisable) {
                    view.setOnCheckedChangeListener(null);
                    boolean enableVideo = selectedListener != null && selectedListener.enableVideo();
                    view.setEnabled(enableVideo);
                    view.setCheckable(false);
                }
                view.setVideoDuration(duration);
                view.setIsVideoThumbnail(true);
            } else {
                if (item.allowDisable) {
                    // reach is true when a listener exists and the photo limit has not been
                    // reached. A cell that ends up disabled also loses its check listener.
                    boolean reach = selectedListener != null && !selectedListener.photoLimited();
                    boolean selectedEnabled = selectedListener != null && selectedListener.photoCanEnable(selected, reach, item.gsonData);
                    view.setEnabled(selectedEnabled);
                    if (!selectedEnabled) {
                        view.setOnCheckedChangeListener(null);
                    }
                }
                view.setIsVideoThumbnail(false);
            }
            // The placeholder color is set before loading so a recycled view does not keep showing
            // its previous image while the new one loads.
            setPlaceholder(view);
            loadImage(item, view);
        }
    }

    private void setPlaceholder(AlbumThumbnailView view) {
        if (view != null) {
            int color = ContextCompat.getColor(view.getContext(), R.color.thumb_color);
            ColorDrawable colorDrawable = new ColorDrawable(color);
            view.setImageDrawable(colorDrawable);
        }
    }

    /**
     * Returns without starting a request when no source can be resolved, leaving the placeholder
     * in place.
     */
    private void loadImage(PhotoItem item, AlbumThumbnailView view) {
        String filePath = null;
        Uri fileUri = null;
        String httpUrl = null;
        String existFile = null;
        int fileSize = 0;
        DetectInfo detectInfo = item.detectInfo;
        if (item.isLocal) {
            fileUri = item.fileUri;
            filePath = item.filePath;
            // A local item needs at least a path or a URI.
            if (filePath == null && fileUri == null) {
                return;
            }
        } else {
            // A remote item without a URL gets one derived from fileData at thumbnail size. The
            // results are stored on the item below, so later binds take the else branch and skip
            // this step.
            if (item.httpUrl == null) {
                String[] urls = ImageUrlUtil.getFitinImageUrl(item.fileData, thumbWidth, thumbHeight, true);
                if (urls != null) {
                    httpUrl = urls[0];
                    filePath = urls[1];
                    // When the third entry is "larger", the fifth and sixth entries give an
                    // existing file and its size; parseInt throws NumberFormatException if the
                    // size is not numeric.
                    if ("larger".equals(urls[2])) {
                        existFile = urls[4];
                        String fileSizeFromIM4LS = urls[5];
                        fileSize = Integer.parseInt(fileSizeFromIM4LS);
                    }
                }
            } else {
                httpUrl = item.httpUrl;
                filePath = item.filePath;
                existFile = item.existFile;
                fileSize = item.fileSize;
            }
            // Both remote paths need a file path, and a null path returns before any item field is
            // overwritten.
            if (filePath == null) {
                return;
            }
            item.httpUrl = httpUrl;
            item.filePath = filePath;
            item.existFile = existFile;
            item.fileSize = fileSize;
        }
        RequestManager requestManager = SimpleImageLoader.with(itemView);
        // A new tag is created on every bind. AlbumThumbnailView.loadResult compares it with
        // view.requestTag, so any request still running for a previous item in this recycled view
        // is ignored.
        item.requestTag = RequestManager.generateRequestTag();
        view.requestTag = item.requestTag;
        if (item.isLocal) {
            if (item.type == 1) {
                Request2 request2 = requestManager.load(ImageUrlImpl.getFileUri(filePath, fileUri));
                MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
                // The video thumbnail decoder is inserted at the front of the list so it is tried
                // first, grabbing the frame at videoThumbPos.
                mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(false));
                request2.setMediaDecoders(mediaDecoders)
                        .setTimeMs(item.videoThumbPos)
                        .setWidthAndHeight(thumbWidth, thumbHeight)
                        .setRequestTag(item.requestTag)
                        .into(view);
            } else {
                Request2 request2 =            requestManager.load(ImageUrlImpl.getFileUri(filePath, fileUri));
                request2.setWidthAndHeight(thumbWidth, thumbHeight);
                request2.setRequestTag(item.requestTag);
                request2.fitType(2);
                request2.setThumbnail(true);
                request2.into(view);
            }
        } else {
            // A remote image is fitted to the thumbnail size, gets face info from detectInfo and
            // the stored size hint, and uses a cache interceptor built from existFile.
            Request2 request2 = requestManager.load(httpUrl).fitOut(thumbWidth, thumbHeight);
            ImageLoaderUtil.addFaceInfo(request2, detectInfo);
            request2.setRequestTag(item.requestTag);
            request2.setSize(item.fileSize);
            request2.addCacheInterceptor(new CustomOriginalCacheInterceptor(existFile));
            request2.into(view);
        }
    }

    @Override
    public void onClick(View v) {
        PhotoItem photoItem = null;
        // A tap on a hidden slot (null item), or with no click listener set, does nothing.
        if (firstView.equals(v)) {
            photoItem = firstItem;
        } else if (secondView.equals(v)) {
            photoItem = secondItem;
        } else if (thirdView.equals(v)) {
            photoItem = thirdItem;
        } else if (fourthView.equals(v)) {
            photoItem = fourthItem;
        }
        if (photoItem != null && thumbClickListener != null) {
            thumbClickListener.onThumbClick(photoItem);
        }
    }

    /**
     * Only stored here; the selection and notify listeners take effect at the next setInfo,
     * because bindThumbnail reads them while binding.
     */
    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setOnThumbClickListener(OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }
}
