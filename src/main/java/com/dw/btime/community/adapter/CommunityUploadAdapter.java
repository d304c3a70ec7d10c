/*
 * ListView adapter for a list of upload rows, which picks each row's layout from
 * BaseItem.itemType: 0 for a post, 1 for a transparent divider, 2 for an answer. setItems swaps
 * the whole backing list, and getCount and getItem read it through ArrayUtils. getView inflates a
 * view only when none is recycled, then binds posts or answers: it hands over the current
 * listeners, clears old thumbnails and starts image loading. Tapping an answer image calls
 * openLargeView, which opens a large-image page through the router.
 */
package com.dw.btime.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityUploadAnswerItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

public class CommunityUploadAdapter extends BaseAdapter {
    private Activity
            activity;
    private List<BaseItem> items;
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostItemView.OnReuploadListener postReuploadListener;
    private CommunityUploadAnswerItemView.OnReUploadListener answerReUploadListener;

    public CommunityUploadAdapter(Activity act) {
        activity = act;
    }

    public void setOperListener(CommunityPostItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnPostReUploadListener(CommunityPostItemView.OnReuploadListener listener) {
        postReuploadListener = listener;
    }

    public void setOnAnswerReUploadListener(CommunityUploadAnswerItemView.OnReUploadListener listener) {
        answerReUploadListener = listener;
    }

    /**
     * Only the reference is stored; nothing here calls notifyDataSetChanged, so the caller must.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return ArrayUtils.getSize(items);
    }

    @Override
    public Object getItem(int position) {
        return ArrayUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each view type to be below this count, so itemType must lie in 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = (BaseItem) getItem(position);
        if (item != null) {
            return item.itemType;
        }
        // A missing item reports type 0, the post type.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem item = (BaseItem) getItem(position);
        if (item == null) {
            return null;
        }

        // item types: 0 = post, 1 = divider, 2 = answer
        if (convertView == null) {
            // A recycled convertView is reused as it is. A new view is inflated only when none is
            // passed, and an itemType outside 0 to 2 leaves it null.
            if (item.itemType == 0) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.community_post_item, parent, false);
            }else if(item.itemType == 2){
                convertView = LayoutInflater.from(activity).inflate(R.layout.community_upload_answer_item_view, parent, false);
            }else if (item.itemType == 1){
                // The divider is a plain ImageView with a transparent drawable and background,
                // full width, with its height taken from community_post_div_height.
                convertView = new ImageView(activity);
                ImageView divView = (ImageView) convertView;
                divView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                divView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setBackgroundColor(Color.TRANSPARENT);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        activity.getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
                convertView.setLayoutParams(params);
            }
        }

        if (item.itemType  == 0) {
            // Items of type 0 are cast to CommunityPostItem and items of type 2 to
            // CommunityIdeaQuestionItem, so itemType must match the item's class.
            if (convertView instanceof CommunityPostItemView) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                CommunityPostItemView postItemView = (CommunityPostItemView) convertView;
                postItemView.setOnOperListener(operListener);
                postItemView.setOnReuploadListener(postReuploadListener);
                postItemView.setInfo(postItem, false, true, false);
                FileItem timgItem = null;
                if (postItem.userItem != null) {
                    timgItem = postItem.userItem.avatarItem;
                }
                if (timgItem != null) {
                    timgItem.isAvatar = true;
                    timgItem.isSquare = true;
                }
                postItemView.setAvatar(null);
                // Each non-null file gets its list position as index and its slot cleared, so a
                // recycled view shows no stale thumbnails and the loader can target slot i.
                if (postItem.fileItemList != null) {
                    for (int i = 0; i < postItem.fileItemList.size(); i++) {
                        FileItem fileItem = postItem.fileItemList.get(i);
                        if (fileItem != null) {
                            fileItem.index = i;
                            postItemView.setThumb(null, i);
                        }
                    }
                }
                ImageLoaderUtil.loadImages(activity, postItem.getAllFileList(), postItemView);
            }
        }else if (item.itemType == 2) {
            if (convertView instanceof CommunityUploadAnswerItemView) {
                CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                CommunityUploadAnswerItemView itemView = (CommunityUploadAnswerItemView) convertView;
                // A new listener is made on each bind and forwards the tapped position and file
                // list to openLargeView.
                itemView.setOnAnswerOperListener(new CommunityUploadAnswerItemView.OnAnswerOperListener() {
                    @Override
                    public void toPhotoGallery(int position, List<FileItem> fileItemList) {
                        openLargeView(position,fileItemList);
                    }
                });
                itemView.setInfo(questionItem);
                itemView.setOnReUploadListener(answerReUploadListener);
                FileItem timgItem = null;
                if (questionItem.answerItem != null) {
                    timgItem = questionItem.answerItem.avatarItem;
                }
                ImageLoaderUtil.loadImage(activity, timgItem, itemView.getAvatarTarget());
                // The list is empty when there is no answer; getFileItemList may return null,
                // which the check below guards.
                List<FileItem> fileItemList = new ArrayList<>();
                if (questionItem.answerItem != null) {
                    fileItemList = questionItem.answerItem.getFileItemList();
                }
                if (fileItemList != null) {
                    for (int i = 0; i < fileItemList.size(); i++) {
                        FileItem fileItem = fileItemList.get(i);
                        if (fileItem != null) {
                            fileItem.index = i;
                            itemView.setThumb(null, i);
                        }
                    }
                }
                ImageLoaderUtil.loadImages(activity, fileItemList, itemView);
            }
        }
        return convertView;
    }
    /**
     * Returns without opening anything when the list is null or empty, the activity is null, or
     * makeParams yields no entries. Otherwise it passes the params, can_save set to true and the
     * tapped position as intent extras.
     */
    private void openLargeView(int position, List<FileItem> imageList) {
        if (imageList == null || imageList.isEmpty() || activity == null) {
            return;
        }
        LargeViewParams params = LargeViewParam.makeParams(imageList);

        if (params.mLargeViewParams == null || params.mLargeViewParams.isEmpty()) {
            return;
        }

        Intent detailIntent = QbbRouter.with(activity).build("qbb6url://app/largeView/base").forIntent();

        detailIntent.putExtra("extra_large_view_params", params);
        detailIntent.putExtra("can_save",true);
        detailIntent.putExtra("position", position);
        activity.startActivity(detailIntent);
    }
}
