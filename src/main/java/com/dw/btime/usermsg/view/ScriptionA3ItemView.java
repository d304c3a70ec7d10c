/*
 * Shows an avatar and a single photo or video thumbnail inside a frame (photoView) whose size
 * follows the image's aspect ratio. setInfo stores the item's video flag, log info and first
 * FileItem and shows the play icon for videos. It then calls bindImage, which computes the frame
 * size and writes it back into the FileItem's display size. A click on the frame hands the stored
 * video flag, file item and log info to the registered OnContentClickListener. Image results
 * arrive through two SimpleITarget fields. setThumb reads the longImage flag that bindImage sets,
 * so setInfo has to run before the thumbnail result is applied.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.V;

public class ScriptionA3ItemView extends RelativeLayout {
    private ImageView headView;
    private ImageView contentView;
    private ImageView playView;
    private FrameLayout photoView;
    private OnContentClickListener contentClickListener;
    /**
     * Set in bindImage from FileDataUtils.isLongImage and read by setThumb to choose center-crop
     * over fit-center.
     */
    private boolean longImage;
    /**
     * When true, bindImage divides both frame sides by 1.2.
     */
    private boolean shrink = false;
    private boolean video;
    /**
     * logTrackInfo, video and fileItem hold the values from the last setInfo, and the click
     * listener reads them at click time.
     */
    private String logTrackInfo;
    private FileItem fileItem;

    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int flags) {
            applyAvatar(result, flags);
        }

        public void applyAvatar(Drawable avatar, int flags) {
            setAvatar(avatar);
        }
    };

    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int flags) {
            applyThumb(result, flags);
        }

        public void applyThumb(Drawable thumb, int flags) {
            setThumb(thumb);
        }
    };

    public ScriptionA3ItemView(Context context) {
        super(context);
    }

    public ScriptionA3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionA3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        headView = findViewById(R.id.head_iv);
        contentView = findViewById(R.id.content_iv);
        playView = findViewById(R.id.play_iv);
        photoView = findViewById(R.id.photo_view);
    }

    public void setOnContentClickListener(OnContentClickListener l) {
        this.contentClickListener = l;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // The listener is attached once at inflation. Because it reads the fields when clicked, it
        // always reports the most recently bound item, and it does nothing when no listener is
        // registered.
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onContentClick(video, fileItem, logTrackInfo);
                }
            }
        });
    }

    /**
     * A null item keeps all the state from the previous bind.
     */
    public void setInfo(ScriptionItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
            video = item.isVideo;
            if (item.isVideo) {
                setViewVisible(playView, true);
            } else {
                setViewVisible(playView, false);
            }
            // An empty or missing file list clears fileItem, longImage and the frame size from the
            // previous bind.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
                bindImage(fileItem);
            } else {
                fileItem = null;
                longImage = false;
                setPhotoSize(getResources().getDimensionPixelSize(R.dimen.im_photo_max_width),
                        getResources().getDimensionPixelSize(R.dimen.im_photo_max_height));
            }
        }
    }

    /**
     * maxSize starts as the maximum width and, after the branches below, ends up holding the frame
     * height. Without fileData or gsonData, the frame is the maximum width by the maximum height.
     */
    private void bindImage(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        longImage = FileDataUtils.isLongImage(fileItem);
        int maxSize = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int width = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int height = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);
        if (fileItem.fileData == null && TextUtils.isEmpty(fileItem.gsonData)) {
            maxSize = height;
        } else {
            // The parsed data is cached on the FileItem, so gsonData is parsed only once. Local
            // and remote items use different data classes.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    LocalFileData data = (LocalFileData) fileItem.fileData;
                    width = V.ti(data.getWidth(), width);
                    height = V.ti(data.getHeight(), height);
                } else {
                    FileData data = (FileData) fileItem.fileData;
                    width = V.ti(data.getWidth(), width);
                    height = V.ti(data.getHeight(), height);
                }
            }
            // For a portrait image 600 wide and 900 high, with a maximum width M of 600px: the
            // ratio is 1.5, photoWidth is 600/1.5 = 400, and the frame is 400 wide by 600 high. A
            // landscape image 900 wide and 600 high gives 600 wide by 400 high. A square image
            // takes the landscape branch and gives M by M.
            if (width > 0 && height > 0) {
                float scale = 16.0f / 9;
                int photoHeight;
                if (height > width) {
                    int photoWidth;
                    float ratio = (float) height / width;
                    if (ratio != 0) {
                        scale = ratio;
                    }
                    // very tall images use the fixed minimum 9:16 size
                    if (scale > 2.4310346f) {
                        photoWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_width);
                        maxSize = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_height);
                    } else {
                        photoWidth = (int) (maxSize / scale);
                    }
                    // The variables are swapped so that maxSize carries the width and photoHeight
                    // the height into the shared assignments after the if.
                    photoHeight = maxSize;
                    maxSize = photoWidth;
                } else {
                    float ratio = (float) width / height;
                    if (ratio != 0) {
                        scale = ratio;
                    }
                    // very wide images use the fixed minimum 16:9 size
                    if (scale > 2.4310346f) {
                        maxSize = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_width);
                        photoHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_height);
                    } else {
                        photoHeight = (int) (maxSize / scale);
                    }
                }
                width = maxSize;
                maxSize = photoHeight;
            } else {
                width = maxSize;
            }
        }
        // from here on maxSize holds the display height
        if (shrink) {
            maxSize = (int) (maxSize / 1.2f);
        }
        if (shrink) {
            width = (int) (width / 1.2f);
        }
        setPhotoSize(width, maxSize);
        // The computed size is stored on the FileItem so that the image load can use the same
        // dimensions.
        fileItem.displayHeight = maxSize;
        fileItem.displayWidth = width;
    }

    /**
     * Assumes photoView's params are LinearLayout.LayoutParams, since the cast would fail for any
     * other type. Missing params are created with the given size.
     */
    private void setPhotoSize(int width, int height) {
        if (photoView == null) {
            return;
        }
        LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) photoView.getLayoutParams();
        if (photoParams == null) {
            photoParams = new LinearLayout.LayoutParams(width, height);
        } else {
            photoParams.height = height;
            photoParams.width = width;
        }
        photoView.setLayoutParams(photoParams);
    }

    /**
     * Only calls setVisibility when the state actually changes. Showing promotes both GONE and
     * INVISIBLE to VISIBLE, while hiding only acts on VISIBLE, so an INVISIBLE view stays
     * INVISIBLE.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int gone = view.getVisibility();
        if (visible) {
            if (gone == View.GONE || gone == View.INVISIBLE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (gone == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    public void setAvatar(Drawable avatar) {
        if (headView == null) {
            return;
        }
        if (avatar == null) {
            headView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            headView.setImageDrawable(avatar);
        }
    }

    public void setThumb(Drawable thumb) {
        if (contentView == null) {
            return;
        }
        // longImage comes from the last bindImage call. A long image is cropped to fill the frame,
        // and any other image is fitted inside it.
        if (longImage) {
            contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            contentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (thumb == null) {
            // A null thumbnail shows the thumb_color resource as a placeholder.
            contentView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            contentView.setImageDrawable(thumb);
        }
    }

    /**
     * Receives the video flag, the first FileItem (null when the item had no files) and the log
     * info of the bound item.
     */
    public interface OnContentClickListener {
        void onContentClick(boolean video, FileItem item, String logTrackInfo);
    }
}
