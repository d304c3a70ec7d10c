/*
 * Feeds a RecyclerView of photo tiles and an add tile from a caller-owned list of BaseItem, where
 * each item's itemType picks the layout. A photo tile shows the image at a fixed size, a mask when
 * selected, and a close button. Tapping it passes the current adapter position to the listener
 * unless dragging is set. Closing stores the position in the static mClickClosePosition, then
 * calls the activity's deletePhoto, but is refused when the list is near the activity's minimum.
 * The add tile opens cloud-album selection and logs the click. onDetach empties the caller's list
 * and drops it, after which the item count is 0.
 */
package com.dranoria.bbstory.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.babystory.TPhotoInfo;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dranoria.bbstory.BBStoryMainActivity;
import com.dranoria.bbstory.BBStoryPreviewFragment;
import com.dranoria.bbstory.R;
import com.dranoria.bbstory.manager.LogEventManager;

import java.util.HashMap;
import java.util.List;

/**
 * 新建BBStory适配器
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_ADD = 1;

    private BBStoryMainActivity activity;
    private List<BaseItem> items;
    private boolean dragging;
    /**
     * Static, so it is shared by every adapter instance; it is written by the close button just
     * before activity.deletePhoto() runs, and -1 means no position has been recorded.
     */
    public static int mClickClosePosition = -1;
    private OnItemClickListener itemClickListener;
    /**
     * When true, tv_temp_text in both tile layouts has its padding set to zero at inflation.
     */
    private boolean noTextPadding = false;

    public PhotoAdapter(BBStoryMainActivity activity, List<BaseItem> items,
                        boolean noTextPadding) {
        this.activity = activity;
        this.items = items ;
        this.noTextPadding = noTextPadding;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        if(viewType == TYPE_PHOTO){
            View view = LayoutInflater.from(activity).inflate(R.layout.view_bbstory_adjust_photo_item, parent, false);
            if (noTextPadding){
                View tv_temp_text = view.findViewById(R.id.tv_temp_text);
                tv_temp_text.setPadding(0,0,0,0);
            }
            return new DragImageHolder(view);
        } else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bbstory_adjust_add_item, parent, false);
            if(noTextPadding){
                View tv_temp_text = view.findViewById(R.id.tv_temp_text);
                tv_temp_text.setPadding(0,0,0,0);
            }
            // The add tile needs no view references, so an anonymous ViewHolder is enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions or a detached adapter (items null) bind nothing.
        if(items == null || position < 0  || position >= items.size()) return;
        BaseItem item = items.get(position);
        if(getItemViewType( position) == TYPE_PHOTO) {
            if(item instanceof PhotoItem && holder instanceof DragImageHolder){
                PhotoItem photoItem = (PhotoItem) item;
                DragImageHolder dragImageHolder = (DragImageHolder) holder;
                dragImageHolder.setMaskVisible(photoItem.isSelected);
                if(photoItem.fileItem != null){
                    // The display size is set before loadImage, so the loader gets the tile's
                    // dimension for both sides.
                    photoItem.fileItem.displayWidth = activity.getResources().getDimensionPixelOffset(R.dimen.bbstory_adjust_item_pic_width_height);
                    photoItem.fileItem.displayHeight = activity.getResources().getDimensionPixelOffset(R.dimen.bbstory_adjust_item_pic_width_height);
                }
                ImageLoaderUtil.loadImage(photoItem.fileItem, dragImageHolder.photoImage);
                // Listeners are re-attached on every bind and read holder.getAdapterPosition() at
                // click time rather than the bound position, so a tile moved by dragging reports
                // where it now sits; that call returns -1 (NO_POSITION) while the item is being
                // removed.
                dragImageHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dragging) {
                            return;
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemClickListener(holder.getAdapterPosition());

                        }
                    }
                });
                dragImageHolder.closeImage.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity != null){
                            int minPhotos = activity.getMinPhotos();
                            // The +1 allows for one non-photo entry such as the add tile: with
                            // minPhotos 3, a list of 4 entries shows the tip and a list of 5
                            // allows the delete.
                            if(items.size() <=  minPhotos + 1) {
                                String str = activity.getString(R.string.need_at_least_three_photos,minPhotos);
                                DWCommonUtils.showTipInfo(activity, str);
                            }else {
                                mClickClosePosition = holder.getAdapterPosition();
                                activity.deletePhoto();
                                // A static flag on the preview fragment, set only after a delete
                                // has been requested.
                                BBStoryPreviewFragment.hasChanged = true;
                            }
                        }
                    }
                }));
            }

        } else if (getItemViewType( position) == TYPE_ADD){
            View viewById = holder.itemView.findViewById(R.id.img_bbstory_photo_add);
            if(viewById != null){
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity != null) {
                            activity.selectPhotosFromCloudAlbum(false);
                            HashMap<String, String> ext = new HashMap<>();
                            ext.put("Type1", "Change_Photo");
                            activity.addLog("Click",activity.getLogTrackInfo(),ext);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only non-photo holders, meaning the add tile, are registered for view tracking.
        if (!(holder instanceof DragImageHolder)) {
            if (activity != null) {
                String pageNameWithId = activity.getPageNameWithId();
                HashMap<String, String> ext = new HashMap<>();
                ext.put("Type1", "Change_Photo");
                LogEventManager.monitorBBStoryView(holder.itemView,pageNameWithId,activity.getLogTrackInfo(),ext,null);
            }
        }
    }

    public void onDetach(){
        if(items != null){
            items.clear();
            items = null;
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report TYPE_PHOTO; an itemType other than TYPE_PHOTO or TYPE_ADD
        // would inflate the add layout but bind nothing.
        if(items == null || position < 0  || position >= items.size()) return TYPE_PHOTO;
        BaseItem item = items.get(position);
        // Declared only by this interface; the adapter passes it a position from
        // getAdapterPosition(), which can be -1.
        return item.itemType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 是否处于拖拽状态
     */
    public void setDraging(boolean draging) {
        // While true, the photo-tile click handler returns early, so a drag gesture does not also
        // count as a tap.
        dragging = draging;
    }

    /**
     * 条目点击监听
     */
    public interface OnItemClickListener {
         void onItemClickListener(int position);
    }



    public class DragImageHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;
        ImageView maskImage;
        ImageView closeImage;
        View contentView;

        DragImageHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.content_view);
            photoImage = (ImageView)view.findViewById(R.id.img_bbstory_adjust_item_pic);
            maskImage = (ImageView)view.findViewById(R.id.img_bbstory_adjust_item_mask);
            closeImage = (ImageView)view.findViewById(R.id.img_bbstory_adjust_item_close);
        }
        void setMaskVisible(boolean visible){
            // The mask follows PhotoItem.isSelected on each bind.
            if(!visible){
                DWViewUtils.setViewGone(maskImage);
            }else{
                DWViewUtils.setViewVisible(maskImage);
            }
        }

    }

    public static class PhotoItem extends BaseItem {
        public TPhotoInfo mTPhotoInfo;
        public boolean isSelected;
        public FileItem fileItem;
        public PhotoItem(TPhotoInfo info, int type) {
            super(type);
            this.mTPhotoInfo = info;
            // fileItem stays null when there is no image path, and that null is then passed to
            // loadImage at bind time.
            if(mTPhotoInfo != null && !TextUtils.isEmpty(mTPhotoInfo.imgPath)
                    ){
                fileItem = new FileItem(type, 0, key);
                fileItem.setData( mTPhotoInfo.imgPath);
                fileItem.fitType = 2;
                fileItem.index = 0;
            }
        }
    }
}
