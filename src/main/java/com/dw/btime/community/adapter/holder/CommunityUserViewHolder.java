/*
 * Binds a community user row: name with level label, baby age and fan count, avatar, and a follow
 * or followed button chosen from the item's relation. The holder is itself the image loader
 * target, so avatar loads for this row report to loadResult here. Button clicks are forwarded to
 * an OnFollowListener set through setOnFollowListener; clicks that come before a listener is set
 * do nothing.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.mgr.UserDataMgr;

public class CommunityUserViewHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
    public MonitorTextView nameTv;
    public TextView followedTv;
    public TextView followTv;
    public ImageView thumbIv;
    public TextView fansTv;
    private OnFollowListener followListener;

    public CommunityUserViewHolder(View itemView) {
        super(itemView);
        nameTv = (MonitorTextView) itemView.findViewById(R.id.displayName);
        followedTv = (TextView) itemView.findViewById(R.id.btn_followed);
        followTv = (TextView) itemView.findViewById(R.id.btn_follow);
        fansTv = (TextView) itemView.findViewById(R.id.fans_tv);
        thumbIv = (ImageView) itemView.findViewById(R.id.user_avatar);
    }

    /**
     * The avatar is reset to the default first, so a recycled row does not show the previous
     * user's picture until loadResult fires.
     */
    public void setInfo(final CommunityUserItem item, Context context) {
        thumbIv.setImageResource(R.drawable.ic_relative_default_f);
        final long uid = item.uid;
        final int relation = item.relation;
        // The own row hides both buttons. Relation 1 shows the followed text and relation 2 the
        // mutual-follow text, both on followedTv.
        if (uid == UserDataMgr.getInstance().getUID()) {
            followedTv.setVisibility(View.GONE);
            followTv.setVisibility(View.GONE);
        } else {
            if (relation == 0) {//无关系
                DWViewUtils.setViewVisible(followTv);
                DWViewUtils.setViewGone(followedTv);
            } else {
                if(relation ==1){
                    followedTv.setText(R.string.str_community_followed);
                }else if(relation ==2){
                    followedTv.setText(R.string.str_community_floow_each);
                }
                DWViewUtils.setViewGone(followTv);
                DWViewUtils.setViewVisible(followedTv);
            }
        }
        // Both listeners capture this binding's uid and relation. A follow click acts only for
        // relation 0 and passes the uid, 0 and logTrackInfo. A followed click acts for relation 1
        // or 2 and asks the listener to show the follow dialog.
        followTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(relation == 0){
                    if (followListener != null) {
                        followListener.onFollow(uid, 0, logTrackInfo);
                    }
                }
            }
        });
        followedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(relation ==1){
                    if (followListener != null) {
                        followListener.onShowFollowDlg(uid,logTrackInfo);
                    }
                }else if(relation ==2){
                    if (followListener != null) {
                        followListener.onShowFollowDlg(uid,logTrackInfo);
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(item.displayName)) {
            nameTv.setBTTextSmall(item.displayName);
        } else {
            nameTv.setText("");
        }
        ProviderCommunityUtils.setLevelLabel(nameTv,item.level);

        // A non-empty age gets a trailing space before the fan text, so "2y" becomes "2y ". A fan
        // count of zero or below bypasses ConfigUtils formatting and shows as "0".
        String age = ConfigDateUtils.getBabyAge(context,
                item.babyBirth, item.babyType);
        if (TextUtils.isEmpty(age)) {
            age = "";
        } else {
            age += " ";
        }
        if (item.fansNum > 0) {
            fansTv.setText(age + getResources().getString(R.string.str_fans_format,
                    ConfigUtils.getCommunityFormatNum(context,
                            item.fansNum)));
        } else {
            fansTv.setText(age + getResources().getString(R.string.str_fans_format, "0"));
        }
    }

    public void setOnFollowListener(OnFollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * A null result falls back to the default avatar. Placeholder and error leave the image that
     * setInfo already reset to the default.
     */
    @Override
    public void loadResult(Drawable drawable, int state) {
        if (drawable != null) {
            thumbIv.setImageDrawable(drawable);
        } else {
            thumbIv.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int state) {

    }

    @Override
    public void loadError(Drawable drawable, int state) {

    }

    /**
     * Callbacks for the row's buttons: onFollow receives the row's uid as fuid and 0 as tuid, and
     * onShowFollowDlg receives the uid of a followed or mutually followed row.
     */
    public interface OnFollowListener {
        void onFollow(long fuid, long tuid,String logTrackInfo);
        void onShowFollowDlg(long uid,String logTrackInfo);
    }

}
