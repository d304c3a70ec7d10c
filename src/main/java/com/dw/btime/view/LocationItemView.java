/*
 * Renders one LocationItem as a picker row. onFinishInflate binds the child views from the layout,
 * and setInfo, which needs those bindings, fills the title with optional search highlighting,
 * shows the address for locType 1 rows and toggles the check mark.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class LocationItemView extends RelativeLayout {
    private View rootView;
    private ImageView selectFlag;
    private TextView titleView;
    private TextView distanceView;

    public LocationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = findViewById(R.id.root);
        selectFlag = (ImageView) findViewById(R.id.select_flag);
        titleView = (TextView) findViewById(R.id.title);
        distanceView = (TextView) findViewById(R.id.distance);
    }

    public void setInfo(LocationItem item, String searchKey) {
        int height = getResources().getDimensionPixelSize(R.dimen.location_item_padding_top);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.location_item_padding_left);
        // The color is reset on every call so a color set earlier on this view does not carry
        // over.
        titleView.setTextColor(getResources().getColor(R.color.text_normal));
        int searchColor = getResources().getColor(R.color.text_Y1);
        //设置title
        if(!TextUtils.isEmpty(item.title)) {
            if(TextUtils.isEmpty(searchKey)) {
                titleView.setText(item.title);
            }else {
                // A direct, case-sensitive match wins: for title "Central Park" and key "Park",
                // index is 8 and the colored span covers 8 to 12.
                int index = item.title.indexOf(searchKey);
                if(index >= 0){
                    int sLength = searchKey.length();
                    int end = index + sLength;
                    SpannableString builder = new SpannableString(item.title);
                    builder.setSpan(new ForegroundColorSpan(searchColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(builder);
                }else if(item.start >= 0 && item.end >= 0){
                    SpannableString builder = new SpannableString(item.title);
                    try {
                        builder.setSpan(new ForegroundColorSpan(searchColor), item.start, item.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    titleView.setText(builder);
                } else {
                    titleView.setText(item.title);
                }
            }
        }else {
            titleView.setText("");
        }

        //设置地址与distance
        if(item.locType == 1){
            distanceView.setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(item.address)){
                distanceView.setText(item.address);
                rootView.setPadding(paddingLeft, 0, 0, 0);
            }else {
                distanceView.setVisibility(GONE);
                rootView.setPadding(paddingLeft, 0, 0, 0);
            }
        }else {
            rootView.setPadding(paddingLeft, 0, 0, 0);
            distanceView.setVisibility(GONE);
        }

        // Rows of other types leave selectFlag's visibility as it was.
        if(item.locType == 0 || item.locType == 1){
            if(item.selected) {
                selectFlag.setVisibility(VISIBLE);
                selectFlag.setImageResource(R.drawable.list_ic_sel_green);
            }else {
                selectFlag.setVisibility(GONE);
            }
        }
    }
}
