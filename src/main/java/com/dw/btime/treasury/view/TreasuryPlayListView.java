/*
 * Shows a playlist card row with a thumbnail, a title, one description line and a divider, all
 * inflated from a layout. setInfo fills in the text, gives the first file item a default display
 * size from dimens when it has none, and hides the divider for the first row. The thumbnail is
 * loaded separately through the ITarget returned by getPicImg, and every callback of that target
 * ends in setThumb.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.TreasuryPlayListItem;
import com.dw.core.imageloader.request.target.ITarget;

public class TreasuryPlayListView extends RelativeLayout {

    private MonitorTextView titleView;
    private ImageView thumbView;
    private ImageView dividerView;
    private MonitorTextView desView;

    public TreasuryPlayListView(Context context) {
        this(context, null);
    }

    public TreasuryPlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_playlist_item, this, true);
        setBackgroundResource(R.color.bg_card_item);
        thumbView = findViewById(R.id.img_treasury_playlist_pic);
        titleView = findViewById(R.id.tv_treasury_playlist_name);
        desView = findViewById(R.id.tv_treasury_playlist_des);
        dividerView = findViewById(R.id.img_treasury_playlist_divider);
    }

    public void setInfo(TreasuryPlayListItem item) {
        if(item==null){
            return;
        }
        titleView.setBTText(item.title);
        // A non-empty suitable age is shown instead of the description.
        if (!TextUtils.isEmpty(item.suitableAge)) {
            desView.setBTText(item.suitableAge);
        } else {
            desView.setBTText(item.des);
        }
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem file = item.fileItemList.get(0);
            // Only the first file item is sized. A zero width or height causes both to be replaced
            // from the playlist image dimens.
            if (file != null && (file.displayWidth == 0 || file.displayHeight == 0)) {
                file.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_img_width);
                file.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_img_height);
            }
        }
        // The first row hides its divider so that no line is drawn above the list's first entry.
        if (item.isFirst){
            IdeaViewUtils.setViewInVisible(dividerView);
        }else {
            IdeaViewUtils.setViewVisible(dividerView);
        }
    }

    public void setDividerMatchParent(){
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) dividerView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF);
        dividerView.setLayoutParams(layoutParams);
    }

    /**
     * A real image is centre-cropped to fill the slot. A null drawable shows the default thumbnail
     * centred inside, without cropping.
     */
    public void setThumb(Drawable drawable) {
        if (drawable != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setImageResource(R.drawable.drawable_default_album_view_thumb);
        }
    }

    /**
     * The requestId is ignored here, so any result delivered to this target replaces the
     * thumbnail. The placeholder and error callbacks both show the default image.
     */
    ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestId) {
            applyThumb(result, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            setThumb(null);
        }

        public void applyThumb(Drawable drawable, int reqId) {
            setThumb(drawable);
        }
    };

    public ITarget<Drawable> getPicImg() {
        return thumbTarget;
    }

}
