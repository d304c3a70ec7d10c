/*
 * Describes how a loaded image is fitted and shaped. loadStyle holds one of the LOAD_ constants,
 * and shapeStyle holds an IShape that defaults to DefaultShape. The factory methods preset
 * loadStyle, and circle and round replace the shape and return this so calls can chain. toString
 * renders both fields, using the shape's toKeyString.
 */
package com.dw.core.imageloader;

import androidx.annotation.IntDef;

import com.dw.core.imageloader.request.image.CircleShape;
import com.dw.core.imageloader.request.image.DefaultShape;
import com.dw.core.imageloader.request.image.IShape;
import com.dw.core.imageloader.request.image.RoundShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Style {

    /**
     * Source-retention IntDef lets lint check that ints used as load styles are among these
     * constants; it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOAD_DEFAULT, LOAD_FITIN, LOAD_FITOUT, LOAD_SCALE, LOAD_FIT_TOP})
    public @interface LoadAnnotation {
    }

    //加载方式
    public int loadStyle = LOAD_DEFAULT;
    public static final int LOAD_DEFAULT = 0;
    public static final int LOAD_FITIN = 1;//完全显示
    public static final int LOAD_FITOUT = 2;
    public static final int LOAD_FIT_TOP = 4;
    public static final int LOAD_SCALE = 5;
    public IShape shapeStyle = new DefaultShape();


    public Style circle() {
        shapeStyle = new CircleShape();
        return this;
    }

    /**
     * radius is passed straight to RoundShape without any check here.
     */
    public Style round(int radius) {
        shapeStyle = new RoundShape(radius);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("loadStyle=").append(loadStyle).append(", ");
        stringBuilder.append("shapeStyle=").append(shapeStyle != null ? shapeStyle.toKeyString() : "null");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public static Style normalStyle(){
        return new Style();
    }

    public static Style fitInStyle(){
        Style style = new Style();
        style.loadStyle = LOAD_FITIN;
        return style;
    }

    public static Style fitOutStyle(){
        Style style = new Style();
        style.loadStyle = LOAD_FITOUT;
        return style;
    }

    public static Style fitTopStyle(){
        Style style = new Style();
        style.loadStyle = LOAD_FIT_TOP;
        return style;
    }
}
