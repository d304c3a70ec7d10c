/*
 * Binds invite and exchange dynamics to a list row with a divider, the owner avatar, a title and a
 * relative time. onFinishInflate has to run before any setInfo call, since it looks up the views
 * each overload writes to. Each setInfo overload stores mOwnerId, plus mIsTeacher for teachers and
 * parents and mSid for parents. The avatar click listener later passes these values to
 * mOnAvatarClickListener.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.Common;

public class ClassDynamicInviteItemView extends DynamicListBaseItemView{

    public ClassDynamicInviteItemView(Context context) {
        super(context);
    }

    public ClassDynamicInviteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivLine = (ImageView) findViewById(R.id.div);
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        // The fields are read at click time, so the values from the last setInfo call are used;
        // with no listener the click does nothing.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAvatarClickListener != null){
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });
    }

    public void setInfo(ClassDynamicTeacherItem item){
        if(item != null){
            mIsTeacher = true;
            if (item.needDiv){
                mDivLine.setVisibility(VISIBLE);
            }else{
                mDivLine.setVisibility(GONE);
            }

            // When the current user owns the entry, the avatar opens the inviter instead: owner 10
            // equal to the current UID with inviter 20 gives 20, while owner 30 gives 30.
            mOwnerId = item.ownId == BTEngine.singleton().getUserMgr().getUID() ? item.inviterUid : item.ownId;
            StringBuilder builder = new StringBuilder("");

            // The inviter prefix is skipped when the current user is the inviter or the name is
            // empty. The pieces are joined with no separator, so inviter X, owner Y and title Z
            // give X, a space, the invite string, then YZ.
            if(item.inviterUid != BTEngine.singleton().getUserMgr().getUID()
                    && !TextUtils.isEmpty(item.inviterName)){
                builder.append(item.inviterName + " " + getContext().getString(R.string.str_lit_class_invite_teacher_invite));
            }
            if(!TextUtils.isEmpty(item.ownerName)){
                builder.append(item.ownerName);
            }
            if(!TextUtils.isEmpty(item.title)){
                builder.append(item.title);
            }

            if(mTitleTv != null){
                mTitleTv.setBTText(builder.toString());
            }
            if(mTimeTv != null){
                // The relative time span is formatted into a string resource before display.
                CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
                String time = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
                mTimeTv.setText(time);
                mTimeTv.setVisibility(VISIBLE);
            }
        }
    }

    public void setInfo(ClassDynamicParentItem item){
        if(item != null){
            mIsTeacher = false;
            // mSid is only overwritten when the parent carries one, so otherwise a reused view
            // keeps the previous value.
            if(item.parent != null && item.parent.getSid() != null){
                mSid = item.parent.getSid();
            }

            if (item.needDiv){
                mDivLine.setVisibility(VISIBLE);
            }else{
                mDivLine.setVisibility(GONE);
            }

            // Unlike the teacher case, the owner id is used directly even when it is the current
            // user.
            mOwnerId = item.ownId;
            StringBuilder builder = new StringBuilder("");

            if(item.inviterUid != BTEngine.singleton().getUserMgr().getUID()
                    && !TextUtils.isEmpty(item.inviterName)){
                builder.append(item.inviterName + " " + getContext().getString(R.string.str_lit_class_invite_teacher_invite));
            }
            if(!TextUtils.isEmpty(item.ownerName)){
                builder.append(item.ownerName);
            }
            if(!TextUtils.isEmpty(item.title)){
                builder.append(item.title);
            }

            if(mTitleTv != null){
                mTitleTv.setBTText(builder.toString());
            }
            if(mTimeTv != null){
                CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
                String time = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
                mTimeTv.setText(time);
                mTimeTv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows the item title as is; mIsTeacher and mSid are left as an earlier setInfo call on this
     * view set them.
     */
    public void setInfo(ClassDynamicExchangeItem item){
        if(item != null){
            if (item.needDiv){
                mDivLine.setVisibility(VISIBLE);
            }else{
                mDivLine.setVisibility(GONE);
            }
            mOwnerId = item.ownId;
            if(mTitleTv != null){
                mTitleTv.setBTText(item.title);
            }
            if(mTimeTv != null){
                CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
                String time = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
                mTimeTv.setText(time);
                mTimeTv.setVisibility(VISIBLE);
            }
        }
    }
}
