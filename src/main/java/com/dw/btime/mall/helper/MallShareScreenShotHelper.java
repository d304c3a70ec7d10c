/*
 * Builds a shareable poster bitmap for a mall product and hands it to a listener. Product fields
 * are copied into a ShareData by setData(MallItemData). The QR code URL is either already set or
 * comes from a share-detail request, whose reply message must be passed to
 * registerMessageReceiver; that stores the URL and, for requests started by a share, calls
 * share(). share() moves to a background executor, which inflates a layout, waits up to five
 * seconds for the thumbnail and QR image, fills the price and text views, and draws the view into
 * an ARGB_8888 bitmap. Results and errors are posted back to the activity's UI thread through
 * OnShareListener.
 */
package com.dw.btime.mall.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.ShareDetailData;
import com.dw.btime.dto.mall.ShareDetailRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallShopDetailBaseActivity;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.download.OnDownloadListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MallShareScreenShotHelper {
    /**
     * Held weakly so a pending background render does not keep the activity alive; each use checks
     * that both the reference and its target are still present.
     */
    private WeakReference<MallShopDetailBaseActivity> activityRef;
    private OnShareListener shareListener;
    /**
     * The width stays fixed, while the height is overwritten by createPosterBitmap on every render
     * according to isCustom, so 1920 is only an initial value.
     */
    private int posterWidth = 1080;
    private int posterHeight = 1920;
    /**
     * Id of the outstanding share-detail request, with 0 meaning none. registerMessageReceiver
     * ignores replies whose id does not match and resets this to 0 on a match, so each reply is
     * handled at most once.
     */
    public int mRequestId = 0;
    /**
     * Pixel sizes are read once in the constructor: thumbSize is the display box for the thumbnail
     * and qrSize is the target size of the QR download.
     */
    private int thumbSize;
    private int qrSize;
    private ShareData shareData = new ShareData();

    public MallShareScreenShotHelper(final MallShopDetailBaseActivity activity) {
        activityRef = new WeakReference<MallShopDetailBaseActivity>(activity);
        thumbSize = activity.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_thumb_size);
        qrSize = activity.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_qr_size_a);
    }

    public void requestShareDetail(long goodsId, int type, boolean isShare) {
        mRequestId = MallMgr.getInstance().requestShareDetailData(goodsId, type, isShare);
    }

    /**
     * posterBeforeShare fires first. Rendering starts at once if a QR URL is already known;
     * otherwise a share-detail request is sent with isShare true, and its reply in
     * registerMessageReceiver then calls share().
     */
    public void shareIfReady() {
        if (shareListener != null) shareListener.posterBeforeShare();
        if (TextUtils.isEmpty(shareData.qrCodeImg)) {
            requestShareDetail(shareData.id, 1, true);
        } else {
            share();
        }
    }

    /**
     * share() needs a QR URL and reports an error without one. The work runs on BTExecutorService
     * because createPosterBitmap blocks on a latch for up to five seconds. An exception thrown
     * while scheduling is also reported as an error.
     */
    public void share() {
        if (shareData == null || TextUtils.isEmpty(shareData.qrCodeImg)) {
            postShareError();
            return;
        }
        try {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    generatePoster();
                }
            });
        } catch (Exception ex) {
            postShareError();
        }
    }

    /**
     * Runs on the background thread. A null bitmap is reported as an error. A successful bitmap
     * reaches the listener on the UI thread only while the activity is still referenced; otherwise
     * it is dropped without any callback.
     */
    private void generatePoster() {
        Bitmap bitmap = createPosterBitmap();
        if (bitmap == null) {
            postShareError();
            return;
        }
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchPosterPrepared(bitmap);
                }
            });
        }
    }

    private void dispatchPosterPrepared(Bitmap bitmap) {
        if (shareListener != null) {
            shareListener.posterPrepareShare(bitmap);
        }
    }

    /**
     * Reads "requestId" and "from" from the message bundle. If the result code is OK and a
     * ShareDetailRes is present, the QR URL is stored, and share() runs when "from" is true. In
     * every other case an error is reported only for share-started requests, so a failed prefetch
     * stays silent.
     */
    public void registerMessageReceiver(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        if (requestId == 0 || mRequestId != requestId) {
            return;
        }
        mRequestId = 0;
        boolean isShare = bundle.getBoolean("from", false);
        if (ErrorCode.isOK(msg.arg1)) {
            ShareDetailRes shareDetailRes = (ShareDetailRes) msg.obj;
            if (shareDetailRes != null) {
                setData(shareDetailRes.getData());
                if (isShare) {
                    share();
                }
                return;
            }
        }
        if (isShare) {
            postShareError();
        }
    }

    /**
     * Only the QR code URL is taken from this reply. A null argument keeps the previous value.
     */
    public void setData(ShareDetailData data) {
        if (data != null) {
            shareData.qrCodeImg = data.getQrCodeImg();
        }
    }

    /**
     * Null numbers become markers: id and saleVolume become 0, and the price fields become -1,
     * meaning absent. Prices are long values in hundredths, since fillPriceViews divides them by
     * 100 for display.
     */
    public void setData(MallItemData data) {
        if (data != null) {
            shareData.id = data.getNumIId() == null ? 0 : data.getNumIId();
            shareData.title = data.getTitle();
            shareData.desc = data.getDesc();
            shareData.titleSideDes = data.getTitleSideDes();
            shareData.priceProTitle = data.getPriceProTitle();
            shareData.pricePro = data.getPricePro() == null ? -1 : data.getPricePro();
            shareData.price = data.getPrice() == null ? -1 : data.getPrice();

            // A non-negative maximum across the models replaces the item's own price. For example,
            // an item price of 1990 with a model maximum of 2590 stores 2590. A negative result
            // leaves 1990 in place.
            final long maxPrice = MallUtils.getMaxPrice(data.getModels());
            if (maxPrice >= 0) shareData.price = maxPrice;

            shareData.saleVolume = data.getSaleVolume() == null ? 0 : data.getSaleVolume();
            shareData.secData = data.getSecData();
            shareData.maxPricePro = MallUtils.getMaxPricePro(data.getModels());
            shareData.minPricePro = MallUtils.getMinPricePro(data.getModels());
            shareData.maxSalePrice = MallUtils.getMaxSalePrice(data.getModels());
            shareData.minSalePrice = MallUtils.getMinSalePrice(data.getModels());
            // Only a custom value of exactly 9 counts as custom. This flag picks the poster height
            // and whether the title views are shown.
            shareData.isCustom = data.getCustom() != null && data.getCustom() == 9;
            if (data.getSecData() != null && data.getSecData().getSecKillPrice() != null) {
                shareData.secKillPrice = data.getSecData().getSecKillPrice();
            } else {
                shareData.secKillPrice = -1;
            }
        }
    }

    /**
     * Clears the data, listener and activity reference so this helper stops holding them.
     */
    public void destroy() {
        shareData = null;
        shareListener = null;
        activityRef = null;
    }

    /**
     * Inflates the poster layout without a parent. Its height and the visibility of the title
     * views depend on isCustom. Images must finish loading before measure and layout run at
     * exactly posterWidth by posterHeight; then the view is drawn into a fresh bitmap. Returns
     * null when the activity is gone or the images do not arrive in time.
     */
    private Bitmap createPosterBitmap() {
        if (activityRef != null && activityRef.get() != null) {
            Context context = activityRef.get();
            View view = LayoutInflater.from(context).inflate(R.layout.share_screen_shot_plan_a, null);
            View shareTitleIv = view.findViewById(R.id.share_title_iv);
            View shareTitleTv = view.findViewById(R.id.share_title_tv);
            if (shareData.isCustom) {
                posterHeight = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_height);
                DWViewUtils.setViewVisible(shareTitleIv);
                DWViewUtils.setViewVisible(shareTitleTv);
            } else {
                posterHeight = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_no_logo_height_a);
                DWViewUtils.setViewGone(shareTitleIv);
                DWViewUtils.setViewGone(shareTitleTv);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(posterWidth, posterHeight));
            boolean isEnable = loadPosterImages(context, view);
            if (!isEnable) return null;
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // The detached view has no parent to size it, so measuring and laying it out with
            // exact specs is what gives it its size; without these steps it would be drawn at zero
            // size.
            view.measure(View.MeasureSpec.makeMeasureSpec(posterWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(posterHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, posterWidth, posterHeight);
            Bitmap bitmap = Bitmap.createBitmap(posterWidth, posterHeight, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            view.draw(bitmapCanvas);
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return bitmap;
        }
        return null;
    }

    /**
     * Starts the thumbnail and QR loads together, and each successful result counts the latch down
     * once. The method returns true only if both arrive within 5000 ms, after filling the texts. A
     * missing activity or an empty thumbnail or QR URL returns false at once. Thumbnail errors and
     * failed QR downloads never count down, so the wait runs until the timeout and then returns
     * false.
     */
    private boolean loadPosterImages(final Context context, View parent) {
        // waits for both the thumbnail and the QR code image
        final CountDownLatch latch = new CountDownLatch(2);
        final ImageView thumbView = (ImageView) parent.findViewById(R.id.share_thumb);
        final ImageView qrView = (ImageView) parent.findViewById(R.id.share_qr);
        if (activityRef != null && activityRef.get() != null) {
            final String thumbUrl = activityRef.get().getShareImage();
            final String qrCodeUrl = shareData.qrCodeImg;
            if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(qrCodeUrl)) {
                // The key ends with the current time, so keys differ between calls made in
                // different milliseconds.
                FileItem fileItem = new FileItem(0, 0, System.currentTimeMillis() + "_1");
                fileItem.fitType = 2;
                fileItem.isVideo = false;
                fileItem.setData(thumbUrl);
                fileItem.displayWidth = thumbSize;
                fileItem.displayHeight = thumbSize;
                ImageLoaderUtil.loadImage(context, fileItem, new ITarget() {
                    @Override
                    public void loadResult(Object o, int type) {
                        loadDrawable((Drawable) o, type);
                    }

                    @Override
                    public void loadPlaceholder(Drawable drawable, int type) {

                    }

                    @Override
                    public void loadError(Drawable drawable, int type) {

                    }

                    public void loadDrawable(Drawable drawable, int type) {
                        if (thumbView != null && latch != null) {
                            thumbView.setImageDrawable(drawable);
                            latch.countDown();
                        }
                    }
                });
                MallUtils.downLoadImgWithOutFile(qrCodeUrl, qrSize, qrSize, new OnDownloadListener() {
                    @Override
                    public void onDownload(int index, boolean isSuc, final Bitmap bitmap, String key) {
                        // Only a successful download counts down, so a failed QR download holds
                        // the latch until the timeout.
                        if (isSuc && qrView != null && latch != null) {
                            qrView.setImageBitmap(bitmap);
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onProgress(String s, int i, int totalSize) {

                    }

                    @Override
                    public void onError(String s, String s1) {

                    }
                });
                try {
                    // The remaining count is checked instead of await's return value; a count
                    // above zero means the timeout passed.
                    latch.await(5000, TimeUnit.MILLISECONDS);
                    if (latch.getCount() > 0) {
                        return false;
                    }
                    // Texts are filled only after both images are in place, so a failed render
                    // does no text work.
                    fillPosterTexts(context, parent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * During a seckill, the price range comes from the sale prices and the title from the seckill
     * data; otherwise the range comes from the pro prices and priceProTitle. If either end of the
     * range is negative, the maximum falls back to the single price and the minimum is kept. For
     * example, min -1, max 3000 and pricePro 2500 give price 2500 and oriPrice null, while min
     * 1000 and max 2000 give price 2000 and oriPrice 1000.
     */
    private void fillPosterTexts(Context context, View parent) {
        TextView priceTitleTv = parent.findViewById(R.id.share_price_title);
        TextView descTv = parent.findViewById(R.id.share_desc);
        TextView sideDescTv = parent.findViewById(R.id.side_desc);
        TextView goodsTitleTv = parent.findViewById(R.id.share_goods_title);

        Long price = null;
        Long oriPrice = null;
        String priceTitle = null;

        if (MallUtils.isSecKilling(shareData.secData)) {
            long minSalePrice = shareData.minSalePrice;
            long maxSalePrice = shareData.maxSalePrice;
            if (minSalePrice < 0 || maxSalePrice < 0) {
                maxSalePrice = shareData.secKillPrice;
            }
            if (maxSalePrice >= 0) price = maxSalePrice;
            if (minSalePrice >= 0) oriPrice = minSalePrice;
            if (shareData.secData != null) {
                priceTitle = shareData.secData.getSecKillPriceTitle();
            }
        } else {
            long minPricePro = shareData.minPricePro;
            long maxPricePro = shareData.maxPricePro;
            if (minPricePro < 0 || maxPricePro < 0) {
                maxPricePro = shareData.pricePro;
            }
            if (maxPricePro >= 0) price = maxPricePro;
            if (minPricePro >= 0) oriPrice = minPricePro;
            priceTitle = shareData.priceProTitle;
        }

        // An empty price title hides its view instead of showing blank space.
        if (!TextUtils.isEmpty(priceTitle)) {
            priceTitleTv.setText(priceTitle);
            DWViewUtils.setViewVisible(priceTitleTv);
        } else {
            DWViewUtils.setViewGone(priceTitleTv);
        }
        fillPriceViews(context, parent, price, oriPrice);

        goodsTitleTv.setText(shareData.title);
        if (!TextUtils.isEmpty(shareData.desc)) {
            descTv.setText(shareData.desc);
        } else {
            descTv.setText(" ");
        }
        // The side text uses titleSideDes first. Without it, a sales volume of at least 5000 is
        // shown, and below that a fixed resource string is used.
        if (!TextUtils.isEmpty(shareData.titleSideDes)) {
            sideDescTv.setText(shareData.titleSideDes);
        } else if (shareData.saleVolume >= 5000) {
            sideDescTv.setText(MallUtils.getSaleVolumeStr(context, shareData.saleVolume));
        } else {
            sideDescTv.setText(context.getResources().getString(R.string.str_mall_share_screen_shot_right_text));
        }
    }

    /**
     * The main price text prefers oriPrice (the range minimum), then price, then shareData.price
     * unless it is -1. The chosen value is divided by 100 and formatted with getPriceFormat. The
     * range view is shown only when both values exist and differ. For example, oriPrice 1000 and
     * price 2000 show 10.0 with the range view visible, while 2000 and 2000 hide it.
     */
    private void fillPriceViews(Context context, View parent, Long price, Long oriPrice) {
        TextView priceTv = parent.findViewById(R.id.share_price);
        TextView priceSymbolTv = parent.findViewById(R.id.share_price_range);
        TextView priceOriTv = parent.findViewById(R.id.share_price_ori);
        // setFlags replaces all paint flags, so anti-aliasing is set together with strike-through
        // to keep it.
        priceOriTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The second element of the setPrice result is the struck-through original price; an empty
        // string hides that view.
        String priceOriStr = MallUtils.setPrice(context, true, shareData.price, price, oriPrice)[1];

        String priceStr = "";
        if (oriPrice != null) {
            priceStr = context.getResources().getString(MallUtils.getPriceFormat(oriPrice), (((float) oriPrice) / 100));
        } else if (price != null) {
            priceStr = context.getResources().getString(MallUtils.getPriceFormat(price), (((float) price) / 100));
        } else if (shareData.price != -1) {
            priceStr = context.getResources().getString(MallUtils.getPriceFormat(shareData.price), (((float) shareData.price) / 100));
        }

        boolean priceRangeVisible = oriPrice != null && price != null && oriPrice.longValue() != price.longValue();

        if (!TextUtils.isEmpty(priceStr)) {
            MallUtils.setMallPriceSize(priceTv, priceStr, 0.69f);
            DWViewUtils.setViewVisible(priceTv);
            if (priceRangeVisible) {
                DWViewUtils.setViewVisible(priceSymbolTv);
            } else {
                DWViewUtils.setViewGone(priceSymbolTv);
            }
        } else {
            DWViewUtils.setViewGone(priceTv);
            DWViewUtils.setViewGone(priceSymbolTv);
        }
        if (!TextUtils.isEmpty(priceOriStr)) {
            priceOriTv.setText(priceOriStr);
            DWViewUtils.setViewVisible(priceOriTv);
        } else {
            DWViewUtils.setViewGone(priceOriTv);
        }
    }

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The error is posted to the UI thread. If the activity is gone, no callback is made.
     */
    private void postShareError() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyShareError();
                }
            });
        }
    }

    private void notifyShareError() {
        if (shareListener != null) {
            shareListener.posterShareError();
        }
    }

    /**
     * Prices use -1 as the marker for absent. isCustom starts as true, so the custom layout is
     * used until setData(MallItemData) says otherwise. The private fields are read and written
     * directly by the outer class.
     */
    public static class ShareData {
        public long id;
        public String title;
        public String desc;
        private long pricePro;
        private String priceProTitle;
        private long price;
        private int saleVolume;
        private long maxPricePro;
        private long minPricePro;
        private long maxSalePrice;
        private long minSalePrice;
        private long secKillPrice = -1;

        private String qrCodeImg;
        private MallSeckillData secData;
        private boolean isCustom = true;
        private String titleSideDes;
    }

    /**
     * posterBeforeShare is called on the thread that calls shareIfReady. The other two callbacks
     * are delivered on the activity's UI thread.
     */
    public interface OnShareListener {
        void posterPrepareShare(Bitmap bitmap);
        void posterShareError();
        void posterBeforeShare();
    }
}
