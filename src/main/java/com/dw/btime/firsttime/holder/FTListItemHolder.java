/*
 * Binds one list row from an FTListItem: a date relative to the birthday, a media area chosen by
 * subType, and up to three tag lines. setInfo runs these general steps first, then lets the fixed
 * default-card subTypes overwrite the picture and the first tag line and hide the date. It then
 * sets the top padding for the first row and, for photo and video rows, starts an image load. The
 * result of that load comes back through imageTarget and is put into picView. Visibility is set on
 * each bind because holders are recycled.
 */
package com.dw.btime.firsttime.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.firsttime.item.FTListItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Date;

/**
 *
 * 第一次
 */

public class FTListItemHolder extends BaseRecyclerHolder {

    /**
     * These values are compared with FTListItem.subType to pick the media layout, the default
     * cards and whether an image load starts.
     */
    public static final int TYPE_AUDIO = 7;
    public static final int TYPE_NULL = 0;
    public static final int TYPE_NULL_BIRTH = 4;//生日默认图
    public static final int TYPE_NULL_MOM = 1;//喊妈妈默认图
    public static final int TYPE_NULL_SWIM = 2;//游泳默认图
    public static final int TYPE_VIDEO = 5;//视频
    public static final int TYPE_PHOTO = 6;//照片
    public static final int TYPE_DES = 8;//文字动态
    public static final int TYPE_NULL_PGNT_MOVE = 9;//胎动
    public static final int TYPE_NULL_PGNT_SICK = 10;//生病
    public static final int TYPE_NULL_PGNT_CHECK = 11;//检查

    private ImageView lineDotView;//线上的点
    private ImageView picView;//图片
    private TextView dateView;//时间戳
    private TextView des1View;//标签1
    private TextView des2View;//标签2
    private TextView des3View;//标签3
    private ImageView videoPlayView;//视频播放按钮
    /**
     * Width and height both read the same dimension, so loaded images are requested as squares.
     */
    private int imgWidth;
    private int imgHeight;
    private MonitorTextView contentView;//文字内容

    public FTListItemHolder(View itemView) {
        super(itemView);
        lineDotView = (ImageView) findViewById(R.id.img_first_time_item_line_dot);
        picView = (ImageView) findViewById(R.id.img_first_time_item_pic);
        dateView = (TextView) findViewById(R.id.tv_first_time_item_date);
        des1View = (TextView) findViewById(R.id.tv_first_time_item_des_1);
        des2View = (TextView) findViewById(R.id.tv_first_time_item_des_2);
        des3View = (TextView) findViewById(R.id.tv_first_time_item_des_3);
        videoPlayView = (ImageView) findViewById(R.id.img_first_time_item_video_play);
        imgWidth = getResources().getDimensionPixelSize(R.dimen.first_time_item_card_img_width_height);
        imgHeight = getResources().getDimensionPixelSize(R.dimen.first_time_item_card_img_width_height);
        contentView = (MonitorTextView) findViewById(R.id.tv_first_time_item_content);
    }


