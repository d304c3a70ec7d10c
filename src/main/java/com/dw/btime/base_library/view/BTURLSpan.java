/*
 * A URLSpan whose click does nothing and whose text is drawn without underline or shadow, in the
 * given color or else the paint's link color. The color is written to a Parcel after the URL and
 * read back in the same order; the id field can be set and read but is not parceled.
 */
package com.dw.btime.base_library.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Clickable span of text
 */
public class BTURLSpan extends URLSpan {
    /**
     * Rebuilds spans through the private Parcel constructor.
     */
    public static final Parcelable.Creator<BTURLSpan> CREATOR
            = new Parcelable.Creator<BTURLSpan>() {
        @Override
        public BTURLSpan createFromParcel(Parcel in) {
            return new BTURLSpan(in);
        }

        @Override
        public BTURLSpan[] newArray(int size) {
            return new BTURLSpan[size];
        }
    };

    private int colorBg;
    private long id;

    public BTURLSpan(String url, int textColor) {
        super(url);
        colorBg = textColor;
    }

    /**
     * colorBg stays 0 here, so updateDrawState paints the text in the link color of the text.
     */
    public BTURLSpan(String paramString) {
        super(paramString);
    }

    @Override
    public void onClick(View widget) {}

    @Override
    public void updateDrawState(TextPaint ds) {
        // add link color
        ds.setUnderlineText(false);
        // A color of 0 counts as unset, so a fully transparent color passed to the constructor
        // also falls back to the link color.
        ds.setColor(colorBg != 0 ? colorBg : ds.linkColor);
        ds.clearShadowLayer();
    }

    @Override
    public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as BTURLSpan(Parcel) reads: url first, then color
        super.writeToParcel(dest, flags);
        dest.writeInt(colorBg);
    }

    private BTURLSpan(Parcel in) {
        super(in);
        colorBg = in.readInt();
    }

    public long getLinkId() {
        return id;
    }

    /**
     * The id lives only in memory; writeToParcel leaves it out, so a span rebuilt from a Parcel
     * reports 0.
     */
    public void setId(long id) {
        this.id = id;
    }
}
