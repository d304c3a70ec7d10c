/*
 * Shows the SKUs of one course property as tappable tags, tracks which SKU is selected, and
 * updates the image, price and tip text to match. loadSkuView stores the course data and calls
 * bindProperty, which inflates one property row, adds a tag per SKU through addSkuItem and
 * addSkuTextView, and picks an initial selection. Tag taps change selectedSkuId and go through
 * refreshSelection, which repaints every tag and then shows either the selected SKU or the default
 * course info. Child views are looked up in onFinishInflate, so the view must be inflated from a
 * layout containing those ids before loadSkuView is called. Close and confirm actions are reported
 * through OnSkuClickListener.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.dw.btime.dto.parenting.ParentingCourseSku;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.core.utils.MD5Digest;
import com.dw.router.QbbRouter;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CourseSkuView extends RelativeLayout implements View.OnClickListener {
    private TextView nameView;
    private TextView priceView;
    private ImageView imageView;
    private TextView tipView;
    private Button okButton;
    private View closeView;
    private LinearLayout itemsLayout;
    private FlowLayout textsLayout;

    private List<ParentingCourseSku> skus;
    private OnSkuClickListener skuClickListener;

    private long courseId;
    /**
     * -1 means nothing is selected; confirm only proceeds when this is above 0.
     */
    private long selectedSkuId = -1;
    /**
     * Last loaded property; loadSkuView uses it to skip rebinding the same property twice.
     */
    private long propertyId = -1;
    private String propName;
    private String imgUrl;
    /**
     * Course-level price used whenever no SKU is selected; applyDefaultSku fills it from the first
     * SKU if it is 0 or less.
     */
    private long price;

    public CourseSkuView(Context context) {
        super(context);
    }

    public CourseSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.nameView = (TextView) findViewById(R.id.sku_name);
        this.priceView = (TextView) findViewById(R.id.sku_price);
        this.imageView = (ImageView) findViewById(R.id.sku_img);
        this.tipView = (TextView) findViewById(R.id.tip_tv);
        this.okButton = (Button) findViewById(R.id.sku_ok);
        this.closeView = findViewById(R.id.close_iv);
        this.itemsLayout = (LinearLayout) findViewById(R.id.sku_items);

        this.closeView.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        // Listening on the view itself makes taps on its own background, outside any clickable
        // child, act like the close button.
        this.setOnClickListener(this);
        this.imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();

        // A tap on the view itself counts as a close, the same as the close icon.
        if (v == closeView || v == this) {
            if (skuClickListener != null) {
                skuClickListener.onCloseClick();
            }
        } else if (v == okButton) {
            // Only a positive id is treated as a real selection, so a SKU whose id was missing
            // (mapped to 0) can never be confirmed.
            if (selectedSkuId > 0) {
                if (skuClickListener != null) {
                    skuClickListener.onOkClick(courseId, selectedSkuId);
                }
            } else {
                // With nothing selected, the tip names the property to choose when any SKU has
                // stock, and reports no stock otherwise.
                if (hasStock()) {
                    if (!TextUtils.isEmpty(propName)) {
                        ConfigCommonUtils.showTipInfo(getContext(), getResources().getString(R.string.str_mall_detail_select_prop_tip, propName));
                    } else {
                        ConfigCommonUtils.showTipInfo(getContext(), R.string.please_choose_spec);
                    }
                } else {
                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_course_no_stock);
                }
            }
        } else if (v == imageView) {
            showLargeView();
        } else if (data instanceof SkuTag) {
            SkuTag tag = (SkuTag) data;

            if (selectedSkuId != tag.skuId) {
                selectedSkuId = tag.skuId;
            } else {
                selectedSkuId = -1;
            }
            refreshSelection();
        }
    }

    /**
     * Builds the gallery list as the course image first, then each SKU image in list order, and
     * opens it at the selected SKU's image. Example: imgUrl set, SKUs A (image), B (no image), C
     * (image, selected) gives [imgUrl, A, C] and pos 2. With no selection pos stays 0.
     */
    private void showLargeView() {
        if (skus == null || skus.isEmpty()) {
            return;
        }

        ArrayList<String> content = new ArrayList<>();
        if (!TextUtils.isEmpty(imgUrl)) {
            content.add(imgUrl);
        }

        int pos = 0;
        // index tracks where the next SKU image will land in content, so skipped SKUs without
        // images don't shift the position.
        int index = content.size();

        for (int i = 0; i < skus.size(); i++) {
            ParentingCourseSku sku = skus.get(i);
            if (sku == null) continue;
            if (!TextUtils.isEmpty(sku.getImgUrl())) {
                if (sku.getCourseSkuId() != null && sku.getCourseSkuId() == selectedSkuId) {
                    pos = index;
                }
                content.add(sku.getImgUrl());
                index++;
            }
        }

        if (!content.isEmpty()) {
            try {
                ArrayList<LargeViewParam> params = new ArrayList<>(content.size());
                LargeViewParams param = new LargeViewParams(params);
                for (String s : content) {
                    LargeViewParam p = new LargeViewParam();
                    p.filePath = s;
                    // The same string goes into both fields of each gallery entry.
                    p.gsonData = s;
                    param.add(p);
                }

                Intent i = QbbRouter.with(getContext()).build("qbb6url://app/largeView/base").forIntent();
                i.putExtra("position", pos);
                i.putExtra("is_from_mall", true);
                i.putExtra("extra_large_view_params", param);
                getContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSkuClickListener(OnSkuClickListener listener) {
        this.skuClickListener = listener;
    }

    public void loadSkuView(ParentingCourseProperty property, String courseNme, long courseId, long propertyId, String imgUrl, long price) {
        if (property == null) {
            return;
        }

        // Reloading the same positive property id is ignored, keeping the current selection and
        // tags.
        if (this.propertyId > 0 && this.propertyId == propertyId) {
            return;
        }
        this.propertyId = propertyId;
        this.imgUrl = imgUrl;
        this.price = price;

        // Clears rows from an earlier property before bindProperty adds the new one.
        if (itemsLayout != null) {
            this.itemsLayout.removeAllViews();
        }

        this.courseId = courseId;

        if (!TextUtils.isEmpty(courseNme)) {
            this.nameView.setText(courseNme);
        } else {
            this.nameView.setText("");
        }

        bindProperty(property);
    }

    private void bindProperty(ParentingCourseProperty property) {
        if (property == null) {
            return;
        }
        // Kept for the confirm-button tip that asks the user to choose this property.
        this.propName = property.getPropName();

        View child = LayoutInflater.from(getContext()).inflate(R.layout.mall_mommy_detail_sku_item, null);
        TextView titleView = child.findViewById(R.id.sku_item_name);
        titleView.setText(this.propName);

        // Held in a field so refreshSelection can walk the tags later.
        textsLayout = child.findViewById(R.id.sku_item_texts);
        textsLayout.setVisibility(VISIBLE);

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) textsLayout.getLayoutParams();
        llp.topMargin = BTScreenUtils.dp2px(getContext(), 10);
        textsLayout.setLayoutParams(llp);

        // Stored for hasStock, findSkuById and showLargeView; if it is null or empty the row is
        // left unattached and no selection is made.
        skus = property.getSkus();

        if (skus == null || skus.isEmpty()) {
            return;
        }

        long defSkuId = -1;

        for (int j = 0; j < skus.size(); j++) {
            ParentingCourseSku sku = skus.get(j);
            if (sku == null) {
                continue;
            }
            // Only a lone SKU can be preselected, and only when it has stock. Example: one SKU
            // with quantity 3 and id 42 selects 42; quantity 0 leaves -1.
            if (skus.size() == 1) {
                if (sku.getSkuQuantity() != null
                        && sku.getSkuQuantity() > 0) {
                    defSkuId = sku.getCourseSkuId() == null ? 0L : sku.getCourseSkuId().longValue();
                }
            }
            addSkuItem(sku, textsLayout);
            // Only the element at index 0 feeds applyDefaultSku, and only if it is non-null.
            if (j == 0) {
                applyDefaultSku(sku);
            }
        }

        itemsLayout.addView(child);
        // With several SKUs the user must choose, so the selection is cleared and course-level
        // info shown; with one, refreshSelection highlights the preselected tag or falls back to
        // default info.
        if (skus.size() > 1) {
            selectedSkuId = -1;
            showDefaultInfo();
        } else {
            selectedSkuId = defSkuId;
            refreshSelection();
        }
    }

    /**
     * Fills imgUrl and price from the given SKU only where the caller passed none (empty URL,
     * price 0 or less).
     */
    private void applyDefaultSku(ParentingCourseSku sku) {
        if (sku == null) {
            return;
        }

        if (TextUtils.isEmpty(this.imgUrl)) {
            this.imgUrl = sku.getImgUrl();
        }

        if (this.price <= 0) {
            this.price = sku.getSkuPrice() == null ? 0L : sku.getSkuPrice();
        }

    }

    private void addSkuTextView(FlowLayout parent, String text, boolean inStock, long skuId) {
        TextView item = new TextView(getContext());
        // A disabled view consumes taps without calling its click listener, so out-of-stock tags
        // cannot be selected.
        item.setEnabled(inStock);
        if (inStock) {
            item.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
            item.setTextColor(getResources().getColor(R.color.text_desc));
        } else {
            item.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
            item.setTextColor(getResources().getColor(R.color.mall_sku_disable_text));
        }

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        int pad_V = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding);
        int pad_H = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding_L);
        item.setPadding(pad_H, pad_V, pad_H, pad_V);
        item.setMaxLines(2);
        item.setEllipsize(TextUtils.TruncateAt.END);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The tag carries the SKU id and stock flag that onClick and refreshSelection read back.
        item.setTag(new SkuTag(skuId, inStock));
        item.setOnClickListener(this);

        parent.addView(item, lp);
    }

    private void addSkuItem(ParentingCourseSku sku, FlowLayout skuParent) {
        if (sku == null) {
            return;
        }

        // Missing quantity counts as out of stock and a missing id becomes 0.
        int quant = sku.getSkuQuantity() == null ? 0 : sku.getSkuQuantity();
        long skuId = sku.getCourseSkuId() == null ? 0L : sku.getCourseSkuId();
        addSkuTextView(skuParent, sku.getSkuPropValue(), quant > 0, skuId);
    }

    private void showDefaultInfo() {
        // An empty imgUrl leaves whatever image is already shown.
        showSkuImage(imgUrl);
        String priceStr = ConfigUtils.getAdaptivePrice(getContext(), price);
        if (priceView != null) {
            if (!TextUtils.isEmpty(priceStr)) {
                priceView.setText(priceStr);
            } else {
                priceView.setText("");
            }
        }

        if (tipView != null) {
            tipView.setText(R.string.please_choose_spec);
        }
    }

    private void showSkuImage(String imgStr) {
        if (!TextUtils.isEmpty(imgStr)){
            int imgWidth = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_width);
            int imgHeight = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_height);
            loadImage(imgStr, imageView, imgWidth, imgHeight);
        }
    }

    /**
     * For a URL resource, the cache file name is the MD5 of the URL plus .jpg in the thumbnail
     * cache directory, falling back to the name's title part if hashing fails. Any other string is
     * parsed as file data and turned into a sized thumbnail URL and file name. With no file name
     * the loader is called with empty strings.
     */
    private void loadImage(String fileUrl, ImageView itemImg, int width, int height) {
        FileData fileData;
        String url = fileUrl, fileNameNoSuffix = null;

        if (FileItem.isUrlRes(url)) {
            File parentDir = new File(FileConfig.getThumbnailCacheDir());
            // Creates the cache directory so the loader can write the thumbnail there.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            try {
                MD5Digest md5 = new MD5Digest();
                fileNameNoSuffix = md5.md5crypt(url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileNameNoSuffix)) {
                fileNameNoSuffix = FileConfig.getThumbnailCacheDir() + File.separator +
                        FileUtils.getTitleByFilename(url) + ".jpg";
            } else {
                fileNameNoSuffix = FileConfig.getThumbnailCacheDir() + File.separator +
                        fileNameNoSuffix + ".jpg";
            }
        } else {
            fileData = FileDataUtils.createFileData(url);

            if (fileData == null) {
                // An unparseable value stops here, leaving the image view unchanged.
                return;
            }

            String[] thumbnailUrl = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (thumbnailUrl != null) {
                url = thumbnailUrl[0];
                fileNameNoSuffix = thumbnailUrl[1];
            }
        }

        if (!TextUtils.isEmpty(fileNameNoSuffix)) {
            ImageLoaderUtil.loadImage(getContext(), url, fileNameNoSuffix, 2, width, height, itemImg);
        } else {
            ImageLoaderUtil.loadImage(getContext(), "", "", 2, width, height, itemImg);
        }
    }

    private ParentingCourseSku findSkuById(long skuId) {
        if (skus == null || skus.isEmpty()) {
            return null;
        }

        for (int i = 0; i < skus.size(); i++) {
            ParentingCourseSku sku = skus.get(i);
            if (sku == null) {
                continue;
            }
            if (sku.getCourseSkuId() != null && sku.getCourseSkuId() == skuId) {
                return sku;
            }
        }

        return null;
    }

    /**
     * First repaints every tag from its stock flag and whether its id equals selectedSkuId, then
     * fills image, price and tip from the selected SKU, or default info if no SKU matches.
     */
    private void refreshSelection() {

        if (textsLayout != null) {
            int count = textsLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = textsLayout.getChildAt(i);
                if (child == null) {
                    continue;
                }

                Object tag = child.getTag();
                if (tag instanceof SkuTag) {
                    SkuTag skuTag = (SkuTag) tag;
                    if (skuTag.skuId == selectedSkuId) {
                        if (skuTag.inStock) {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.text_Y1));
                            child.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_seledted_bg);
                        } else {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.mall_sku_disable_text));
                            child.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                        }
                    } else {
                        if (skuTag.inStock) {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.text_desc));
                            child.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                        } else {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.mall_sku_disable_text));
                            child.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                        }
                    }
                }
            }
        }

        // -1 or an unknown id finds no SKU and leads to showDefaultInfo.
        ParentingCourseSku selected = findSkuById(selectedSkuId);
        if (selected != null) {
            showSkuImage(selected.getImgUrl());
            // A missing SKU price is shown as 0.
            String priceStr = ConfigUtils.getAdaptivePrice(getContext(), selected.getSkuPrice() == null ? 0L : selected.getSkuPrice());
            if (priceView != null) {
                if (!TextUtils.isEmpty(priceStr)) {
                    priceView.setText(priceStr);
                } else {
                    priceView.setText("");
                }
            }
            String chooseName = selected.getSkuPropValue();
            if (tipView != null) {
                if (!TextUtils.isEmpty(chooseName)) {
                    tipView.setText(getResources().getString(R.string.str_sku_already_choose, chooseName));
                } else {
                    tipView.setText(R.string.please_choose_spec);
                }
            }
        } else {
            showDefaultInfo();
        }
    }

    /**
     * Drops the listener so later taps have nothing to notify.
     */
    public void detach() {
        this.skuClickListener = null;
    }

    /**
     * True when at least one non-null SKU has a quantity above 0; null or empty lists give false.
     */
    private boolean hasStock() {
        if (skus != null && !skus.isEmpty()) {
            for (int i = 0; i < skus.size(); i++) {
                ParentingCourseSku sku = skus.get(i);
                if (sku == null) {
                    continue;
                }
                if (sku.getSkuQuantity() != null && sku.getSkuQuantity() > 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    class SkuTag {
        long skuId;
        boolean inStock;

        SkuTag(long skuId, boolean inStock) {
            this.skuId = skuId;
            this.inStock = inStock;
        }
    }

    public interface OnSkuClickListener {

        void onCloseClick();

        /**
         * Called only with a selected SKU id above 0.
         */
        void onOkClick(long courseId, long courseSkuId);
    }
}
