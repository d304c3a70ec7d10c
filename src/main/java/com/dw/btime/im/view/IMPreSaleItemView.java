/*
 * Shows a product card built from a message's share data (thumbnail, title, description and
 * price), with a send-link control that reports clicks to an OnMessageOpListener. onFinishInflate
 * wires the click and finds the views, and setInfo fills the texts. The image loader is given the
 * target from getThumb, whose results end up in setThumb.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class IMPreSaleItemView extends RelativeLayout {
    private ImageView thumbView;
    private TextView titleView;
    private TextView desView;
    private TextView priceView;
    private OnMessageOpListener listener;

    public IMPreSaleItemView(Context context) {
        super(context);
    }

    public IMPreSaleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPreSaleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView sendLink = findViewById(R.id.send_link);
        // The listener is read when the click happens, so setListener may be called before or
        // after inflation; with no listener set, the click is ignored.
        sendLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendLink();
                }
            }
        });
        thumbView = findViewById(R.id.thumb);
        titleView = findViewById(R.id.title_tv);
        desView = findViewById(R.id.des_tv);
        priceView = findViewById(R.id.price_tv);
    }

    public void setInfo(ImMessageItem imMsg) {
        // Missing message or share data returns without clearing, so the previous texts remain; an
        // empty field is shown as empty text.
        if (imMsg == null || imMsg.shareData == null) return;
        String title = imMsg.shareData.shareTitle;
        String des = imMsg.shareData.shareDescription;
        String price = imMsg.shareData.mallPrice;

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(des)) {
            desView.setText(des);
        } else {
            desView.setText("");
        }

        if (!TextUtils.isEmpty(price)) {
            priceView.setText(price);
        } else {
            priceView.setText("");
        }
    }

    public void setListener(OnMessageOpListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same target object on every call, tied to this view's thumbnail.
     */
    public ITarget getThumb() {
        return thumbTarget;
    }

    /**
     * Created as a field, so it exists before onFinishInflate; every loaded drawable is passed
     * straight to setThumb, whatever its type.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int from) {
            loadDrawable(drawable, from);
        }

        public void loadDrawable(Drawable drawable, int from) {
            IMPreSaleItemView.this.setThumb(drawable);
        }
    };

    public void setThumb(Drawable d) {
        if (thumbView != null) {
            // A null drawable shows the thumb_color fill as a placeholder; nothing happens if this
            // is called before the thumbnail view has been found.
            if (d == null) {
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                thumbView.setImageDrawable(d);
            }
        }
    }
}
