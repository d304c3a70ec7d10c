/*
 * Reads and writes the primary clip through the application context's ClipboardManager, as plain
 * text or as a raw URI under a label. The setters without a label use DEFAULT_LABEL. The
 * label-aware getters return the first item only when the description label of the current clip
 * equals the requested one. Setters return false for a null context or empty input.
 */
package com.dw.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class ClipboardUtils {

    /**
     * 设置文本型数据到粘贴板
     *
     * @param context context
     * @param text    text
     * @return boolean
     * @see #setText(Context, String, String)
     */
    public static boolean setText(Context context, CharSequence text) {
        // A null CharSequence is rejected before toString is called.
        return text != null && setText(context, "DEFAULT_LABEL", text.toString());
    }

    /**
     * 设置文本型数据到粘贴板
     *
     * @param context context
     * @param text    text
     * @return boolean
     * @see #setText(Context, String, String)
     */
    public static boolean setText(Context context, String text) {
        // A null String reaches the three-argument setter, where TextUtils.isEmpty rejects it.
        return setText(context, "DEFAULT_LABEL", text);
    }

    /**
     * 设置文本型数据到粘贴板
     *
     * @param context
     * @param label   标签
     * @param text    更新的文本文字
     * @return
     */
    public static boolean setText(Context context, String label, String text) {
        // Empty text counts as invalid, so an empty string cannot be set and the call returns
        // false.
        if (context == null || TextUtils.isEmpty(text)) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clipData = ClipData.newPlainText(label, text);
            // Setting a new primary clip replaces whatever clip was there before.
            cm.setPrimaryClip(clipData);
            return true;
        }
        return false;
    }

    /**
     * 从粘贴板获取文本型数据
     *
     * @param context
     * @return
     */
    public static CharSequence getText(Context context) {
        if (context == null) {
            return null;
        }

        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip is checked first, so an absent clip returns null without being fetched.
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Only the first item is read, and its text is null when the item holds only a URI
                // or an intent.
                return clipData.getItemAt(0).getText();
            }
        }
        return null;
    }

    /**
     * 获取指定label的文本信息
     *
     * @param context
     * @param label
     * @return
     */
    public static CharSequence getText(Context context, String label) {
        // The context must be non-null. The label is compared with TextUtils.equals, so a null
        // label matches only a clip that has no label.
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData != null && TextUtils.equals(clipData.getDescription().getLabel(), label)) {
                return clipData.getItemAt(0).getText();
            }
        }
        return null;
    }

    /**
     * 设置URI类型的数据到剪切板
     *
     * @param context
     * @param uri
     * @return boolean
     */
    public static boolean setRawUri(Context context, Uri uri) {
        return setRawUri(context, "DEFAULT_LABEL", uri);
    }

    /**
     * 设置URI类型的数据到剪切板
     *
     * @param context
     * @param label
     * @param uri
     * @return boolean
     */
    public static boolean setRawUri(Context context, String label, Uri uri) {
        // Uri.EMPTY is rejected along with null.
        if (context == null || uri == null || uri.equals(Uri.EMPTY)) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // newRawUri stores the URI without resolving a MIME type.
            ClipData clipData = ClipData.newRawUri(label, uri);
            cm.setPrimaryClip(clipData);
            return true;
        }
        return false;
    }

    /**
     * 获取剪切板的URI， 如果有的话
     *
     * @param context
     * @return Uri
     */
    public static Uri getUri(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Returns the first item's URI, or null when the item holds only text.
                return clipData.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * 获取指定label的URI
     *
     * @param context
     * @param label
     * @return
     */
    public static Uri getUri(Context context, String label) {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            // Uses the same label matching as getText(Context, String).
            if (clipData != null && TextUtils.equals(clipData.getDescription().getLabel(), label)) {
                return clipData.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * 清空剪切板
     *
     * @param context
     * @return boolean
     */
    public static boolean clear(Context context) {
        if (context == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replaces the clip with an empty, unlabeled text clip rather than removing it. The
            // result is true even when no ClipboardManager was found.
            cm.setPrimaryClip(ClipData.newPlainText(null, null));
        }
        return true;
    }
}
