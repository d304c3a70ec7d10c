/*
 * Drives a floating banner image on a mall page. It shows a MallFloatedBanner's picture, reacts to
 * taps according to the banner type, and logs exposure and clicks to AliAnalytics under the page
 * name. The constructor subscribes to the coupon-add result message and unBind unsubscribes, so
 * the two must be paired. bind must run before a banner is loaded, because loading, showing and
 * tap handling all go through the ImageView and root view it looks up. A successful coupon-add
 * response carries a new banner, which replaces the one shown.
 */
package com.dw.btime.mall.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.MallBannerCouponAddRes;
import com.dw.btime.dto.mall.MallFloatedBanner;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

public class BannerCartHelper {
    private Context context;
    private String pageName;
    private View rootView;
    private ImageView bannerImage;
    private OnFloatBannerClickListener clickListener;
    /**
     * Optional flag; when it is null, analytics calls get no extra info map.
     */
    private Boolean extFlag;
    private MallFloatedBanner floatedBanner;

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // arg1 of 0 means success. Toasts appear only while this helper's context is the top
            // activity, so a page in the background stays silent.
            if (msg.arg1 == 0) { //ok
                MallBannerCouponAddRes response = (MallBannerCouponAddRes) msg.obj;
                if (response != null) {
                    loadFloatBanner(response.getBanner());
                }
                if ((context == ActivityStack.getTopActivity())) {
                    ToastUtils.show(context, DWUtils.getMsgInfo(msg));
                }
            } else {
                if ((context == ActivityStack.getTopActivity())) {
                    // Network failures get a fixed message; other failures get the text DWUtils
                    // extracts from the message.
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ToastUtils.show(context, R.string.err_network);
                    } else {
                        ToastUtils.show(context, DWUtils.getErrorInfo(msg));
                    }
                }
            }
        }
    };

    public BannerCartHelper(Context context,String pageName){
        this.context = context;
        this.pageName = pageName;
        registerReceiver();
    }

    public BannerCartHelper(Context context,String pageName,Boolean extFlag){
        this.context = context;
        this.pageName = pageName;
        this.extFlag = extFlag;
        registerReceiver();
    }

    private void registerReceiver() {
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/mall/homepage/banner/coupon/add", messageListener);
    }

    public void bind(View rootView,OnFloatBannerClickListener clickListener){
        this.clickListener = clickListener;
        this.rootView = rootView;
        bannerImage = (ImageView) rootView.findViewById(R.id.float_banner_iv);
        // Type 1 asks MallMgr to add the banner's coupon, and the result arrives later through
        // messageListener. Type 2 hands the banner URL to the page's listener. Other non-null
        // types do nothing but are still logged as clicks.
        View.OnClickListener listener = ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatedBanner != null && floatedBanner.getType() != null) {
                    if (floatedBanner.getType() == 1) {
                        MallMgr.getInstance().requestAddCoupon(floatedBanner.getCouponKey());
                    } else if (floatedBanner.getType() == 2) {
                        if (BannerCartHelper.this.clickListener != null) {
                            BannerCartHelper.this.clickListener.onFloatBannerClick(floatedBanner.getUrl());
                        }
                    }
                    logClick();
                }
            }
        });
        bannerImage.setOnClickListener(listener);
    }

    /**
     * Only the message receiver, the views and the listener are released; the stored banner and
     * context stay.
     */
    public void unBind(){
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
        rootView = null;
        bannerImage = null;
        clickListener = null;
    }

    public void loadFloatBanner(MallFloatedBanner banner) {
        // A null banner or an empty image URL hides the view; a non-null banner is stored first
        // either way.
        if (banner != null) {
            floatedBanner = banner;
            String url = banner.getImg();
            if (!TextUtils.isEmpty(url)) {
                FileItem fileItem = new FileItem(0, 0, 0, String.valueOf(System.currentTimeMillis()));
                fileItem.setData(url);
                // The loader is given the fixed float-banner size from dimens as its display size.
                fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.mall_float_banner_width);
                fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.mall_float_banner_height);
                fileItem.isThumb = false;
                ImageLoaderUtil.loadImage(context, fileItem, imageTarget);
            } else {
                ViewUtils.setViewGone(bannerImage);
            }
        } else {
            ViewUtils.setViewGone(bannerImage);
        }
    }

    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        public void showBanner(Drawable drawable, int position) {
            // Exposure is reported only when the view goes from hidden to shown, so reloading an
            // already visible banner is not counted twice.
            boolean isOldVisible = DWViewUtils.isViewVisible(bannerImage);
            DWViewUtils.setViewVisible(bannerImage);
            if (!isOldVisible) {
                HashMap extAb = null;
                if (extFlag != null) {
                    extAb = MallUtils.getExtInfo(extFlag);
                }
                AliAnalytics.instance.monitorMallView(bannerImage, pageName, floatedBanner.getLogTrackInfo(), extAb);
            }
            if (null != bannerImage) {
                bannerImage.setImageDrawable(drawable);
            }
        }

        @Override
        public void loadResult(Drawable drawable, int i) {
            showBanner(drawable, i);
        }

        // Failed loads leave the view as it was, so a banner hidden before stays hidden.
        @Override
        public void loadError(Drawable drawable, int i) {

        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {

        }
    };

    /**
     * Acts on the root view set by bind.
     */
    public void setCartFloatViewVisible(boolean isVisible) {
        MallUtils.setCartVisible(rootView, isVisible);
    }

    private void logClick() {
        if (floatedBanner != null) {
            HashMap extAb = null;
            if (extFlag != null) {
                extAb = MallUtils.getExtInfo(extFlag);
            }
            AliAnalytics.logMallV3(pageName, "Click", floatedBanner.getLogTrackInfo(), extAb);
        }
    }

    public interface OnFloatBannerClickListener {
        void onFloatBannerClick(String schema);
    }
}
