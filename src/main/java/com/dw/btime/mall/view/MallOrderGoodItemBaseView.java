/*
 * Base class for order line-item views. Subclasses inflate a layout and assign the protected view
 * fields, and setInfo fills only the fields that are non-null, so a subclass may leave any of them
 * unset. The item's file list is kept so that thumbTarget applies a loaded drawable only when its
 * request tag belongs to one of the current item's files. When the item has an image page set, the
 * page container replaces the thumbnail, and its content arrives separately through addPageView.
 * If adding that view throws, a bitmap snapshot of the view becomes the container's background.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallOrderGoodItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.List;

public class MallOrderGoodItemBaseView extends LinearLayout {
    protected ImageView mThumbIv;
    protected TextView  mNameTv;
    protected TextView  mPropTv;
    protected TextView  mPriceTv;
    protected TextView mBtimeWalletTv;
    protected TextView  mGiftTv;
    protected TextView  mCountTv;
    protected FrameLayout mPageView;

    /**
     * This field is replaced on each setInfo with a non-null item and read by thumbTarget when an
     * image arrives.
     */
    private List<FileItem> fileItems;

    public MallOrderGoodItemBaseView(Context context) {
        super(context);
    }

    public void setInfo(MallOrderGoodItem item) {
        if(item != null) {
            fileItems = item.getFileItemList();
            if (mNameTv != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    mNameTv.setText(item.title);
                    mNameTv.setVisibility(View.VISIBLE);
                } else {
                    mNameTv.setVisibility(View.GONE);
                    mNameTv.setText("");
                }
            }
            if (mPriceTv != null) {
                // amount is in hundredths, so 12345 becomes 123.45. It is then formatted with
                // "%.2f" in the default locale into str_mall_price.
                float price = ((float) item.amount) / 100;
                mPriceTv.setText(getResources().getString(R.string.str_mall_price,
                        String.format("%.2f", price)));
                // The wallet label is hidden whenever the price view exists.
                if (mBtimeWalletTv != null) {
                    mBtimeWalletTv.setVisibility(View.GONE);
                }
            }
            if (mPropTv != null) {
                // Custom type 4 shows the free-text desc instead of the formatted properties.
                if (item.custom == 4) {
                    if (!TextUtils.isEmpty(item.desc)) {
                        mPropTv.setText(item.desc);
                        mPropTv.setVisibility(View.VISIBLE);
                    } else {
                        mPropTv.setText("");
                        mPropTv.setVisibility(View.GONE);
                    }
                } else {
                    // The property strings are joined with commas and no trailing comma, so
                    // ["Red","L"] becomes "Red,L".
                    String[] propArr = MallGoodItem.getProp(getContext(), item.propSet);
                    if (propArr != null && propArr.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < propArr.length; i++) {
                            if (i == propArr.length - 1) {
                                sb.append(propArr[i]);
                            } else {
                                sb.append(propArr[i] + ",");
                            }
                        }
                        mPropTv.setText(sb.toString());
                        mPropTv.setVisibility(View.VISIBLE);
                    } else {
                        mPropTv.setText("");
                        mPropTv.setVisibility(View.GONE);
                    }
                }
            }
            if (mGiftTv != null) {
                if (!TextUtils.isEmpty(item.remark)) {
                    mGiftTv.setText(item.remark);
                    mGiftTv.setVisibility(View.VISIBLE);
                } else {
                    mGiftTv.setText("");
                    mGiftTv.setVisibility(View.GONE);
                }
            }
            if (mCountTv != null) {
                // The count is shown with an "x" prefix, so 2 becomes "x2".
                mCountTv.setText("x" + item.num);
            }

            if (mThumbIv != null && mPageView != null) {
                // With image pages, the container is shown but left unchanged here. Without them,
                // it is emptied so that page views from a previous item don't remain.
                if (item.imgPageSet != null) {
                    mPageView.setVisibility(VISIBLE);
                    mThumbIv.setVisibility(View.GONE);
                }else{
                    mPageView.removeAllViews();
                    mPageView.setVisibility(View.GONE);
                    mThumbIv.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void addPageView(MallImgPageView pageView) {
        if (pageView != null && mPageView != null) {
            mPageView.removeAllViews();
            // addView throws when, for example, pageView already has a parent. In that case a
            // static snapshot of it is shown instead.
            try {
                mPageView.addView(pageView);
            }catch (Exception e){
                snapshotToBackground(pageView);
            }
        }
    }

    /**
     * 将页面视图截图后设为容器背景
     */
    private void snapshotToBackground(MallImgPageView pageView) {
        if (mPageView != null && pageView != null) {
            try {
                // The cache bitmap is copied to a mutable ARGB_8888 bitmap before
                // destroyDrawingCache, because destroying the cache frees the original bitmap.
                pageView.setDrawingCacheEnabled(true); // 打开截图
                Bitmap bitmap = pageView.getDrawingCache();
                if (bitmap != null) {
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    pageView.destroyDrawingCache();
                    pageView.setDrawingCacheEnabled(false); // 关闭截图
                    mPageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null drawable falls back to the thumb_color resource.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            mThumbIv.setImageDrawable(thumb);
        } else {
            mThumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * This returns the single shared target, which is to be passed to image requests for this
     * row's thumbnail.
     */
    public ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }

    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int requestTag) {
            refreshThumb(data, requestTag);
        }

        public void refreshThumb(Drawable drawable, int requestTag) {
            if (fileItems != null) {
                // The drawable is applied only if some current file item has the callback's
                // request tag. If several match, setThumb simply runs again with the same
                // drawable.
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        setThumb(drawable);
                    }
                }
            }
        }
    };
}
