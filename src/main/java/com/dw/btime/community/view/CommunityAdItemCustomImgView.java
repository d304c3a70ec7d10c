/*
 * Wraps an inner multi-picture ad view, passing it a community promotion item and routing
 * image-loader callbacks to the right thumbnail. After inflation it finds the inner view and
 * applies fixed dp padding and margins. setInfo must run before results arrive, because it stores
 * the file item list that loadResult searches by request tag to find the thumbnail index. Load
 * errors go through the same path with a null drawable, and placeholders are ignored.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class CommunityAdItemCustomImgView extends LinearLayout implements ITarget<Drawable> {
    private PgntTopicAdMultiPicView mMultiPicView;
    private List<FileItem> mFileItemList;

    public CommunityAdItemCustomImgView(Context context) {
        super(context);
    }

    public CommunityAdItemCustomImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAdItemCustomImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs here because children are attached only after inflation; calling setInfo
        // or setThumb before this point would dereference a null inner view.
        initViews();
    }

    private void initViews() {
        mMultiPicView = findViewById(R.id.topic_ad_multi_pic_community);

        // Converted to pixels for the current density: left and right get 16 dp, top and bottom 14
        // dp, and 10 dp and 16 dp go to the inner view's margin and padding setter.
        int edge16 = BTScreenUtils.dp2px(getContext(), 16);
        int pdT14 = BTScreenUtils.dp2px(getContext(), 14);
        int pdB14 = BTScreenUtils.dp2px(getContext(), 14);
        int edge10 = BTScreenUtils.dp2px(getContext(), 10);
        mMultiPicView.setAllPadding(edge16, pdT14, edge16, pdB14);
        mMultiPicView.setMarginAndPaddingValue(edge10, edge16);
    }

    public void setInfo(CommunityPromItem item) {
        // Kept so loadResult can turn a loader request tag into a thumbnail index.
        mFileItemList = item.fileItemList;
        mMultiPicView.setNeedTopDivider(false);
        mMultiPicView.setInfo(item);
    }

    public void setThumb(Drawable drawable, int thumbIndex) {
        mMultiPicView.setThumb(drawable, thumbIndex);
    }

    public void setOnCloseBtnClick(View.OnClickListener l) {
        mMultiPicView.setOnCloseBtnClick(l);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        // A failed load is treated as a null result, so the matching slot is still set, with a
        // null drawable.
        loadResult(null, i);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        // Before setInfo the list is null and callbacks are dropped. The first item with a
        // matching tag wins: with tags 7 and 8 at indexes 0 and 1, a callback with tag 8 calls
        // setThumb(drawable, 1).
        if (mFileItemList != null) {
            for (FileItem fileItem : mFileItemList) {
                if (fileItem.requestTag == i) {
                    setThumb(drawable, fileItem.index);
                    break;
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        // do nothing
    }

}
