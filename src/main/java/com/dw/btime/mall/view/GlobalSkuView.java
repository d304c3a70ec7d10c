/*
 * Builds a purchase panel inside the given activity's content view where the user picks one value
 * per product property (as text or image tags) and a quantity, then hands the chosen model and
 * count to a listener. An init overload merges the data into skuData and calls rebuildSkuList,
 * which recreates one row per property plus a count row and records the tags in skuTagsByProp.
 * Each tag click goes through onClick to selectSkuTag, which updates selectedSkuTags and then
 * recomputes tag enablement, price, image, stock ceiling and the matched model. Models are matched
 * by splitting their key on "_" into value ids, so the stock for a partial choice is the summed
 * quantity of every model containing all chosen ids. toggleVisual shows and hides the panel
 * through paired animations guarded by the animating flag, and it commits visibility only when a
 * fade animation ends.
 */
package com.dw.btime.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomScrollView;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.SkuMallItemData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemPropData;
import com.dw.btime.dto.mall.SaleItemPropTip;
import com.dw.btime.mall.R;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalSkuView implements View.OnClickListener{

    /**
     * Modes that refreshSelection reports to OnAddPropListener.updateProp: 1 when no value is
     * selected, 2 when the selections match no model exactly, 3 when an exact model has been
     * chosen.
     */
    public static final int UPDATE_UNSELECTED = 1;
    public static final int UPDATE_TV_FROM_MALL = 2;
    public static final int UPDATE_TV_ALL = 3;
    private Context context;
    private View skuContainer;
    private View bgView;
    private SkuMallItemData skuData;
    private TextView countView;
    private TextView holdInfoView;
    private ImageView skuImage;
    private LinearLayout itemsLayout;
    private ImageView minusView;
    private ImageView plusView;
    private Button okButton;
    /**
     * True only after the fade-in ends. It stays false while the panel slides in, and it is
     * cleared by the fade-out end or by hideRightNow.
     */
    private boolean skuVisible;
    /**
     * Set when toggleVisual starts an animation and cleared when a fade animation ends. While it
     * is true, toggleVisual calls are dropped.
     */
    private boolean animating = false;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private TextView tipView;
    //sku全选时，选中Model
    private MallItemModel selectedModel;
    /**
     * At most one selected tag per property id. A property missing from the map has nothing
     * chosen.
     */
    private Map<Long, SkuViewTag> selectedSkuTags = new HashMap<>();
    /**
     * Every tag created for each property id. addTagToMap fills it while rows are built, and each
     * rebuild clears it.
     */
    private Map<Long, ArrayList<SkuViewTag>> skuTagsByProp = new HashMap<>();
    private View closeView;
    private OnSkuItemClickListener skuItemClickListener;
    private OnSkuItemTouchListener skuItemTouchListener;
    private OnAddPropListener addPropListener;
    private OnCancelListener cancelListener;
    /**
     * Quantity the user picked. The plus and minus buttons keep it between 1 and maxCount, but
     * selectSkuTag can lower it to 0 when the ceiling drops to 0.
     */
    private int selectCount;
    private TextView priceView;
    private TextView nameView;
    private View overlayView;
    private CustomScrollView scrollView;
    /**
     * Upper bound for selectCount: the stock of the current selection capped by the purchase
     * limit, floored at 0.
     */
    private int maxCount;

    public void setOnSkuItemClickListener(OnSkuItemClickListener skuItemClickListener) {
        this.skuItemClickListener = skuItemClickListener;
    }

    public void setOnSkuItemTouchListener(OnSkuItemTouchListener skuItemTouchListener) {
        this.skuItemTouchListener = skuItemTouchListener;
    }

    public void setOnAddPropListener(OnAddPropListener addPropListener) {
        this.addPropListener = addPropListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public MallItemModel getSelectModel() {
        return selectedModel;
    }

    /**
     * Reports the committed visibility, so it reads false for the whole of a fade-in.
     */
    public boolean skuVisual(){
        return skuVisible;
    }
    /**
     * Hides both views at once without animation. An animation already running can still change
     * visibility when its fade ends.
     */
    public void hideRightNow() {
        if (skuContainer == null || bgView == null) {
            return;
        }
        skuContainer.setVisibility(View.INVISIBLE);
        bgView.setVisibility(View.INVISIBLE);
        skuVisible = false;
    }

    public View getBg() {
        return bgView;
    }

    public GlobalSkuView(Activity activity){
        this.context = activity;
        // skuData is never set back to null, so every init overload takes its update branch.
        skuData = new SkuMallItemData();

        /*
        1.添加layout
         */
        ViewGroup container = activity.findViewById(android.R.id.content);
        // With attachToRoot true, inflate returns the content container itself, so the lookups
        // below search the whole content view.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_sku_view,container,true);

        skuContainer = root.findViewById(R.id.global_sku_view);
        scrollView = skuContainer.findViewById(R.id.sku_item_scroll);
        bgView = root.findViewById(R.id.global_sku_bg);
        overlayView = root.findViewById(R.id.global_sku_overlay);
        DWViewUtils.setOnTouchListenerReturnTrue(overlayView);
        DWViewUtils.setOnTouchListenerReturnTrue(skuContainer);
        /*
        2.bgView的点击事件
         */
        bgView.setOnTouchListener(this::handleBgTouch);
        nameView = skuContainer.findViewById(R.id.sku_name);
        DWViewUtils.setViewInVisible(nameView);

        priceView = skuContainer.findViewById(R.id.sku_price);
        skuImage = skuContainer.findViewById(R.id.sku_img);
        okButton = skuContainer.findViewById(R.id.sku_ok);
        itemsLayout = skuContainer.findViewById(R.id.sku_items);
        tipView = skuContainer.findViewById(R.id.tip_tv);
        closeView = skuContainer.findViewById(R.id.close_iv);

        // okButton, skuImage and closeView all route through onClick. The minus and plus buttons
        // and each value tag are wired later, when rows are built.
        okButton.setOnClickListener(this);
        skuImage.setOnClickListener(this);
        closeView.setOnClickListener(this);
        /*
        3.添加动画
         */
        initAnimations();
    }

    private boolean handleBgTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is consumed. It starts the hide animation, then notifies the touch
        // listener before the cancel listener. Other actions return false and pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleVisual(false);
            if (skuItemTouchListener != null) {
                skuItemTouchListener.onBgTouch();
            }
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            return true;
        }
        return false;
    }

    public void setSkuOkBtnEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    /*
    设置是否拦截SkuView的点击事件
     */
    public void interceptTouchEventReturnTrue(boolean b) {
        if (b) {
            DWViewUtils.setViewVisible(overlayView);
        } else {
            DWViewUtils.setViewGone(overlayView);
        }
    }
    /*
    是否秒杀中
     */
    public boolean isSecKilling() {
        // False when there is no data; otherwise MallUtils decides from the seckill data.
        if (skuData == null) {
            return false;
        }
        return MallUtils.isSecKilling(skuData.getSecData());
    }

    public void updatePriceView(Long price) {
        String priceText;
        // Price order: during a seckill with no explicit price, the seckill price wins. Otherwise
        // the passed price is used, then skuData's pricePro, then its price, and the text is
        // cleared when all are null. Example: with no seckill, price null, pricePro 1990 and price
        // 2990, 1990 is formatted by ConfigUtils.getAdaptivePrice.
        if (MallUtils.isSecKilling(skuData.getSecData()) && price == null && skuData.getSecData().getSecKillPrice() != null) {
            priceText = ConfigUtils.getAdaptivePrice(context, skuData.getSecData().getSecKillPrice());
            DWViewUtils.setTextView(priceView, priceText);
            return;
        }

        if (price != null) {
            priceText = ConfigUtils.getAdaptivePrice(context, price);
        } else if (skuData != null) {
            Long pricePro = skuData.getPricePro();
            Long oPrice = skuData.getPrice();
            if (pricePro != null) {
                priceText = ConfigUtils.getAdaptivePrice(context, pricePro);
            } else if (oPrice != null) {
                priceText = ConfigUtils.getAdaptivePrice(context, oPrice);
            } else {
                priceText = null;
            }
        } else {
            priceText = null;
        }
        priceView.setText(priceText);
    }
    /**
     * A negative minimum is ignored, and the maximum applies only when it is positive and above
     * the minimum. For example, (200, 150) sets a minimum of 200 and leaves the maximum unchanged.
     */
    public void setContentHeightConstraint(int minHeight, int maxHeight) {
       if(scrollView!=null){
           if(minHeight>=0){
               scrollView.setMinimumHeight(minHeight);
           }
           if(maxHeight>0&&maxHeight>minHeight){
               scrollView.setMaxHeight(maxHeight);
           }

       }
    }

    /**
     * Delegates with mid -1 and count 0. No model is preselected unless the list holds exactly
     * one, and the count defaults to 1 when there is stock.
     */
    public void init(MallItemModels itemModels){
        init(itemModels,-1,0);
    }
    /**
     * mid names a model to preselect and count a starting quantity. The data is merged into
     * skuData and the whole list is rebuilt, which drops earlier selections.
     */
    public void init(MallItemModels itemModels,long mid,int count){
        if(skuData==null){
            skuData = new SkuMallItemData(itemModels);
        }else{
            skuData.update(itemModels);
        }
        rebuildSkuList(mid,count);

    }

    public void init(MallItemData mallItemData){
        if(skuData==null){
            skuData = new SkuMallItemData(mallItemData);
        }else{
            skuData.update(mallItemData);
        }
        rebuildSkuList(-1,0);

    }

    public void init(SkuMallItemData skuItemData){
        if(skuData==null){
            skuData = skuItemData;
        }else{
            skuData.update(skuItemData);
        }
        rebuildSkuList(-1,0);

    }



    /**
     * Restores an earlier choice. For a multi-model item, it takes the first model with this mid
     * and stock above 0, replays a click on the tag of each id in that model's key, then sets the
     * quantity. A single-model item only gets the quantity. Nothing changes when no model
     * qualifies, and an exception ends the call silently.
     */
    public void updateData(long mid,int quantity){
        List<MallItemModel> modelList = skuData.getModelList();
        if(ArrayUtils.isEmpty(modelList)){
            return;
        }
        if(modelList.size()>1){
            for(MallItemModel model:modelList){
                if(model==null||V.tl(model.getMid())!=mid){
                    continue;
                }
                if(V.ti(model.getQuantity())<=0){
                    continue;
                }
                try{
                    String modelKey = model.getKey();
                    String[] keyArray = modelKey.split("_");
                    if(keyArray.length==0){
                        return;
                    }
                    for(String k : keyArray){
                        if(!TextUtils.isEmpty(k)){
                            SkuViewTag skuViewTag = findSkuTag(V.tl(k));
                            if(skuViewTag!=null){
                                View view = skuContainer.findViewWithTag(skuViewTag);
                                if(view==null){
                                    return;
                                }
                                // The replayed onClick runs selectSkuTag, which toggles, so a tag
                                // that is already selected is deselected by this call.
                                onClick(view);
                            }
                        }
                    }
                    // The quantity is written as given, without clamping to maxCount.
                    // updateCountButtons then disables plus whenever the count is at or above the
                    // ceiling.
                    selectCount = quantity;
                    countView.setText(String.valueOf(quantity));
                    updateCountButtons();
                    return;
                }catch (Exception e){
                    return;
                }

            }
        }else if(modelList.size()==1){
            selectCount = quantity;
            countView.setText(String.valueOf(quantity));
            updateCountButtons();
        }

    }

    public void toggleVisual(boolean b){
        // Ignored while an animation runs or when the panel is already in the requested state. The
        // slides move the panel and the fades move the background. Only the fades carry the
        // listener, so the end of a fade commits visibility and clears animating.
        if(animating){
            return;
        }
        if(skuVisible==b){
            return;
        }
        animating = true;
        skuContainer.clearAnimation();
        bgView.clearAnimation();
        if(b){
            skuContainer.startAnimation(slideInAnim);
            bgView.startAnimation(fadeInAnim);
        }else{
            skuContainer.startAnimation(slideOutAnim);
            bgView.startAnimation(fadeOutAnim);

        }
    }

    private void rebuildSkuList(long mid,int count){
        // Clears all selection state and views, then rebuilds one row per non-null property
        // followed by a count row. Tag clicks depend on this having run, because findSkuTag and
        // updateSkuTagState only see tags registered here.
        selectedSkuTags.clear();
        skuTagsByProp.clear();
        nameView.setText(skuData.getTitle());
        loadDefaultImage();
        updatePriceView(null);
        // Removing all rows also drops the old count row. minusView, plusView and countView are
        // reassigned below to the new row's views.
        itemsLayout.removeAllViews();

        List<MallItemPropData> propItems = skuData.getPropList();
        if(ArrayUtils.isNotEmpty(propItems)){
            for(MallItemPropData propItem:propItems){
                if(propItem==null){
                    continue;
                }
                addPropRow(propItem,propItem.getId());
            }
        }


        /*
        选择数量的layout
         */
        tipView.setText(R.string.please_choose_spec);
        View root = LayoutInflater.from(skuContainer.getContext()).inflate(R.layout.mall_mommy_detail_sku_item, null);
        View countRoot = root.findViewById(R.id.sku_count_rl);
        countRoot.setVisibility(View.VISIBLE);
        itemsLayout.addView(root);
        TextView textView = (TextView) root.findViewById(R.id.sku_item_name);
        textView.setText(R.string.str_mall_detail_buy_count1);
        minusView = (ImageView) root.findViewById(R.id.sku_minus);
        minusView.setOnClickListener(this);
        plusView = (ImageView) root.findViewById(R.id.sku_plus);
        plusView.setOnClickListener(this);
        countView = root.findViewById(R.id.sku_count);
        holdInfoView = root.findViewById(R.id.sku_hold_info);

        /*
        库存
         */
        int stockCount = V.ti(skuData.getQuantity());
        // Ceiling examples: stock 8 with limit 5 gives 5, stock 3 with limit 5 gives 3, and a
        // negative stock becomes 0.
        int holdCount = stockCount;
        Integer purchaseLimit = skuData.getLimitCount();
        if (purchaseLimit != null && stockCount > purchaseLimit) {
            holdCount = purchaseLimit;
        }
        holdCount = Math.max(holdCount, 0);
        updateHoldInfo(holdCount);
        // With stock, a count of 0 or less falls back to 1; a positive count is kept without
        // clamping to holdCount. Without stock, the count is 0.
        if (holdCount > 0) {
            if (count <= 0) {
                selectCount = 1;
            } else {
                selectCount = count;
            }
        } else {
            selectCount = 0;
        }
        maxCount = holdCount;
        countView.setText(String.valueOf(selectCount));
        updateCountButtons();

        // Preselection always tries a lone model. Otherwise it tries only models whose mid equals
        // the given mid, so the -1 passed by the short init skips this step.
        List<MallItemModel> modelList = skuData.getModelList();
        if(modelList!=null){
            if(modelList.size()==1){
                MallItemModel model = modelList.get(0);
                selectMatchingModel(purchaseLimit, model);
            }else if(mid>0){
                for(MallItemModel model:modelList){
                    if(V.tl(model.getMid())==mid){
                        selectMatchingModel(purchaseLimit, model);
                    }
                }
            }
        }
    }

    /**
     * 从ModelList中选择与Model对应的Tag
     */
    private void selectMatchingModel(Integer purchaseLimit, MallItemModel model) {
        if (model == null) {
            return;
        }
        // A model is not preselected when it has no key, no quantity, or an available amount
        // (quantity capped by the limit) of 0 or less. Example: quantity 4 with limit 2 gives 2,
        // so the model is used.
        if (!TextUtils.isEmpty(model.getKey())) {
            Integer avaliableQuatity = model.getQuantity();
            if (avaliableQuatity == null) {
                return;
            }
            int avaliableQ;
            if (purchaseLimit != null) {
                avaliableQ = Math.min(avaliableQuatity, purchaseLimit);
            } else {
                avaliableQ = avaliableQuatity;
            }
            if (avaliableQ <= 0) {
                return;
            }
            // Each id in the key is mapped to its tag, and the tag's view is clicked as if by the
            // user. A missing view stops the replay, and a parse failure is swallowed.
            try {
                String modelKey = model.getKey();
                String[] keyArray = modelKey.split("_");
                if (keyArray.length == 0) {
                    return;
                }
                for (String k : keyArray) {
                    if (!TextUtils.isEmpty(k)) {
                        SkuViewTag skuViewTag = findSkuTag(V.tl(k));
                        if (skuViewTag != null) {
                            View view = skuContainer.findViewWithTag(skuViewTag);
                            if (view == null) {
                                return;
                            }
                            onClick(view);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Runs even after a partial replay. It sets selectedModel only when the selections
            // match a model exactly.
            refreshSelection(false);
        }
    }

    /*
    来源于商品属性的tag数据
     */
    private SkuViewTag findSkuTag(Long id) {

        // Scans every property's tags for one whose valueId has the same long value as id. The
        // property is not checked, so the first hit across all properties is returned; the result
        // is null when nothing matches.
        if (id == null) {
            return null;
        }
        Set<Long> keys = skuTagsByProp.keySet();
        for (Long propId : keys) {
            if (propId != null) {
                ArrayList<SkuViewTag> tags = skuTagsByProp.get(propId);
                if (!ArrayUtils.isEmpty(tags)) {
                    for (SkuViewTag tag : tags) {
                        if (tag != null && tag.valueId != null && tag.valueId.longValue() == id.longValue()) {
                            return tag;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void updateHoldInfo(int holdCount) {
        if (skuData == null) {
            return;
        }
        // The stock line shows when showCount is absent or holdCount is at most showCount;
        // showCount 10 with holdCount 12 hides it. The limit text is used when holdCount equals
        // the purchase limit, otherwise the quantity text, and both are formatted with holdCount.
        Integer skuCount = skuData.getShowCount();
        if(skuCount==null||holdCount<=skuCount){
            holdInfoView.setVisibility(View.VISIBLE);
            int strId = R.string.str_mall_detail_quantity2;
            Integer purchaseLimit = skuData.getLimitCount();
            if (purchaseLimit != null) {
                if (holdCount == purchaseLimit) {
                    strId = R.string.str_mall_detail_limit_buy;
                } else {
                    strId = R.string.str_mall_detail_quantity2;
                }
            }
            holdInfoView.setText(context.getString(strId, holdCount));
        }else{
            holdInfoView.setVisibility(View.GONE);
        }

    }

    private void addPropRow(MallItemPropData propItem,Long propId){
        // Inflates the same row layout as the count row. The description appears only when it is
        // non-empty, and the size-chart link only when the tip has both text and a url.
        View root = LayoutInflater.from(skuContainer.getContext()).inflate(R.layout.mall_mommy_detail_sku_item, null);
        TextView textView = (TextView) root.findViewById(R.id.sku_item_name);
        textView.setText(propItem.getName());

        TextView itemHeightTv = root.findViewById(R.id.sku_item_baby_height_weight);
        TextView sizeDescTv = root.findViewById(R.id.sku_item_size_desc);
        if (!TextUtils.isEmpty(propItem.getDesc())) {
            DWViewUtils.setViewVisible(sizeDescTv);
            sizeDescTv.setText(propItem.getDesc());
        } else {
            DWViewUtils.setViewGone(sizeDescTv);
        }
        SaleItemPropTip propTip = propItem.getPropTip();
        if (propTip == null) {
            DWViewUtils.setViewGone(itemHeightTv);
        } else {
            if (TextUtils.isEmpty(propTip.getText()) || TextUtils.isEmpty(propTip.getUrl())) {
                DWViewUtils.setViewGone(itemHeightTv);
            } else {
                DWViewUtils.setViewVisible(itemHeightTv);
                itemHeightTv.setText(propTip.getText());
                // The click passes the tip's url to onItemHeightTvClick through onPropTipClick.
                itemHeightTv.setOnClickListener(DWViewUtils.createInternalClickListener(v -> onPropTipClick(propTip, v)));
            }
        }
        List<MallItemPropData> list = propItem.getList();

        // Values with no id are skipped, so they get no tag and can never be selected.
        if (list != null && !list.isEmpty()) {
            for (MallItemPropData item : list) {
                if (item == null || item.getId() == null) {
                    continue;
                }
                addPropValues(root, item, propId);
            }
        }
        itemsLayout.addView(root);
    }

    /*
    点击尺码表
     */
    private void onPropTipClick(SaleItemPropTip propTip, View v) {
        if(skuItemClickListener!=null){
            skuItemClickListener.onItemHeightTvClick(propTip.getUrl());
        }
    }

    @Override
    public void onClick(View view) {
        // Branch order matters: the count buttons and okButton are matched by identity before the
        // SkuViewTag test, and any view carrying a SkuViewTag is treated as a value tag.
        // skuImage's tag is only ever a url string or null, so skuImage falls through to the last
        // branch.
        Object tag = view.getTag();
        if (view == minusView) {
            decreaseCount();
        } else if (view == plusView) {
            increaseCount();
        } else if(view==okButton){
            //点击确认按钮
            confirmSelection();
        } else if(tag instanceof SkuViewTag){
            //点击sku tag
            selectSkuTag((SkuViewTag) tag);
        } else if(view==closeView){
            // Close behaves like a background tap, except that onBgTouch is not called.
            toggleVisual(false);
            if(cancelListener!=null){
                cancelListener.onCancel();
            }

        } else if(view == skuImage){
            showLargeImages();
        }
    }

    private void selectSkuTag(SkuViewTag tag) {
        // Toggles within one property. The old entry is removed and the new tag is put back only
        // when it differs, so a second click on the selected tag clears that property.
        SkuViewTag old = selectedSkuTags.remove(tag.propId);
        if (old != tag) {
            selectedSkuTags.put(tag.propId, tag);
        }
        // Tag states are refreshed first, from the updated selectedSkuTags that the steps below
        // also read.
        refreshPropStates(skuData.getPropList());
        // Resets to the item price. It is overridden only when exactly one model contains all the
        // selected ids.
        updatePriceView(null);
        int quantity;
        Long[] ids = collectSelectedIds(null);
        if(ids!=null){
            List<MallItemModel> models = findMatchingModels(false,ids);
            if(1==models.size()){
                MallItemModel model = models.get(0);
                if (model != null) {
                    Long price = model.getPricePro();
                    if (price == null) {
                        price = model.getPrice();
                    }
                    // During a seckill, the model's sale price is shown instead of its pricePro or
                    // price.
                    updatePriceView(MallUtils.isSecKilling(skuData.getSecData()) ? model.getSalePrice() : price);
                }
            }
            // For the image, the first in-stock model with a url is loaded and the loop stops.
            // Each in-stock model without a url met before that one resets the default image.
            for(MallItemModel model:models){
                if(model==null||V.ti(model.getQuantity())<=0){
                    continue;
                }
                if(!TextUtils.isEmpty(model.getUrl())){
                    loadSkuImage(model.getUrl());
                    break;
                }else{
                    loadDefaultImage();
                }
            }
            // Stock is the summed quantity of every model containing the selected ids. For
            // example, if a chosen colour comes in sizes with quantities 2 and 3, the stock is 5.
            quantity = countMatchingQuantity(false, ids);
        }else{
            loadDefaultImage();
            // With nothing selected, the item's total quantity is used, or 0 when it is absent.
            quantity = skuData.getQuantity()==null?0:skuData.getQuantity();
        }

        /*
        更新count
         */
        Integer purchaseLimit = skuData.getLimitCount();
        int maxCount = quantity;
        if (purchaseLimit != null && maxCount > purchaseLimit) {
            maxCount = purchaseLimit;
        }
        maxCount = Math.max(maxCount, 0);
        updateHoldInfo(maxCount);
        this.maxCount = maxCount;
        // This only lowers selectCount. It can reach 0 when the selection has no stock, and it is
        // not raised automatically when stock comes back.
        if (selectCount > maxCount) {
            selectCount = maxCount;
        }
        countView.setText(String.valueOf(selectCount));
        updateCountButtons();

        updateSelectedText(selectedSkuTags.keySet());
        refreshSelection(false);
    }


    private void updateSelectedText(Set<Long> keySet){
        // Each chosen text is inserted at the front, so the texts appear after the prefix in
        // reverse of the key set's iteration order. An empty set restores the prompt.
        if (keySet.isEmpty()) {
            tipView.setText(R.string.please_choose_spec);
        } else {
            StringBuilder builder = new StringBuilder(context.getResources().getString(R.string.str_mall_detail_already_choose));
            StringBuilder appendText = new StringBuilder();
            for (Long propId : keySet) {
                if (propId != null) {
                    SkuViewTag selectedTag = selectedSkuTags.get(propId);
                    if (selectedTag != null) {
                        if (!TextUtils.isEmpty(selectedTag.text)) {
                            appendText.insert(0, selectedTag.text + " ");
                        }
                    }
                }
            }
            tipView.setText(builder.append(appendText));
        }
    }

    /*
    更新商品属性的可选状态
     */
    private void refreshPropStates(List<MallItemPropData> propList){
        // Each property's values are tested together with the selections of the other properties.
        // A selected property leaves out its own choice, so sibling values stay enabled when they
        // combine with the rest. Example: with colour red and size M chosen, size S is tested as
        // {red, S} and colour blue as {M, blue}.
        if (propList == null) {
            return;
        }
        Long[] ignoreSelectIds;
        for (MallItemPropData prop : propList) {
            if (prop == null) {
                continue;
            }
            if (prop.getId() == null) {
                continue;
            }
            List<MallItemPropData> list = prop.getList();
            if (list == null) {
                continue;
            }
            if (isPropSelected(prop.getId())) {
                ignoreSelectIds = collectSelectedIds(prop.getId());
            } else {
                ignoreSelectIds = collectSelectedIds(null);
            }
            for (MallItemPropData subProp : list) {
                if (subProp == null) {
                    continue;
                }
                // ids holds the other selections with this value as the last element. When nothing
                // else is selected, it is just {valueId}.
                Long[] ids = new Long[ignoreSelectIds == null ? 1 : ignoreSelectIds.length + 1];
                if (ignoreSelectIds != null) {
                    System.arraycopy(ignoreSelectIds, 0, ids, 0, ignoreSelectIds.length);
                }
                ids[ids.length - 1] = subProp.getId();
                updateSkuTagState(ids,subProp.getId(),prop.getId());
            }
        }
    }

    private void confirmSelection(){
        // Recomputes selectedModel and shows a tip when the choice is incomplete. Without a model,
        // nothing more happens.
        refreshSelection(true);
        if (selectedModel != null) {
            String tipInfo = "";
            int holdCount = V.ti(selectedModel.getQuantity());
            Resources resources = context.getResources();
            // With a limit, a tip appears only when the limit is below this model's stock and the
            // count is above the limit. Otherwise, the tip appears when the count is above the
            // model's stock.
            if (skuData.getLimitCount() != null && skuData.getLimitCount() < holdCount) {
                int limitCount = skuData.getLimitCount();
                if (selectCount > limitCount) {
                    tipInfo = resources.getString(R.string.str_mall_quota_over_text, limitCount);
                }
            } else {
                if (selectCount > holdCount) {
                    tipInfo = resources.getString(R.string.str_mall_stockout_over_text, holdCount);
                }
            }
            // The network is checked only after the count passes. The listener receives
            // selectedModel and selectCount only when both checks pass.
            if (!TextUtils.isEmpty(tipInfo)) {
                DWCommonUtils.showTipInfo(context, tipInfo);
                return;
            } else {
                if (!NetWorkUtils.networkIsAvailable(context)) {
                    DWCommonUtils.showTipInfo(context, R.string.str_net_not_avaliable);
                    return;
                }
            }
            if (skuItemClickListener != null) {
                skuItemClickListener.onSkuOnClick(selectedModel, selectCount);
            }
        }
    }

    private void increaseCount(){

        // No-op when the ceiling is 0 or less, or when the count has reached it exactly.
        if (maxCount <= 0) {
            return;
        }
        if (selectCount == maxCount) {
            return;
        }

        selectCount++;
        countView.setText(String.valueOf(selectCount));
        updateCountButtons();
    }

    private void decreaseCount(){
        // No-op when the ceiling is 0 or less, or when the count is exactly 1, so decrementing
        // never goes below 1 from a higher value.
        if (maxCount <= 0) {
            return;
        }
        if (selectCount == 1) {
            return;
        }
        selectCount--;
        countView.setText(String.valueOf(selectCount));
        updateCountButtons();
    }

    /*
    更新SkuTag的可选及选中状态
     */
    private void updateSkuTagState(Long[] ids, Long subPropId, Long propId) {
        // Finds the tag for this property and value, then its view through tag equality. The view
        // is enabled when the models containing all ids have a total stock above 0.
        if(ArrayUtils.isEmpty(ids)||subPropId==null||propId==null){
            return;
        }
        if(!skuTagsByProp.containsKey(propId)){
            return;
        }
        ArrayList<SkuViewTag> tags = skuTagsByProp.get(propId);
        if(tags==null){
            return;
        }
        SkuViewTag tag =null;
        for(SkuViewTag viewTag:tags){
            if(viewTag==null||viewTag.valueId==null||viewTag.propId!=propId||viewTag.valueId!=subPropId){
                continue;
            }
            tag = viewTag;
            break;
        }
        if(tag==null){
            return;
        }
        View view = skuContainer.findViewWithTag(tag);
        if(view==null){
            return;
        }

        boolean enable = countMatchingQuantity(false,ids)>0;
        view.setEnabled(enable);
        // When disabled, an image tag shows a translucent cover and a "not enough" label, both
        // found by the string tags set in addImageTag. When selected, it gets a price_color
        // background.
        if(tag.viewType == 2){
            //图片
            ImageView coverView = (ImageView) skuContainer.findViewWithTag(tag.toString());
            TextView notEnoughTv = (TextView)skuContainer.findViewWithTag(tag.toString()+tag.toString());
            if(enable){
                DWViewUtils.setViewGone(coverView);
                DWViewUtils.setViewGone(notEnoughTv);
            }else{
                DWViewUtils.setViewVisible(coverView);
                DWViewUtils.setViewVisible(notEnoughTv);
            }
            if(isValueSelected(propId,subPropId)){
                view.setBackgroundColor(context.getResources().getColor(R.color.price_color));
            }else{
                view.setBackground(null);
            }
        }else if(tag.viewType == 1){
            //文字
            if(enable){
                if(isValueSelected(propId,subPropId)){
                    ((TextView)view).setTextColor(context.getResources().getColor(R.color.price_color));
                    view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_seledted_bg);
                }else{
                    ((TextView)view).setTextColor(view.getResources().getColor(R.color.text_desc));
                    view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                }
            }else {
                ((TextView) view).setTextColor(view.getResources().getColor(R.color.mall_sku_disable_text));
                view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
            }
        }
    }

    private boolean isValueSelected(Long propId, Long subPropId) {
        boolean retVal = false;
        if (propId != null && subPropId != null) {
            Set<Long> keys = selectedSkuTags.keySet();
            if (keys.contains(propId)) {
                SkuViewTag tag = selectedSkuTags.get(propId);
                if (tag != null && tag.valueId == subPropId) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    private void addPropValues(View root, MallItemPropData item, Long parentId) {
        FlowLayout imageViews = root.findViewById(R.id.sku_item_images);
        FlowLayout textViews = root.findViewById(R.id.sku_item_texts);
        // A value's initial enablement comes from the stock of all models containing that one id.
        // An image url takes priority over a name, and a value with neither adds no view.
        boolean enable = countMatchingQuantity(false,new Long[]{item.getId()})>0;
        if (!TextUtils.isEmpty(item.getUrl())) {
            imageViews.setVisibility(View.VISIBLE);
            addImageTag(imageViews, item.getUrl(), enable, item.getId(),parentId);
        } else if (!TextUtils.isEmpty(item.getName())) {
            textViews.setVisibility(View.VISIBLE);
            addTextTag(textViews, item.getName(), enable, item.getId(),parentId);
        }

        LinearLayout.LayoutParams textLps = (LinearLayout.LayoutParams) textViews.getLayoutParams();
        // The text row gets a 10dp top gap only while the image row is hidden. The image row stays
        // visible once any value in this row had an image, so earlier values also decide the
        // margin.
        if (imageViews.getVisibility() != View.VISIBLE) {
            textLps.topMargin = BTScreenUtils.dp2px(context, 10);
        } else {
            textLps.topMargin = 0;
        }
        textViews.setLayoutParams(textLps);
    }

    private void addTextTag(FlowLayout parent, String text, boolean enabled, Long valueId,Long propId) {
        TextView textView = new TextView(parent.getContext());

        // The same SkuViewTag serves as the view's tag for findViewWithTag and onClick and as the
        // entry recorded in skuTagsByProp. Its text feeds updateSelectedText.
        SkuViewTag tag = new SkuViewTag(propId,valueId, 1);
        tag.text = text;
        textView.setTag(tag);
        addTagToMap(skuTagsByProp,tag);

        textView.setEnabled(enabled);
        if(enabled){
            textView.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
            textView.setTextColor(textView.getResources().getColor(R.color.text_desc));
        } else {
            textView.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
            textView.setTextColor(textView.getResources().getColor(R.color.mall_sku_disable_text));
        }
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        int paddingVerticalNormal = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding);
        int paddingHorizontalNormal = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding_L);
        textView.setPadding(paddingHorizontalNormal, paddingVerticalNormal, paddingHorizontalNormal, paddingVerticalNormal);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(this);

        parent.addView(textView, layoutParams);
    }

    private void addImageTag(FlowLayout parent, String url, boolean enabled, Long valueId, Long propId){
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setEnabled(enabled);
        // Each image value becomes a FrameLayout that holds the clickable thumbnail, a grey
        // translucent cover and a "not enough" label. Only the thumbnail carries the SkuViewTag.
        SkuViewTag tag = new SkuViewTag(propId,valueId, 2);
        imageView.setTag(tag);
        addTagToMap(skuTagsByProp,tag);

        //imageView带background的padding
        int paddingSelectedImg = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_img_padding);
        // Sizes include padding on both sides, so a 50px image with 3px padding gives 56px. That
        // padding is where the selected background colour set in updateSkuTagState shows around
        // the image.
        int thumbnailWidth = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_width) + 2 * paddingSelectedImg;
        int thumbnailHeight = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_height) + 2 * paddingSelectedImg;

        FrameLayout layout = new FrameLayout(parent.getContext());
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
        imageView.setPadding(paddingSelectedImg, paddingSelectedImg, paddingSelectedImg, paddingSelectedImg);
        imageView.setOnClickListener(this);
        parent.addView(layout, layoutParams);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        layout.addView(imageView, layoutParams1);



        ImageView coverView = new ImageView(parent.getContext());
        FrameLayout.LayoutParams coverViewParams = new FrameLayout.LayoutParams(thumbnailWidth,thumbnailHeight);

        coverView.setPadding(paddingSelectedImg,paddingSelectedImg,paddingSelectedImg,paddingSelectedImg);
        coverView.setImageDrawable(new ColorDrawable(0x80808080));
        // SkuViewTag keeps Object's toString, so this string tag is tied to the instance. The
        // label below uses the string twice to stay distinct from the cover.
        coverView.setTag(tag.toString());
        layout.addView(coverView,coverViewParams);


        TextView notEnoughTV = new TextView(parent.getContext());
        FrameLayout.LayoutParams notEnoughParams = new FrameLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        notEnoughParams.setMargins(paddingSelectedImg,paddingSelectedImg,paddingSelectedImg,paddingSelectedImg);
        notEnoughParams.gravity = Gravity.END;
        notEnoughTV.setTextSize(9f);
        notEnoughTV.setPadding(paddingSelectedImg,0,paddingSelectedImg,0);
        notEnoughTV.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        notEnoughTV.setText(R.string.str_mall_not_enough_text);
        notEnoughTV.setBackgroundColor(0x80222222);
        notEnoughTV.setTag(tag.toString()+tag.toString());
        layout.addView(notEnoughTV,notEnoughParams);

        if(enabled){
            coverView.setVisibility(View.GONE);
            notEnoughTV.setVisibility(View.GONE);
        }else{
            coverView.setVisibility(View.VISIBLE);
            notEnoughTV.setVisibility(View.VISIBLE);
        }
        // The SkuViewTag also seeds the cache file name when loadThumbnail takes its first path.
        loadThumbnail(url, tag, imageView, thumbnailWidth, thumbnailHeight);
    }


    private void addTagToMap(Map<Long, ArrayList<SkuViewTag>> map, SkuViewTag tag) {
        // Tags with a null property or value id are not recorded. A property's list is created on
        // first use.
        if (tag == null || tag.valueId == null || tag.propId == null) {
            return;
        }
        if (map == null) {
            return;
        }
        ArrayList<SkuViewTag> tags = map.get(tag.propId);
        if (tags == null) {
            tags = new ArrayList<>();
            map.put(tag.propId, tags);
        }
        // contains relies on the equals SkuViewTag inherits, so only the same instance counts as a
        // duplicate.
        if (tags.contains(tag)) {
            return;
        }
        tags.add(tag);
    }

    private void updateCountButtons() {
        //根据可选数量更新加减按钮的可用状态
        if (maxCount > 1) {
            // Example with ceiling 5: a count of 1 turns minus off and plus on, and a count of 5
            // turns minus on and plus off.
            if (selectCount > 1) {
                minusView.setEnabled(true);
            } else {
                minusView.setEnabled(false);
            }

            if (selectCount >= maxCount) {
                plusView.setEnabled(false);
            } else {
                plusView.setEnabled(true);
            }
        } else {
            // With a ceiling of 0 or 1, plus is always off. Minus turns on only when the count
            // exceeds the ceiling and is above 1, for example count 3 with ceiling 1.
            if (selectCount > maxCount && selectCount > 1) {
                minusView.setEnabled(true);
            } else {
                minusView.setEnabled(false);
            }
            plusView.setEnabled(false);
        }
    }

    private int countMatchingQuantity(boolean exact,Long... ids){
        // Sums the quantities of the models that loose matching returns, skipping null quantities.
        // The result is 0 when there are no ids or no matches.
        int c = 0;
        List<MallItemModel> list = findMatchingModels(exact,ids);
        for(MallItemModel model:list){
            Integer quantity = model.getQuantity();
            if(quantity==null){
                continue;
            }
            c += quantity;
        }
        return c;
    }

    private void refreshSelection(boolean showTips){
        if (skuData == null) {
            return;
        }
        // Cleared first, so selectedModel stays null unless the selections exactly match a model
        // that has a non-empty propSet.
        selectedModel = null;
        /*
        选择什么尺码什么类型等等
         */
        StringBuilder tipBuilder = new StringBuilder();
        if (skuData.getPropList() != null) {
            for (MallItemPropData prop : skuData.getPropList()) {
                if (prop == null) {
                    continue;
                }
                // tipBuilder lists every property name and is used in the tip when nothing is
                // selected.
                tipBuilder.append(prop.getName());
                tipBuilder.append(' ');
            }
        }

        Long[] ids = collectSelectedIds(null);
        if(ids==null||ids.length==0){
            if(addPropListener!=null){
                addPropListener.updateProp(UPDATE_UNSELECTED);
            }
            if(showTips){
                showTip(context.getResources().getString(R.string.str_mall_detail_select_prop_tip, tipBuilder.toString()));
            }
            return;
        }

        // Exact matching needs the key to have as many parts as there are selected ids. A partial
        // choice therefore matches nothing and lands in the branch below.
        List<MallItemModel> models = findMatchingModels(true,ids);
        if(ArrayUtils.isEmpty(models)){
            if(showTips){
                // The tip names only properties that have registered tags and no selection, joined
                // with no separator.
                List<String> propNames = getUnselectedPropNames();
                if(!propNames.isEmpty()){
                    StringBuilder tip = new StringBuilder();
                    for (String s : propNames) {
                        tip.append(s);
                    }
                    showTip(context.getResources().getString(R.string.str_mall_detail_select_prop_tip, tip.toString()));
                }
            }
            if(addPropListener!=null){
                addPropListener.updateProp(UPDATE_TV_FROM_MALL);
            }
            return;
        }
        // Only the first exact match is taken.
        MallItemModel model = models.get(0);
        if(model==null){
            return;
        }
        if (TextUtils.isEmpty(model.getPropSet())) {
            return;
        }
        selectedModel = model;
        if(addPropListener!=null){
            addPropListener.updateProp(UPDATE_TV_ALL);
        }

    }

    private Long[] collectSelectedIds(Long lastSkuId){
        // The array is sized to the number of selected properties, minus one when lastSkuId is
        // among them. The result is null when that leaves nothing. A property mapped to a null tag
        // contributes a null element.
        Long []ids = null;
        Set<Long> keySet = selectedSkuTags.keySet();
        if(keySet.contains(lastSkuId)){
            if(keySet.size()<=1){
                return null;
            }
            ids = new Long[keySet.size()-1];
        }else if(keySet.size()==0){
            return null;
        }else{
            ids = new Long[keySet.size()];
        }
        int index = 0;
        for (Long propId : keySet) {
            if (propId != null && propId != lastSkuId) {
                //noinspection ConstantConditions
                if(selectedSkuTags.get(propId)!=null){
                    ids[index] = selectedSkuTags.get(propId).valueId;
                    index++;
                }else{
                    ids[index] = null;
                    index++;
                }
            }
        }
        return ids;
    }

    private List<MallItemModel> findMatchingModels(boolean exact,Long... ids){
        // Ids are compared as strings with the "_"-separated parts of each model key. Exact mode
        // keeps keys with exactly ids.length parts, loose mode at least that many. With non-null
        // ids, a model is kept when each id equals some part. Example: key "11_22_33" with ids
        // {22} matches in loose mode but not in exact mode, while {11,22,33} matches in both.
        List<MallItemModel> retVal = new ArrayList<>();
        if (skuData == null) {
            return retVal;
        }
        if (ArrayUtils.isEmpty(ids)) {
            return retVal;
        }
        List<MallItemModel> list = skuData.getModelList();
        if (ArrayUtils.isEmpty(list)) {
            return retVal;
        }
        // One flag per id, set as that id is searched among the current key's parts.
        boolean exists[] = new boolean[ids.length];
        String[] lStr = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == null) {
                lStr[i] = null;
            } else {
                lStr[i] = String.valueOf(ids[i]);
            }
        }
        for (MallItemModel model : list) {
            if (model == null) {
                continue;
            }
            String key = model.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            try {
                String[] keys = key.split("_");
                if (keys.length == 0) {
                    continue;
                }
                if (exact && keys.length != ids.length || !exact && keys.length < ids.length) {
                    continue;
                }
                int k;
                for (k = 0; k < lStr.length; k++) {
                    if (TextUtils.isEmpty(lStr[k])) {
                        break;
                    }
                    for (String k1 : keys) {
                        exists[k] = lStr[k].equalsIgnoreCase(k1);
                        if (exists[k]) {
                            break;
                        }
                    }
                }

                // The model is added when the scan reaches the last flag without meeting a false
                // one.
                for (k = 0; k < exists.length; k++) {
                    if (exists[k]) {
                        if (k == exists.length - 1) {
                            retVal.add(model);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }
        return retVal;

    }

    private List<String> getUnselectedPropNames() {
        // Walks the property ids that have tags, in the HashMap's key order. For each one with no
        // selection, it searches skuData's property list for the name. A null list ends the walk.
        List<String> propNames = new ArrayList<>();
        Set<Long> keys = skuTagsByProp.keySet();
        for (Long key : keys) {
            boolean selected = isPropSelected(key);
            if (!selected) {
                List<MallItemPropData> propItems = skuData.getPropList();
                if (propItems == null) {
                    break;
                }
                for (MallItemPropData prop : propItems) {
                    if (prop == null) {
                        continue;
                    }
                    if (prop.getId() == key) {
                        propNames.add(prop.getName());
                        break;
                    }
                }
            }
        }
        return propNames;
    }

    private void initAnimations() {
        // One listener serves both fades. Start sets animating; end commits visibility for the
        // matching direction and clears animating. The slides have no listener, so the fade timing
        // decides when the state changes.
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_bg_fadein);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_bg_fadeout);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == fadeInAnim) {
                    bgView.setVisibility(View.VISIBLE);
                    skuContainer.setVisibility(View.VISIBLE);
                    skuVisible = true;
                } else if (animation == fadeOutAnim) {
                    skuContainer.setVisibility(View.INVISIBLE);
                    bgView.setVisibility(View.INVISIBLE);
                    skuVisible = false;
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        fadeInAnim.setAnimationListener(animationListener);
        fadeOutAnim.setAnimationListener(animationListener);

        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_show_anim);
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_hide_anim);

    }

    private void showLargeImages() {
        if (skuData == null) {
            return;
        }
        // The position to open at is the index of the url last loaded into skuImage. It is 0 when
        // that url is not in the list, for example while the placeholder has no tag yet.
        String currentUrl = (String) skuImage.getTag();
        ArrayList<String> arrayList = null;
        // The gallery list is the first type-0 item image followed by each model url not already
        // listed.
        List<MallItemImg> imgList = skuData.getItemImgList();
        List<MallItemImg> imgs = MallUtils.getItemImgByType(imgList, 0);
        if (imgs != null && !imgs.isEmpty()) {
            arrayList = new ArrayList<>();
            MallItemImg img = imgs.get(0);
            if (img != null) {
                String url = img.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (!containsUrl(arrayList, url))
                        arrayList.add(url);
                }
            }
        }
        List<MallItemModel> models = skuData.getModelList();
        if (ArrayUtils.isNotEmpty(models)) {
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            for (MallItemModel model : models) {
                if (model == null) {
                    continue;
                }
                String url = model.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                if (!containsUrl(arrayList, url))
                    arrayList.add(url);
            }

        }
        if (ArrayUtils.isNotEmpty(arrayList)) {
            int position = 0;
            for(int i = 0;i < arrayList.size();i++){
                if(arrayList.get(i).equals(currentUrl)){
                    position = i;
                    break;
                }
            }
            // Opens the large-image screen by router path. Each entry uses the url as both its
            // file path and its gsonData.
            Intent intent = QbbRouter.with(context).build("qbb6url://app/largeView/base")
                    .forIntent();
            ArrayList<LargeViewParam> params = new ArrayList<> (arrayList.size());
            for(String url : arrayList){
                LargeViewParam param = new LargeViewParam();
                param.filePath = url;
                param.gsonData = url;
                params.add(param);
            }
            intent.putExtra("position",position);
            intent.putExtra("extra_large_view_params",new LargeViewParams(params));
            intent.putExtra("is_from_mall",true);
            context.startActivity(intent);
        }
    }

    private boolean isPropSelected(Long propId) {
        if (propId == null) {
            return false;
        }
        Set<Long> keys = selectedSkuTags.keySet();
        return keys.contains(propId);
    }

    private void loadDefaultImage() {
        // Shows the placeholder colour first, then loads the first type-0 item image that has a
        // url. The placeholder stays when there is none.
        if (skuImage != null) {
            skuImage.setImageDrawable(context.getResources().getDrawable(R.color.thumb_color));
        }
        List<MallItemImg> imgList = MallUtils.getItemImgByType(skuData.getItemImgList(), 0);
        for (MallItemImg img : imgList) {
            if (img == null) {
                continue;
            }
            if (!TextUtils.isEmpty(img.getUrl())) {
                loadSkuImage(img.getUrl());
                break;
            }
        }


    }


    private void loadSkuImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_width);
        int imgHeight = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_height);
        // The url is stored as skuImage's tag, which showLargeImages reads for its opening
        // position, and it also serves as the cache-name seed in loadThumbnail.
        skuImage.setTag(url);
        loadThumbnail(url, url, skuImage, imgWidth, imgHeight);

    }

    private void loadThumbnail(String url, Object tag, final ImageView target, int width, int height) {
        if (tag == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String uri;
        String path;
        // There are two paths. When FileItem.isUrlRes accepts the url, it is loaded directly and
        // cached in the thumbnail cache directory under the MD5Digest result for tag plus url, or
        // under tag.jpg when MD5 is unavailable. Otherwise the url is parsed into FileData, and
        // DWImageUrlUtil supplies a sized url and a local path.
        if (FileItem.isUrlRes(url)) {
            // The cache directory is created on demand before the file path is built.
            File file = new File(FileConfig.getThumbnailCacheDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                MD5Digest md5Digest = new MD5Digest();
                uri = md5Digest.md5crypt(tag.toString() + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                uri = null;
            }
            if (TextUtils.isEmpty(uri)) {
                path = FileConfig.getThumbnailCacheDir() + File.separator + tag.toString() + ".jpg";
            } else {
                path = FileConfig.getThumbnailCacheDir() + File.separator + uri + ".jpg";
            }
            uri = url;
        } else {
            FileData localFile = FileDataUtils.createFileData(url);
            if (localFile != null) {
                String[] strRet = DWImageUrlUtil.getFitinImageUrl(localFile, width, height, true);

                if (strRet != null) {
                    uri = strRet[0];
                    path = strRet[1];
                } else {
                    uri = null;
                    path = null;
                }
            } else {
                // A url that yields no FileData loads nothing and leaves the target's current
                // image in place.
                return;
            }
        }
        // When no path was produced, the loader is still called, with empty strings.
        if(!TextUtils.isEmpty(path)){
            ImageLoaderUtil.loadImage(context, uri, path, 2, width, height, target);
        }else{
            ImageLoaderUtil.loadImage(context, "", "", 2, width, height, target);

        }
    }

    private boolean containsUrl(ArrayList<String> urlList, String url) {
        // Linear equals check. An empty url is reported as absent.
        if (TextUtils.isEmpty(url)) return false;
        if (urlList != null) {
            for (String u : urlList) {
                if (url.equals(u)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showTip(String tip) {
        DWCommonUtils.showTipInfo(context, tip, 0);
    }

    /**
     * Identifies one value tag: its property id, its value id, its view kind and, for text tags,
     * its label. It does not override equals or hashCode, so findViewWithTag and list lookups
     * match only the exact instance.
     */
    static class SkuViewTag{
        SkuViewTag(Long propId,Long valueId,int type){
            this.propId= propId;
            this.valueId = valueId;
            this.viewType = type;
        }

        public Long propId;
        public Long valueId;
        public int  viewType; //1 文本标签 2 图片
        public String text;
    }

    /**
     * Receives the confirmed model and count from confirmSelection, and the size-chart url from a
     * property tip link.
     */
    public interface OnSkuItemClickListener {
        void onSkuOnClick(MallItemModel mallItemModel, int count);

        void onItemHeightTvClick(String url);
    }

    /**
     * Called on a background tap, before OnCancelListener.
     */
    public interface OnSkuItemTouchListener{
        void onBgTouch();
    }

    public interface OnAddPropListener{
        /**
         * @param mode UPDATE_UNSELECTED、UPDATE_TV_FROM_MALL 或 UPDATE_TV_ALL
         */
        void updateProp(int mode);
    }

    /**
     * Called when the panel is dismissed by a background tap or the close button. It is not called
     * by hideRightNow or by a direct toggleVisual(false).
     */
    public interface OnCancelListener{
        void onCancel();
    }
}
