/*
 * Header row of the more page: it shows avatar, nickname, a signature line, a festival decoration
 * and several action entries, and forwards taps to one OnBTMoreUserInfoClickListener. The
 * constructor looks up the views and wires their click handlers once. loadData fills them from a
 * UserData on each bind, and setSettingTip toggles the settings marker. Taps are dropped until a
 * listener is set, which the adapter does on every bind. The avatar first shows a gender-based
 * default drawable, which avatarTarget replaces when the remote image arrives.
 */
package com.dw.btime.fragment.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.dto.UserData;

public class BTMoreUserInfoViewHolder extends BaseRecyclerHolder implements View.OnClickListener {

    private Context context;
    private ImageView avatarView;
    private ImageView memberView;
    private ImageView settingTipView;
    private MonitorTextView nickView;
    private TextView signView;

    private View avatarTagView;

    private TextView settingView;

    private TextView feedbackView;

    private TextView addBabyView;
    private View festivalView;

    private OnBTMoreUserInfoClickListener listener;


    public BTMoreUserInfoViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        View personInfoView = itemView.findViewById(R.id.rl_persion_info);
        avatarView = itemView.findViewById(R.id.iv_head_avatar);
        settingTipView = itemView.findViewById(R.id.iv_setting_tip);
        nickView = itemView.findViewById(R.id.tv_nick);
        signView = itemView.findViewById(R.id.tv_sign);
        memberView = itemView.findViewById(R.id.iv_member);
        avatarTagView = itemView.findViewById(R.id.iv_head_avatar_tag);
        festivalView = itemView.findViewById(R.id.iv_festival_decoration);
        personInfoView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        settingView = itemView.findViewById(R.id.tv_more_setting);
        settingView.setOnClickListener(this);
        feedbackView = itemView.findViewById(R.id.tv_more_feedback);
        feedbackView.setOnClickListener(this);
        addBabyView = itemView.findViewById(R.id.tv_more_addbaby);
        // Add-baby goes through the listener that BTViewUtils.createInternalClickListener wraps
        // around this holder, while the other views call onClick directly; all end up in the same
        // id switch.
        addBabyView.setOnClickListener(BTViewUtils.createInternalClickListener(this));

    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Dispatches by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.rl_persion_info:
                listener.onUserInfoClick();
                break;
            case R.id.iv_member:
                listener.onMemberTagClick();
                break;
            case R.id.tv_more_setting:
                listener.onSettingClick();
                break;
            case R.id.tv_more_feedback:
                listener.onFeedBackClick();
                break;
            case R.id.tv_more_addbaby:
                listener.onAddBabyClick();
                break;
        }
    }

    public void setOnBTMoreUserInfoClickListener(OnBTMoreUserInfoClickListener listener) {
        this.listener = listener;
    }

    public void loadData(UserData userData) {
        // A null UserData leaves whatever the recycled views showed before. A null UID is treated
        // as 0 for the operator label below.
        if (userData == null) return;
        long uid = 0;
        if (userData.getUID() != null)
            uid = userData.getUID();
        String userName = userData.getScreenName();
        if (nickView != null) {
            // Operator accounts see the name with the uid, for example "nick(12345)". Others see
            // the screen name, or an empty text when it is empty.
            if (Utils.isOperator()) {
                nickView.setBTTextSmall(String.format("%s(%s)", userName, String.valueOf(uid)));
            } else {
                if (!TextUtils.isEmpty(userName)) {
                    nickView.setBTTextSmall(userName);
                } else {
                    nickView.setText("");
                }
            }
        }

        // The avatar value is searched for a "defAvatar" entry. Only the value "1" shows the
        // avatar tag and switches the signature line to the upload prompt.
        String defAvatar = Utils.getValueByName(userData.getAvatar(), "defAvatar");
        boolean isDefAvatar = !TextUtils.isEmpty(defAvatar) && defAvatar.equals("1");
        BTViewUtils.setViewVisibleOrGone(avatarTagView, isDefAvatar);
        String desc = userData.getDes();
        String location = userData.getLocation();
        if (signView != null) {
            // Clears any compound drawables a previous bind may have left on the signature view.
            signView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Priority is the upload tip first, then description, then translated location, then
            // the default signature.
            if (isDefAvatar) {
                signView.setText(R.string.str_upload_avatar_tips);
            } else if (!TextUtils.isEmpty(desc)) {
                signView.setText(desc);
            } else if (!TextUtils.isEmpty(location)) {
                signView.setText(ConfigLocationUtils.transLocation(location, context));
            } else {
                signView.setText(R.string.default_sign);
            }
            signView.setEllipsize(TextUtils.TruncateAt.END);
        }

        String gender = userData.getGender();
        loadAvatar(userData.getAvatar(), gender);
        // Always hidden on bind; nothing here makes the member badge visible again.
        if (memberView != null) {
            memberView.setVisibility(View.GONE);
        }
        // Decoration visibility follows the "user_avatar_hat_tiger" switch, read on each bind.
        setFestivalVisible(AIFSwitch.getInstance().getBoolean("user_avatar_hat_tiger"));

    }

    private void setFestivalVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(festivalView);
        } else {
            BTViewUtils.setViewGone(festivalView);
        }
    }

    private void loadAvatar(String avatar, String gender) {
        // Only a gender that ConfigUtils.isMan accepts gets the male default; "f", other values
        // and empty all get the female default.
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else if ("f".equals(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
        if (!TextUtils.isEmpty(avatar)) {

            // The current time in milliseconds is the third constructor argument, so each bind
            // builds a distinct FileItem. It is requested at the forum head dimensions with fit
            // type 2 as a square avatar.
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.setData(avatar);
            int avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            fileItem.displayWidth = avatarWidth;
            fileItem.displayHeight = avatarHeight;
            fileItem.fitType = 2;
            fileItem.isAvatar = true;
            fileItem.isSquare = true;
            BTImageLoader.loadImage(context, fileItem, avatarTarget);
        }

    }

    private void setMemberDrawable(Drawable drawable) {
        if (drawable != null) {
            if (memberView != null) {
                memberView.setImageDrawable(drawable);
            }
        } else {
            if (memberView != null) {
                memberView.setImageResource(R.color.bg_card_item);
            }
        }
    }

    /**
     * Placeholder and error do nothing, so the gender default set in loadAvatar stays until a
     * result arrives.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int count) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int count) {
        }

        @Override
        public void loadResult(Drawable result, int loadedCount) {
            applyAvatar(result, loadedCount);
        }

        public void applyAvatar(Drawable result, int count) {
            if (avatarView != null) {
                avatarView.setImageDrawable(result);
            }
        }
    };
    private ITarget<Drawable> memberTagTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int count) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int count) {
            setMemberDrawable(null);
        }

        @Override
        public void loadResult(Drawable result, int loadedCount) {
            applyMember(result, loadedCount);
        }

        public void applyMember(Drawable result, int count) {
            setMemberDrawable(result);
        }
    };

    public interface OnBTMoreUserInfoClickListener {
        void onUserInfoClick();

        void onMemberTagClick();

        void onSettingClick();

        void onFeedBackClick();

        void onAddBabyClick();
    }

    /**
     * Shows the settings marker when visible is true and removes it with GONE otherwise.
     */
    public void setSettingTip(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(settingTipView);
        } else {
            BTViewUtils.setViewGone(settingTipView);
        }
    }

}
