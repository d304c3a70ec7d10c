/*
 * Renders a baby's timeline header (cover, round avatar, name and birth or due-date text) into an
 * off-screen bitmap and sends it as the thumbnail of a mini-program share. The work runs as a
 * chain of loader callbacks: startInvite loads the cover, the cover target then loads the avatar,
 * the avatar target fills in the texts, and refreshTexts draws the whole view into shareBitmap
 * before shareMiniProgram sends it. Each image step moves on to the next whether its load succeeds
 * or fails, showing a default drawable on failure. shareBitmap is kept and reused by later
 * startInvite calls until it is recycled on detach.
 */
package com.dw.btime.view.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.share.WXMiniProParams;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.Date;

public class TimelineInviteShareView extends ConstraintLayout {
    private ImageView coverImage;
    private ImageView avatarImage;
    private MonitorTextView nameText;
    private MonitorTextView birthText;
    private int screenWidth;
    private int viewHeight;
    private BabyData babyData;
    private InviteContentInfo inviteInfo;
    private OnMiniProShareListener shareListener;
    private long babyId;
    private Bitmap shareBitmap;

    /**
     * The view is inflated without a parent, so onFinishInflate must give it its own size.
     */
    public static TimelineInviteShareView layoutInflater(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (TimelineInviteShareView) inflater.inflate(R.layout.view_timeline_invite_share, null);
    }

