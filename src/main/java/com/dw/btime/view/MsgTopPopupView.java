/*
 * Builds a popup window whose content is a white vertical list of two text rows, one for chat and
 * one for the address book. Each row dismisses the popup and then calls the matching listener
 * method, if a listener was given.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * The menu under the "+" of the message list: start a chat, open the address book.
 */
public class MsgTopPopupView extends PopupWindow {

    private final OnItemClickListener mListener;

    public MsgTopPopupView(Context context, OnItemClickListener listener) {
        super(context);
        mListener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createItem(context, R.string.str_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the popup is already closing when the listener
                // opens another screen.
                dismiss();
                if (mListener != null) {
                    mListener.onChatClick();
                }
            }
        }));
        content.addView(createItem(context, R.string.str_im_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onAddressBookClick();
                }
            }
        }));
        setContentView(content);
        // The window wraps its content, so it is as wide as its widest row.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a touch outside the popup, or the back key,
        // close it; the transparent background leaves only the white content visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView createItem(Context context, int textId, View.OnClickListener listener) {
        TextView item = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        // 14dp on three sides and 28dp on the right make each row wider than its text.
        item.setPadding(padding, padding, padding * 2, padding);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setTextColor(Color.BLACK);
        item.setText(textId);
        item.setOnClickListener(listener);
        return item;
    }

    public interface OnItemClickListener {
        void onChatClick();

        void onAddressBookClick();
    }
}
