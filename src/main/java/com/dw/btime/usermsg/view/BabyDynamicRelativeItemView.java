/*
 * Renders a relative-binding message row: a divider shown when the item needs a top edge, the
 * owner's avatar, a title joining the owner name and the bind text, and a visit time. setInfo
 * stores the owner id that the avatar click listener later reports, so a click reports the id from
 * the latest setInfo.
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
import com.dw.btime.view.Common;

public class BabyDynamicRelativeItemView extends DynamicListBaseItemView {
    public BabyDynamicRelativeItemView(Context context) {
        super(context);
    }

    public BabyDynamicRelativeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivLine = (ImageView) findViewById(R.id.div);
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        // A click passes the owner id, false and 0L to the listener; nothing happens when no
        // listener is set.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, 0L);
                }
            }
        });
    }


    public void setInfo(BabyDynamicRelativeItem info) {
        if (info != null) {
            // needTop decides whether the divider above the row is shown.
            if (info.needTop) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }
            //操作者信息设置
            mOwnerId = info.ownId;

            //标题设置
            StringBuilder strBuilder = new StringBuilder("");
            if(!TextUtils.isEmpty(info.ownerName)){
                strBuilder.append(info.ownerName);
            }

            if(!TextUtils.isEmpty(info.title)){
                // A space is added only when both parts exist. Example: owner "A" and title "B"
                // give "A B", only "B" gives "B", and neither gives an empty title.
                if(strBuilder.length() > 0){
                    strBuilder.append(" ");
                    strBuilder.append(info.title);
                }else{
                    strBuilder.append(info.title);
                }
            }

            if(mTitleTv != null){
                mTitleTv.setBTText(strBuilder.toString());
            }


            //时间设置
            if(mTimeTv != null){
                // The relative time span since createtime is put into the visit-time string
                // resource, and the time view is made visible whenever it exists.
                CharSequence showStr = Common.getDynamicTimeSpan(getContext(),  info.createtime);
                String timeStr = getContext().getString(R.string.str_add_relationship_visit_time, showStr);
                mTimeTv.setText(timeStr);
                mTimeTv.setVisibility(VISIBLE);
            }

        }
    }
}
