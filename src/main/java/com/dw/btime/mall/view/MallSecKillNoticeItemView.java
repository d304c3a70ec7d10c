/*
 * Renders one flash-sale product row and drives its actions. setInfo copies the item's ids, status
 * and remind flag into fields and fills in the title, prices, sale percentage and button; the
 * button's click listener reads those fields, so it acts on the last bound item. playAnim posts
 * AnimRunnable on LifeApplication.mHandler, which grows the progress bar step by step toward the
 * sale percentage. The thumbnail arrives separately through the ITarget callbacks, and each of
 * them ends in setThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallSecKillUIItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.Date;

public class MallSecKillNoticeItemView extends RelativeLayout implements ITarget<Drawable> {
    /**
     * Callbacks fired by the buy button; the view holds no remind or purchase logic of its own.
     */
    public interface OnHandleSecKillListener {
        void onNotice(String url, Date time, long scheduleId, boolean with);
        void onQbb6Click(String url, long schItemId, long numIId, String trackInfo);
    }
    private ImageView thumbView;
    private TextView titleView;
    private TextView desView;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView priceView;
    private TextView priceProView;
    private TextView buyButton;
    private TextView statusView;
    private View dividerView;
    /**
     * Current animated bar value on the 0..500 scale; it is reset only when setInfo gets an index
     * above 0.
     */
    private int animProgress = 0;
    private AnimRunnable animRunnable;
    private int salePercent;
    private boolean withRemind;
    private Date startDate;
    private long schItemId;
    private long numIId;
    private String logTrackInfo;
    /**
     * Status 1 puts the row in remind mode; any other value is treated as on sale.
     */
    private int status;
    private OnHandleSecKillListener listener;
    private String url;

    public MallSecKillNoticeItemView(Context context) {
        super(context);
    }

    public MallSecKillNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallSecKillNoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHandleSecKillListener(OnHandleSecKillListener listener){
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleView = (TextView) findViewById(R.id.title_tv);
        desView = (TextView) findViewById(R.id.des_tv);
        progressLayout = findViewById(R.id.progress_ll);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentView = (TextView) findViewById(R.id.percent_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        priceProView = (TextView) findViewById(R.id.pricepro_tv);
        buyButton = (TextView) findViewById(R.id.btn_go);
        statusView = (TextView) findViewById(R.id.status_tv);
        // A scale of 500 lets the bar move in fifths of a percent, because AnimRunnable targets
        // salePercent * 5.
        progressBar.setMax(500);
        dividerView = findViewById(R.id.v_divider);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if(listener!=null){
                   // In remind mode the listener gets the inverse of the current flag, which is
                   // the state being requested; withRemind itself changes only when setInfo runs
                   // again.
                   if(status==1){
                       listener.onNotice(url,startDate,schItemId,!withRemind);
                   }else{
                       listener.onQbb6Click(url,schItemId,numIId,logTrackInfo);
                   }
               }
            }
        });
    }

    public void setInfo(MallSecKillUIItem data, int index) {
        if (null != data) {
            try {
                // Integer division truncates, so 30 sold of 120 gives 25. A quantity of 0 throws
                // ArithmeticException, which is caught and leaves 0.
                salePercent = data.saleVolume * 100 / data.quantity;
            } catch (Exception e) {
                salePercent = 0;
                e.printStackTrace();
            }
            if (salePercent < 0) {
                salePercent = 0;
            }
            String sp = getResources().getString(R.string.str_mall_notice_percent);
            sp = String.format(sp, salePercent);
            percentView.setText(sp + "%");
            withRemind = data.withRemind;
            startDate = data.startDate;
            schItemId = data.schItemId;
            numIId = data.numIId;
            logTrackInfo = data.logTrackInfoV2;
            status = data.status;
            url = data.url;
            // Index 0 keeps whatever progress the bar already shows; other rows restart from empty
            // so that the next playAnim animates from 0.
            if(index > 0) {
                animProgress = 0;
                progressBar.setProgress(0);
            }
            int width = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_width);
            int height = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_height);
            // Only the first image gets its display size set here; the drawable itself comes back
            // through loadResult.
            if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
                FileItem item = data.fileItemList.get(0);
                if (item != null) {
                    item.displayWidth = width;
                    item.displayHeight = height;
                }
            }

            if (!TextUtils.isEmpty(data.title)) {
                titleView.setText(data.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(data.desc))
                desView.setText(data.desc);
            else
                desView.setText("");

            if (data.needBottom) {
                DWViewUtils.setViewVisible(dividerView);
            } else {
                DWViewUtils.setViewGone(dividerView);
            }

            long price = data.price;
            long pricepro = data.pricePro;
            // A value of -1 means no price. When only the regular price is present it is reused as
            // the promo price, and the equality check below then hides the regular one, so a
            // single price shows once without a strike-through.
            if (pricepro == -1 && price != -1) {
                pricepro = price;
            }
            if (-1 == price) {
                priceView.setVisibility(View.GONE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                // Prices are in hundredths: 1990 is formatted as 19.9, using the pattern resource
                // that MallUtils picks for that amount.
                String silce = getResources().getString(MallUtils.getPriceFormat(price), ((float) (price)) / 100);
                priceView.setText(silce);
                // setFlags replaces all paint flags, so anti-aliasing is listed again alongside
                // the strike-through.
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            if (-1 == pricepro) {
                priceProView.setVisibility(View.GONE);
            } else {
                priceProView.setVisibility(View.VISIBLE);
                priceProView.setText(MallUtils.getAdaptivePriceNoRmb(getContext(),pricepro));
            }
            // Equal prices leave nothing to compare, so the struck-out regular price is hidden.
            if (price == pricepro) {
                priceView.setVisibility(View.GONE);
            }

            if(status == 1) {
                //提醒
                if(withRemind) {
                    buyButton.setBackgroundResource(R.drawable.shape_mall_seckill_btn);
                    buyButton.setText(R.string.str_mall_seckill_unremind_me);
                    buyButton.setTextColor(getResources().getColor(R.color.text_normal));
                }else {
                    buyButton.setBackgroundResource(R.drawable.shape_mall_immediate_buy);
                    buyButton.setText(R.string.str_sec_kill_notice_remind);
                    buyButton.setTextColor(getResources().getColor(R.color.text_white));
                }
                // INVISIBLE rather than GONE keeps the progress row's space, so the layout does
                // not shift between modes.
                progressLayout.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(data.tips);
            }else {
                //立即抢购
                if (data.saleVolume >= data.quantity) {
                    // Sales that reach or pass stock, such as 120 of 120, mark the item as sold
                    // out.
                    buyButton.setBackgroundResource(R.drawable.shape_mall_notice_out_of_stock);
                    buyButton.setText(R.string.str_sec_kill_notice_out_of_stock);
                }else{
                    buyButton.setBackgroundResource(R.drawable.shape_mall_immediate_buy);
                    buyButton.setText(R.string.str_sec_kill_notice_flash_sale);
                }
                DWViewUtils.setViewGone(statusView);
                buyButton.setTextColor(getResources().getColor(R.color.text_white));
                progressLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The runnable is created once and reused. It is posted only when LifeApplication.mHandler
     * exists; otherwise the bar stays where it is.
     */
    public void playAnim() {
        if (animRunnable == null) {
            animRunnable = new AnimRunnable();
        }
        if (LifeApplication.mHandler != null) {
            LifeApplication.mHandler.post(animRunnable);
        }
    }

    /**
     * The step grows with the target so that long and short bars finish in similar time. A target
     * of 450 moves 15 per tick and takes 30 ticks; a target of 60 moves 3 per tick and takes 20.
     * The value shown is capped at the target even when the last step overshoots.
     */
    private void advanceProgress(int target) {
        if (target > 400)
            animProgress += 15;
        else if (target > 300)
            animProgress += 10;
        else if (target > 100)
            animProgress += 5;
        else animProgress += 3;
        progressBar.setProgress(animProgress <= target ? animProgress : target);
    }

    public void setThumb(Drawable d) {
        // Guards against callbacks that arrive before onFinishInflate has found the views.
        if (thumbView == null) {
            return;
        }
        // A null drawable, from a placeholder, an error or an empty result, fills the thumb with
        // the placeholder color.
        if (d == null) {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(d);
        }
    }

    @Override
    public void loadPlaceholder(Drawable errorDrawable, int key) {
        // Both the placeholder and the error state ignore the given drawable and show the color
        // fill through setThumb.
        loadResult(null, key);
    }

    @Override
    public void loadError(Drawable errorDrawable, int key) {
        loadResult(null, key);
    }

    @Override
    public void loadResult(Drawable resource, int key) {
        setThumb(resource);
    }

    class AnimRunnable implements Runnable {
        @Override
        public void run() {
            // Recomputed on each tick, so calling setInfo during the animation redirects it to the
            // new percentage.
            int target = salePercent * 5;
            advanceProgress(target);
            // Once the target is reached, any pending copy of this runnable is removed; otherwise
            // it reposts itself every 15 ms.
            if (animProgress >= target) {
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.removeCallbacks(this);
                }
            } else {
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.postDelayed(this, 15);
                }
            }
        }
    }
}
