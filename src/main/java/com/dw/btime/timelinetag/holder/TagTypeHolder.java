/*
 * Fills one tag row with its title, an item-count line, a video badge and a cover thumbnail. Each
 * view is null-checked, so a layout without one of them still binds. Empty values clear the text,
 * so a recycled row does not keep the previous tag's data. The tag's first file item, sized to
 * fixed dimensions, is passed to BTImageLoader, and null is passed when there is none.
 */
package com.dw.btime.timelinetag.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.timelinetag.item.ActivityTagItem;
import com.dw.btime.util.BTViewUtils;

public class TagTypeHolder extends BaseRecyclerHolder {

    private ImageView photoView;
    private TextView numView;
    private MonitorTextView titleView;
    private ImageView videoIcon;

    public TagTypeHolder(View itemView) {
        super(itemView);
        photoView = itemView.findViewById(R.id.img_type_photo);
        titleView = itemView.findViewById(R.id.tv_tag_title);
        numView = itemView.findViewById(R.id.tv_tag_num);
        videoIcon = itemView.findViewById(R.id.img_video_icon);
    }

    public void setInfo(ActivityTagItem tagItem) {
        if (tagItem == null) {
            return;
        }

        if (titleView != null) {
            // A null or empty name sets "" instead of leaving the old title from recycling.
            if (!TextUtils.isEmpty(tagItem.tagName)) {
                titleView.setText(tagItem.tagName);
            } else {
                titleView.setText("");
            }
        }

        if (numView != null) {
            // The count is passed as the format argument to the string resource, so itemNum 12
            // fills it with 12; zero or negative counts show nothing.
            if (tagItem.itemNum > 0) {
                numView.setText(getResources().getString(R.string.str_timeline_tag_by_type_nume, tagItem.itemNum));
            } else {
                numView.setText("");
            }
        }


        if (videoIcon != null) {
            // activity type 4 is shown with the video icon
            if (tagItem.activityType == 4) {
                BTViewUtils.setViewVisible(videoIcon);
            } else {
                BTViewUtils.setViewGone(videoIcon);
            }
        }

        FileItem fileItem = null;
        if (tagItem.fileItemList != null && !tagItem.fileItemList.isEmpty()) {
            fileItem = tagItem.fileItemList.get(0);
            if (fileItem != null) {
                // The pixel sizes are written into the tag's own FileItem, so the loader request
                // carries the cover dimensions.
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_tag_type_photo_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_tag_type_photo_height);
            }
        }
        // fileItem is still null here when the list is missing or empty, or when its first entry
        // is null, and the loader is called with it anyway.
        BTImageLoader.loadImage(getContext(), fileItem, photoView);
    }
}
