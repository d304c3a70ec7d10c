/*
 * Row view for one dialing code. setInfo fills the country and code text from an IntelCodeItem and
 * sets the two divider lines from its first and last flags. setLetterVisible and setLineVisible
 * let callers override the letter header and the divider afterwards. Tapping the row reads the
 * code back from the displayed text, removes every '+' and passes the rest to
 * OnContentClickListener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;

/**
 * @file IntelCodeItemView.java
 * 国际区号
 */
public class IntelCodeItemView extends RelativeLayout {

    // 显示区号
    private MonitorTextView codeTv;
    // 显示国家
    private MonitorTextView countryTv;
    // 显示字母
    private MonitorTextView charTv;
    // 显示分界线
    private ImageView lineIv;
    // 最后一行显示线
    private ImageView lineEndIv;
    private RelativeLayout codeLayout;

    private OnContentClickListener contentClickListener;

    public IntelCodeItemView(Context context) {
        super(context);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeLayout = (RelativeLayout) findViewById(R.id.rl_code);
        countryTv = (MonitorTextView) findViewById(R.id.tv_country);
        codeTv = (MonitorTextView) findViewById(R.id.tv_code);
        lineIv = (ImageView) findViewById(R.id.line);
        lineEndIv = (ImageView) findViewById(R.id.iv_line_end);
        charTv = (MonitorTextView) findViewById(R.id.tv_char);
        // The code is read from codeTv's text, not from an item field, so the view keeps no
        // reference to its IntelCodeItem. For example, shown text " +86 " is trimmed and becomes
        // "86".
        codeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = codeTv.getText().toString().trim();
                // A row with no code shown fires no callback, and neither does a tap before a
                // listener is set.
                if (!TextUtils.isEmpty(code)) {
                    code = code.replace("+", "");
                    if (contentClickListener != null) {
                        contentClickListener.onContentClick(code);
                    }
                }

            }
        });
    }

    public void setInfo(IntelCodeItem area) {
        // A null item changes nothing, so the row keeps its previous content. An empty name or
        // code is cleared explicitly so an earlier value does not remain.
        if (area != null) {
            if (!TextUtils.isEmpty(area.countryName)) {
                countryTv.setBTTextSmall(area.countryName);
            } else {
                countryTv.setText("");
            }
            if (!TextUtils.isEmpty(area.code)) {
                codeTv.setBTText(getResources().getString(R.string.str_area_code, area.code));
            } else {
                codeTv.setText("");
            }
            // The same padding is applied on both sides on every bind.
            lineIv.setPadding(getResources().getDimensionPixelSize(R.dimen.area_line_padding),
                    0, getResources().getDimensionPixelSize(R.dimen.area_line_padding), 0);

            // A later call to setLineVisible overrides this choice.
            if (area.first) {
                lineIv.setVisibility(View.GONE);
            } else {
                lineIv.setVisibility(View.VISIBLE);
            }

            // 是最后一行
            if (area.last) {
                lineEndIv.setVisibility(View.VISIBLE);
            } else {
                lineEndIv.setVisibility(View.GONE);
            }

        }
    }

    public void setLetterVisible(boolean isVisible, String letter) {
        if (charTv != null) {
            // A missing letter hides the header even when isVisible is true, and the text is
            // cleared whenever the header is hidden.
            if (!isVisible || TextUtils.isEmpty(letter)) {
                charTv.setVisibility(View.GONE);
                charTv.setBTText("");
            } else {
                charTv.setVisibility(View.VISIBLE);
                charTv.setBTText(letter);
            }
        }
    }

    public void setLineVisible(boolean isVisible) {
        if (lineIv != null) {
            if (isVisible) {
                lineIv.setVisibility(View.VISIBLE);
            } else {
                lineIv.setVisibility(View.GONE);
            }
        }
    }

    public void setOnContentClickListener(OnContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public interface OnContentClickListener {
        void onContentClick(String code);
    }
}
