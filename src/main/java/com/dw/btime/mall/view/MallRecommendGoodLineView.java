/*
 * Binds a two-column row of mall goods, one product per half, each half showing a sized thumbnail
 * container, title, price with optional prefix, tags, a sold-out marker and optionally an
 * add-to-cart icon. setInfo(MallDoubleRecommItem, …) first sizes both items' images from the given
 * screen width, gives both the same photo height, and then fills each half through setLeftInfo and
 * setRightInfo. setInfo(MallAddOnGoodItem, boolean) instead fills a single half per call, taking
 * its column width from the device screen width. Taps on a half report the id, custom value and
 * tracking string stored by the latest bind to an OnItemClickListener. Thumbnail drawables arrive
 * separately through the ITarget objects from getLeftThumb and getRightThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallAddOnGoodItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;

/**
 * Every child view is looked up in onFinishInflate, which Android calls only after inflating from
 * XML, so the row must come from a layout holding these ids before any setInfo or click can run.
 */
public class MallRecommendGoodLineView extends LinearLayout {

    private View leftView;
    private View rightView;

    private ImageView leftThumbView;
    private View leftSaleOutView;
    private ImageView leftFrameView;
    private ImageView leftAddCartView;
    private ImageView leftGoodTagImage;
    private TextView leftTitleView;
    private TextView leftPriceView;
    private MonitorTextView leftDescView;
    private MonitorTextView leftFullReductionView;
    private MonitorTextView leftMallGoodTag;
    private FrameLayout leftThumbContainer;
    private TextView leftPricePrefixView;
    /**
     * Together with leftCustom and leftLogTrackInfo, this caches the last bound left product for
     * the click callback; the add-on bind sets the id and tracking string but leaves leftCustom at
     * its earlier value.
     */
    private long leftItemId;
    private int leftCustom;
    private TextView leftRmbView;
    private String leftLogTrackInfo;

    private ImageView rightThumbView;
    private View rightSaleOutView;
    private ImageView rightFrameView;
    private ImageView rightAddCartView;
    private ImageView rightGoodTagImage;
    private TextView rightTitleView;
    private TextView rightPriceView;
    private TextView rightPricePrefixView;
    private MonitorTextView rightDescView;
    private TextView rightRmbView;
    private MonitorTextView rightFullReductionView;
    private MonitorTextView rightMallGoodTag;
    private FrameLayout rightThumbContainer;
    private long rightItemId;
    private int rightCustom;
    private String rightLogTrackInfo;
    /**
     * Subtracted twice, once per outer side, when the row width is split into two columns.
     */
    private int itemPadding;
    private View leftInfoLayout;
    private View rightInfoLayout;
    /**
     * These three dp insets are converted to pixels once in onFinishInflate, and
     * applyBackgroundStyle chooses between them for the info blocks.
     */
    private int horizontalPaddingSmall;
    private int bottomPaddingSmall;
    private int bottomPaddingLarge;

    public MallRecommendGoodLineView(Context context) {
        super(context);
    }

    public MallRecommendGoodLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallRecommendGoodLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftView = findViewById(R.id.view_left);
        rightView = findViewById(R.id.view_right);
        // The price prefix and currency views are looked up on the whole row, not inside leftView,
        // so their ids only need to exist somewhere in this layout.
        leftPricePrefixView = findViewById(R.id.tv_price_left_prefix);
        leftRmbView = findViewById(R.id.tv_left_rmb);
        leftThumbView = leftView.findViewById(R.id.iv_thumb_left);
        leftSaleOutView = leftView.findViewById(R.id.tv_sale_out_left);
        leftFrameView = leftView.findViewById(R.id.iv_left_frame);
        leftTitleView = leftView.findViewById(R.id.tv_title_left);
        leftPriceView = leftView.findViewById(R.id.tv_price_left);
        leftDescView = leftView.findViewById(R.id.tv_good_desc_left);
        leftAddCartView = leftView.findViewById(R.id.iv_add_cart_left);
        leftFullReductionView = leftView.findViewById(R.id.tv_tip_left);
        leftGoodTagImage = leftView.findViewById(R.id.mall_tag_iv_left);
        leftThumbContainer = leftView.findViewById(R.id.fl_left);
        leftMallGoodTag = leftView.findViewById(R.id.left_mall_good_tag);
        leftInfoLayout = leftView.findViewById(R.id.left_info_ll);

