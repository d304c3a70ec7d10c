/*
 * Shows one video message in a chat list: a sender avatar and name line, a thumbnail frame sized
 * from the video's dimensions, and an upload progress, failure or play overlay. A subclass must
 * call initViews once the layout is inflated, and setInfo then binds each message. Images are
 * loaded elsewhere and delivered through the targets returned by getAvatar and getThumb, which
 * forward to setAvatar and setThumb. State set in setInfo decides what those setters show:
 * mIsService and serviceRobot choose the avatar, and mIsLongImage chooses the thumbnail scale
 * type.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.V;

public class IMBaseVideoItemView extends RelativeLayout {
    /**
     * Message id, local id and sender uid are copied from the bound item in setInfo; the click
     * listeners read these fields at click time, so they report the most recent bind.
     */
    protected long mMsgId;
    protected int mLocalId;
    protected long mUid;
    protected FrameLayout mAvatar_ll;
    protected ImageView mAvatarIv;
    protected TextView mNameTv;
    protected ImageView mFailed_iv;
    /**
     * Frame around the thumbnail, resized for each message by setPhotoSize; its existing layout
     * params must be LinearLayout params, because setPhotoSize casts them to that type.
     */
    protected FrameLayout mPhoto_view;
    protected ImageView mContent_iv;
    protected ImageView mUploading_mask;
    protected ProgressBar mProgress_bar;
    protected TextView mProTv;
    protected ImageView mPlayIv;
    protected ImageView mCancelIv;
    protected OnMessageOpListener mListener;
    /**
     * Set once, in the constructors, when the screen is narrower than 480 px; updatePhotoSize then
     * divides both frame dimensions by 1.2.
     */
    protected boolean mNeedScale = false;
    /**
     * True only while the bound message has convertType 2 and comes from another user; setAvatar
     * then ignores the bitmap it is given.
     */
    protected boolean mIsService = false;
    /**
     * True when the service sender's uid is positive and not 13000; setAvatar uses it to choose
     * between the two service avatar drawables.
     */
    private boolean serviceRobot = false;
    /**
     * Set by updatePhotoSize from FileDataUtils.isLongImage; setThumb uses CENTER_CROP when it is
     * true and FIT_CENTER otherwise.
     */
    protected boolean mIsLongImage;
    /**
     * When true, the baby-age suffix is left off the name even if the room has it turned on.
     */
    private boolean needHideBirth;
    /**
     * Avatar load callback: any result that is not a BitmapDrawable, null included, reaches
     * setAvatar as null and shows the default or service avatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable object, int type) {
            onAvatarLoaded(object, type);
        }

        public void onAvatarLoaded(Drawable drawable, int type){
            if(drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                setAvatar(bitmap);
            }else{
                setAvatar(null);
            }

        }
    };
    
    /**
     * Thumbnail load callback; it passes the drawable through unchanged, and setThumb shows a
     * placeholder color when it is null.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable object, int type) {
            onThumbLoaded(object, type);
        }

        public void onThumbLoaded(Drawable drawable, int type){
            setThumb(drawable);
        }

    };


    public IMBaseVideoItemView(Context context) {
        super(context);
        initScaleMode();
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleMode();
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleMode();
    }


    /**
     * Reads the display width in pixels; for example, a 320 px wide screen turns scaling on, and a
     * 480 px screen does not.
     */
    private void initScaleMode(){
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (metrics.widthPixels < 480) {
            mNeedScale = true;
        }
    }


    /**
     * Binds child views by id and wires the click handlers; it must run before setInfo, because
     * until then these fields are null and setInfo would fail on them.
     */
    protected void initViews(){
        mAvatar_ll = (FrameLayout) findViewById(R.id.avatar_ll);
        mAvatarIv = (ImageView) findViewById(R.id.head_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mFailed_iv = (ImageView) findViewById(R.id.failed_iv);
        mPhoto_view = (FrameLayout) findViewById(R.id.photo_view);
        mContent_iv = (ImageView) findViewById(R.id.content_iv);
        mUploading_mask = (ImageView) findViewById(R.id.uploading_mask);
        mProgress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        mProTv = (TextView) findViewById(R.id.progress_tv);
        mPlayIv = (ImageView) findViewById(R.id.play_iv);
        mCancelIv = (ImageView) findViewById(R.id.cancel_iv);
        mPhoto_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the click with the constant type 6, the message id, a null argument
                    // and false; nothing happens when no listener is set.
                    mListener.onContentClick(6, mMsgId, null, false);
                }
            }
        });
        mPhoto_view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so the frame's click handler does not
                // also fire.
                return true;
            }
        });
        mFailed_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The resend request uses mLocalId, not mMsgId.
                    mListener.onResend(mLocalId, false);
                }
            }
        });
        mAvatarIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAvatarClick(mUid);
                        }
                    }
                });
        mAvatarIv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mListener != null) {
                            mListener.onAvatarLongClick(mUid);
                        }
                        return true;
                    }
                });

    }

    public void setListener(OnMessageOpListener mListener) {
        this.mListener = mListener;
    }

    /**
     * mIsLongImage is cleared before the null check. A null item returns without touching anything
     * else. An item with no files still updates the ids and resets the avatar, but the name and
     * status views keep whatever the previous message left in them.
     */
    public void setInfo(ImMessageItem msgItem) {
        mIsLongImage = false;
        if (msgItem == null)
            return;
        setAvatar(null);
        mIsService = false;
        mUid = msgItem.uid;
        mMsgId = msgItem.mid;
        mLocalId = msgItem.localId;
        if (msgItem.fileItemList!=null && !msgItem.fileItemList.isEmpty()) {
            FileItem fileItem = msgItem.fileItemList.get(0);
            // Only the first file item is used; it sizes the thumbnail frame and also sets
            // mIsLongImage.
            updatePhotoSize(fileItem);
            // Marks messages sent by the logged-in user; their name line is always hidden.
            boolean self = msgItem.uid == BTEngine.singleton().getUserMgr().getUID();
            // A service conversation from another user gets the fixed service label instead of a
            // nickname.
            if (msgItem.convertType == 2 && !self){
                mNameTv.setVisibility(View.VISIBLE);
                mNameTv.setText(getResources().getString(R.string.str_im_service));
                mIsService = true;
                // Worked cases: uid 13000 gives false, uid 0 gives false, and uid 5 gives true.
                serviceRobot = msgItem.uid > 0 && msgItem.uid != 13000L;
            }else if (msgItem.convertType != 0 && !self){
                if (msgItem.userItem != null){
                    if (msgItem.userItem.avatarItem != null){
                        // The avatar item gets the chat avatar's pixel dimensions so that code
                        // loading it later can read the displayed size.
                        msgItem.userItem.avatarItem.displayWidth = getResources().
                                getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        msgItem.userItem.avatarItem.displayHeight = getResources().
                                getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                    }
                    if (!TextUtils.isEmpty(msgItem.userItem.nickName)) {
                        mNameTv.setVisibility(View.VISIBLE);
                        // The baby age is shown only when the room setting returns exactly 1, the
                        // user has a birth date, and needHideBirth is false.
                        boolean show = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(msgItem.roomId) == 1;
                        if (show && msgItem.userItem.babyBirth != null && !needHideBirth) {
                            String birth = BTDateUtils.getBabyAgeInChatList(getContext(), msgItem.userItem.babyBirth, msgItem.userItem.babyType);
                            String birthStr;
                            if (!TextUtils.isEmpty(birth)) {
                                birthStr = getResources().getString(R.string.str_im_room_baby_birth, birth);
                            } else {
                                birthStr = birth;
                            }
                            String txt = msgItem.userItem.nickName + birthStr;
                            // The two color spans split the text at the nickname's length; for
                            // example, nickname "Amy" with a 5-character suffix colors 0..3 as the
                            // name and 3..8 as the birth info.
                            int nameLen = msgItem.userItem.nickName.length();
                            int realLen = txt.length();
                            SpannableStringBuilder style=new SpannableStringBuilder(txt);
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)),0 ,nameLen, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)),
                                    nameLen, realLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            mNameTv.setText(style);
                        } else {
                            mNameTv.setText(msgItem.userItem.nickName);
                        }
                    }else {
                        mNameTv.setVisibility(View.GONE);
                    }
                }else {
                    mNameTv.setVisibility(View.GONE);
                }
            }else{
                mNameTv.setVisibility(View.GONE);
                if (msgItem.userItem != null && msgItem.userItem.avatarItem != null){
                    msgItem.userItem.avatarItem.displayWidth = getResources().
                            getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    msgItem.userItem.avatarItem.displayHeight = getResources().
                            getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
            }
            // Items in the failed list, or with status 0, show the mask, the progress bar and a
            // percentage; progress is clamped, so 130 shows "100%" and -5 shows "0%".
            if (msgItem.isInFailedList || msgItem.status == 0){
                mFailed_iv.setVisibility(View.GONE);
                mUploading_mask.setVisibility(View.VISIBLE);
                mProgress_bar.setVisibility(View.VISIBLE);
                mProTv.setVisibility(View.VISIBLE);
                int per = Math.max(0, msgItem.progress);
                per = Math.min(per, 100);
                mProTv.setText(per + "%");
                mPlayIv.setVisibility(View.GONE);
            }else {
                // Status 1 or 2 shows just the play icon; any other value other than 0 also shows
                // the failed icon.
                if (msgItem.status != 1 && msgItem.status != 2){
                    mFailed_iv.setVisibility(View.VISIBLE);
                    mUploading_mask.setVisibility(View.GONE);
                    mProgress_bar.setVisibility(View.GONE);
                    mProTv.setVisibility(View.GONE);
                    mPlayIv.setVisibility(View.VISIBLE);
                }else {
                    mFailed_iv.setVisibility(View.GONE);
                    mUploading_mask.setVisibility(View.GONE);
                    mProgress_bar.setVisibility(View.GONE);
                    mProTv.setVisibility(View.GONE);
                    mPlayIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picks the frame's width (held in size_max) and height (held in size_min) from the file's
     * pixel size, applies it to the view, and writes it back onto the file item.
     */
    private void updatePhotoSize(FileItem fileItem) {
        if (fileItem == null) return;
        mIsLongImage = FileDataUtils.isLongImage(fileItem);
        final int DEFAULT_SIZE_4_3 = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        final float scale_16_9 = 16.0f / 9;
        // aspect ratio above which the fixed minimum sizes are used
        final float scale_max = 2.4310346f;

        // default
        int size_max = DEFAULT_SIZE_4_3;
        int size_min = size_max;
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);
        final int maxWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        // With neither parsed file data nor JSON, the frame falls back to im_photo_max_width wide
        // by im_photo_max_height tall.
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            size_min = maxHeight;
            // Parses the JSON once and stores the result on the file item, so later binds of the
            // same item reuse it; local files parse as LocalFileData and remote ones as FileData.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    // Check local image
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        size_max = V.ti(fileData.getWidth(), size_max);
                        size_min = V.ti(fileData.getHeight(), size_min);
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fileData = (FileData) fileItem.fileData;
                        size_max = V.ti(fileData.getWidth(), size_max);
                        size_min = V.ti(fileData.getHeight(), size_min);
                    }

                }
            }


            // Both dimensions must be positive to compute a ratio; otherwise the frame becomes a
            // square of the default width.
            if (size_max > 0 && size_min > 0) {
                int width, height;
                // Portrait: with maxWidth 400, a 1080x1920 video has a ratio of about 1.78, giving
                // a frame 225 wide and 400 tall.
                if (size_min > size_max) {
                    float scale = size_min / (float) size_max;
                    if (scale == 0) scale = scale_16_9;
                    // Ratios above about 2.43, such as 1000x3000 (ratio 3), use the fixed 9:16
                    // minimum size resources instead of scaling.
                    if (scale > scale_max) {
                        width = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_width);
                        height = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_height);
                    } else {
                        width = (int) (maxWidth / scale);
                        /**
                         * description:应对图片过长的情况 以max值作为基准
                         */
                        height = maxWidth;
                    }

                } else {
                    // Landscape or square: with maxWidth 400, 1920x1080 gives 400x225, and 500x500
                    // gives 400x400.
                    float scale = size_max / (float) size_min;
                    if (scale == 0) scale = scale_16_9;
                    // Very wide videos, such as 3000x1000, use the fixed 16:9 minimum size
                    // resources.
                    if (scale > scale_max) {
                        width = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_width);
                        height = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_height);
                    } else {
                        width = maxWidth;
                        height = (int) (width / scale);
                    }
                }
                size_max = width;
                size_min = height;

            } else {
                size_max = DEFAULT_SIZE_4_3;
                size_min = size_max;
            }

        }else {
            size_min = maxHeight;
        }

        // On small screens, both sides shrink by 1.2 with truncation; for example, 400x225 becomes
        // 333x187.
        if (mNeedScale) {
            size_min = (int)(size_min / 1.2f);
        }
        if (mNeedScale) {
            size_max = (int) (size_max / 1.2f);
        }
        setPhotoSize(size_max, size_min);
        // The final pixel size is stored on the file item so that other code can read the size
        // actually displayed.
        fileItem.displayHeight = size_min;
        fileItem.displayWidth = size_max;
    }

    /**
     * Reuses the frame's existing layout params when present, and creates LinearLayout params only
     * when the frame has none; setLayoutParams is called either way so that the view lays out
     * again.
     */
    private void setPhotoSize(int w, int h) {
        if (mPhoto_view == null) return;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhoto_view.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(w, h);
        } else {
            lp.height = h;
            lp.width = w;
        }
        mPhoto_view.setLayoutParams(lp);
    }

    /**
     * The scale type is set from mIsLongImage for the current bind before the image is assigned; a
     * null drawable shows the thumb_color resource as a placeholder.
     */
    public void setThumb(Drawable drawable) {
        if (mContent_iv == null) return;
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
     * Priority order: service messages always show a service drawable, then a null bitmap shows
     * the default avatar, and only otherwise is the bitmap shown.
     */
    public void setAvatar(Bitmap bitmap){
        if(mAvatarIv==null){
            return;
        }

        //如果是服务，显示服务图片，不显示默认图片
        if(mIsService){
            if (serviceRobot) {
                mAvatarIv.setImageResource(R.drawable.ic_im_avatar_service);
            }else {
                mAvatarIv.setImageResource(R.drawable.ic_im_avatar_service_robot);
            }
            return;
        }

        if(bitmap == null){
            //显示default头像
            mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
            return;
        }

        mAvatarIv.setImageBitmap(bitmap);

    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * Returns the same target instance on every call for this view, so a result delivered after
     * the view is rebound goes to the currently bound message.
     */
    public ITarget getAvatar(){
        return avatarTarget;
    }

    public ITarget getThumb(){
        return thumbTarget;
    }
}
