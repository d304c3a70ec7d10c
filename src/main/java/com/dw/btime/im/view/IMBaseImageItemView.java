/*
 * Shows one image message in a chat list. Subclasses must call initViews after inflating their
 * layout and before setInfo, because setInfo uses the name, progress and failed views without null
 * checks. setInfo resets the per-row ids and flags, sizes the photo frame from the first file
 * item's dimensions, fills the name label, and switches between the upload-progress, failed and
 * idle states. The avatar and thumbnail arrive later from the image loader through the two targets
 * returned by getAvatar and getThumb. Those targets call setAvatar and setThumb, which read
 * mIsService and mIsLongImage as setInfo left them for the current row.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.V;

public class IMBaseImageItemView extends RelativeLayout {
    /**
     * Every click handler checks this for null, so a view without a listener still draws but
     * ignores taps.
     */
    protected OnMessageOpListener mListener;
    protected ImageView mHeadIv;
    protected FrameLayout mAvatar_ll;
    protected TextView mNameTv;
    protected ImageView mFailed_iv;
    protected ProgressBar mProgress_bar;
    protected TextView mProTv;
    protected LinearLayout mProgress_ll;
    protected ImageView mUploading_mask;
    protected FrameLayout mPhoto_view;
    protected CustomImageView mContent_iv;

    /**
     * Sent to onResend when the failed icon is tapped. The other handlers send mMsgId and mUid
     * instead.
     */
    protected int mLocaId;
    protected long mMsgId;
    protected long mUid;
    protected String mLogTrackInfo;

    /**
     * Set once in the constructors for screens under 480 px wide. layoutPhotoView then divides
     * both photo dimensions by 1.2.
     */
    protected boolean mNeedScale = false;
    protected boolean mIsService = false;
    /**
     * Decides which of the two service avatars setAvatar shows. It is only updated on the service
     * branch of setInfo.
     */
    private boolean isRealService = false;
    /**
     * Set by layoutPhotoView and read by setThumb to choose the scale type. setInfo clears it
     * first, so a row with no file items never keeps the previous row's value.
     */
    protected boolean mIsLongImage;

    public IMBaseImageItemView(Context context) {
        super(context);
        initNeedScale();
    }

    public IMBaseImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNeedScale();
    }

    public IMBaseImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNeedScale();
    }

    private void initNeedScale() {
        if (BTScreenUtils.getScreenWidth(getContext()) < 480) {
            mNeedScale = true;
        }
    }

    /**
     * Looks up every child view and attaches the click handlers. The handlers read the fields at
     * click time, so the same listeners keep working as setInfo rebinds the view to other
     * messages.
     */
    protected void initViews() {
        mAvatar_ll = (FrameLayout) findViewById(R.id.avatar_ll);
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);

        mFailed_iv = (ImageView) findViewById(R.id.failed_iv);

        mPhoto_view = (FrameLayout) findViewById(R.id.photo_view);
        mContent_iv = (CustomImageView) findViewById(R.id.content_iv);
        mUploading_mask = (ImageView) findViewById(R.id.uploading_mask);
        mProgress_ll = (LinearLayout) findViewById(R.id.progress_ll);
        mProgress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        mProTv = (TextView) findViewById(R.id.pro_tv);


        mPhoto_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onContentClick(2, mMsgId, mLogTrackInfo, false);
                }
            }
        });

        // Returning true consumes the long press, so the click handler does not also fire.
        mPhoto_view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                return true;
            }
        });

        mFailed_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onResend(mLocaId, false);
                }
            }
        });

        mHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });

        mHeadIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * The ids are stored before the file-list check, so clicks and resends still report the right
     * message even when there is no image to lay out.
     */
    public void setInfo(ImMessageItem item) {
        mIsLongImage = false;
        if (item == null) {
            return;
        }
        setAvatar(null);
        mIsService = false;
        mMsgId = item.mid;
        mLocaId = item.localId;
        mUid = item.uid;

        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }

        // A message sent by the logged-in user is treated like convertType 0 below: the name label
        // is hidden whatever its convertType.
        boolean self = item.uid == BTEngine.singleton().getUserMgr().getUID();
        layoutPhotoView(item.fileItemList.get(0));

        if (item.convertType == 2 && !self) {
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(getResources().getString(R.string.str_im_service));
            mIsService = true;
            // Only a positive uid other than 13000 selects the regular service avatar; any other
            // uid gets the robot drawable.
            isRealService = item.uid > 0 && item.uid != 13000L;
        } else if (item.convertType == 0 || self) {
            mNameTv.setVisibility(View.GONE);
            if (item.userItem != null && item.userItem.avatarItem != null) {
                // Sizes the avatar item to the chat avatar dimensions so the loader decodes it at
                // display size.
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
            }
        } else {
            if (item.userItem != null) {
                if (item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    mNameTv.setVisibility(View.VISIBLE);
                    // The birth suffix needs three things: the room setting returns 1, a birth
                    // value is present, and setNeedHideBirth has not turned it off.
                    boolean showBabyBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                    if (showBabyBirth && item.userItem.babyBirth != null && !needHideBirth) {//显示宝宝生日
                        String time = BTDateUtils.getBabyAgeInChatList(getContext(), item.userItem.babyBirth, item.userItem.babyType);
                        if (!TextUtils.isEmpty(time)) {
                            time = getResources().getString(R.string.str_im_room_baby_birth, time);
                        }
                        // Colours the name and the age suffix separately. For a nickname "Amy",
                        // the first span covers 0 to 3 and the second covers 3 to the end. If the
                        // age text is empty, the second span is zero-length.
                        String content = item.userItem.nickName + time;
                        int nameLength = item.userItem.nickName.length();
                        int end = content.length();
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                        ForegroundColorSpan taskSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name));
                        stringBuilder.setSpan(taskSpan1, 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan taskSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth));
                        stringBuilder.setSpan(taskSpan2, nameLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNameTv.setText(stringBuilder);

                    } else {
                        mNameTv.setText(item.userItem.nickName);
                    }
                } else {
                    mNameTv.setVisibility(View.GONE);
                }
            }
        }

        // The failed-list check comes first, so a message in the failed list shows the progress
        // overlay rather than the failed icon.
        if (item.isInFailedList || item.status == 0) {
            mFailed_iv.setVisibility(View.GONE);
            mUploading_mask.setVisibility(View.VISIBLE);
            mProTv.setVisibility(View.VISIBLE);
            int progress;
            // A local value of 10 always shows 99%. Otherwise progress is clamped to 0..100, so
            // 130 shows 100% and -5 shows 0%.
            if (item.local == 10) {
                progress = 99;
            } else {
                progress = Math.min(Math.max(0, item.progress), 100);
            }
            String txt = progress + "%";
            mProTv.setText(txt);
            mProgress_bar.setVisibility(View.VISIBLE);
        } else if (item.status != 1 && item.status != 2) {
            mFailed_iv.setVisibility(View.VISIBLE);
            mUploading_mask.setVisibility(View.GONE);
            mProTv.setVisibility(View.GONE);
            mProgress_bar.setVisibility(View.GONE);
        } else {
            mFailed_iv.setVisibility(View.GONE);
            mUploading_mask.setVisibility(View.GONE);
            mProTv.setVisibility(View.GONE);
            mProgress_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a final field so each view hands the loader the same target instance. A drawable
     * that is not a BitmapDrawable falls back to the default avatar.
     */
    final private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int from) {
            updateAvatar(drawable, from);
        }

        public void updateAvatar(Drawable drawable, int from) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                setAvatar(bitmapDrawable.getBitmap());
            } else {
                setAvatar(null);
            }
        }
    };

    /**
     * Passes any loaded drawable, including null, straight to setThumb, which shows a placeholder
     * colour for null.
     */
    final private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int from) {
            updateThumb(drawable, from);
        }

        public void updateThumb(Drawable drawable, int from) {
            setThumb(drawable);
        }
    };

    /**
     * Computes the frame size from the image's own width and height and writes the result back
     * into fileItem's display fields for later loading. Without size data, the frame uses the
     * default max width and max height.
     */
    protected void layoutPhotoView(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        mIsLongImage = FileDataUtils.isLongImage(fileItem);
        int photoMaxWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int photoDefaultHeight = 0;
        photoDefaultHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);
        int displayWidth = photoMaxWidth;
        int displayHeight = photoDefaultHeight;

        // Parses gsonData once and caches the result on fileItem.fileData, so later binds of the
        // same item skip the parsing. Local items parse into local file data, and remote items
        // into FileData.
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            int width;
            int height;
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        width = V.ti(fileData.getWidth(), displayWidth);
                        height = V.ti(fileData.getHeight(), displayHeight);
                    } else {
                        width = displayWidth;
                        height = displayHeight;
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fileData = (FileData) fileItem.fileData;
                        width = V.ti(fileData.getWidth(), displayWidth);
                        height = V.ti(fileData.getHeight(), displayHeight);
                    } else {
                        width = displayWidth;
                        height = displayHeight;
                    }
                }
            } else {
                width = displayWidth;
                height = displayHeight;
            }
            if (width > 0 && height > 0) {
                float ratio;
                int videoW;
                int videoH;
                // Portrait: the long side becomes the max width and the short side shrinks by the
                // ratio. With a 400 px max width, a 300x600 image gives ratio 2.0 and a frame 200
                // wide by 400 high. Ratios above 2.4310346 use the fixed minimum dimensions
                // instead.
                if (height > width) {
                    ratio = (float) height / (float) width;
                    ratio = ratio != 0 ? ratio : (float) 16 / (float) 9;
                    if (ratio > 2.4310346f) {
                        videoW = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_width);
                        videoH = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_height);
                    } else {
                        videoW = (int) (displayWidth / ratio);
                        videoH = displayWidth;
                    }
                } else {
                    // Landscape or square: the width stays at the max and the height is divided by
                    // the ratio. With a 400 px max width, an 800x400 image gives ratio 2.0 and a
                    // frame 400 by 200. A square image gives a 400 by 400 frame.
                    ratio = (float) width / (float) height;
                    ratio = ratio != 0 ? ratio : (float) 16 / (float) 9;
                    if (ratio > 2.4310346f) {
                        videoW = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_width);
                        videoH = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_height);
                    } else {
                        videoW = displayWidth;
                        videoH = (int) (displayWidth / ratio);
                    }
                }
                displayWidth = videoW;
                displayHeight = videoH;
            } else {
                // invalid size: square of the max width
                displayHeight = displayWidth;
            }
        }

        // On small screens both sides shrink by the same 1.2 factor, so the aspect ratio is kept.
        // For example, 400x200 becomes 333x166 after truncation.
        if (mNeedScale) {
            displayHeight = (int) (displayHeight / 1.2f);
        }
        int fitScreenWidth;
        if (mNeedScale) {
            fitScreenWidth = (int) (displayWidth / 1.2f);
        } else {
            fitScreenWidth = displayWidth;
        }
        setPhotoViewSize(fitScreenWidth, displayHeight);
        fileItem.displayHeight = displayHeight;
        fileItem.displayWidth = fitScreenWidth;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the photo frame's parent in the inflated layout must
     * be a LinearLayout. A view that has no params yet gets new ones.
     */
    private void setPhotoViewSize(int width, int height) {

        if (mPhoto_view == null) {
            return;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhoto_view.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(width, height);
        } else {
            lp.height = height;
            lp.width = width;
        }
        mPhoto_view.setLayoutParams(lp);

    }

    /**
     * Long images use CENTER_CROP to fill the fixed-size frame. Other images use FIT_CENTER, so
     * the whole picture stays visible inside the frame computed by layoutPhotoView.
     */
    public void setThumb(Drawable drawable) {
        if (mContent_iv == null) {
            return;
        }
        if (mIsLongImage) {
            mContent_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mContent_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (drawable == null) {
            mContent_iv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            mContent_iv.setImageDrawable(drawable);
        }
    }

    /**
     * The service flag wins over any loaded bitmap, so service messages always show one of the two
     * service drawables even after an avatar load finishes.
     */
    public void setAvatar(Bitmap bitmap) {
        if (mHeadIv == null) {
            return;
        }
        if (mIsService) {
            mHeadIv.setImageResource(isRealService ? R.drawable.ic_im_avatar_service : R.drawable.ic_im_avatar_service_robot);
        } else if (bitmap == null) {
            mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            mHeadIv.setImageBitmap(bitmap);
        }
    }

    private boolean needHideBirth;

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * Passed to the image loader as the destination for the avatar request. Results go through
     * setAvatar.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }
}
