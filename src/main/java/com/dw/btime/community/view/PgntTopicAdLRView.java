/*
 * Builds its content in the constructor by inflating the layout into itself, applying 16 dp side
 * padding from dp_16 and the card background, then fills it from a CommunityPromItem in setInfo.
 * setInfo sets the title, description, first tag and top divider, and gives the first picture a
 * default size, but loads no image; the picture arrives through setThumb or by drawing into
 * getPicImg. The close button is exposed through AllowBannerClose, and setNeedTopDivider only
 * affects the next setInfo call.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;

/*
 *
 * 孕能主题广告， 左右排版，左侧图片表文，右侧图片展示
 *
 */
public class PgntTopicAdLRView extends RelativeLayout implements AllowBannerClose {
    private ImageView picImg;
    private MonitorTextView titleText;
    private MonitorTextView desText;
    private TextView tagText;
    private View topDivider;
    private ImageView closeBtn;
    /**
     * Read only by setInfo, so changing it takes effect at the next bind.
     */
    private boolean needTopDivider = true;
    private int leftPadding;
    private int rightPadding;

    public PgntTopicAdLRView(Context context) {
        this(context, null);
    }

    public PgntTopicAdLRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicAdLRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_ad_left_right, this, true);
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        setPadding(leftPadding, 0, rightPadding, 0);

        picImg = (ImageView) findViewById(R.id.img_pgnt_topic_ad_pic);
        titleText = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_title);
        desText = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_des);
        tagText = (TextView) findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) findViewById(R.id.img_pgnt_topic_ad_close);
        topDivider = findViewById(R.id.img_pgnt_topic_ad_top_divider);

        setBackgroundResource(R.color.bg_card_item);
    }


    public void setInfo(CommunityPromItem communityPromItem) {
        if (communityPromItem == null) {
            return;
        }

        titleText.setBTText(communityPromItem.title);

        desText.setBTText(communityPromItem.description);

        FileItem fileItem = null;
        if (communityPromItem.fileItemList != null && !communityPromItem.fileItemList.isEmpty()) {
            fileItem = communityPromItem.fileItemList.get(0);
        }

        // A picture missing either display dimension gets index 0 and the same dimension for both
        // width and height; for example width 0 and height 300 both become that size. The change
        // is made on the item itself, so it stays in communityPromItem.fileItemList.
        if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
            fileItem.index = 0;
            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_pic_width_height);
            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_pic_width_height);
        }

        // Only the first tag is shown; a null or empty first tag hides the label even when later
        // tags exist.
        if (communityPromItem.tagList != null && communityPromItem.tagList.size() > 0) {
            if (TextUtils.isEmpty(communityPromItem.tagList.get(0))) {
                DWViewUtils.setViewGone(tagText);
            } else {
                DWViewUtils.setViewVisible(tagText);
                tagText.setText(communityPromItem.tagList.get(0));
            }
        } else {
            DWViewUtils.setViewGone(tagText);
        }

        // The divider appears only when needTopDivider is true and the item is not marked first.
        if(needTopDivider){
            if(communityPromItem.isFirst){
                DWViewUtils.setViewGone(topDivider);
            }else{
                DWViewUtils.setViewVisible(topDivider);
            }
        }else{
            DWViewUtils.setViewGone(topDivider);
        }

    }

    public void setDesVisible(boolean visible){
        if(visible) {
            DWViewUtils.setViewVisible(desText);
        }else{
            DWViewUtils.setViewGone(desText);
        }
    }

    /**
     * Sets all four sides.
     */
    public void setAllPadding(int left, int top, int right, int bottom){
        leftPadding = left;
        rightPadding = right;
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hiding goes through setViewInVisible, not the setViewGone used for the other views.
     */
    @Override
    public void setCloseable(boolean visible) {
        if(visible) {
            DWViewUtils.setViewVisible(closeBtn);
        }else{
            DWViewUtils.setViewInVisible(closeBtn);
        }
    }

    public void setNeedTopDivider(boolean needTopDivider){
        this.needTopDivider = needTopDivider;
    }

    /**
     * A null drawable falls back to the thumb_color resource, so the image view is reset rather
     * than left holding its previous picture.
     */
    public void setThumb(Drawable drawable){
        if(drawable != null){
            picImg.setImageDrawable(drawable);
        }else{
            picImg.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    public ImageView getPicImg() {
        return picImg;
    }

    /**
     * Overrides the tag that setInfo set; null or empty text hides the label.
     */
    public void setTagText(String text) {
        if (TextUtils.isEmpty(text)) {
            DWViewUtils.setViewGone(tagText);
        } else {
            DWViewUtils.setViewVisible(tagText);
            tagText.setText(text);
        }
    }
}
