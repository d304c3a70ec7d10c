/*
 * Renders one page of an image template as nested layouts and builds print pages from photos. init
 * reads the page size and lets computePadding set the frame and padding fields. It then scales the
 * page to fit the space left by getAvailableWidth and getAvailableHeight, sizes the root,
 * background and page container, and adds one MallImgLayerView per layer. Photo-selection taps
 * from layers arrive at onLayerSelect and leave through OnPageSelectPhotoListener with this page's
 * index. The static helpers deep-copy the project's first page set through Gson, pick for each
 * photo the template whose editable box aspect ratio is closest, and fill its editable layers with
 * the photo path or date.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallImgPageView extends LinearLayout
        implements MallImgLayerView.OnLayerSelectPhotoListener {
    private FrameLayout rootLayout;
    private FrameLayout pageContainer;
    private View progressView;
    private ImageView backgroundView;
    /**
     * Index of this page among all pages; passed to each layer view and reported with every layer
     * selection.
     */
    private int pageIndex;
    /**
     * Frame sizes and padding in pixels, set by computePadding on each init and read afterwards by
     * the size and layout helpers, so computePadding must run before them. Not every branch of
     * computePadding resets frameHeight: the photo-print and instant-print branches keep its
     * earlier value.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int padding = 0;

    /**
     * Receives page and layer indices when a layer asks for a photo; while it is null, selections
     * are dropped.
     */
    private OnPageSelectPhotoListener pageSelectListener;

    /**
     * Inflates the page layout into this view and caches its root, page container, progress and
     * background children for later sizing.
     */
    public MallImgPageView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mall_img_page, this, true);
        rootLayout = (FrameLayout) view.findViewById(R.id.root);
        pageContainer = (FrameLayout) view.findViewById(R.id.page);
        progressView = view.findViewById(R.id.progress);
        backgroundView = (ImageView) view.findViewById(R.id.background);
    }

    /**
     * Rebuilds the page from scratch: old layer views are removed first, so calling it again
     * replaces the content. w and h are the space the caller offers. A page with zero width or
     * height leaves the scale at 0, so the container is sized 0 by 0 while its layer views are
     * still created.
     */
    public void init(Context msgContext, ImgPage page, int w, int h, float imgSize,
                     int pageIndex, int pageTotalCount, int size_type, Handler UIHandler,
                     float imgPathSize, boolean isPrintEdit, boolean isChangeCover) {

        pageContainer.removeAllViews();
        this.pageIndex = pageIndex;

        int pageWidth = 0;
        int pageHeight = 0;

        if (null != page) {
            pageWidth = V.ti(page.getWidth());
            pageHeight = V.ti(page.getHeight());
        }

        float imgScale = 0;
        // Must precede the available-size calls, which subtract frameWidth, frameHeight and
        // padding.
        computePadding(msgContext, size_type, isPrintEdit, pageWidth, pageHeight);

        if (0 != pageWidth && 0 != pageHeight) {
            int availableWidth = getAvailableWidth(w, size_type, isPrintEdit);
            int availableHeight = getAvailableHeight(h, size_type, isPrintEdit);
            // Fits inside both limits by taking the smaller ratio, which keeps the page's aspect.
            // Example: 1000 by 1600 available and a 2000 by 3000 page give 0.5 and about 0.533, so
            // the scale is 0.5 and the page becomes 1000 by 1500.
            float imgScaleWidth = availableWidth / (pageWidth * 1.0f);
            float imgScaleHeight = availableHeight / (pageHeight * 1.0f);
            imgScale = Math.min(imgScaleWidth, imgScaleHeight);
        }

        // Truncated to whole pixels; these sizes go to both layout helpers and to every layer
        // view.
        int newPageWidth = (int) (imgScale * pageWidth);
        int newPageHeight = (int) (imgScale * pageHeight);
        layoutPageFrame(size_type, isPrintEdit, newPageWidth, newPageHeight, w, h, pageIndex, pageTotalCount);
        layoutPageContainer(size_type, newPageWidth, newPageHeight, pageIndex, pageTotalCount);

        ArrayList<ImgLayer> layerList = null;

        if (null != page) {
            layerList = page.getImgLayerList();
        }

        if (null != layerList) {

            for (int i = 0; i < layerList.size(); i++) {
                ImgLayer layer = layerList.get(i);
                if (null != layer) {
                    MallImgLayerView layerView = new MallImgLayerView(msgContext, size_type,
                            layer, imgSize, i, this.pageIndex,
                            newPageWidth, newPageHeight, imgScale, imgPathSize, isPrintEdit,
                            isChangeCover, UIHandler, this);
                    // For size types 3, 7 and 9 every layer can request a photo and the progress
                    // view is hidden at once; for other types the last layer gets no listener.
                    if (size_type == 3
                            || size_type == 7
                            || size_type == 9) {
                        layerView.setOnLayerSelectPhotoListener(this);
                        setProgressVisible(false);
                    } else {
                        if (i != (layerList.size() - 1)) {
                            layerView.setOnLayerSelectPhotoListener(this);
                        }
                    }
                    pageContainer.addView(layerView);
                }
            }
        }

        // Outside print editing the progress view is always hidden here; in print editing it stays
        // as it was unless the branch above hid it.
        if (!isPrintEdit) {
            setProgressVisible(false);
        }
    }

    /**
     * Outside print editing the full width is returned. Size types 0 to 2 lose one frame width
     * plus padding, other types lose it on both sides. Example: 1080 wide, frame 20, padding 10,
     * type 3 gives 1080 - 60 = 1020.
     */
    private int getAvailableWidth(int availableWidth, int size_type, boolean isPrintEdit) {
        int clientWidth = availableWidth;
        if (isPrintEdit) {
            if (size_type == 0 || size_type == 1 || size_type == 2) {
                clientWidth = clientWidth - (frameWidth + padding);
            } else {
                clientWidth = clientWidth - (frameWidth + padding) * 2;
            }
        }
        return clientWidth;
    }

    /**
     * Also deducts the bottom bar, title bar and status bar heights. Types 0 to 2 lose one
     * frameHeight plus padding; other types lose frameWidth plus padding twice.
     */
    private int getAvailableHeight(int availableHeight, int size_type, boolean isPrintEdit) {
        int localAvailableHeight = availableHeight;
        if (isPrintEdit) {
            if (size_type == 0 || size_type == 1 || size_type == 2) {
                localAvailableHeight = localAvailableHeight - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height)
                        - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                        - (frameHeight + padding) - BTScreenUtils.getStatusBarHeight(getContext());
            } else {
                localAvailableHeight = localAvailableHeight - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height)
                        - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                        - (frameWidth + padding) * 2 - BTScreenUtils.getStatusBarHeight(getContext());
            }
        }
        return localAvailableHeight;
    }

    /**
     * Height minus the bars only, with no frame or padding; layoutPageFrame gives this to the
     * root, while the page itself is fitted with getAvailableHeight.
     */
    private int getAvailableHeightRaw(int availableHeight, boolean isPrintEdit) {
        int localAvailableHeight = availableHeight;
        if (isPrintEdit) {
            localAvailableHeight = localAvailableHeight - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height)
                    - getResources().getDimensionPixelSize(R.dimen.title_bar_height) - BTScreenUtils.getStatusBarHeight(getContext());
        }
        return localAvailableHeight;
    }

    /**
     * Changes visibility only when it differs from the requested state; hiding uses GONE, so the
     * view takes no layout space.
     */
    public void setProgressVisible(boolean visible) {
        if (null != progressView) {
            if (visible) {
                if (progressView.getVisibility() == View.GONE
                        || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same pattern as setProgressVisible, applied to the frame image behind the page.
     */
    private void setBackgroundVisible(boolean visible) {
        if (null != backgroundView) {
            if (visible) {
                if (backgroundView.getVisibility() == View.GONE
                        || backgroundView.getVisibility() == View.INVISIBLE) {
                    backgroundView.setVisibility(View.VISIBLE);
                }
            } else {
                if (backgroundView.getVisibility() == View.VISIBLE) {
                    backgroundView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setBackgroundRes(int resId) {
        if (null != backgroundView) {
            backgroundView.setImageResource(resId);
        }
    }

    /**
     * Called by layer views that were given this view as listener; adds this page's index so the
     * receiver knows which page the layer belongs to.
     */
    @Override
    public void onLayerSelect(int layerIndex) {
        if (null != pageSelectListener) {
            pageSelectListener.onPageSelect(this.pageIndex, layerIndex);
        }
    }

    public void setOnPageSelectPhotoListener(OnPageSelectPhotoListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    /**
     * Returns the container holding the layer views; null after onDestroy.
     */
    public FrameLayout getViewgroup() {
        return pageContainer;
    }

    /**
     * Forwards page selection to every layer view in the container; other children are skipped.
     */
    public void onPageSelected() {
        if (null != pageContainer) {
            for (int i = 0; i < pageContainer.getChildCount(); i++) {
                View childView = pageContainer.getChildAt(i);
                if (null != childView) {
                    if (childView instanceof MallImgLayerView) {
                        ((MallImgLayerView) childView).onPageSelected();
                    }
                }
            }
        }
    }

    /**
     * Lets each layer view release its own resources before removing them. The container is nulled
     * afterwards, so init must not be called on this view again.
     */
    public void onDestroy() {
        if (null != pageContainer) {
            for (int i = 0; i < pageContainer.getChildCount(); i++) {
                View childView = pageContainer.getChildAt(i);
                if (null != childView) {
                    if (childView instanceof MallImgLayerView) {
                        ((MallImgLayerView) childView).onDestroy();
                    }
                }
            }
            pageContainer.removeAllViews();
            pageContainer = null;
        }
    }

    /**
     * Implemented by the owner of the page views to learn which layer on which page wants a photo.
     */
    public interface OnPageSelectPhotoListener {
        void onPageSelect(int pageIndex, int layerIndex);
    }

    /**
     * Returns one filled page per usable photo, in path order; empty paths and paths without file
     * data are skipped. Returns null when no paths are given, the project has no page set or
     * template pages, or the template copy fails.
     */
    public static ArrayList<ImgPage> addPrintImgPage(long projectId, List<String> photoFilePaths, SimpleDateFormat dateFormat) {

        ArrayList<ImgPage> imgPages = null;
        if (ArrayUtils.isNotEmpty(photoFilePaths)) {
            ArrayList<ImgPageSet> pageSets = MallMgr.getInstance().getImgPageSets(projectId);
            if (pageSets != null && !pageSets.isEmpty()) {
                ImgPageSet pageSet = pageSets.get(0);
                if (pageSet != null) {
                    ArrayList<ImgPage> templatePages = pageSet.getImgPageList();
                    ArrayList<ImgPage> templatePagesClone = null;
                    if (templatePages != null) {
                        // Gson needs the full generic type to rebuild a list of ImgPage objects.
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<ImgPage>>() {
                        }.getType();
                        try {
                            // The JSON round trip builds new template objects, so filling layers
                            // later does not change the page sets returned by MallMgr. If it
                            // throws, the copy stays null and the method returns null.
                            String jsonString = GsonUtil.createGson().toJson(templatePages, listType);
                            templatePagesClone = GsonUtil.createGson().fromJson(jsonString, listType);
                        } catch (Exception e) {
                        }
                    }
                    if (null != templatePagesClone) {
                        for (int i = 0; i < photoFilePaths.size(); i++) {
                            String destPath = photoFilePaths.get(i);
                            if (TextUtils.isEmpty(destPath)) {
                                continue;
                            }
                            FileData fileData = FileDataUtils.createFileData(destPath);
                            if (null == fileData) {
                                continue;
                            }
                            int photoWidth = V.ti(fileData.getWidth());
                            int photoHeight = V.ti(fileData.getHeight());
                            // Defaults to the current time; replaced by the photo's original time
                            // when the file data has one.
                            long photoTimeStr = System.currentTimeMillis();
                            if (null != fileData.getOrigTime()) {
                                photoTimeStr = fileData.getOrigTime().getTime();
                            }
                            // Created once the first photo yields file data, so if every page copy
                            // fails the result is an empty list rather than null.
                            if (null == imgPages) {
                                imgPages = new ArrayList<>();
                            }
                            ImgPage templateImgPage = findBestMatchPage(templatePagesClone, photoWidth, photoHeight);
                            // Each photo gets its own copy of the chosen template, so pages never
                            // share layer objects.
                            ImgPage imgPage = copyImgPage(templateImgPage);
                            if (imgPage != null) {
                                ArrayList<ImgLayer> layers = imgPage.getImgLayerList();
                                if (null != layers) {
                                    for (int j = 0; j < layers.size(); j++) {
                                        ImgLayer layer = layers.get(j);
                                        if (null != layer) {
                                            // Only editable layers are filled: type 3 layers get
                                            // the photo's date as text, which may be null, and any
                                            // other type gets the photo path.
                                            int layerEdit = V.ti(layer.getEdit(), -1);
                                            int layerType = V.ti(layer.getType(), -1);
                                            boolean editEnable = MallImgLayerView.isEditable(layerEdit);
                                            if (editEnable) {
                                                if (layerType == 3) {
                                                    String dateStr = getTimeStr(photoTimeStr, dateFormat);
                                                    MallImgLayerView.setTextDateToLayer(layer, dateStr);
                                                } else {
                                                    MallImgLayerView.setFileDataToLayer(layer, destPath);
                                                }
                                            }
                                        }
                                    }
                                }
                                imgPages.add(imgPage);
                            }
                        }
                    }
                }
            }
        }
        return imgPages;
    }

    /**
     * A single page is returned without checks. Otherwise the page whose edit box width-to-height
     * ratio is closest to the photo's wins; -1 marks that no page with a box has been seen yet,
     * since real differences are never negative. Ties keep the earlier page. Example: a 4000 by
     * 3000 photo (1.333) against boxes 300 by 400 (0.75, difference 0.583) and 400 by 300
     * (difference 0) picks the second. If no page has a box, the first page is used.
     */
    private static ImgPage findBestMatchPage(ArrayList<ImgPage> pages, int imgWidth, int imgHeight) {
        ImgPage page = null;
        if (pages != null && !pages.isEmpty()) {
            if (pages.size() == 1) {
                page = pages.get(0);
            } else {
                float tmpprecent = -1;
                float imgPercent = ((float) imgWidth / (float) imgHeight);
                for (int i = 0; i < pages.size(); i++) {
                    ImgPage tmpPage = pages.get(i);
                    int[] boxSize = getEditBoxSize(tmpPage);
                    if (boxSize != null) {
                        if (tmpprecent == -1) {
                            tmpprecent = Math.abs(imgPercent - (float) boxSize[0] / (float) boxSize[1]);
                            page = tmpPage;
                        } else {
                            if (Math.abs(imgPercent - (float) boxSize[0] / (float) boxSize[1]) < tmpprecent) {
                                tmpprecent = Math.abs(imgPercent - (float) boxSize[0] / (float) boxSize[1]);
                                page = tmpPage;
                            }
                        }

                    }
                }
                if (page == null) {
                    page = pages.get(0);
                }
            }
        }
        return page;
    }

    /**
     * Uses only the first layer that is editable and of type 0. If that layer has no bounding box,
     * the search still stops and null is returned, so the page takes no part in matching. Box
     * values are cast to int.
     */
    private static int[] getEditBoxSize(ImgPage page) {
        int[] box = null;
        if (page != null) {
            ArrayList<ImgLayer> layers = page.getImgLayerList();
            if (layers != null) {
                for (int i = 0; i < layers.size(); i++) {
                    ImgLayer layer = layers.get(i);
                    if (layer != null && layer.getEdit() != null
                            && MallImgLayerView.isEditable(layer.getEdit())
                            && layer.getType() != null && layer.getType() == 0) {
                        BTRect rect = layer.getBdBox();
                        if (rect != null) {
                            box = new int[2];
                            box[0] = (int) rect.getWidth();
                            box[1] = (int) rect.getHeight();
                        }
                        break;
                    }
                }
            }
        }
        return box;
    }

    /**
     * Returns null for times of zero or below and when formatting throws.
     */
    public static String getTimeStr(long time, SimpleDateFormat dateFormat) {
        String timeStr = null;
        if (time > 0) {
            try {
                timeStr = dateFormat.format(new Date(time));
            } catch (Exception e) {

            }
        }
        return timeStr;
    }

    /**
     * Deep copy by JSON round trip; returns null for a null page or when Gson fails.
     */
    public static ImgPage copyImgPage(ImgPage imgPage) {
        ImgPage page = null;
        if (imgPage != null) {
            String jsonString = null;
            try {
                jsonString = GsonUtil.createGson().toJson(imgPage, ImgPage.class);
                page = GsonUtil.createGson().fromJson(jsonString, ImgPage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Sets the frame fields for print editing by size type. Types 3, 7 and 9 get a photo-print
     * frame and padding. Types 5 and 8 get only padding, landscape or portrait by page shape, with
     * no frame width. Types 0 to 2 get album-book frame width and height and no padding. Every
     * other case, including any call outside print editing, zeroes all three.
     */
    private void computePadding(Context msgContext, int size_type, boolean isPrintEdit, int pageWidth, int pageHeight) {
        if ((size_type == 3
                || size_type == 7
                || size_type == 9) && isPrintEdit) {
            frameWidth = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_photo_print_frame);
            padding = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_photo_print_padding);
        } else if ((size_type == 5
                || size_type == 8) && isPrintEdit) {
            // A square page counts as landscape.
            if (pageWidth >= pageHeight) {
                padding = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_instant_print_padding_landscape);
            } else {
                padding = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_instant_print_padding_portrait);
            }
            frameWidth = 0;
        } else if ((size_type == 0
                || size_type == 1
                || size_type == 2) && isPrintEdit) {
            frameWidth = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_album_book_frame_width);
            frameHeight = msgContext.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_album_book_frame_height);
            padding = 0;
        } else {
            frameWidth = 0;
            frameHeight = 0;
            padding = 0;
        }
    }

    /**
     * The root spans the full width and the height left under the bars; its left margin always
     * works out to 0.
     */
    private void layoutPageFrame(int size_type, boolean isPrintEdit, int newPageWidth, int newPageHeight, int width, int height,
                                 int pageIndex, int pageTotalCount) {
        int availableHeight = getAvailableHeightRaw(height, isPrintEdit);
        LinearLayout.LayoutParams pageLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        if (pageLayoutParams == null) {
            pageLayoutParams = new LinearLayout.LayoutParams(width, availableHeight);
        } else {
            pageLayoutParams.width = width;
            pageLayoutParams.height = availableHeight;
        }
        pageLayoutParams.leftMargin = (width - width) / 2;
        pageLayoutParams.topMargin = 0;
        rootLayout.setLayoutParams(pageLayoutParams);

        // Photo-print types draw the frame image around the page on all sides, so it is the page
        // size plus two frame widths each way. Example: a 1000 by 1500 page with frame 20 gives
        // 1040 by 1540.
        if ((size_type == 3
                || size_type == 7
                || size_type == 9) && isPrintEdit) {
            setBackgroundVisible(true);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(newPageWidth + frameWidth * 2, newPageHeight + frameWidth * 2);
            } else {
                lp.width = newPageWidth + frameWidth * 2;
                lp.height = newPageHeight + frameWidth * 2;
            }
            lp.leftMargin = 0;
            lp.topMargin = 0;
            backgroundView.setLayoutParams(lp);
        } else if ((size_type == 0
                || size_type == 1) && isPrintEdit) {
            // Album-book types 0 and 1 add one frame width and one frame height, as the frame sits
            // on one side only; type 2 falls to the else branch and shows no frame.
            setBackgroundVisible(true);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(newPageWidth + frameWidth, newPageHeight + frameHeight);
            } else {
                lp.width = newPageWidth + frameWidth;
                lp.height = newPageHeight + frameHeight;
            }
            lp.leftMargin = 0;
            lp.topMargin = 0;
            backgroundView.setLayoutParams(lp);
            // Type 0 alternates by index: even pages use the right-hand frame, odd pages the left.
            // Type 1 fixes the first two pages to the right frame and the last two to the left,
            // checked in that order, and between them alternates the opposite way to type 0.
            if (size_type == 0) {
                if (pageIndex % 2 == 0) {
                    setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                } else {
                    setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                }
            } else {
                if (pageIndex == 0 || pageIndex == 1) {
                    setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                } else if (pageIndex == pageTotalCount - 1 || pageIndex == pageTotalCount - 2) {
                    setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                } else {
                    if (pageIndex % 2 == 0) {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                    } else {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                    }
                }
            }
        } else {
            setBackgroundVisible(false);
        }
    }

    /**
     * For types 0 and 1 the frame's margin is put on the same side as the frame image picked in
     * layoutPageFrame, so the two index rules must change together. Example: type 0, page 4 uses
     * the right frame and gets rightMargin = frameWidth. Other types just size the container to
     * the scaled page at the top-left.
     */
    private void layoutPageContainer(int size_type, int newPageWidth, int newPageHeight, int pageIndex, int pageTotalCount) {
        if ((size_type == 0
                || size_type == 1)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageContainer.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(newPageWidth, newPageHeight);
            } else {
                lp.width = newPageWidth;
                lp.height = newPageHeight;
            }
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            if (size_type == 0) {
                if (pageIndex % 2 == 0) {
                    lp.rightMargin = frameWidth;
                } else {
                    lp.leftMargin = frameWidth;
                }
            } else {
                if (pageIndex == 0 || pageIndex == 1) {
                    lp.rightMargin = frameWidth;
                } else if (pageIndex == pageTotalCount - 1 || pageIndex == pageTotalCount - 2) {
                    lp.leftMargin = frameWidth;
                } else {
                    if (pageIndex % 2 == 0) {
                        lp.leftMargin = frameWidth;
                    } else {
                        lp.rightMargin = frameWidth;
                    }
                }
            }
            lp.bottomMargin = frameHeight / 2;
            pageContainer.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageContainer.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(newPageWidth, newPageHeight);
            } else {
                lp.width = newPageWidth;
                lp.height = newPageHeight;
            }
            lp.leftMargin = 0;
            lp.topMargin = 0;
            pageContainer.setLayoutParams(lp);
        }
    }
}
