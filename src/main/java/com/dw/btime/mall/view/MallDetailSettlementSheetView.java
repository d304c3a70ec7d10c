/*
 * Settlement bar with two alternative layouts: bar1, a plain description bar shown by default, and
 * bar2, a tip bar shown when a cart tip has a description. updateBar switches between them. For
 * bar2 it fills the text, the arrow and up to three product thumbnails, and remembers the tip's
 * link and tracking info. Clicks on bar1 go straight to the caller's listener, while clicks on
 * bar2 hand the remembered link and tracking info to OnBarV2ClickListener. All child views are
 * looked up in onFinishInflate, so the view must come from a layout file.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.GoodsAddCartTip;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;

import java.util.List;

public class MallDetailSettlementSheetView extends FrameLayout {

    private View bar1;
    private View bar2;
    private TextView desView;

    private TextView settlementDes;
    private TextView moreView;
    private ImageView mall1Image;
    private ImageView mall2Image;
    private ImageView mall3Image;
    private ImageView arrowImage;

    /**
     * Copied from the last tip bound and read at click and logging time. They keep their old
     * values while bar1 is shown.
     */
    private String qbb6Url;
    private String logTrackInfo;

    private OnBarV2ClickListener v2ClickListener;

    public MallDetailSettlementSheetView(Context context) {
        super(context);
    }

    public MallDetailSettlementSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallDetailSettlementSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts with bar1 visible. The bar2 listener is attached once here and always delegates, so a
     * V2 listener set later still takes effect.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bar1 = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        desView = findViewById(R.id.tv_mall_detail_jesuan_bar_des);
        settlementDes = findViewById(R.id.settlement_des);
        moreView = findViewById(R.id.settlement_more_tv);
        mall1Image = findViewById(R.id.settlement_mall1);
        mall2Image = findViewById(R.id.settlement_mall2);
        mall3Image = findViewById(R.id.settlement_mall3);
        arrowImage = findViewById(R.id.settlement_right_img);

        DWViewUtils.setViewVisible(bar1);
        DWViewUtils.setViewGone(bar2);

        bar2.setOnClickListener(v -> onBarV2Click(v));
    }

    private void onBarV2Click(View v) {
        if (v2ClickListener != null) {
            v2ClickListener.onClick(qbb6Url, logTrackInfo);
        }
    }

    /**
     * A null tip or an empty description falls back to bar1; otherwise bar2 is shown and filled.
     * Switching back to bar1 does not clear the stored link or tracking info.
     */
    public void updateBar(GoodsAddCartTip tip) {
        if (tip == null || TextUtils.isEmpty(tip.getDesc())) {
            DWViewUtils.setViewVisible(bar1);
            DWViewUtils.setViewGone(bar2);
        } else {
            DWViewUtils.setViewVisible(bar2);
            DWViewUtils.setViewGone(bar1);
            bindTip(tip);
        }
    }

    /**
     * Takes a string resource id and does nothing until inflation has found the text view.
     */
    public void updateV1Bar(int resId) {
        if (desView != null) {
            desView.setText(resId);
        }
    }

    public void setV1BarClickListener(View.OnClickListener l) {
        if (bar1 != null) {
            bar1.setOnClickListener(l);
        }
    }

    public void setV2BarClickListener(OnBarV2ClickListener l) {
        v2ClickListener = l;
    }

    /**
     * Sends an exposure log only while bar2 is visible, using the tracking info from the last
     * bound tip.
     */
    public void addViewLog(String url) {
        if(DWViewUtils.isViewVisible(bar2)){
            AliAnalytics.instance.monitorMallView(bar2, url, logTrackInfo);
        }
    }

    /**
     * The arrow shows only when the tip has a link; otherwise its image is cleared. Thumbnails
     * follow the picture count: 1 or 2 shows that many images, 3 or more shows the first three
     * plus the more label, and 0 or a null list hides all of them.
     */
    private void bindTip(GoodsAddCartTip tip) {
        settlementDes.setText(tip.getDesc());
        if (!TextUtils.isEmpty(tip.getQbb6Url())) {
            arrowImage.setImageResource(R.drawable.mall_settlement_bar_arrow);
        } else {
            arrowImage.setImageBitmap(null);
        }
        qbb6Url = tip.getQbb6Url();
        logTrackInfo = tip.getLogTrackInfo();
        List<String> urls = tip.getPics();
        if (urls != null) {
            int count = urls.size();
            switch (count) {
                case 1:
                    DWViewUtils.setViewVisible(mall1Image);
                    DWViewUtils.setViewGone(mall2Image);
                    DWViewUtils.setViewGone(mall3Image);
                    DWViewUtils.setViewGone(moreView);
                    loadPic(urls.get(0), mall1Image);
                    break;
                case 2:
                    DWViewUtils.setViewVisible(mall1Image);
                    DWViewUtils.setViewVisible(mall2Image);
                    DWViewUtils.setViewGone(mall3Image);
                    DWViewUtils.setViewGone(moreView);
                    loadPic(urls.get(0), mall1Image);
                    loadPic(urls.get(1), mall2Image);
                    break;
                case 0:
                    DWViewUtils.setViewGone(mall1Image);
                    DWViewUtils.setViewGone(mall2Image);
                    DWViewUtils.setViewGone(mall3Image);
                    DWViewUtils.setViewGone(moreView);
                    break;
                default:
                    DWViewUtils.setViewVisible(mall1Image);
                    DWViewUtils.setViewVisible(mall2Image);
                    DWViewUtils.setViewVisible(mall3Image);
                    DWViewUtils.setViewVisible(moreView);
                    loadPic(urls.get(0), mall1Image);
                    loadPic(urls.get(1), mall2Image);
                    loadPic(urls.get(2), mall3Image);
                    break;
            }
        } else {
            DWViewUtils.setViewGone(mall1Image);
            DWViewUtils.setViewGone(mall2Image);
            DWViewUtils.setViewGone(mall3Image);
            DWViewUtils.setViewGone(moreView);
        }
    }

    /**
     * An empty url gets the thumb colour at once. Otherwise a FileItem sized to the tip image
     * dimension and keyed with the current time goes to the loader. Placeholder and error both
     * fall back to the thumb colour, and a result goes through setPicDrawable.
     */
    private void loadPic(String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_detail_tip_img_size);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_detail_tip_img_size);
            fileItem.fitType = 1;
            fileItem.setData(url);
            ImageLoaderUtil.loadImage(getContext(), fileItem, new ITarget<Drawable>() {
                @Override
                public void loadPlaceholder(Drawable drawable, int key) {
                    setPicDrawable(null, imageView);
                }

                @Override
                public void loadError(Drawable drawable, int key) {
                    setPicDrawable(null, imageView);
                }

                @Override
                public void loadResult(Drawable drawable, int key) {
                    applyResult(drawable, key);
                }

                public void applyResult(Drawable drawable, int key) {
                    setPicDrawable(drawable, imageView);
                }
            });
        } else {
            imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        }
    }

    /**
     * Only bitmap drawables are shown as images, after passing through BitmapUtils.fillet. If that
     * call throws, the unrounded bitmap is shown. Any other drawable, including null, becomes the
     * thumb colour.
     */
    private void setPicDrawable(Drawable drawable, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            try {
                // round all four corners
                bitmap = BitmapUtils.fillet(bitmap,
                        BTScreenUtils.dp2px(getContext(), 1), 15);
            } catch (Exception e) {
            }
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        }
    }

    /**
     * Gets the link and tracking info stored from the last tip, either of which may be null if the
     * tip lacked it.
     */
    public interface OnBarV2ClickListener {
        void onClick(String qbb6Url, String logTrackInfo);
    }
}