        rightPricePrefixView = findViewById(R.id.tv_price_right_prefix);
        rightRmbView = findViewById(R.id.tv_right_rmb);
        rightThumbView = rightView.findViewById(R.id.iv_thumb_right);
        rightSaleOutView = rightView.findViewById(R.id.tv_sale_out_right);
        rightFrameView = rightView.findViewById(R.id.iv_right_frame);
        rightTitleView = rightView.findViewById(R.id.tv_title_right);
        rightPriceView = rightView.findViewById(R.id.tv_price_right);
        rightDescView = rightView.findViewById(R.id.tv_good_desc_right);
        rightAddCartView = rightView.findViewById(R.id.iv_add_cart_right);
        rightFullReductionView = rightView.findViewById(R.id.tv_tip_right);
        rightGoodTagImage = rightView.findViewById(R.id.mall_tag_iv_right);
        rightThumbContainer = rightView.findViewById(R.id.fl_right);
        rightMallGoodTag = rightView.findViewById(R.id.right_mall_good_tag);
        rightInfoLayout = rightView.findViewById(R.id.right_info_ll);

        // 9, 7 and 17 dp become pixels for the current density, e.g. 27, 21 and 51 px at density
        // 3.
        itemPadding = getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding);
        horizontalPaddingSmall = BTScreenUtils.dp2px(getContext(), 9.0F);
        bottomPaddingSmall = BTScreenUtils.dp2px(getContext(), 7.0F);
        bottomPaddingLarge = BTScreenUtils.dp2px(getContext(), 17.0F);

        // Each half is clickable as a whole; the handlers read the cached fields at tap time, so a
        // rebind changes what a later tap reports.
        leftView.setOnClickListener(view -> onLeftClicked(view));
        rightView.setOnClickListener(view -> onRightClicked(view));
    }

    /**
     * Does nothing until setOnItemClickListener is called; before any left bind it sends 0, 0 and
     * null, the field defaults.
     */
    private void onLeftClicked(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(leftItemId, leftCustom, leftLogTrackInfo);
        }
    }

    private void onRightClicked(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(rightItemId, rightCustom, rightLogTrackInfo);
        }
    }

    /**
     * Order matters: the sizes are written into the data items first, because setLeftInfo and
     * setRightInfo read photoWidth and photoHeight from them. The computed sizes stay on the
     * passed items after this call. A null data changes nothing in the row.
     */
    public void setInfo(MallDoubleRecommItem data, int screenWidth, boolean hasBottomMargin, boolean hideIAmge) {
        if (data != null) {
            applyBackgroundStyle(data.needBackground, data.isFirst);
            setFileItemSizes(data.recommItem1, screenWidth, itemPadding, hideIAmge);
            setFileItemSizes(data.recommItem2, screenWidth, itemPadding, hideIAmge);

            // Both photos get the taller height so the two thumbnails line up, e.g. 300 and 240
            // give 300 to both. If only one item has a positive height, that height is used for
            // both; if neither does, both become 0. When images are hidden this step is skipped
            // and setFileItemSizes has already made them square.
            if (!hideIAmge) {
                int height1 = data.recommItem1 != null ? data.recommItem1.photoHeight : 0;
                int height2 = data.recommItem2 != null ? data.recommItem2.photoHeight : 0;
                int maxHeight = 0;
                if (height1 > 0 && height2 > 0) {
                    maxHeight = Math.max(height1, height2);
                } else if (height1 > 0) {
                    maxHeight = height1;
                } else if (height2 > 0) {
                    maxHeight = height2;
                }

                if (data.recommItem1 != null) {
                    data.recommItem1.photoHeight = maxHeight;
                }
                if (data.recommItem2 != null) {
                    data.recommItem2.photoHeight = maxHeight;
                }
            }

            // Only the bottom padding changes, to 28 dp or 0; the other three sides keep their
            // current values.
            if (hasBottomMargin) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                        BTScreenUtils.dp2px(getContext(), 28.0F));
            } else {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            }

            setLeftInfo(data.recommItem1);
            setRightInfo(data.recommItem2);

            // The frame images are hidden after every bind, whatever the data holds.
            leftFrameView.setVisibility(GONE);
            rightFrameView.setVisibility(GONE);
        }
    }

    /**
     * A missing item makes the half INVISIBLE, not GONE, so it still takes up its column and the
     * other half keeps its position.
     */
    private void setLeftInfo(final MallRecommItem leftData) {
        if (leftData != null) {
            leftCustom = leftData.custom;
            leftItemId = leftData.num_iid;
            leftLogTrackInfo = leftData.logTrackInfoV2;
            leftView.setVisibility(VISIBLE);
            DWViewUtils.setTextView(leftTitleView, leftData.title);
            // A price_pro of -1 means price is used; if the chosen value is still -1, both the
            // price and the currency view are hidden. The amount is divided by 100 before
            // formatting, e.g. 1990 is passed as 19.9 to the format string that
            // getPriceFormatNoChar picks.
            long price = leftData.price_pro == -1L ? leftData.price : leftData.price_pro;
            if (!TextUtils.isEmpty(leftData.priceProTitle)) {
                ViewUtils.setViewVisible(leftPricePrefixView);
                leftPricePrefixView.setText(leftData.priceProTitle);
            } else {
                ViewUtils.setViewGone(leftPricePrefixView);
            }
            if (-1L == price) {
                ViewUtils.setViewGone(leftRmbView);
                leftPriceView.setVisibility(View.GONE);
            } else {
                ViewUtils.setViewVisible(leftRmbView);
                leftPriceView.setVisibility(View.VISIBLE);
                String priceStr = getResources().getString(MallUtils.getPriceFormatNoChar(price),
                        price / 100f);
                leftPriceView.setText(MallUtils.addPriceRange(getContext(), priceStr, leftData.priceRange));
            }
            // Tags, description and tag image are placed by MallUtils.addTags; the tag image is
            // sized to the photo width by half of it, e.g. 160 by 80.
            MallGoodsTagsItem item = new MallGoodsTagsItem.Builder()
                    .setData(leftData.pageTagList)
                    .setFullReductionTv(leftFullReductionView)
                    .setGoodTagImage(leftGoodTagImage)
                    .setDescTv(leftDescView)
                    .setDescStr(leftData.desc)
                    .setGoodTagText(leftMallGoodTag)
                    .setImageSize(leftData.photoWidth, leftData.photoWidth / 2)
                    .build();
            MallUtils.addTags(getContext(), item);

            // The cast requires the container's parent to be a LinearLayout. Params are created
            // only if none exist yet; otherwise the existing ones are resized in place and
            // reassigned, so the new size takes effect.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftThumbContainer.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(leftData.photoWidth, leftData.photoHeight);
            } else {
                params.width = leftData.photoWidth;
                params.height = leftData.photoHeight;
            }

            leftThumbContainer.setLayoutParams(params);

            // A quantity of zero or below shows the sold-out overlay.
            if (leftData.quantity <= 0) {
                leftSaleOutView.setVisibility(VISIBLE);
            } else {
                leftSaleOutView.setVisibility(GONE);
            }

            // Reapplies the price color to the left prefix, price and currency views on every
            // bind.
            setNormalStyle(true);
        } else {
            leftView.setVisibility(INVISIBLE);
        }
    }

    private void setRightInfo(final MallRecommItem rightData) {
        if (rightData != null) {
            rightCustom = rightData.custom;
            rightItemId = rightData.num_iid;
            rightLogTrackInfo = rightData.logTrackInfoV2;
            rightView.setVisibility(VISIBLE);
            // An empty title writes "" so a reused row does not keep the previous product's title.
            if (!TextUtils.isEmpty(rightData.title)) {
                rightTitleView.setText(rightData.title);
            } else {
                rightTitleView.setText("");
            }
            // The same price fallback and hiding rule as the left half: -1 in price_pro falls back
            // to price, and -1 in the result hides the price.
            long price = rightData.price_pro == -1L ? rightData.price : rightData.price_pro;
            if (!TextUtils.isEmpty(rightData.priceProTitle)) {
                ViewUtils.setViewVisible(rightPricePrefixView);
                rightPricePrefixView.setText(rightData.priceProTitle);
            } else {
                ViewUtils.setViewGone(rightPricePrefixView);
            }
            if (-1L == price) {
                ViewUtils.setViewGone(rightRmbView);
                rightPriceView.setVisibility(View.GONE);
            } else {
                ViewUtils.setViewVisible(rightRmbView);
                rightPriceView.setVisibility(View.VISIBLE);
                String priceStr = getResources().getString(MallUtils.getPriceFormatNoChar(price),
                        price / 100f);
                rightPriceView.setText(MallUtils.addPriceRange(getContext(), priceStr, rightData.priceRange));
            }
            MallGoodsTagsItem item = new MallGoodsTagsItem.Builder()
                    .setData(rightData.pageTagList)
                    .setFullReductionTv(rightFullReductionView)
                    .setGoodTagImage(rightGoodTagImage)
                    .setDescTv(rightDescView)
                    .setDescStr(rightData.desc)
                    .setGoodTagText(rightMallGoodTag)
                    .setImageSize(rightData.photoWidth, rightData.photoWidth / 2)
                    .build();
            MallUtils.addTags(getContext(), item);
            // The right container is sized the same way as the left one, from the photo sizes
            // equalized in setInfo.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightThumbContainer.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(rightData.photoWidth, rightData.photoHeight);
            } else {
                params.width = rightData.photoWidth;
                params.height = rightData.photoHeight;
            }
            rightThumbContainer.setLayoutParams(params);
            if (rightData.quantity <= 0) {
                rightSaleOutView.setVisibility(VISIBLE);
            } else {
                rightSaleOutView.setVisibility(GONE);
            }
            setNormalStyle(false);
        } else {
            rightView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Binds one half only, so a full row takes two calls. The background is first set from a color
     * resource, then applyBackgroundStyle(false, false) sets the card color and the small info
     * insets. The column width ignores any caller-given width: e.g. a 1080 px screen, itemPadding
     * 20 and 48 px for 16 dp give (1080 - 40 - 48 - 48) / 2 = 472.
     */
    public void setInfo(final MallAddOnGoodItem data, boolean isLeft) {
        setBackgroundResource(R.color.bg_card_item);
        applyBackgroundStyle(false, false);
        int pl = BTScreenUtils.dp2px(getContext(), 16.0F);
        int pr = pl;
        int width = (BTScreenUtils.getScreenWidth(getContext()) - itemPadding * 2 - pl - pr) / 2;
        int height = width;
        // The height follows the thumbnail's aspect ratio, e.g. 800 by 1000 at width 472 gives
        // 1000 * 472 / 800 = 590. Multiplying before the integer division keeps the precision.
        // Without usable sizes the image stays square.
        if (data != null) {
            if (data.thumbPic != null) {
                FileData fileData = FileDataUtils.createFileData(data.thumbPic.gsonData);
                if (fileData != null) {
                    int w = V.ti(fileData.getWidth());
                    int h = V.ti(fileData.getHeight());
                    if (h > 0 && w > 0) {
                        height = h * width / w;
                    }
                }
            }
            // leftCustom is not set on this path, so a tap reports whatever custom value an
            // earlier bind left there.
            if (isLeft) {
                leftLogTrackInfo = data.logTrackInfoV2;
                leftItemId = data.numIId;
                ViewUtils.setViewVisible(leftView);
                if (!TextUtils.isEmpty(data.title)) {
                    leftTitleView.setText(data.title);
                } else {
                    leftTitleView.setText("");
                }
                // The add-to-cart icon is made visible only by this method; the recommend-row bind
                // does not change its visibility.
                ViewUtils.setViewVisible(leftAddCartView);
                // pricePro is used directly, with no fallback to another price field; -1 hides the
                // price.
                long price = data.pricePro;
                setNormalStyle(true);

                if (-1L == price) {
                    ViewUtils.setViewGone(leftRmbView);
                    leftPriceView.setVisibility(View.GONE);
                } else {
                    ViewUtils.setViewVisible(leftRmbView);
                    leftPriceView.setVisibility(View.VISIBLE);
                    String priceStr = getResources().getString(MallUtils.getPriceFormatNoChar(price),
                            price / 100f);
                    leftPriceView.setText(MallUtils.addPriceRange(getContext(), priceStr, data.priceRange));

                }
                if (data.quantity <= 0) {
                    ViewUtils.setViewVisible(leftSaleOutView);
                } else {
                    ViewUtils.setViewGone(leftSaleOutView);
                }
                MallGoodsTagsItem item = new MallGoodsTagsItem.Builder()
                        .setData(data.pageTagList)
                        .setFullReductionTv(leftFullReductionView)
                        .setGoodTagImage(leftGoodTagImage)
                        .setDescTv(leftDescView)
                        .setDescStr(data.shortDes)
                        .setGoodTagText(leftMallGoodTag)
                        .setImageSize(width, width / 2)
                        .build();
                MallUtils.addTags(getContext(), item);
                // The computed display size is written back onto the thumbnail item so later image
                // loading can use it.
                if (data.thumbPic != null) {
                    data.thumbPic.displayWidth = width;
                    data.thumbPic.displayHeight = height;
                }
                // With no existing params, new ones are built from the size just stored on
                // thumbPic; otherwise the width and height are updated in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftThumbContainer.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(data.thumbPic.displayWidth,
                            data.thumbPic.displayHeight);
                } else {
                    params.width = width;
                    params.height = height;
                }
                leftThumbContainer.setLayoutParams(params);
            } else {
                // The right branch does the same steps with the right-hand views.
                rightLogTrackInfo = data.logTrackInfoV2;
                rightItemId = data.numIId;
                ViewUtils.setViewVisible(rightView);
                if (!TextUtils.isEmpty(data.title)) {
                    rightTitleView.setText(data.title);
                } else {
                    rightTitleView.setText("");
                }
                ViewUtils.setViewVisible(rightAddCartView);
                long price = data.pricePro;
                setNormalStyle(false);

                if (-1L == price) {
                    ViewUtils.setViewGone(rightRmbView);
                    rightPriceView.setVisibility(View.GONE);
                } else {
                    ViewUtils.setViewVisible(rightRmbView);
                    rightPriceView.setVisibility(View.VISIBLE);
                    String priceStr = getResources().getString(MallUtils.getPriceFormatNoChar(price),
                            price / 100f);
                    rightPriceView.setText(MallUtils.addPriceRange(getContext(), priceStr, data.priceRange));

                }
                if (data.quantity <= 0) {
                    ViewUtils.setViewVisible(rightSaleOutView);
                } else {
                    ViewUtils.setViewGone(rightSaleOutView);
                }
                MallGoodsTagsItem item = new MallGoodsTagsItem.Builder()
                        .setData(data.pageTagList)
                        .setFullReductionTv(rightFullReductionView)
                        .setGoodTagImage(rightGoodTagImage)
                        .setDescTv(rightDescView)
                        .setDescStr(data.shortDes)
                        .setGoodTagText(rightMallGoodTag)
                        .setImageSize(width, width / 2)
                        .build();
                MallUtils.addTags(getContext(), item);
                if (data.thumbPic != null) {
                    data.thumbPic.displayWidth = width;
                    data.thumbPic.displayHeight = height;
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightThumbContainer.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(data.thumbPic.displayWidth,
                            data.thumbPic.displayHeight);
                } else {
                    params.width = width;
                    params.height = height;
                }
                rightThumbContainer.setLayoutParams(params);
            }

            // Both frames are hidden, even the one on the half this call did not bind.
            leftFrameView.setVisibility(GONE);
            rightFrameView.setVisibility(GONE);
        } else {
            // With null data only the named half is hidden, as INVISIBLE, and the other half is
            // left as it was.
            if (isLeft) {
                ViewUtils.setViewInVisible(leftView);
            } else {
                ViewUtils.setViewInVisible(rightView);
            }
        }
    }

    /**
     * A null drawable shows the thumb_color placeholder instead of leaving the previous image.
     */
    public void setLeftThumb(Drawable drawable) {
        if (drawable != null) {
            leftThumbView.setImageDrawable(drawable);
        } else {
            leftThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * Loader target for the left thumbnail: any result, null included, goes to setLeftThumb, and
     * errorCode is not examined.
     */
    private SimpleITarget<Drawable> leftThumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int errorCode) {
            applyLeftThumb(data, errorCode);
        }

        public void applyLeftThumb(Drawable drawable, int errorCode) {
            setLeftThumb(drawable);
        }
    };

    /**
     * Returns the same target instance on every call, tied to this row's left image view.
     */
    public ITarget<Drawable> getLeftThumb() {
        return leftThumbTarget;
    }

    /**
     * Right-hand counterpart of the left target; it also ignores errorCode.
     */
    private SimpleITarget<Drawable> rightThumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int errorCode) {
            applyRightThumb(data, errorCode);
        }

        public void applyRightThumb(Drawable drawable, int errorCode) {
            setRightThumb(drawable);
        }
    };

    public ITarget<Drawable> getRightThumb() {
        return rightThumbTarget;
    }

    /**
     * Same placeholder rule as setLeftThumb.
     */
    public void setRightThumb(Drawable drawable) {
        if (drawable != null) {
            rightThumbView.setImageDrawable(drawable);
        } else {
            rightThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * The custom value is taken from MallRecommItem.custom; add-on binds never set it.
     */
    public interface OnItemClickListener {
        void onItemClick(long itemId, int custom, String logTrackInfo);
    }

    /**
     * At most one listener is kept; setting a new one replaces the old, and null turns click
     * reporting off.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 设置图片的尺寸
     */
    private void setFileItemSizes(MallRecommItem item, int screenWidth, int padding, boolean hideIAmge) {
        // Both rows use the same column width: the screen width minus itemPadding on both sides
        // and 16 dp on each side, halved.
        int pl = BTScreenUtils.dp2px(getContext(), 16.0F);
        int pr = pl;
        int width = (screenWidth - padding * 2 - pl - pr) / 2;

        // Each file item gets the column width and a height from its own aspect ratio. photoWidth
        // and photoHeight end up with the last item's values. A null or empty list leaves the
        // photo sizes unchanged.
        if (item != null && item.fileItemList != null) {
            for (FileItem fileItem : item.fileItemList) {
                int height = width;
                // When images are hidden, or the url is empty or yields no usable size, the height
                // stays equal to the width, i.e. a square.
                if (!hideIAmge && !TextUtils.isEmpty(fileItem.url)) {
                    FileData fileData = FileDataUtils.createFileData(fileItem.url);
                    if (fileData != null) {
                        int w = V.ti(fileData.getWidth());
                        int h = V.ti(fileData.getHeight());
                        if (w > 0 && h > 0) {
                            height = h * width / w;
                        }
                    }
                }
                fileItem.displayWidth = width;
                fileItem.displayHeight = height;

                item.photoWidth = width;
                item.photoHeight = height;
            }
        }
    }

    /**
     * The color is read through leftPricePrefixView's resources, so it is looked up only when that
     * view exists. Null views are skipped one by one, and any exception is printed rather than
     * thrown.
     */
    private void setNormalStyle(boolean isLeft) {
        int priceColor = 0;
        if (leftPricePrefixView != null) {
            priceColor = leftPricePrefixView.getResources().getColor(R.color.price_color);
        }

        try {
            if (isLeft) {
                if (leftPricePrefixView != null) {
                    leftPricePrefixView.setTextColor(priceColor);
                }
                if (leftPriceView != null) {
                    leftPriceView.setTextColor(priceColor);
                }
                if (leftRmbView != null) {
                    leftRmbView.setTextColor(priceColor);
                }
            } else {
                if (rightPricePrefixView != null) {
                    rightPricePrefixView.setTextColor(priceColor);
                }
                if (rightPriceView != null) {
                    rightPriceView.setTextColor(priceColor);
                }
                if (rightRmbView != null) {
                    rightRmbView.setTextColor(priceColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives three looks: the gradient for the first row with background, the page color for later
     * rows with background, and the card color otherwise. With background, both info blocks get
     * the bottom drawable and 9/17 dp insets; without it they lose the drawable and get 0 side and
     * 7 dp bottom. Top padding is kept in all cases.
     */
    private void applyBackgroundStyle(boolean needBackground, boolean isFirst) {
        if (needBackground) {
            if (isFirst) {
                setBackgroundResource(R.drawable.bg_mall_home_goods_gradient);
            } else {
                setBackgroundColor(getResources().getColor(R.color.bg_page));
            }
            leftInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_mall_home_goods_bottom));
            rightInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_mall_home_goods_bottom));
            leftInfoLayout.setPadding(horizontalPaddingSmall, leftInfoLayout.getPaddingTop(), horizontalPaddingSmall, bottomPaddingLarge);
            rightInfoLayout.setPadding(horizontalPaddingSmall, rightInfoLayout.getPaddingTop(), horizontalPaddingSmall, bottomPaddingLarge);
        } else {
            setBackgroundColor(getResources().getColor(R.color.bg_card_item));
            leftInfoLayout.setBackground(null);
            rightInfoLayout.setBackground(null);
            leftInfoLayout.setPadding(0, leftInfoLayout.getPaddingTop(), 0, bottomPaddingSmall);
            rightInfoLayout.setPadding(0, rightInfoLayout.getPaddingTop(), 0, bottomPaddingSmall);
        }
    }

    /**
     * Exposes the half container, e.g. for callers that need the view of the tapped product.
     */
    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }
}
