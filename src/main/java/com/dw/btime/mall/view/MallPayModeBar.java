/*
 * Shows a sliding panel where the user picks a payment type for a mall order, and reports the pick
 * to a listener. setData filters the incoming pay infos in place and wraps each one left in a
 * PayModeItem2 row, which PayModeAdapter binds from the shared items list. The payType field holds
 * the current choice. updateByPayType and selectItem set it together with the rows' selected
 * flags, and setData copies both the flags and the type from the pay infos. show marks a type and
 * animates the panel in. The confirm button sends payType to the listener and hides the panel.
 * Child views are looked up in onFinishInflate, so the inflated layout must contain the panel,
 * list and confirm ids.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;

import java.util.ArrayList;
import java.util.List;

public class MallPayModeBar extends RelativeLayout {

    private View payModeView;
    private ListView listView;
    private Animation showAnim;
    private Animation hideAnim;
    private TextView confirmTv;
    private Context context;

    private List<BaseItem> items;
    private PayModeAdapter adapter;
    // pay types: 2 = Alipay, 10 = WeChat Pay
    private int payType = 2;
    private OnPayModeSelectedListener listener;

    public MallPayModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A press that reaches the bar's own listener closes the panel. Presses inside payModeView
        // do not get here, because that view consumes them.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && !v.equals(payModeView)) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnPayModeSelectedListener(OnPayModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            payModeView = findViewById(R.id.pay_mode_view);
            // Consuming every touch stops taps on the panel from falling through to the bar and
            // closing it.
            payModeView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            listView = (ListView) findViewById(R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the row that is already selected does nothing, so the adapter is
                    // not refreshed for no change.
                    if (adapter != null && position >= 0 &&
                            position < adapter.getCount()) {
                        PayModeItem2 item = (PayModeItem2) adapter.getItem(position);
                        if (item != null && !item.selected) {
                            selectItem(position);
                        }
                    }
                }
            });
            // showView and hideView run both animations on payModeView, not on the bar itself.
            showAnim = AnimationUtils.loadAnimation(context,
                    R.anim.window_show_anim);
            hideAnim = AnimationUtils.loadAnimation(context,
                    R.anim.window_hide_anim);
            confirmTv = findViewById(R.id.confirm_tv);
            confirmTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets payType as it is at confirm time, which is the last row
                    // picked or the type passed to show.
                    notifyPayModeSelected();
                    hide();
                }
            });
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is set GONE as soon as the animation starts. Only when the
                    // animation ends does the whole bar, with its touch-catching background,
                    // become GONE, and show makes it visible again.
                    MallPayModeBar.this.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Removes every pay info whose type is not 2 (Alipay); an entry without
     * a type is judged by the last type seen.
     */
    public static void filterList(List<MallTradePayInfo> payInfos) {
        if (payInfos == null) return;
        int type = 0;
        // Walking from the end lets remove(i) run without shifting the indices still to visit. The
        // carried type starts at 0. With [type 2, no type], the last entry is checked against 0
        // and removed. With [no type, type 2], the untyped entry keeps the carried 2 and stays.
        // Null entries are skipped and kept.
        for (int i = payInfos.size() - 1; i >= 0 ; i--) {
            MallTradePayInfo payInfo = payInfos.get(i);
            if (payInfo != null) {
                if (payInfo.getType() != null) {
                    type = payInfo.getType();
                }
                if (type != 2) {
                    payInfos.remove(i);
                }
            }
        }
    }

    public void setData(List<MallTradePayInfo> list) {
        // The caller's list is filtered in place before it is turned into rows.
        filterList(list);
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        MallTradePayInfo payInfo;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                payInfo = list.get(i);
                if (payInfo != null) {
                    // If several infos are selected, the last one with a type sets payType. If
                    // none is selected, payType keeps its earlier value.
                    if (payInfo.isSelected() && payInfo.getType() != null) {
                        payType = payInfo.getType();
                    }
                    // Every row gets id 0, so rows are told apart only by position.
                    BaseItem item = new PayModeItem2(0, payInfo);
                    newItems.add(item);
                }
            }

        }
        items = newItems;
        // The adapter is created and attached on the first call. Later calls only refresh it,
        // since it reads items directly. After destory clears the adapter, the next call builds a
        // new one.
        if (adapter == null) {
            adapter = new PayModeAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    public void updateByPayType(int payType) {
        // When the type already equals payType, nothing is changed, not even the rows' selected
        // flags.
        if (this.payType == payType) {
            return;
        }
        this.payType = payType;
        PayModeItem2 item;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                item = (PayModeItem2) items.get(i);
                if (item != null) {
                    // Every row with this type is marked, so rows with the same type all show as
                    // selected. If no row has the type, no row is selected.
                    if (item.type == payType) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This selects by row index rather than by type. Only the row at index becomes selected and
     * payType follows its type. An index out of range clears every row and leaves payType as it
     * was.
     */
    private void selectItem(int index) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PayModeItem2 item = (PayModeItem2) items.get(i);
                if (item != null) {
                    if (i == index) {
                        item.selected = true;
                        payType = item.type;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyPayModeSelected() {
        if (listener != null) {
            listener.onPayModeSelected(payType);
        }
    }


    /**
     * Reads the outer items list on each call, so replacing or clearing items takes effect at the
     * next notifyDataSetChanged.
     */
    private class PayModeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A position with no item returns null instead of a row view.
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mall_pay_mode_item, parent, false);
                ViewHolder2 holder = new ViewHolder2();
                holder.title = (TextView) view.findViewById(R.id.title_tv);
                holder.stateIcon = view.findViewById(R.id.iv_state);
                view.setTag(holder);
            }
            // Recycled views keep the holder set when they were inflated, so only new views look
            // up their children.
            final ViewHolder2 holder = (ViewHolder2) view.getTag();
            PayModeItem2 pspItem = (PayModeItem2) item;
            if (holder != null) {
                if (pspItem.type == 2) {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_alipay, 0, 0, 0);
                } else if (pspItem.type == 10) {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_wechatpay, 0, 0, 0);
                }
                // A description from the pay info takes priority over the built-in strings. For a
                // type other than 2 or 10 with no description, the title text is left unchanged.
                if (!TextUtils.isEmpty(pspItem.payTypeDes)) {
                    holder.title.setText(pspItem.payTypeDes);
                } else if (pspItem.type == 2) {
                    holder.title.setText(R.string.str_mall_order_detail_pay_type_1);
                } else if (pspItem.type == 10) {
                    holder.title.setText(R.string.str_mall_order_detail_pay_type_wx);
                }
                // The flag is copied at bind time for the icon's listener. The copy stays current
                // because every selection change refreshes the adapter, which rebinds the visible
                // rows.
                final boolean selected = pspItem.selected;
                if (pspItem.selected) {
                    holder.stateIcon.setImageResource(R.drawable.ic_mall_card_default_sel);
                } else {
                    holder.stateIcon.setImageResource(R.drawable.ic_mall_card_default_nor);
                }
                holder.stateIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!selected) {
                            selectItem(position);
                        }
                    }
                });
            }
            return view;
        }
    }


    /**
     * The selection is set to the given type before the bar becomes visible, so the panel opens
     * with that row marked.
     */
    public void show(int payType) {
        updateByPayType(payType);
        setVisibility(VISIBLE);
        showView();
    }

    public void hide() {
        hideView();
    }

    private void showView() {
        if (payModeView != null) {
            // Both steps act on the panel only; show has already made the bar itself visible.
            payModeView.startAnimation(showAnim);
            payModeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideView() {
        if (payModeView != null) {
            payModeView.startAnimation(hideAnim);
            payModeView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the rows and detaches the adapter, and a later setData builds a fresh adapter. If
     * listView was never found, the adapter reference is kept.
     */
    public void destory() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
        }
    }

    static class ViewHolder2 {
        TextView title;
        ImageView stateIcon;
    }

    /**
     * One list row. It copies the pay info's description, url, data and selected flag, and a
     * missing type defaults to 2.
     */
    static class PayModeItem2 extends BaseItem {
        public int type;
        public String payTypeDes;
        public String url;
        public String data;
        public boolean selected;

        public PayModeItem2(int id, MallTradePayInfo payInfo) {
            super(id);
            if (payInfo != null) {
                this.payTypeDes = payInfo.getPayTypeDes();
                this.url = payInfo.getUrl();
                this.data = payInfo.getData();
                if (payInfo.getType() != null) {
                    this.type = payInfo.getType();
                } else {
                    this.type = 2;
                }
                this.selected = payInfo.isSelected();
            }
        }
    }

    /**
     * Receives the type that is current when the confirm button is pressed.
     */
    public interface OnPayModeSelectedListener {
        void onPayModeSelected(int payType);
    }

}
