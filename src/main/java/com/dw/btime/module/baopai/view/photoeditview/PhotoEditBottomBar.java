/*
 * A horizontal bar with close and confirm buttons around a title, forwarding each button tap to
 * one OnBottomClickListener. The layout is inflated into this view in the constructor, so setTitle
 * and the listener work as soon as the bar is built.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.module.baopai.R;

public class PhotoEditBottomBar extends LinearLayout {

    private ImageView closeView;
    private ImageView confirmView;
    private TextView titleView;

    private OnBottomClickListener bottomClickListener;

    public PhotoEditBottomBar(Context context) {
        this(context, null);
    }

    public PhotoEditBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the parent attaches the layout's children directly, which lets
        // findViewById below find them.
        inflate(getContext(), R.layout.view_photo_edit_bottom_bar, this);
        this.setOrientation(HORIZONTAL);
        closeView = (ImageView) findViewById(R.id.iv_close);
        confirmView = (ImageView) findViewById(R.id.iv_confirm);
        titleView = (TextView) findViewById(R.id.tv_bottom_title);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are dropped. The listener is read at tap time, so
                // it can be set or replaced after construction.
                if (bottomClickListener != null) {
                    bottomClickListener.onCloseClick();
                }
            }
        });

        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomClickListener != null) {
                    bottomClickListener.onConfirmClick();
                }
            }
        });
    }

    public void setOnBottomClickListener(OnBottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

    public void setTitle(int res) {
        // Takes a string resource id, not text.
        titleView.setText(res);
    }

    public interface OnBottomClickListener {
        void onCloseClick();

        void onConfirmClick();
    }
}
