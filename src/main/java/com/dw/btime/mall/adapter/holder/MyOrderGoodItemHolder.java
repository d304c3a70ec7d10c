/*
 * Binds one purchased good inside an order card: name, properties, price, count, after-sale
 * status, an optional tag, the divider line, and either a thumbnail or a paged image view. setInfo
 * fills the text and layout state, and callers then supply the image through addPageView or
 * loadImage. loadImage must come after setInfo, because setInfo clears the tracked file item and
 * would drop the result. The thumbnail target compares request tags with that tracked item, so a
 * result for a good the holder no longer shows is ignored. Several steps in setInfo read view
 * state set by earlier steps, so their order matters.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class MyOrderGoodItemHolder extends BaseRecyclerHolder {
    /**
     * The file item whose image this holder currently expects. It is null until loadImage runs and
     * is reset by every setInfo.
     */
    private FileItem fileItem;
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int requestTag) {
            setThumbIfCurrent(resource, requestTag);
        }

        public void setThumbIfCurrent(Drawable result, int requestTag) {
            // Only a result whose request tag matches the current item is shown. After a rebind to
            // another good, or before loadImage, the result is ignored.
            if (fileItem != null && fileItem.requestTag == requestTag) {
                setThumb(result);
            }
        }
    };

    private FrameLayout pageContainer;
    private ImageView thumbView;
    private TextView nameView;
    private TextView propView;
    private TextView priceView;
    private TextView walletView;
    private TextView countView;
    private ImageView lineView;
    private TextView returnView;
    private TextView farawayView;
    private View propContainer;
    private TextView tagView;


    public MyOrderGoodItemHolder(View view) {
        super(view);
        pageContainer = (FrameLayout) findViewById(R.id.page);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        propView = (TextView) findViewById(R.id.tv_prop);
        priceView = (TextView) findViewById(R.id.tv_price);
        walletView = (TextView) findViewById(R.id.tv_btime_wallet);
        countView = (TextView) findViewById(R.id.tv_count);
        lineView = (ImageView) findViewById(R.id.iv_line);
        returnView = (TextView) findViewById(R.id.return_tv);
        farawayView = (TextView) findViewById(R.id.faraway_tv);
        propContainer = findViewById(R.id.prop_view);
        tagView = (TextView) findViewById(R.id.order_good_tag);
    }

    public void setInfo(MallGoodItem good) {
        if (good != null) {
            // Cleared so a late result for the previous good no longer matches; loadImage sets it again.
            fileItem = null;
            setName(good.title);
            setPrice(good.amount);
            setProp(good);
            if (countView != null) {
                // Shows the quantity with an x prefix, so 3 becomes "x3".
                countView.setText("x" + good.num);
            }
            if (thumbView != null && pageContainer != null) {
                // A paged image set hides the thumbnail and waits for addPageView. Otherwise the
                // old page views are removed, so a reused holder does not keep the previous good's
                // pages.
                if (good.imgPageSet != null) {
                    pageContainer.setVisibility(View.VISIBLE);
                    thumbView.setVisibility(View.GONE);
                } else {
                    pageContainer.removeAllViews();
                    pageContainer.setVisibility(View.GONE);
                    thumbView.setVisibility(View.VISIBLE);
                }
            }
            setReturnStatus(good.afterSaleStatus);

            // The good's remark, when present, overrides the default faraway tip text.
            String farawayTip = getResources().getString(R.string.str_mall_faraway_local_tip);
            if (!TextUtils.isEmpty(good.remark)) {
                farawayTip = good.remark;
            }
            if (MallUtils.isFarawayLocal(good.status)) {
                farawayView.setText(farawayTip);
                farawayView.setVisibility(View.VISIBLE);
                propView.setVisibility(View.GONE);
                updateTextColor(false);
            } else {
                farawayView.setVisibility(View.GONE);
                // Relies on setProp having run above: the property line shows only if it received
                // text.
                propView.setVisibility(TextUtils.isEmpty(propView.getText()) ? View.GONE : View.VISIBLE);
                updateTextColor(true);
            }
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            if (lineParams == null) {
                lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            // Sets the default divider state; updateLineMargin below may change the margin or hide
            // the line.
            lineParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big);
            lineView.setLayoutParams(lineParams);
            DWViewUtils.setViewVisible(lineView);

            if (!TextUtils.isEmpty(good.tag)) {
                DWViewUtils.setViewVisible(tagView);
                DWViewUtils.setTextView(tagView, good.tag);
            } else {
                DWViewUtils.setViewGone(tagView);
            }

            // Must follow setReturnStatus, because it anchors the property block according to
            // whether the return label is visible.
            updatePropLayout();

            updateLineMargin(good);
        }
    }

    public void addPageView(MallImgPageView pageView) {
        if (pageView != null) {
            if (pageContainer != null) {
                // Clears the container before adding, so only one page view is shown.
                pageContainer.removeAllViews();
                try {
                    pageContainer.addView(pageView);
                } catch (Exception e) {
                    // If the view cannot be added, a bitmap snapshot of it becomes the container
                    // background instead.
                    setPageSnapshotBackground(pageView);
                }
            }
        }
    }

    /**
     * Records the target display size on the item before loading. The item becomes the one whose
     * results thumbTarget accepts.
     */
    public void loadImage(FileItem fileItem, int width, int height) {
        fileItem.displayWidth = width;
        fileItem.displayHeight = height;
        this.fileItem = fileItem;
        ImageLoaderUtil.loadImage(getContext(), this.fileItem, thumbTarget);
    }

    public void setThumb(Drawable resource) {
        if (resource != null) {
            thumbView.setImageDrawable(resource);
        } else {
            // A null result shows the thumb colour as a placeholder fill.
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    private void setPageSnapshotBackground(MallImgPageView pageView) {
        if (pageContainer == null || pageView == null) return;
        try {
            pageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = pageView.getDrawingCache();
            if (bitmap != null) {
                // Copies the cached bitmap before destroying the cache, so the background keeps
                // its own bitmap after the drawing cache is released.
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                pageView.destroyDrawingCache();
                pageView.setDrawingCacheEnabled(false);
                pageContainer.setBackground(new BitmapDrawable(getResources(), copy));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setReturnStatus(int status) {
        // Each bind first resets visibility, click listener, background, padding and colour,
        // because the holder is reused for goods with different statuses.
        if (returnView == null) return;
        returnView.setVisibility(View.VISIBLE);
        returnView.setOnClickListener(null);
        returnView.setBackgroundResource(R.color.bg_card_item);
        returnView.setPadding(0, 0, 0, 0);
        returnView.setTextColor(getResources().getColor(R.color.text_normal));
        // Status 0 and any code not listed hide the label. Codes do not map to strings in numeric
        // order: 3 shows status5 and 10 shows status3, so check the table when adding a code.
        switch (status) {
            case 0:
                returnView.setVisibility(View.GONE);
                break;
            case 1:
                returnView.setText(R.string.str_return_apply_status1);
                returnView.setTextColor(getResources().getColor(R.color.text_normal));
                returnView.setBackgroundResource(R.drawable.bg_mall_return_gray);

                // this state is styled but not shown
                returnView.setVisibility(View.GONE);
                break;
            case 2:
                returnView.setText(R.string.str_return_apply_status2);
                break;
            case 3:
                returnView.setText(R.string.str_return_apply_status5);
                break;
            case 4:
                returnView.setText(R.string.str_return_apply_status4);
                break;
            case 6:
                returnView.setText(R.string.str_return_apply_status6);
                break;
            case 7:
                returnView.setText(R.string.str_return_apply_status9);
                break;
            case 8:
                returnView.setText(R.string.str_return_apply_status7);
                break;
            case 9:
                returnView.setText(R.string.str_return_apply_status8);
                break;
            case 10:
                returnView.setText(R.string.str_return_apply_status3);
                break;
            case 16:
                returnView.setText(R.string.str_return_apply_status10);
                break;
            default:
                returnView.setVisibility(View.GONE);
                break;
        }
    }

    private void updateTextColor(boolean brand) {
        if (nameView == null || priceView == null || countView == null) return;
        // Normal goods get the regular colour on name and price, and faraway goods get the assist
        // colour. The count uses the assist colour in both cases.
        int textColor = getResources().getColor(brand ? R.color.text_normal : R.color.text_assist);
        int tagColor = getResources().getColor(brand ? R.color.text_assist : R.color.text_assist);
        nameView.setTextColor(textColor);
        priceView.setTextColor(textColor);
        countView.setTextColor(tagColor);
    }

    private void updatePropLayout() {
        if (propContainer == null) return;
        if (returnView == null) return;
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) propContainer.getLayoutParams();
        if (lp != null) {
            // addRule replaces the earlier LEFT_OF anchor. The property block ends at the return
            // label when that label shows, and at the right-hand view otherwise.
            if (returnView.getVisibility() == View.VISIBLE) {
                lp.addRule(RelativeLayout.LEFT_OF, R.id.return_tv);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, R.id.right);
            }
            propContainer.setLayoutParams(lp);
        }
    }

    private void updateLineMargin(MallGoodItem good) {
        // With at most two goods, or with all goods expanded, the last good gets no divider margin
        // and the others get the big margin. In a collapsed list of more than two, the good at
        // position 1 has no line at all. With 5 goods collapsed, position 0 gets the big margin
        // and position 1 hides the line.
        if (good.orderGoodSize <= 2) {
            if (good.position == good.orderGoodSize - 1) {
                setLineMargin(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_none), true);
            } else {
                setLineMargin(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
            }
        } else {
            if (good.isAllExpandedInOrder) {
                if (good.orderGoodSize - 1 == good.position) {
                    setLineMargin(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_none), true);
                } else {
                    setLineMargin(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
                }
            } else {
                if (1 == good.position) {
                    setLineMargin(0, false);
                } else {
                    setLineMargin(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
                }
            }
        }
    }

    private void setLineMargin(int marginLeft, boolean visible) {
        if (lineView == null)
            return;
        // Hiding returns early and leaves the old margin in place until the next visible call.
        if (!visible) {
            lineView.setVisibility(View.GONE);
            return;
        }
        lineView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        if (lineParams == null) {
            lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        lineParams.leftMargin = marginLeft;
        lineView.setLayoutParams(lineParams);
    }

    private void setName(String name) {
        if (nameView == null)
            return;
        // An empty name hides the view and clears its text.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
            nameView.setText("");
        }
    }

    private void setPrice(long amount) {
        if (priceView != null) {
            // The amount is divided by 100 and shown to two decimals, so 12990 becomes "129.90"
            // inside the price string. The wallet line is always hidden here.
            priceView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", amount / 100.0f)));

            if (walletView != null) {
                walletView.setVisibility(View.GONE);
            }
        }
    }

    private void setProp(MallGoodItem good) {
        if (good == null)
            return;
        if (propView != null) {
            // Custom type 4 shows the description in place of properties.
            if (good.custom == 4) {
                if (!TextUtils.isEmpty(good.desc)) {
                    propView.setText(good.desc);
                    propView.setVisibility(View.VISIBLE);
                } else {
                    propView.setText("");
                    propView.setVisibility(View.GONE);
                }
            } else {
                // Parsed property values are joined with commas, so ["Red", "L"] becomes "Red,L".
                // If parsing yields nothing, the raw propSet string is shown, and an empty propSet
                // hides the view.
                String[] res = MallGoodItem.getProp(getContext(), good.propSet);
                if (res != null && res.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < res.length; ++i) {
                        if (i == res.length - 1) {
                            builder.append(res[i]);
                        } else {
                            builder.append(res[i]);
                            builder.append(",");
                        }
                    }
                    propView.setText(builder.toString());
                    propView.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(good.propSet)) {
                        propView.setText(good.propSet);
                        propView.setVisibility(View.VISIBLE);
                    } else {
                        propView.setText("");
                        propView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