    public TimelineInviteShareView(Context context) {
        super(context);
    }
    public TimelineInviteShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TimelineInviteShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (ImageView) findViewById(R.id.iv_head_cover);
        avatarImage = (ImageView) findViewById(R.id.iv_head_avatar);
        nameText = (MonitorTextView) findViewById(R.id.name_tv);
        birthText = (MonitorTextView) findViewById(R.id.birth_tv);
        screenWidth = BTScreenUtils.getScreenWidth(getContext());
        // The header keeps a 375:300 ratio to the screen width; a 1080px-wide screen gives 864px.
        viewHeight = (int) (screenWidth / 375f * 300);
        setLayoutParams(new ViewGroup.LayoutParams(screenWidth, viewHeight));
        // Measuring and laying out explicitly gives the view and its children real bounds even if
        // it is never attached to a window. This is what lets draw(c) in refreshTexts produce a
        // complete image.
        this.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
        this.layout(0, 0, screenWidth, viewHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling here forces the next startInvite to rebuild the image, because that method
        // checks isRecycled rather than null.
        if(shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    /**
     * Without a baby or its BID nothing happens and no listener method is called. The listener and
     * info are replaced on every valid call.
     */
    public void startInvite(BabyData babyData, InviteContentInfo info, OnMiniProShareListener shareListener) {
        if(babyData == null || babyData.getBID() == null) {
            return;
        }
        this.shareListener = shareListener;
        this.inviteInfo = info;
        this.babyData = babyData;
        babyId = babyData.getBID();
        // With a live bitmap from an earlier run, the cover, avatar and text steps are skipped and
        // that same image is shared again.
        if(shareBitmap != null && !shareBitmap.isRecycled()) {
            shareMiniProgram();
        } else {
            loadCover();
        }
    }

    /**
     * First step of the chain; coverTarget continues it once the cover load finishes, whether it
     * succeeds or fails.
     */
    private void loadCover() {
        String url = null;
        if (babyData != null) {
            url = babyData.getCover();
        }
        FileItem cover = new FileItem(0, 0, "");
        cover.fitType = 2;
        // 封面高度=封面宽度/375*300
        cover.displayWidth = BTScreenUtils.getScreenWidth(getContext());
        // This gives the same value as viewHeight, so the cover is requested at exactly the
        // header's size.
        cover.displayHeight = (int) (cover.displayWidth / 375f * 300);
        cover.setData(url);

        BTImageLoader.loadImage(this, cover, coverTarget);
    }

    /**
     * Second step, started from the cover callback. The custom avatar is used if present,
     * otherwise the default avatar URL.
     */
    private void loadAvatar() {
        String url = null;
        if (babyData != null) {
            url = babyData.getAvatar();
            if(TextUtils.isEmpty(url)) {
                url = babyData.getDefAvatar();
            }
        }
        FileItem avatar = new FileItem(0, 0, "");
        avatar.fitType = 2;
        avatar.isSquare = true;
        if(!TextUtils.isEmpty(url)) {
            // A URL-like string goes to url; anything else is handed over as gsonData. If both
            // strings are empty, neither field is set.
            if (FileItem.isUrlRes(url)) {
                avatar.url = url;
            } else {
                avatar.fileData = null;
                avatar.gsonData = url;
            }
        }
        // The avatar is requested as a 70dp square.
        avatar.displayHeight = avatar.displayWidth = BTScreenUtils.dp2px(getContext(), 70);
        BTImageLoader.loadImage(this, avatar, avatarTarget);
    }

    /**
     * Final step: fills the texts, then renders the laid-out view into shareBitmap and shares it.
     * The pregnancy check is made with babyId, which startInvite set.
     */
    private void refreshTexts() {
        if (BabyDataUtils.isPregnancy(babyId)) {
            if (babyData != null) {
                nameText.setText(ConfigDateUtils.getDueDate(getContext(), babyData.getEdcTime()));
            } else {
                nameText.setBTText("");
            }
            if (birthText != null && babyData != null) {
                birthText.setText(ConfigDateUtils.getTimeLineHeadPreDate(getContext(), babyData.getEdcTime()));
            }
        } else {
            //名字
            if (!TextUtils.isEmpty(babyData.getNickName())) {
                nameText.setBTText(babyData.getNickName());
            } else {
                nameText.setBTText("");
            }
            //年龄
            if (birthText != null) {
                Date birth = babyData.getBirthday();
                String birthInfo = BtTimeLineUtils.formatBirthInfo(birth, getContext());
                birthText.setText(birthInfo);
            }
        }
        // Any exception while creating or drawing the bitmap, or while sending, is reported as
        // onShareImageFailed instead of being thrown to the loader callback. The bitmap is
        // screenWidth by viewHeight, the same bounds given in onFinishInflate.
        try {
            shareBitmap = Bitmap.createBitmap(screenWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(shareBitmap);
            draw(c);
            shareMiniProgram();
        } catch (Exception e) {
            e.printStackTrace();
            if(shareListener != null) {
                shareListener.onShareImageFailed();
            }
        }
    }

    /**
     * The placeholder is ignored; only a result or an error moves the chain forward.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            showCover(null, requestId);
        }

        @Override
        public void loadResult(Drawable resource, int requestId) {
            showCover(resource, requestId);
        }

        // A null drawable, which arrives from loadError, gets the normal or pregnancy default
        // cover. loadAvatar runs afterwards in both cases.
        private void showCover(Drawable drawable, int requestId) {
            if (drawable != null) {
                if (coverImage != null) {
                    coverImage.setImageDrawable(drawable);
                }
            } else {
                //添加默认图片
                if (!BabyDataUtils.isPregnancy(babyId)) {
                    coverImage.setImageResource(R.drawable.cover_default);
                } else {
                    coverImage.setImageResource(R.drawable.pgnt_cover_default);
                }
            }
            loadAvatar();
        }
    };

    private ITarget<Drawable> avatarTarget = new ITarget< Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            showAvatar(null, requestId);
        }

        @Override
        public void loadResult(Drawable resource, int requestId) {
            showAvatar(resource, requestId);
        }

        // Only a BitmapDrawable is cropped to a circle. If the crop runs out of memory, the avatar
        // view keeps its previous content and the chain still continues.
        private void showAvatar(Drawable drawable, int requestId) {
            if (drawable instanceof BitmapDrawable) {
                if (avatarImage != null) {
                    try {
                        Bitmap avatarRound = DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) drawable).getBitmap(), 0);
                        avatarImage.setImageBitmap(avatarRound);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
            } else { //添加默认图片
                if (avatarImage != null) {
                    if (!BabyDataUtils.isPregnancy(babyId)) {
                        avatarImage.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                    }
                }
            }
            // Called on every outcome, so the texts are filled and the image is drawn even when
            // the avatar fails.
            refreshTexts();
        }
    };

    private void shareMiniProgram() {
        // The share needs both the web URL and the mini-program page URL. Without them,
        // onShareFailed fires and nothing is sent.
        if(inviteInfo != null
                && !TextUtils.isEmpty(inviteInfo.getWebpageUrl())
                && !TextUtils.isEmpty(inviteInfo.getWxPageUrl())) {
            WXMiniProParams params = new WXMiniProParams();
            params.title = inviteInfo.getTitle();
            params.des = inviteInfo.getDescription();
            params.webUrl = inviteInfo.getWebpageUrl();
            params.userName = "YOUR_MINI_PROGRAM_ID";
            params.miniProgramPath = inviteInfo.getWxPageUrl();
            params.thumbBitmap = shareBitmap;
            BTEngine.singleton().getAgencySNS().sendMinProMessageToWX(params);
            // Success is reported as soon as sendMinProMessageToWX returns.
            if(shareListener != null) {
                shareListener.onShareSuccess();
            }
        } else {
            if(shareListener != null) {
                shareListener.onShareFailed();
            }
        }
    }

    /**
     * Exactly one of these three methods is called for each startInvite that passes its BID check
     * and reaches the share or render step.
     */
    public interface OnMiniProShareListener {
        void onShareSuccess();
        void onShareFailed();
        void onShareImageFailed();
    }

}
