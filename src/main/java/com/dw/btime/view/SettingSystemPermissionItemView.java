/*
 * A settings row that shows a permission's title and reason, both read from XML attributes, plus a
 * status text. The constructor reads the attributes, inflates the layout and fills in the two
 * texts. setIsGranted then switches the status between a granted label in the assist colour and a
 * not-granted label in the link colour.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.R;

public class SettingSystemPermissionItemView extends ConstraintLayout {
    private String title , reason;
    private TextView jumpText;

    public SettingSystemPermissionItemView(Context context) {
        this(context, null);
    }

    public SettingSystemPermissionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSystemPermissionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SettingSystemPermissionItemView);
        // 0 and 1 are positions in the SettingSystemPermissionItemView styleable array, so
        // reordering its attributes changes which value ends up in title and which in reason.
        title = a.getString(0);
        reason = a.getString(1);
        // The attribute values are read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_system_permission, this, true);
        TextView tt = view.findViewById(R.id.mainTitle);
        tt.setText(title);
        TextView reasonTv = view.findViewById(R.id.reason);
        reasonTv.setText(reason);
        jumpText = view.findViewById(R.id.jump_tv);
        setBackgroundResource(R.drawable.btn_settings_alone);
    }


    /**
     * Until this is called, the status text shows whatever the layout defines.
     */
    public void setIsGranted(boolean isOpen) {
        if (isOpen) {
            jumpText.setText(R.string.setting_system_permission_granted);
            jumpText.setTextColor(getResources().getColor(R.color.text_assist));
        } else {
            jumpText.setText(R.string.setting_system_permission_negative);
            jumpText.setTextColor(getResources().getColor(R.color.text_link));
        }
    }


}
