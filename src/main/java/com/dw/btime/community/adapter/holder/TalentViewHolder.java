/*
 * Binds a talent (user) row: name with level label, a description line, intro text, avatar,
 * divider and a follow button. setInfo copies uid, relation and tracking info into fields that the
 * button's click handler reads. A click reaches the registered OnFollowClickListener only while
 * the bound relation is 0. The button reads follow for relation 0 and shows a disabled followed
 * state for 1 or 2. It is hidden for any other relation and for the current user's own uid. The
 * description is levelName for users with level above 0; otherwise it joins baby age and location.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.TopicTalentItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;

public class TalentViewHolder extends BaseRecyclerHolder {
    private View divider;
    private ImageView avatarImage;
    private TextView attnButton;
    private TextView nameText;
    private TextView descText;
    private TextView introText;
    private long userId;
    /**
     * -1 marks no bound user. Any value other than 0 makes a button click do nothing.
     */
    private int relation = -1;
    private String logTrackInfo;
    private OnFollowClickListener followClickListener;

    public TalentViewHolder(View itemView) {
        super(itemView);

        divider = itemView.findViewById(R.id.view_topic_talent_div);
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_topic_talent_head_img);
        attnButton = (TextView) itemView.findViewById(R.id.btn_topic_talent_attn);
        nameText = (TextView) itemView.findViewById(R.id.tv_topic_talent_name);
        descText = (TextView) itemView.findViewById(R.id.tv_topic_talent_desc_age);
        introText = (TextView) itemView.findViewById(R.id.tv_topic_talent_intro);
        attnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks relation here as well as the button state, so the listener fires only for
                // a not-yet-followed user.
                if (followClickListener != null && relation == 0) {
                    followClickListener.onClickFollow(userId, logTrackInfo);
                }
            }
        });
    }

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        this.followClickListener = listener;
    }

    public void setInfo(TopicTalentItem info) {
        // A null info returns early and leaves the previous row's values, including relation, in
        // place.
        if (info == null) {
            return;
        }
        CommunityUserItem item = info.getUserItem();
        // Set before the user check, so the track info updates even when the user item is null.
        logTrackInfo = info.logTrackInfoV2;

        FileItem picItem = null;
        if (item != null) {
            relation = item.relation;
            userId = item.uid;
            if (TextUtils.isEmpty(item.displayName)) {
                nameText.setText("");
                DWViewUtils.setViewGone(nameText);
            } else {
                DWViewUtils.setViewVisible(nameText);
                nameText.setText(item.displayName);
            }
            // The level label is applied to nameText whether or not the name is visible.
            ProviderCommunityUtils.setLevelLabel(nameText, item.level);
            String desc = item.levelName;
            if (item.level > 0) {
                // With level above 0 and an empty levelName, the text is cleared but descText
                // visibility is left as it was.
                if (!TextUtils.isEmpty(desc)) {
                    DWViewUtils.setViewVisible(descText);
                    descText.setText(desc);
                } else {
                    descText.setText("");
                }
            } else {
                //设置年龄
                Date birth = null;
                String location = "";
                if (item.babyBirth != null) {
                    birth = item.babyBirth;
                }
                if (!TextUtils.isEmpty(item.location)) {
                    location = item.location;
                }
                // Concatenates age, the spacer string resource and the translated location. A null
                // birth and an empty location are passed through as they are.
                String result = ConfigDateUtils.getBabyAge(descText.getContext(), birth, item.babyType)
                        + descText.getContext().getResources().getString(R.string.str_space_help)
                        + ConfigLocationUtils.transLocation(location, descText.getContext());
                if (!TextUtils.isEmpty(result)) {
                    DWViewUtils.setTextView(descText, result);
                } else {
                    DWViewUtils.setTextView(descText, "");
                }
            }
            if (item.relation == 0) {
                DWViewUtils.setViewVisible(attnButton);
                attnButton.setText(R.string.str_community_follow);
                attnButton.setEnabled(true);
                // Follow style uses padding from dimension resources and the common background.
                // The followed style below drops the padding and uses a transparent background.
                int left = attnButton.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_left_padding);
                int right = attnButton.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_right_padding);
                attnButton.setPadding(left, 0, right, 0);
                attnButton.setTextColor(attnButton.getContext().getResources().getColor(R.color.text_desc));
                attnButton.setBackgroundResource(R.drawable.bg_community_attn_btn_common);
            } else if (item.relation == 1 || item.relation == 2) {
                DWViewUtils.setViewVisible(attnButton);
                attnButton.setText(R.string.str_community_followed);
                attnButton.setEnabled(false);
                attnButton.setPadding(0, 0, 0, 0);
                attnButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
                attnButton.setTextColor(attnButton.getContext().getResources().getColor(R.color.text_prompt_2));
            } else {
                DWViewUtils.setViewGone(attnButton);
            }
            // Runs after the relation branches, so the user's own row never shows the button.
            if (item.uid == UserDataMgr.getInstance().getUID()) {
                DWViewUtils.setViewGone(attnButton);
            }

            if (item.getAvatarItem() != null) {
                picItem = item.getAvatarItem();
                picItem.isSquare = true;
                picItem.isAvatar = true;
                picItem.displayHeight = avatarImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_talent_head_img_height);
                picItem.displayWidth = avatarImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_talent_head_img_width);
            }
            // picItem stays null when the user has no avatar item and is still passed to the
            // loader.
            ImageLoaderUtil.loadImage(avatarImage.getContext(), picItem, avatarImage);

        } else {
            // Clears any level label drawable left by a recycled row. It also resets relation to
            // -1, so a stale click cannot reach the listener.
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            DWViewUtils.setViewGone(attnButton);
            relation = -1;
        }

        if (TextUtils.isEmpty(info.mIntro)) {
            DWViewUtils.setViewGone(introText);
        } else {
            DWViewUtils.setViewVisible(introText);
            DWViewUtils.setTextView(introText, info.mIntro);
        }

        // The first item in the list hides its divider.
        if (info.first) {
            DWViewUtils.setViewGone(divider);
        } else {
            DWViewUtils.setViewVisible(divider);
        }

    }

    /**
     * Receives the bound user's uid and tracking info when a follow click passes the relation
     * check.
     */
    public interface OnFollowClickListener {
        void onClickFollow(long uid, String logTrackInfo);
    }
}