    /**
     * The order matters: the default-card branches below must run after setTimeText, setMediaView
     * and setDesTexts, because they overwrite the date, the picture and the first tag line those
     * calls set.
     */
    public void setInfo(FTListItem item,Date birthDay){
        if(item == null){
            return;
        }

        ActiListItem actItem = item.activity;

        setTimeText(item,birthDay);

        setMediaView(item);

        setDesTexts(actItem);

        // Each default card uses FIT_START for the line dot, hides the date by passing a null
        // birthday, shows the shared default picture and puts a fixed title into des1View.
        if(item.subType == TYPE_NULL_MOM){//喊妈妈默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_call_mom_default);
        }else if(item.subType == TYPE_NULL_BIRTH){//生日默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_birthday_default);
        }else if(item.subType == TYPE_NULL_SWIM){//游泳默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_swim_default);
        }else if(item.subType == TYPE_NULL_PGNT_CHECK){//检查默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_pgnt_check);
        }else if(item.subType == TYPE_NULL_PGNT_SICK){//生病默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_pgnt_sickness);
        }else if(item.subType == TYPE_NULL_PGNT_MOVE) {//胎动默认卡片
            lineDotView.setScaleType(ImageView.ScaleType.FIT_START);
            setTimeText(item, null);
            setPicResource(R.drawable.bmp_first_time_default);
            setTitleRes(R.string.str_ft_pgnt_move);
        } else {
            // The scale type is reset here for every other subType, since a recycled view may
            // still carry FIT_START from a default card.
            lineDotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // Only the first row gets 16dp of top padding, and other rows are reset to 0 because
        // holders are reused. The comparisons skip setPadding when the value already matches.
        if(item.isFirst){//列表第一个
            int marginTop = BTScreenUtils.dp2px(getContext(),16);
            if(marginTop != itemView.getPaddingTop()){
                itemView.setPadding(itemView.getPaddingLeft(),marginTop,itemView.getPaddingRight(),itemView.getPaddingBottom());
            }
        }else{//非列表第一个
            if(itemView.getPaddingTop() != 0){
                itemView.setPadding(itemView.getPaddingLeft(),0,itemView.getPaddingRight(),itemView.getPaddingBottom());
            }
        }
        // The load runs after setMediaView, which has already written the display size into the
        // first file item and made picView visible.
        if(item.subType == TYPE_VIDEO){//视频类型
            loadMedia(item, true);
        }else if(item.subType == TYPE_PHOTO){//图片类型
            loadMedia(item, false);
        }
    }

    /**
     * The date is hidden when the item, the birthday, the activity or its time is missing.
     * Otherwise the activity time is formatted against the birthday, with edcTime also passed to
     * the formatter.
     */
    private void setTimeText(FTListItem item, Date birthDay) {
        if(item == null || birthDay == null
                || item.activity == null
                || item.activity.time == null){
            BTViewUtils.setViewGone(dateView);
            return;
        }else {
            BTViewUtils.setViewVisible(dateView);
        }
        String timeStr = BTDateUtils.getTimeString(item.activity.time.getTime(),
                birthDay.getTime(), getContext(),true,item.edcTime);
        dateView.setText(timeStr);
    }

    private void setMediaView(FTListItem item) {
        // The play button is hidden first, so only the video case turns it back on.
        BTViewUtils.setViewGone(videoPlayView);
        switch (item.subType) {
            // TYPE_VIDEO has no break, so after showing the play button it runs the photo setup
            // below as well.
            case TYPE_VIDEO:
                BTViewUtils.setViewVisible(videoPlayView);
            case TYPE_PHOTO:
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewVisible(picView);
                // The size is written into the first file item here; loadMedia sets the same size
                // again from imgWidth and imgHeight.
                if (item.getAllFileList() != null && !item.getAllFileList().isEmpty()) {//主动设置fileItem宽、高
                    FileItem fileItem = item.getAllFileList().get(0);
                    if (fileItem != null) {
                        fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.first_time_item_card_img_width_height);
                        fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.first_time_item_card_img_width_height);
                    }
                }
                picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case TYPE_DES:
                BTViewUtils.setViewGone(picView);
                BTViewUtils.setViewVisible(contentView);
                contentView.setBTText(item.activity.des);
                break;
            // Audio rows show a fixed icon instead of a loaded image, so setInfo starts no load
            // for them.
            case TYPE_AUDIO:
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewVisible(picView);
                picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                picView.setImageResource(R.drawable.icon_first_time_audio);
                break;
            // Default-card subTypes land here with both views hidden; setPicResource in setInfo
            // then makes picView visible again.
            default:
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewGone(picView);
                break;
        }
    }

    /**
     * All three tag views are hidden first. Then only tags that start with the
     * str_add_new_first_time string are shown, in list order and at most three. Example: tags
     * [match A, "other", match B] fill des1View and des2View, each limited to 2 lines.
     */
    private void setDesTexts(ActiListItem actItem) {
        BTViewUtils.setViewGone(des1View);
        BTViewUtils.setViewGone(des2View);
        BTViewUtils.setViewGone(des3View);
        if (actItem == null || actItem.timelineTagList == null || actItem.timelineTagList.isEmpty()) {
            return;
        }

        setMaxLines(2);

        int count = 0;
        for (String str : actItem.timelineTagList) {
            if (TextUtils.isEmpty(str) || !str.startsWith(getResources().getString(R.string.str_add_new_first_time))) {
                continue;
            }
            count++;
            if (count > 3) {
                break;
            }
            if (count == 1) {
                setTextOrHide(str, des1View);
            } else if (count == 2) {
                setTextOrHide(str, des2View);
            } else if (count == 3) {
                setTextOrHide(str, des3View);
                // With three tags shown, each line drops to a single line, so the block keeps its
                // height.
                setMaxLines(1);
                break;
            }
        }
    }

    /**
     * The view is shown for non-empty text; for empty text it is hidden and cleared, so no old
     * text stays in a recycled view.
     */
    private void setTextOrHide(String text,TextView textView){
        if(textView == null){
            return;
        }
        BTViewUtils.setViewVisible(textView);
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
        }else {
            BTViewUtils.setViewGone(textView);
            textView.setText("");
        }
    }

    /**
     * Only des1View is changed, so any des2View or des3View text left by setDesTexts stays visible
     * beside the default title.
     */
    private void setTitleRes(int strId){
        if(des1View != null){
            BTViewUtils.setViewVisible(des1View);
            des1View.setText(strId);
        }
    }

    private void setPicResource(int resId) {
        // Default pictures use CENTER_INSIDE, unlike the CENTER_CROP that setMediaView gives to
        // photo and video rows.
        picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        picView.setImageResource(resId);
        BTViewUtils.setViewVisible(picView);
    }

    private void setMaxLines(int count){
        if(des1View != null){
            des1View.setMaxLines(count);
        }
        if(des2View != null){
            des2View.setMaxLines(count);
        }
        if(des3View != null){
            des3View.setMaxLines(count);
        }
    }

    /**
     * Takes the first file of the activity's fileItemList, marks it as video or photo, and sets
     * index 0, the square display size and fitType 2. The loader receives itemView and imageTarget
     * even when no file item was found.
     */
    private void loadMedia(FTListItem info, boolean isVideo) {
        if (info == null) {
            return;
        }
        FileItem fileItem = null;
        ActiListItem item = info.activity;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
        }
        if (fileItem != null) {
            fileItem.isVideo = isVideo;
            fileItem.index = 0;
            fileItem.displayWidth = imgWidth;
            fileItem.displayHeight = imgHeight;
            fileItem.fitType = 2;
        }
        BTImageLoader.loadImage(itemView, fileItem, imageTarget);
    }

    /**
     * A null drawable clears the picture, and if setting a drawable throws, the picture is cleared
     * too, so the view is never left holding an older image.
     */
    private void setPicDrawable(Drawable drawable) {
        if (picView == null) {
            return;
        }
        if (drawable != null) {
            try {
                picView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
                picView.setImageDrawable(null);
            }
        } else {
            picView.setImageDrawable(null);
        }
    }

    /**
     * One target per holder: loaded data is cast to Drawable and handed to setPicDrawable for this
     * holder's picView.
     */
    private SimpleITarget<Drawable> imageTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object data, int requestCode) {
            onDrawableLoaded((Drawable) data, requestCode);
        }

        public void onDrawableLoaded(Drawable drawable, int requestCode) {
            setPicDrawable(drawable);
        }
    };

}
