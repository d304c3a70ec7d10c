/*
 * Builds the view of one template page. init fits the page's design size into the given container
 * with one uniform scale, sizes the outer and page frames, and then adds one ImageLayerView per
 * non-null layer in list order, so later layers are drawn over earlier ones. Each layer view gets
 * the page's pixel size and scale, and a tap on any layer's photo comes back here and is passed on
 * with that layer's list index. Calling init again removes the old layer views first.
 */
package com.dw.btime.imagepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.example.photoposter_edit.R;

import java.util.List;

public class ImagePageView extends LinearLayout implements ImageLayerView.OnLayerSelectPhotoListener {

    private FrameLayout         rootView;
    private FrameLayout         pageView;
    private OnPageSelectPhotoListener pageSelectListener;

    public ImagePageView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_img_page, this, true);
        rootView = (FrameLayout) view.findViewById(R.id.root);
        pageView = (FrameLayout) view.findViewById(R.id.page);
    }

    /**
     * The smaller of the two ratios keeps the whole page inside the container: a 1080x1920 page in
     * a 540x1080 container gives min(0.5, 0.5625) = 0.5 and a 540x960 page frame. A page of zero
     * width or height gives scale 0, a 0x0 frame and layers laid out at scale 0.
     */
    public void init(ImagePage imagePage, int containerWidth, int containerHeight) {
        pageView.removeAllViews();
        int imagePageWidth = 0;
        int imagePageHeight = 0;
        if (imagePage != null) {
            imagePageWidth = V.ti(Integer.valueOf(imagePage.getWidth()));
            imagePageHeight = V.ti(Integer.valueOf(imagePage.getHeight()));
        }

        float scaleFactor = 0f;
        if (imagePageWidth != 0 && imagePageHeight != 0) {
            float scale_w = (float) containerWidth / (float) imagePageWidth;
            float scale_h = (float) containerHeight / (float) imagePageHeight;
            scaleFactor = Math.min(scale_w, scale_h);
        }

        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        if (rootParams == null) {
            rootParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            rootParams.width = containerWidth;
            rootParams.height = containerHeight;
        }
        rootParams.leftMargin = 0;
        rootParams.topMargin = 0;
        rootView.setLayoutParams(rootParams);

        int pageWidth = (int) ((float) imagePageWidth * scaleFactor);
        int pageHeight = (int) ((float) imagePageHeight * scaleFactor);

        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) pageView.getLayoutParams();
        if (l == null) {
            l = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        } else {
            l.width = pageWidth;
            l.height = pageHeight;
        }
        l.leftMargin = 0;
        l.topMargin = 0;
        pageView.setLayoutParams(l);

        List<ImageLayer> layerList = null;
        if (imagePage != null) {
            layerList = imagePage.getLayerList();
        }

        if (ArrayUtils.isNotEmpty(layerList)) {
            // The index counts null entries too, so each layer view reports its position in the
            // original list.
            for (int index = 0; index < layerList.size(); index++) {
                ImageLayer layer = layerList.get(index);
                if (layer != null) {
                    ImageLayerView layerView = new ImageLayerView(getContext());
                    layerView.init(layer, index, pageWidth, pageHeight, scaleFactor);
                    layerView.setOnLayerSelectPhotoListener(this);
                    pageView.addView(layerView);
                }
            }
        }
    }

    public void setOnPageSelectPhotoListener(OnPageSelectPhotoListener listener) {
        this.pageSelectListener = listener;
    }

    /**
     * Forwards a layer's index to the page listener; nothing happens without one.
     */
    @Override
    public void onLayerSelect(int position) {
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelect(position);
        }
    }

    /**
     * Returns the frame holding the layer views, in list order.
     */
    public FrameLayout getViewGroup() {
        return this.pageView;
    }

    public interface OnPageSelectPhotoListener {
        void onPageSelect(int position);
    }
}
