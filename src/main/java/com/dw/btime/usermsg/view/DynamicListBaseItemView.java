/*
 * Base list item view for dynamic feed entries that shows an avatar and up to four quick-like
 * rows. The title, content, time, avatar and quick-like container fields are never assigned here.
 * Whatever extends or fills this view must set mQuickLikeZone and mAvatarIv, then call
 * initQuickZone, so that the four zone fields exist before setQuickLikeInfo or setLitQuickLikeInfo
 * runs. Avatar loading goes through one shared image target. setAvatarFileItem records the item
 * whose request tag a load must match, getAvatar picks the fallback kind, and the target applies
 * the drawable or a default icon.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.QuickLikeItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.List;

public class DynamicListBaseItemView extends RelativeLayout {

    public static final int CONTENT_TEXT_SIZE = 14;
    public static final int MAX_LINE = 5;

    protected MonitorTextView mTitleTv;
    protected TextViewEx mContentTv;
    protected TextView mTimeTv;
    protected ImageView mAvatarIv;
    protected View mQuickLikeZone;

    protected View mCuteZone;
    protected ImageView mCuteIv;
    protected TextView mCuteTv;
    protected View mLoveZone;
    protected ImageView mLoveIv;
    protected TextView mLoveTv;
    protected View mEmbZone;
    protected ImageView mEmbIv;
    protected TextView mEmbTv;
    protected View mRisusZone;
    protected ImageView mRisusIv;
    protected TextView mRisusTv;
    protected ImageView mDivLine;
    protected long mActId;
    protected long mCid;
    protected long mSid;
    protected long mOwnerId;
    protected long mBid;
    protected boolean mIsTeacher;
    protected String mLogTrackInfo;
    protected int mIndex;

    /**
     * Avatar item of the currently bound entry; its requestTag decides whether an arriving avatar
     * load still belongs to this view.
     */
    protected FileItem avatarFileItem;
    protected OnAvatarClickListener mOnAvatarClickListener;

    /**
     * Callbacks for item actions such as liking, comments, thumbnails, audio playback, detail and
     * sharing.
     */
    public interface OnOperListener {
        boolean isLiking();
        void onLike(long actId, boolean isLiked, String logTrackInfo);
        boolean onLongClickLike(long actId, boolean isLiked, String logTrackInfo);
        void showCommentBar(long actId);
        void onThumbClick(long actId, int index);
        void onSingleClick(int index, long actId, int subIndex);
        void onAudioPlay(long actId, String url, String logTrackInfo, int index);
        void onSeekTo(int progress, long actId, int index);
        void onDetail(long actId);
        void onShare(long shareId, long actId);
    }
    
    public interface OnAvatarClickListener {
        void onAvatarClick(long ownerId, boolean isTeacher, long bid);
    }

    public DynamicListBaseItemView(Context context) {
        super(context);
    }

    public DynamicListBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        mOnAvatarClickListener = onAvatarClickListener;
    }

    /**
     * Chooses the fallback icon for a null avatar; it is set by getAvatar and read only when a
     * load result arrives, so the latest getAvatar call wins.
     */
    private boolean isBabyAvatar;

    /**
     * One target instance is reused for every avatar load on this view.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int loadArg) {
            setAvatarResult(drawable, loadArg);
        }

        public void setAvatarResult(Drawable drawable, int loadArg) {
            // Drops the result when no avatar item is bound or when the load's tag differs from
            // the bound item's requestTag; e.g. a load tagged 7 arriving after the view was
            // rebound to an item tagged 8 is ignored.
            if (avatarFileItem == null || avatarFileItem.requestTag != loadArg)
                return;
            setAvatar(drawable, isBabyAvatar);
        }
    };

    /**
     * Returns the shared target instead of a new one, so the flag passed here applies to whichever
     * load completes next.
     */
    public ITarget<Drawable> getAvatar(boolean isBabyAvatar) {
        this.isBabyAvatar = isBabyAvatar;
        return avatarTarget;
    }

    /**
     * A null drawable shows a default icon: ic_default_avatar when isBabyAvatar is true, otherwise
     * ic_relative_default_f; nothing happens if mAvatarIv was never set.
     */
    public void setAvatar(Drawable drawable, boolean isBabyAvatar) {
        if (mAvatarIv == null) {
            return;
        }
        if (drawable != null) {
            mAvatarIv.setImageDrawable(drawable);
        } else {
            if (isBabyAvatar) {
                mAvatarIv.setImageResource(R.drawable.ic_default_avatar);
            } else {
                mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    // quick like
    protected void initQuickZone() {
        // Returns without lookups when the container is absent, leaving all zone fields null. The
        // lookups below assume each of the four zone ids exists under the container, since each
        // child lookup goes through its zone.
        if (mQuickLikeZone == null) {
            return;
        }
        mCuteZone = mQuickLikeZone.findViewById(R.id.view_cute);
        mCuteTv = (TextView) mCuteZone.findViewById(R.id.tv_cute);
        mCuteIv = (ImageView) mCuteZone.findViewById(R.id.iv_cute);

        mLoveZone = mQuickLikeZone.findViewById(R.id.view_love);
        mLoveTv = (TextView) mLoveZone.findViewById(R.id.tv_love);
        mLoveIv = (ImageView) mLoveZone.findViewById(R.id.iv_love);

        mEmbZone = mQuickLikeZone.findViewById(R.id.view_emb);
        mEmbTv = (TextView) mEmbZone.findViewById(R.id.tv_emb);
        mEmbIv = (ImageView) mEmbZone.findViewById(R.id.iv_emb);

        mRisusZone = mQuickLikeZone.findViewById(R.id.view_risus);
        mRisusTv = (TextView) mRisusZone.findViewById(R.id.tv_risus);
        mRisusIv = (ImageView) mRisusZone.findViewById(R.id.iv_risus);
    }

    protected void setQuickLikeInfo(List<QuickLikeItem> likes) {
        // Types come back in an order decided by getQuickLikeType, and slots are filled by
        // position, not by type, so the first type lands in the cute zone whatever it is. With
        // types [2, 1] the cute zone gets 2, the love zone 1, and the emb and risus zones get type
        // 0. A null list leaves every zone as it was.
        List<Integer> types = ActiListItemView.getQuickLikeType(likes);
        if (types != null) {
            int count = types.size();
            int cute, love, emb, risus;
            cute = count > 0 ? types.get(0) : 0;
            List<QuickLikeItem> items = ActiListItemView.getQuickLikesByType(likes,
                    cute);
            ActiListItemView.setQuickLike1(getContext(), mCuteZone, mCuteIv,
                    mCuteTv, cute, items
            );

            love = count > 1 ? types.get(1) : 0;
            items = ActiListItemView.getQuickLikesByType(likes, love);
            ActiListItemView.setQuickLike1(getContext(), mLoveZone, mLoveIv,
                    mLoveTv, love, items
            );

            emb = count > 2 ? types.get(2) : 0;
            items = ActiListItemView.getQuickLikesByType(likes, emb);
            ActiListItemView.setQuickLike1(getContext(), mEmbZone, mEmbIv, mEmbTv,
                    emb, items
            );

            risus = count > 3 ? types.get(3) : 0;
            items = ActiListItemView.getQuickLikesByType(likes, risus);
            ActiListItemView.setQuickLike1(getContext(), mRisusZone, mRisusIv, mRisusTv,
                    risus, items
            );
        }
    }

    /**
     * Same positional slot filling as setQuickLikeInfo, but for
     * com.dw.btime.litclass.view.QuickLikeItem entries and their matching helpers in
     * ActiListItemView.
     */
    protected void setLitQuickLikeInfo(List<com.dw.btime.litclass.view.QuickLikeItem> likes) {
        List<Integer> types =
                ActiListItemView.getLitQuickLikeType(likes);
        if (types != null) {
            int count = types.size();
            int cute, love, risus, emb;
            cute = count > 0 ? types.get(0) : 0;
            List<com.dw.btime.litclass.view.QuickLikeItem> items = ActiListItemView.getLitQuickLikesByType(likes,
                    cute);
            ActiListItemView.setLitQuickLike1(getContext(), mCuteZone, mCuteIv, mCuteTv,
                    cute, items
            );
            love = count > 1 ? types.get(1) : 0;
            items = ActiListItemView.getLitQuickLikesByType(likes, love);
            ActiListItemView.setLitQuickLike1(getContext(), mLoveZone, mLoveIv, mLoveTv,
                    love, items
            );

            emb = count > 2 ? types.get(2) : 0;
            items = ActiListItemView.getLitQuickLikesByType(likes, emb);
            ActiListItemView.setLitQuickLike1(getContext(), mEmbZone, mEmbIv, mEmbTv,
                    emb, items
            );

            risus = count > 3 ? types.get(3) : 0;
            items = ActiListItemView.getLitQuickLikesByType(likes, risus);
            ActiListItemView.setLitQuickLike1(getContext(), mRisusZone, mRisusIv, mRisusTv,
                    risus, items
            );
        }
    }

    /**
     * Fills one zone from its items. A null or empty list hides the zone, its icon and its text;
     * otherwise the type chooses the icon and label.
     */
    protected void setQuickLike(Context context, View zoneV, ImageView likeIconIv,
                                TextView nameTv, int likeType,
                                List<QuickLikeItem> likeItems, boolean isCute) {
        if (zoneV == null || likeIconIv == null || nameTv == null) {
            return;
        }
        if (likeItems != null && !likeItems.isEmpty()) {
            zoneV.setVisibility(View.VISIBLE);
            likeIconIv.setVisibility(View.VISIBLE);
            nameTv.setVisibility(View.VISIBLE);
            try {
                // Default icon, kept for types 3 and 5, which only set a label; an unknown type
                // clears the icon with resource 0 and keeps an empty label. E.g. likeType 4 gives
                // ic_quicklike_happy with the risus string.
                int iconId = R.drawable.ic_quicklike_lol;
                String nameStr = "";
                if (likeType == 1) {
                    iconId = R.drawable.ic_quicklike_bud;
                    nameStr = context.getResources().getString(R.string.str_quicklike_cute);
                } else if (likeType == 2) {
                    iconId = R.drawable.ic_quicklike_like;
                    nameStr = context.getResources().getString(R.string.str_quicklike_love);
                } else if (likeType == 5) {
                    nameStr = context.getResources().getString(R.string.str_quicklike_amaze);
                } else if (likeType == 3) {
                    nameStr = context.getResources().getString(R.string.str_quicklike_emb);
                } else if (likeType == 4) {
                    iconId = R.drawable.ic_quicklike_happy;
                    nameStr = context.getResources().getString(R.string.str_quicklike_risus);
                } else {
                    iconId = 0;
                }
                // isCute decides whether the icon shows at all; when false the icon is hidden even
                // though the zone stays visible.
                if (isCute) {
                    likeIconIv.setImageResource(iconId);
                    likeIconIv.setVisibility(View.VISIBLE);
                } else {
                    likeIconIv.setVisibility(View.GONE);
                }
                // The label combines the owners' names from likeItems with the type's name. Any
                // exception from resource lookup or text building is printed, and the zone keeps
                // the visibility set above.
                nameTv.setText(ActiListItemView.getCommentText(context,
                        ActiListItemView.getLikeOwnerString(context, likeItems), nameStr, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            likeIconIv.setVisibility(View.GONE);
            nameTv.setVisibility(View.GONE);
            zoneV.setVisibility(View.GONE);
        }
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * A null item leaves the previous avatar item bound.
     */
    public void setAvatarFileItem(BaseItem baseItem) {
        if (baseItem != null) {
            this.avatarFileItem = baseItem.avatarItem;
        }
    }
}
