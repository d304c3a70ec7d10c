/*
 * Builds a share poster bitmap for a goods item. It fetches the item's share details synchronously
 * from MallMgr to get a QR image URL, fills an inflated layout with the title, the goods image and
 * the QR image, and draws the laid-out view into a bitmap. The call blocks while the detail
 * request runs and for up to five seconds while both images download, so the calling thread waits
 * that long. A missing input, a failed request or an image that does not arrive in time yields
 * null instead of a partial poster.
 */
package com.dw.btime.mall.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.mall.ShareDetailRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class H5WXTimelineShareMgr {

    public static Bitmap createH5Poster(final Context context, String goodsTitle, String goodsImg, boolean hasTitle, long numIId) {
        if (context == null) {
            return null;
        }
        ShareDetailRes response = MallMgr.getInstance().requestShareDetailDataSync(numIId, 2);
        if (response == null || response.getData() == null) {
            return null;
        }
        String shortUrl = response.getData().getQrCodeImg();
        int width = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_width);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_h5_height);
        final int thumbSize = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_thumb_size);
        final int qrSize = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_qr_h5_size_a);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.share_screen_shot_h5_plan_a, null);
        View logoIcon = contentView.findViewById(R.id.share_title_iv);
        View logoText = contentView.findViewById(R.id.share_title_tv);
        // Without the title, the logo views are hidden and the shorter no-logo height is used;
        // with it, the height stays the standard H5 height read above.
        if (hasTitle) {
            height = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_h5_height);
            DWViewUtils.setViewVisible(logoIcon);
            DWViewUtils.setViewVisible(logoText);
        } else {
            height = context.getResources().getDimensionPixelOffset(R.dimen.mall_share_screen_shot_h5_height_no_logo);
            DWViewUtils.setViewGone(logoIcon);
            DWViewUtils.setViewGone(logoText);
        }
        // The view has no parent, so these params only record the poster size; the actual size is
        // forced later by measure.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        final ImageView thumbView = (ImageView) contentView.findViewById(R.id.share_thumb);
        final ImageView qrView = (ImageView) contentView.findViewById(R.id.share_qr);
        TextView titleView = (TextView) contentView.findViewById(R.id.share_goods_title);
        titleView.setText(goodsTitle);

        // Counts down once per successful download, one for the goods image and one for the QR
        // code. A failed download never counts down, so await then runs to its timeout.
        final CountDownLatch latch = new CountDownLatch(2);
        // Both URLs are required; if either is empty, no download starts and null is returned.
        if (!TextUtils.isEmpty(goodsImg) && !TextUtils.isEmpty(shortUrl)) {
            MallUtils.downLoadImgWithOutFile(goodsImg, thumbSize, thumbSize, new OnDownloadListener() {
                @Override
                public void onProgress(String url, int progress, int total) {

                }

                @Override
                public void onDownload(int tag, boolean success, Bitmap bitmap, String url) {
                    if (success) {
                        if (thumbView != null && latch != null) {
                            thumbView.setImageBitmap(bitmap);
                            latch.countDown();
                        }
                    }
                }

                @Override
                public void onError(String url, String error) {

                }
            });
            MallUtils.downLoadImgWithOutFile(shortUrl, qrSize, qrSize, new OnDownloadListener() {
                @Override
                public void onProgress(String url, int progress, int total) {

                }

                @Override
                public void onDownload(int tag, boolean success, Bitmap bitmap, String url) {
                    if (success) {
                        if (qrView != null && latch != null) {
                            qrView.setImageBitmap(bitmap);
                            latch.countDown();
                        }
                    }
                }

                @Override
                public void onError(String url, String error) {

                }
            });
            try {
                latch.await(5000, TimeUnit.MILLISECONDS);
                // A count above 0 after the wait means at least one image failed or took longer
                // than 5000 ms, and the poster is dropped.
                if (latch.getCount() > 0) {
                    return null;
                }
                contentView.setDrawingCacheEnabled(true);
                contentView.buildDrawingCache();
                // Exact measure specs force the detached view to width × height before layout
                // places it at the origin, so draw has real bounds.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                contentView.layout(0, 0, width, height);
                // ARGB_8888 uses 4 bytes per pixel, so a 750 × 1334 poster takes 750 × 1334 × 4 =
                // 4,002,000 bytes, about 4 MB.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                contentView.draw(canvas);
                contentView.setDrawingCacheEnabled(false);
                contentView.destroyDrawingCache();
                return bitmap;

            } catch (Exception e) {
                // Restores the interrupt flag that await clears when it throws, so callers up the
                // stack can still see the interruption.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
            }

        }
        return null;
    }

}
