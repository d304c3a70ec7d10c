/*
 * Shows a popup panel that explains cart discount amounts, bound to child views of its inflated
 * XML in onFinishInflate. setData flattens a CartDiscountDetail into DiscountRow items interleaved
 * with shared DivItem spacers and a divider. DiscountAdapter renders these as divider holders
 * (type 4) or row holders, and the list height is capped when there are more than 7 rows. show and
 * hide animate the panel and its background through setPopVisible and log an analytics event
 * tagged with pageName. hide also notifies OnVisibleChangeListener, and the close button or a tap
 * on the root dismisses the popup.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.cart.CartDiscountDetail;
import com.dw.btime.dto.mall.cart.CartDiscountItem;
import com.dw.btime.mall.R;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠金额说明
 */
public class MallGoodsCartDiscountPopView extends FrameLayout {

    private RecyclerListView recyclerView;
    private View discountParent;
    private View discountBg;
    /**
     * Created lazily by the first updateItems that has data.
     */
    private DiscountAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and updateItems clears and refills it in
     * place so the adapter sees new content.
     */
    private List<BaseItem> items;
    /**
     * These three dividers are built once in onFinishInflate, from 16dp and 12dp sizes and the
     * divider color, and are reused in every list.
     */
    private DivItem spaceDiv;
    private DivItem smallSpaceDiv;
    private DivItem dividerDiv;
    private TextView titleView;
    private Animation showAnim;
    private Animation hideAnim;
    private Animation bgFadeInAnim;
    private Animation bgFadeOutAnim;
    private OnVisibleChangeListener visibleChangeListener;
    /**
     * Equals 286dp in pixels and is applied only when more than 7 discount rows are listed.
     */
    private int maxListHeight;
    /**
     * Used only as the page tag in trackVisibility, and it is null until setPageName is called.
     */
    private String pageName;

    public MallGoodsCartDiscountPopView(Context context) {
        super(context);
    }

    public MallGoodsCartDiscountPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallGoodsCartDiscountPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        discountParent = findViewById(R.id.discount_parent);
        discountBg = findViewById(R.id.discount_bg);
        recyclerView = findViewById(R.id.pop_discount_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);
        titleView = findViewById(R.id.pop_discount_title);
        findViewById(R.id.pop_discount_close).setOnClickListener(this::onCloseClick);
        spaceDiv = new DivItem(4, Integer.valueOf(BTScreenUtils.dp2px(getContext(), 16)), Integer.valueOf(0));
        smallSpaceDiv = new DivItem(4, Integer.valueOf(BTScreenUtils.dp2px(getContext(), 12)), Integer.valueOf(0));
        dividerDiv = new DivItem(4, Integer.valueOf(1), Integer.valueOf(getContext().getResources().getColor(R.color.divider)));
        maxListHeight = BTScreenUtils.dp2px(getContext(), 286);
        // A tap on the root, outside the panel's own clickable views, dismisses the popup like the
        // close button does.
        setOnClickListener(this::onRootClick);
    }

    private void onCloseClick(View view) {
        hide();
    }

    private void onRootClick(View view) {
        hide();
    }

    public void setOnVisibleChangeListener(OnVisibleChangeListener listener) {
        this.visibleChangeListener = listener;
    }

    /**
     * Each non-null item adds a 16dp spacer and a type 1 row. A non-empty list then adds a small
     * spacer, the divider and another small spacer. Next come the total-discount row (type 2, with
     * no spacer before it) and a spacer with the total row (type 3), followed by two small
     * spacers. rowCount counts only rows: 6 items plus both totals gives 8, so the height becomes
     * maxListHeight, while 5 items plus both gives 7 and keeps WRAP_CONTENT. A null detail empties
     * the adapter if one exists and leaves rowCount at 0.
     */
    public void setData(CartDiscountDetail detail) {
        ViewGroup.LayoutParams lp;
        int rowCount = 0;
        if (detail != null) {
            DWViewUtils.setTextView(titleView, detail.getTitle());
            ArrayList<BaseItem> items = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(detail.getItemList())) {
                for (CartDiscountItem dis : detail.getItemList()) {
                    if (dis != null) {
                        items.add(spaceDiv);
                        items.add(new DiscountRow(1, dis));
                        rowCount++;
                    }
                }
                items.add(smallSpaceDiv);
                items.add(dividerDiv);
                items.add(smallSpaceDiv);
            }
            if (detail.getTotalDiscountItem() != null) {
                items.add(new DiscountRow(2, detail.getTotalDiscountItem()));
                rowCount++;
            }
            if (detail.getTotalItem() != null) {
                items.add(spaceDiv);
                items.add(new DiscountRow(3, detail.getTotalItem()));
                rowCount++;
            }
            items.add(smallSpaceDiv);
            items.add(smallSpaceDiv);
            updateItems(items);
        } else if (adapter != null) {
            items = new ArrayList<>();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        lp = recyclerView.getLayoutParams();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (rowCount > 7) {
            height = maxListHeight;
        }
        if (lp == null) {
            // New params are created as ConstraintLayout params, matching the parent type this
            // list is expected to have.
            lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        recyclerView.setLayoutParams(lp);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * If items is still null, a new list is created and, when an adapter already exists, handed to
     * it. The existing list is then refilled in place. The first call creates the adapter, and
     * later calls only notify it.
     */
    private void updateItems(ArrayList<BaseItem> amounts) {
        if (items == null) {
            items = new ArrayList<>();
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
        items.clear();
        items.addAll(amounts);
        if (adapter == null) {
            adapter = new DiscountAdapter(recyclerView, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When already VISIBLE, any running animation is cancelled and the panel and background are
     * forced visible, with no new animation or analytics. Otherwise the popup animates in and logs
     * Id1 "1".
     */
    public void show() {
        if (getVisibility() == VISIBLE) {
            if (discountParent != null) discountParent.clearAnimation();
            if (discountBg != null) discountBg.clearAnimation();
            DWViewUtils.setViewVisible(this);
            DWViewUtils.setViewVisible(discountParent);
            DWViewUtils.setViewVisible(discountBg);
        } else {
            DWViewUtils.setViewVisible(this);
            setPopVisible(true);
            trackVisibility(true);
        }
    }

    /**
     * When already GONE, only the children are forced gone. Otherwise the popup animates out, logs
     * Id1 "0" and calls onHide, so the listener fires only for a popup that was showing.
     */
    public void hide() {
        if (getVisibility() == GONE) {
            DWViewUtils.setViewGone(discountParent);
            DWViewUtils.setViewGone(discountBg);
        } else {
            setPopVisible(false);
            trackVisibility(false);
            if (visibleChangeListener != null) visibleChangeListener.onHide();
        }
    }

    /**
     * Sends one "Click" event per transition under pageName, and only Id1 distinguishes showing
     * from hiding.
     */
    private void trackVisibility(boolean visible) {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemType", "Button");
        map.put("itemId", "Discount_Details");
        map.put("Type1", "Type");
        if (visible) {
            map.put("Id1", "1");
        } else {
            map.put("Id1", "0");
        }
        AliAnalytics.logMallV3(pageName, "Click", null, map);
    }

    /**
     * Does nothing if the panel or background is missing. The animations are loaded once and
     * reused: hideAnim's end hides the whole popup, and bgFadeOutAnim's end hides the background.
     * Clearing the animations first stops a half-finished transition from continuing.
     */
    public void setPopVisible(boolean visible) {
        if (discountParent == null || discountBg == null) return;
        if (showAnim == null || hideAnim == null) {
            showAnim = AnimationUtils.loadAnimation(discountParent.getContext(), R.anim.forum_bar_show_anim);
            hideAnim = AnimationUtils.loadAnimation(discountParent.getContext(), R.anim.forum_bar_hide_anim);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DWViewUtils.setViewGone(MallGoodsCartDiscountPopView.this);
                    DWViewUtils.setViewGone(discountParent);
                    DWViewUtils.setViewGone(discountBg);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        if (bgFadeInAnim == null || bgFadeOutAnim == null) {
            bgFadeInAnim = AnimationUtils.loadAnimation(discountParent.getContext(), R.anim.forum_bar_bg_fadein);
            bgFadeOutAnim = AnimationUtils.loadAnimation(discountParent.getContext(), R.anim.forum_bar_bg_fadeout);
            bgFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DWViewUtils.setViewGone(discountBg);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        discountParent.clearAnimation();
        discountBg.clearAnimation();
        if (visible) {
            // Both views are made visible before their animations start so the entering animation
            // is drawn.
            discountParent.setVisibility(VISIBLE);
            discountBg.setVisibility(VISIBLE);
            discountParent.startAnimation(showAnim);
            discountBg.startAnimation(bgFadeInAnim);
        } else {
            discountParent.startAnimation(hideAnim);
            discountBg.startAnimation(bgFadeOutAnim);
            DWViewUtils.setViewGone(discountParent);
            DWViewUtils.setViewGone(discountBg);
        }
    }

    /**
     * The view type tells rows apart: setData uses 1 for items, 2 for the total discount and 3 for
     * the total. A null item leaves both title and amount null.
     */
    static class DiscountRow extends BaseItem {
        String title;
        String amount;

        public DiscountRow(int viewType, CartDiscountItem dis) {
            super(viewType);
            if (dis != null) {
                this.title = dis.getKey();
                this.amount = dis.getValue();
            }
        }
    }

    static class DiscountRowHolder extends BaseRecyclerHolder {
        private TextView titleView;
        private TextView amountView;

        public DiscountRowHolder(View itemView) {
            super(itemView);
            titleView = findViewById(R.id.pop_discount_title);
            amountView = findViewById(R.id.pop_discount_amount);
        }

        /**
         * Type 2 rows use price_color at 15sp, and every other row uses text_normal at 13sp. Both
         * branches set both color and size, so no style from a previous bind remains.
         */
        public void bind(DiscountRow amount) {
            if (amount != null) {
                DWViewUtils.setTextView(titleView, amount.title);
                DWViewUtils.setTextView(amountView, amount.amount);
                if (amount.itemType == 2) {
                    titleView.setTextColor(getResources().getColor(R.color.price_color));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    amountView.setTextColor(getResources().getColor(R.color.price_color));
                    amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.text_normal));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    amountView.setTextColor(getResources().getColor(R.color.text_normal));
                    amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
            }
        }
    }

    static class DiscountAdapter extends BaseRecyclerAdapter {

        /**
         * The adapter keeps the caller's list itself, so in-place changes to it show up after a
         * notify.
         */
        public DiscountAdapter(RecyclerListView listView, List<BaseItem> items) {
            super(listView);
            this.items = items;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 4) {
                return new RecyclerDivHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_holder_div, parent, false));
            }
            return new DiscountRowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pop_mall_goods_cart_discount_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            BaseItem item = getItem(position);
            if (holder instanceof RecyclerDivHolder && item instanceof DivItem) {
                ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
            } else if (holder instanceof DiscountRowHolder && item instanceof DiscountRow) {
                ((DiscountRowHolder) holder).bind((DiscountRow) item);
            }
        }
    }

    public interface OnVisibleChangeListener {
        void onHide();
    }
}
