/*
 * Turns community post, ad and forced-banner items into video path pairs through the inherited
 * getVideoPaths. It also binds a texture view's thumbnail from those paths. A null item gives a
 * fresh two-element array with both slots null.
 */
package com.dw.btime.community.utils;

import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.provider.utils.AutoVideoUtils;

public class CommunityVideoUtils extends AutoVideoUtils {
    public static String[] getVideoPaths(CommunityPostItem item) {
        String[] paths = new String[2];
        if (item != null) {
            // Only the first file item of a post is used. A missing or empty list passes null on
            // to the inherited overload.
            return getVideoPaths(item.fileItemList != null && !item.fileItemList.isEmpty()
                    ? item.fileItemList.get(0) : null);
        }
        return paths;
    }

    public static String[] getVideoPaths(CommunityAdItem item) {
        String[] paths = new String[2];
        if (item != null) {
            return getVideoPaths(item.videoItem);
        }
        return paths;
    }

    public static String[] getVideoPaths(CommunityPostForceBannerItem item) {
        String[] paths = new String[2];
        if (item != null) {
            return getVideoPaths(item.mVideoItem != null ? item.mVideoItem : null);
        }
        return paths;
    }

    public static void bindThumbnailView(AutoFixedTextureView convertView, CommunityPostItem item) {
        // The thumbnail view is resolved from the texture view, then bound with the post's paths.
        bindThumbnailView(getThumbnailView(convertView), getVideoPaths(item));
    }

    public static void bindThumbnailView(AutoFixedTextureView convertView, CommunityPostForceBannerItem item) {
        bindThumbnailView(getThumbnailView(convertView), getVideoPaths(item));
    }
}
