/*
 * Builds a text-entry dialog with a live character counter, used in two modes. Normal mode starts
 * empty with a 50-character limit. Alarm mode has a 30-character limit and its own hint, and is
 * pre-filled with a default string. An input length filter enforces the limit. After each edit,
 * updateCountText redraws the counter from the current length. Confirm closes the dialog and hands
 * the trimmed text to the listener.
 */
package com.dw.btime.hd.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.hd.R;
import com.dw.core.utils.KeyBoardUtils;

public class BTDialogHd extends DWDialog {
    public interface OnAddSecretClickListener {
        void onAddSecretClick(String secret);
    }
    /**
     * Opens the dialog in normal mode, so the empty default string is never used.
     */
    public static void showAddSecretDialog(final Context context, final OnAddSecretClickListener listener) {
        showAddSecretDialog(context, listener, false, "");
    }

    public static void showAddSecretDialog(final Context context, final OnAddSecretClickListener listener, final boolean isAlarm, String defStr) {

        // Nothing is shown for a null context or for an activity that is finishing or destroyed,
        // because showing a dialog on a dead window would fail.
        if(null == context){
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return;
            }
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_hd_secret_add, null);
        final EditText secretEdit = view.findViewById(R.id.add_secret_et);
        final TextView countText = view.findViewById(R.id.count_tv);
        // The limit chosen here must match the one recomputed in updateCountText, or the counter
        // would disagree with the input filter.
        final int maxCount = isAlarm ? 30 : 50;
        countText.setText(context.getString(R.string.str_hd_habit_add_count, 0,
                maxCount));
        // Only alarm mode uses defStr, and it sets the counter at once because the text watcher is
        // added only later. In normal mode the field and counter start at zero.
        if (isAlarm) {
            secretEdit.setHint(context.getResources().getString(R.string.str_hd_alarm_add_ring_hint));
            if (TextUtils.isEmpty(defStr)) {
                secretEdit.setText("");
            } else {
                secretEdit.setText(defStr);
            }
            updateCountText(countText, defStr, isAlarm);
        }

        final TextView confirmText = view.findViewById(R.id.confirm_tv);
        final TextView cancelText = view.findViewById(R.id.cancel_tv);

        // The length filter caps input at maxCount, so updateCountText never sees a length above
        // the limit: at most it sees a length equal to it.
        secretEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxCount)
        });

        secretEdit.requestFocus();
        secretEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCountText(countText, s.toString(), isAlarm);
            }
        });
        // The dialog can be cancelled by back or by touching outside, and neither path calls the
        // listener.
        final DWBaseDialog dialog = create(context, true, view, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener gets the trimmed
                // text after the dialog is gone. An empty entry is passed as an empty string, and
                // a null listener only closes the dialog.
                dialog.dismiss();
                if (null != listener) {
                    listener.onAddSecretClick(secretEdit.getText().toString().trim());
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The soft keyboard is requested in onShow, once the window is attached, so the requested
        // focus on the field can take input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KeyBoardUtils.showSoftKeyBoard(secretEdit);
            }
        });

        dialog.show();
    }

    /**
     * Formats the counter from the text length and the mode's limit, and shows 0 for null or empty
     * text. When the length reaches the limit, for example 30 characters in alarm mode, where 30
     * is not less than 30, the first two characters of the counter text are coloured with text_Y1.
     * Below the limit, plain text is set.
     */
    private static void updateCountText(TextView countText, String s, boolean isAlarm) {
        if (countText != null) {
            if (!TextUtils.isEmpty(s)) {
                final int length = s.length();
                final int maxCount = isAlarm ? 30 : 50;
                final String text = countText.getContext().getString(R.string.str_hd_habit_add_count,
                        length, maxCount);
                if (length < maxCount) {
                    countText.setText(text);
                } else {
                    final SpannableString span = new SpannableString(text);
                    span.setSpan(new ForegroundColorSpan(countText.getContext().getResources()
                                    .getColor(R.color.text_Y1)),
                            0,
                            2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countText.setText(span);
                }
            } else {
                final int maxCount = isAlarm ? 30 : 50;
                countText.setText(countText.getContext().getString(R.string
                                .str_hd_habit_add_count,
                        0, maxCount));
            }
        }
    }
}
