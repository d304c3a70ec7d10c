/*
 * Binds an ad row from a NewParentAdItem: title, description, an optional tag and the first file
 * as a thumbnail. Long presses forward the most recently bound item to a listener. Before the
 * first setInfo call, a long press reports null.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnNewParentLongClickListener;
import com.dw.btime.parent.item.NewParentAdItem;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class NewParentAdHolder extends BaseRecyclerHolder {
    private ImageView thumbView;
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private TextView tagView;
    private OnNewParentLongClickListener longClickListener;
    private NewParentAdItem adItem;
    public NewParentAdHolder(View itemView) {
        super(itemView);
        // Returns true even when no listener is set, so the long press is always consumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(adItem);
                }
                return true;
            }
        });
        thumbView = (ImageView) findViewById(R.id.ad_thumb);
        titleView = (MonitorTextView) findViewById(R.id.ad_title_tv);
        tagView = (TextView) findViewById(R.id.ad_tag_tv);
        desView = (MonitorTextView) findViewById(R.id.ad_des_tv);
    }

    public void setInfo(NewParentAdItem data) {
        adItem = data;
        // Empty fields are cleared explicitly so that a recycled holder does not keep the previous
        // ad's text. The tag view is also hidden when the tag is empty.
        if(!TextUtils.isEmpty(data.displayTitle)){
            titleView.setBTText(data.displayTitle);
        }else{
            titleView.setText("");
        }

        if(!TextUtils.isEmpty(data.des)){
            desView.setBTText(data.des);
        }else{
            desView.setText("");
        }

        if(!TextUtils.isEmpty(data.tag)){
            tagView.setText(data.tag);
            IdeaViewUtils.setViewVisible(tagView);
        }else{
            tagView.setText("");
            IdeaViewUtils.setViewGone(tagView);
        }

        FileItem fileItem = null;
        // Only the first file is used, and its display size is set to the thumbnail dimensions
        // before loading. With no files, fileItem stays null and is still passed to loadImage.
        if(data.fileItemList != null && !data.fileItemList.isEmpty()){
            fileItem = data.fileItemList.get(0);
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.newparent_ad_thumb_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.newparent_ad_thumb_height);
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, thumbView);
    }

    public void setLongClickListener(OnNewParentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
