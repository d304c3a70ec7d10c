/*
 * Renders one row of a follow notification. setInfo copies the bound item's relation, gender, uid,
 * nid and tracking info into fields. It then shows either the follow button or the followed
 * button, toggles the top divider, sets the name with its level label, and builds a line from the
 * time span and baby age. The click listeners read those fields when tapped, so they act on the
 * item bound last, and notifyFollow re-applies only the button state. Avatar images arrive through
 * the target returned by getAvatar; a missing bitmap falls back to a gender-based default that is
 * decoded once and held in soft references. onFinishInflate must run before setInfo, because every
 * child view is looked up there.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.SoftReference;
import java.util.Date;

public class CommunityMsgFollowView extends RelativeLayout {
    private MonitorTextView nameView;
    private View actionView;
    private TextView followButton;
    private TextView followedButton;
    private TextView timeView;
    private ImageView topLineView;
    private ImageView avatarView;
    /**
     * Used only to choose the default avatar when setAvatar receives null; like relation and uid,
     * it keeps its previous value when a bound item has no userItem.
     */
    private String gender;
    private OnCommunityMsgFollowListener listener;
    /**
     * Soft references let one decoded default bitmap serve every call while still allowing it to
     * be freed under memory pressure; getDefaultAvatar decodes it again once it is cleared or
     * recycled.
     */
    private SoftReference<Bitmap> maleDefaultAvatarRef;
    private SoftReference<Bitmap> femaleDefaultAvatarRef;
    private long uid;
    /**
     * 0 shows the follow button; 1 and 2 show the followed button with different text; other
     * values change neither button.
     */
    private int relation;
    private long nid;
    private String logTrackInfo;
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The relation check stops a follow request unless the bound user is currently
            // unfollowed; the flag passed is always true here.
            if (listener != null && relation == 0) {
                listener.onFollow(uid, nid, true, logTrackInfo);
            }
        }
    };
    /**
     * Also attached to the followed button for relation 1 and 2, so tapping that button raises
     * onFollowAvatarClick with the bound uid instead of onFollow.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFollowAvatarClick(uid);
            }
        }
    };

    /**
     * Callbacks raised by the row; uid and nid are the values stored by the last setInfo call.
     */
    public interface OnCommunityMsgFollowListener {
        public void onFollow(long uid, long nid, boolean isfollow, String logTrackInfo);

        public void onFollowAvatarClick(long uid);
    }

    public CommunityMsgFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommunityMsgFollowListener(OnCommunityMsgFollowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (MonitorTextView) findViewById(R.id.comment_display_name);
        actionView = findViewById(R.id.comment_action);
        timeView = (TextView) findViewById(R.id.time_tv);
        avatarView = (ImageView) findViewById(R.id.avatar);
        topLineView = (ImageView) findViewById(R.id.top_line);
        followButton = (TextView) findViewById(R.id.btn_follow);
        followedButton = (TextView) findViewById(R.id.btn_followed);
        // Only the avatar gets a fixed listener here; the button listeners are attached on each
        // bind according to relation.
        avatarView.setOnClickListener(avatarClickListener);
    }

    /**
     * A null item returns at once and leaves the previous content on screen.
     */
    public void setInfo(CommunityFollowItem item) {
        if(item == null) {
            return;
        }
        logTrackInfo = item.logTrackInfoV2;
        nid = item.nid;
        // Without userItem, relation and gender are not reset, so the button state and default
        // avatar follow the previously bound item.
        if(item.userItem != null){
            relation = item.userItem.relation;
            gender = item.userItem.gender;
        }
        // Both buttons are set on each branch because rows are reused; a view last bound with
        // relation 1 needs the follow button made visible again when rebound with 0.
        if(relation == 0) {
            followButton.setVisibility(VISIBLE);
            followedButton.setVisibility(GONE);
            followButton.setText(R.string.str_community_follow);
            followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
            followButton.setTextColor(getResources().getColor(R.color.text_desc));
            followButton.setOnClickListener(followClickListener);
        } else if(relation == 1){
            followButton.setVisibility(GONE);
            followedButton.setVisibility(VISIBLE);
            followedButton.setText(R.string.str_community_followed);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
            followedButton.setOnClickListener(avatarClickListener);
        } else if(relation == 2) {
            followButton.setVisibility(GONE);
            followedButton.setVisibility(VISIBLE);
            followedButton.setText(R.string.str_community_floow_each);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
            followedButton.setOnClickListener(avatarClickListener);
        }
        // Only the first item in the list shows the top separator line.
        if(item.first){
            topLineView.setVisibility(VISIBLE);
        } else {
            topLineView.setVisibility(GONE);
        }
        String name = null;
        Date BirthDay = item.followBabyBirthDay;
        long level = -1;
        int babyType = item.followBabyType;
        if(item.userItem != null){
            name = item.userItem.displayName;
            uid = item.userItem.uid;
            level = item.userItem.level;
            // Writes the display size into the avatar item before loading; both width and height
            // use the same height dimension, so the requested avatar is square.
            if(item.userItem.avatarItem != null){
				item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
						R.dimen.community_recomm_follow_user_avatar_height);
				item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
						R.dimen.community_recomm_follow_user_avatar_height);
            }
        }

        // With an empty name the text is cleared and the action view is hidden instead of showing
        // an empty label.
        if(!TextUtils.isEmpty(name)){
            nameView.setBTTextSmall(name);
            BTViewUtils.setViewVisible(actionView);
        } else {
            nameView.setText("");
            BTViewUtils.setViewGone(actionView);
        }

        // level stays -1 when the item has no userItem.
        ProviderCommunityUtils.setLevelLabel(nameView,level);
        CharSequence timeValue = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
        // Example: a time span "5m" and an age "1y2m" produce "5m" followed by the str_space_help
        // string and "1y2m"; without a time span only the age is shown.
        String age = ConfigUtils.getBabyAge(getContext(), BirthDay, item.createTime, babyType);
        if(!TextUtils.isEmpty(timeValue)){
            age = timeValue + getResources().getString(R.string.str_space_help) + age;
        }
        // INVISIBLE rather than GONE keeps the space the time line occupies, so the row layout
        // does not shift.
        if(!TextUtils.isEmpty(age)) {
            timeView.setText(age);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Same button logic as setInfo, driven only by the new relation; item must be non-null, since
     * it is dereferenced without a check.
     */
    public void notifyFollow(CommunityFollowItem item){
        if(item.userItem != null){
            relation = item.userItem.relation;
        }
        if(relation == 0) {
            followButton.setVisibility(VISIBLE);
            followedButton.setVisibility(GONE);
            followButton.setText(R.string.str_community_follow);
            followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
            followButton.setTextColor(getResources().getColor(R.color.text_desc));
            followButton.setOnClickListener(followClickListener);
        } else if(relation == 1){
            followButton.setVisibility(GONE);
            followedButton.setVisibility(VISIBLE);
            followedButton.setText(R.string.str_community_followed);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
            followedButton.setOnClickListener(avatarClickListener);
        } else if(relation == 2) {
            followButton.setVisibility(GONE);
            followedButton.setVisibility(VISIBLE);
            followedButton.setText(R.string.str_community_floow_each);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
            followedButton.setOnClickListener(avatarClickListener);
        }
    }

    /**
     * Single target reused for every avatar request on this row; whatever the loader delivers ends
     * up in setAvatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int i) {
            applyDrawable(data, i);
        }

        // A null result or any drawable that is not a BitmapDrawable becomes a null bitmap, which
        // setAvatar turns into the default avatar.
        protected void applyDrawable(Drawable drawable, int i) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                setAvatar(bitmapDrawable.getBitmap());
            } else {
                setAvatar(null);
            }
        }
    };

    /**
     * Returns the same target instance on every call, so a newer request for this row delivers
     * into the same view.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    /**
     * Does nothing if called before inflation, when avatarView is still null.
     */
    public void setAvatar(Bitmap bitmap) {
        ImageView imageView = avatarView;
        if (imageView == null) {
            return;
        }
        if (bitmap == null) {
            imageView.setImageBitmap(getDefaultAvatar(gender));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * A male gender gets the male default; any other non-empty gender, and an empty or null
     * gender, get the female default.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bitmap;
        // Each cache branch reuses the bitmap only while the reference, its referent and a
        // non-recycled bitmap are all present; otherwise it decodes the resource and stores a new
        // reference.
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                if (maleDefaultAvatarRef != null && maleDefaultAvatarRef.get() != null
                        && !maleDefaultAvatarRef.get().isRecycled()) {
                    bitmap = maleDefaultAvatarRef.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_m);
                    maleDefaultAvatarRef = new SoftReference<Bitmap>(bitmap);
                }
            } else if (femaleDefaultAvatarRef != null && femaleDefaultAvatarRef.get() != null
                    && !femaleDefaultAvatarRef.get().isRecycled()) {
                bitmap = femaleDefaultAvatarRef.get();
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_relative_default_f);
                femaleDefaultAvatarRef = new SoftReference<Bitmap>(bitmap);
            }
        } else if (femaleDefaultAvatarRef != null && femaleDefaultAvatarRef.get() != null
                && !femaleDefaultAvatarRef.get().isRecycled()) {
            bitmap = femaleDefaultAvatarRef.get();
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_relative_default_f);
            femaleDefaultAvatarRef = new SoftReference<Bitmap>(bitmap);
        }
        return bitmap;
    }
}
