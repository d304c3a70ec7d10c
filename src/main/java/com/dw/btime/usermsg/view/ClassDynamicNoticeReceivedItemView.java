/*
 * Row view that renders a ClassDynamicNoticeReceiveItem. onFinishInflate binds the child views and
 * wires avatar clicks to the listener. setInfo copies the item's ids into the view and fills the
 * divider, the photo-or-description area, the title and the time. setInfo only toggles the photo's
 * visibility. The image itself arrives asynchronously through the target returned by getThumb,
 * which forwards each result to setThumb.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class ClassDynamicNoticeReceivedItemView extends DynamicListBaseItemView {
    private ImageView mPhotoIv;
    private MonitorTextView mDesTv;

    public ClassDynamicNoticeReceivedItemView(Context context) {
        super(context);
    }

    public ClassDynamicNoticeReceivedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        // mOwnerId, mIsTeacher and mSid are read at click time, so a click uses whatever the
        // latest setInfo (or base class) left in them.
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });
        mDivLine = (ImageView) findViewById(R.id.div);
        mPhotoIv = (ImageView) findViewById(R.id.photo);
        mDesTv = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public void setInfo(ClassDynamicNoticeReceiveItem item){
        if(item != null){
            mActId = item.actId;
            mCid = item.cid;
            mOwnerId = item.ownId;
            // A receiveType of 1 marks the sender as a teacher for the avatar click callback.
            mIsTeacher = item.receiveType == 1;

            if(item.needDiv){
                mDivLine.setVisibility(View.VISIBLE);
            }else{
                mDivLine.setVisibility(View.GONE);
            }

            // Photo and description never show together. Any file item shows the photo and hides
            // the text. With no file items, the description shows only when it is non-empty.
            if(item.fileItemList == null || item.fileItemList.isEmpty()){
                mPhotoIv.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(item.des)){
                    mDesTv.setBTText(item.des);
                    mDesTv.setVisibility(View.VISIBLE);
                }else{
                    // Clearing the text as well as hiding it keeps a reused view from holding an
                    // older description.
                    mDesTv.setBTText("");
                    mDesTv.setVisibility(View.GONE);
                }
            }else{
                mDesTv.setVisibility(View.GONE);
                mPhotoIv.setVisibility(View.VISIBLE);
            }

            String name = item.title;
            // An empty name clears the title view, so a recycled row cannot keep its previous
            // title.
            if(!TextUtils.isEmpty(name)){
                // The title is the sender's name followed by the fixed receive suffix string.
                name = name + getResources().getString(R.string.str_class_dynamic_notice_receive);
                mTitleTv.setBTText(name);
            }else{
                mTitleTv.setBTText("");
            }

            // The time is rendered as a span relative to the item's createtime, wrapped in the
            // visit-time format string. It is made visible on every bind.
            CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), item.createtime);
            String str = getContext().getString(R.string.str_add_relationship_visit_time,
                    timeSpan);
            mTimeTv.setText(str);
            mTimeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early if called before inflation has bound mPhotoIv. A null drawable shows the
     * thumb_color placeholder, so a failed or pending load does not leave the previous row's
     * image.
     */
    public void setThumb(Drawable drawable) {
        if (mPhotoIv == null) {
            return;
        }
        if (drawable == null) {
            mPhotoIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            mPhotoIv.setImageDrawable(drawable);
        }
    }

    /**
     * A single target per view instance, so getThumb always hands the loader the same object. The
     * index argument is ignored and every result goes to setThumb.
     */
    private SimpleITarget<Drawable> mThumbTarget = new SimpleITarget<Drawable>(){
        @Override
        public void loadResult(Drawable drawable, int index) {
            setThumbDrawable(drawable, index);
        }
        public void setThumbDrawable(Drawable drawable, int index){
            setThumb(drawable);
        }
    };

    public ITarget<Drawable> getThumb() {
        return mThumbTarget;
    }
}
