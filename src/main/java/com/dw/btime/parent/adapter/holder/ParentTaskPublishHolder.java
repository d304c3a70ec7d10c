/*
 * Binds a parenting-task comment row and reports its input view to analytics. setInfo toggles the
 * empty view against the divider line by whether a comment exists, shows the title and the input
 * group only when their text is non-empty, then loads the current user's avatar. A tap on the
 * avatar opens a community page for the logged-in user id. A tap on the input goes to a listener
 * the owner sets with setAddCommentListener. getCommentTitleHeight gives the laid-out height of
 * the title plus the avatar row plus 24dp.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentTaskPublishItem;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.HashMap;

public class ParentTaskPublishHolder extends BaseRecyclerHolder{

    /**
     * Copied from isExistComment on each non-null bind; a null item keeps the previous value.
     */
    private boolean hasComment = false;
    private Group inputGroup;
    private View avatarLayout;
    private View dividerView;
    private View divLine;
    private View emptyView;
    private TextView commentTitleView;
    private TextView commentInputView;
    private ImageView userAvatarView;

    /**
     * Read only at click time, so it can be set before or after binding; while it is null, taps on
     * the input do nothing.
     */
    private View.OnClickListener addCommentListener;

    public ParentTaskPublishHolder(View itemView) {
        super(itemView);
        inputGroup = (Group) findViewById(R.id.group_input);
        avatarLayout = findViewById(R.id.ll_avatar);
        dividerView = findViewById(R.id.view_div);
        divLine = findViewById(R.id.div_line);
        emptyView = findViewById(R.id.tv_empty);
        commentTitleView = (TextView) findViewById(R.id.tv_comment_title);
        commentInputView = (TextView) findViewById(R.id.tv_comment_input);
        userAvatarView = (ImageView) findViewById(R.id.user_avatar);
        // Listeners are attached once here, not in setInfo, so rebinding a recycled holder does
        // not attach them again.
        bindClickListeners();
    }

    public void setAddCommentListener(View.OnClickListener listener) {
        this.addCommentListener = listener;
    }

    public void setInfo(ParentTaskPublishItem info) {
        if(info != null) {
            HashMap<String, String> args = new HashMap<>();
            args.put("itemType", "button");
            args.put("itemId", "upload");
            // Runs on every non-null bind and tags the input view as button "upload" on the item's
            // page.
            AliAnalytics.instance.monitorParentView(commentInputView, info.pageName, null, args, null, null);
            hasComment = info.isExistComment;
            // Both branches pass the same value as hasComment, so the empty view and the divider
            // line always follow the item's comment flag.
            if(hasComment) {
                updateCommentState(true);
            }else {
                updateCommentState(false);
            }
            // Stores the item's tracking info in the logTrackInfo field that the base holder
            // declares.
            logTrackInfo = info.logTrackInfoV2;
            if(!TextUtils.isEmpty(info.commentTitle)) {
                commentTitleView.setText(info.commentTitle);
                DWViewUtils.setViewVisible(commentTitleView);
            } else {
                DWViewUtils.setViewGone(commentTitleView);
            }
            // Empty content hides the whole input group, input view included, so no tap can reach
            // addCommentListener for that item.
            if(!TextUtils.isEmpty(info.commentContent)) {
                commentInputView.setText(info.commentContent);
                DWViewUtils.setViewVisible(inputGroup);
            } else {
                DWViewUtils.setViewGone(inputGroup);
            }
        }
        // Runs even for a null item, so the avatar is refreshed on every bind.
        loadUserAvatar();
    }

    /**
     * The parameter shadows the field; exactly one of the empty view and the divider line is
     * visible afterwards.
     */
    private void updateCommentState(boolean hasComment) {
        if(hasComment) {
            DWViewUtils.setViewGone(emptyView);
            DWViewUtils.setViewVisible(divLine);
        } else {
            DWViewUtils.setViewVisible(emptyView);
            DWViewUtils.setViewGone(divLine);
        }
    }

    private void bindClickListeners() {
        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is read at tap time, so it reflects whoever is logged in then, not at
                // bind time.
                long uid = UserDataMgr.getInstance().getUID();
                ParentUtils.toCommunityDefault(v.getContext(), uid);
            }
        });
        commentInputView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCommentListener != null) {
                    addCommentListener.onClick(v);
                }
            }
        }));
    }

    private void loadUserAvatar() {
        // Stays null when there is no user or no avatar URL, and the loader is then called with
        // null.
        FileItem fileItem = null;
        UserData user = UserDataMgr.getInstance().getUser();
        if(user != null && user.getAvatar() != null) {
            String avatarUrl = user.getAvatar();
            fileItem = new FileItem(0, 2);
            fileItem.isAvatar = true;
            fileItem.setData(avatarUrl);
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, new SimpleITarget<Drawable>(){

            @Override
            public void loadResult(Drawable drawable, int requestId) {
                setAvatar(drawable);
            }
        });
    }

    /**
     * A null drawable shows the default avatar resource instead of leaving the previous user's
     * image on a recycled view.
     */
    public void setAvatar(Drawable drawable) {
        if(userAvatarView == null) return;
        if(drawable == null) {
            userAvatarView.setImageResource(R.drawable.ic_relative_default_f);
        }else {
            userAvatarView.setImageDrawable(drawable);
        }
    }

    /**
     * Heights are 0 until layout has run; for example a 60px title and a 120px avatar row on a
     * screen where 24dp is 72px give 252.
     */
    public int getCommentTitleHeight() {
        if(commentTitleView != null && avatarLayout != null) {
            return commentTitleView.getHeight() + avatarLayout.getHeight() + BTScreenUtils.dp2px(LifeApplication.instance, 24);
        }
        return 0;
    }
}
