/*
 * Wraps an inflated TextView as one selectable photo-adjustment cell, switching its text color and
 * top icon between normal and selected resources. buildCellViewList creates the cells from three
 * parallel static tables indexed by type, and transTypeToEnum converts a cell type into the
 * integer code that calling code consumes.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.module.baopai.R;

import java.util.ArrayList;
import java.util.List;

public class EditCellView {
    public static final int TYPE_BRIGHT = 0;
    public static final int TYPE_CONTRAST = 1;
    public static final int TYPE_SATURATION = 2;
    public static final int TYPE_TEMPERATURE = 3;
    public static final int TYPE_VIRTUAL = 4;
    public static final int TYPE_MOSAIC = 5;
    private static int normalTextColor = R.color.text_normal;
    private static int selectedTextColor = R.color.text_Y1;
    /**
     * normalIcons, selectedIcons and titleResources are parallel arrays indexed by types 0 to 3.
     * They must keep the same length and order, because buildCellViewList loops over
     * normalIcons.length and uses the same index on the other two.
     */
    private static int[] normalIcons = new int[]{
            R.drawable.ic_photo_edit_bright_normal,
            R.drawable.ic_photo_edit_contrast_normal,
            R.drawable.ic_photo_edit_saturation_nor,
            R.drawable.ic_photo_edit_temperature_normal
    };
    private static int[] selectedIcons = new int[]{
            R.drawable.ic_photo_edit_bright_sel,
            R.drawable.ic_photo_edit_contrast_sel,
            R.drawable.ic_photo_edit_saturation_sel,
            R.drawable.ic_photo_edit_temperature_sel
    };
    private static int[] titleResources = new int[]{
            R.string.str_brightness,
            R.string.str_contrast,
            R.string.str_saturation,
            R.string.str_temperature};

    private int normalIcon;
    private int selectedIcon;
    private int titleRes;
    public int type;
    public boolean isSelected = false;

    public TextView itemView;

    public EditCellView(TextView itemView, int type, int titleRes, int normalIconRes, int selectedIconRes) {
        this.type = type;
        this.selectedIcon = selectedIconRes;
        this.normalIcon = normalIconRes;
        this.titleRes = titleRes;
        this.itemView = itemView;
    }

    /**
     * The constructor sets nothing on the view, so the title, color and icon appear only after
     * setSelect is called. The icon goes in the top drawable slot, and the other three slots are
     * cleared.
     */
    public void setSelect(boolean selected) {
        this.isSelected = selected;
        itemView.setText(titleRes);
        itemView.setTextColor(resolveTextColor(selected));
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, selected ? selectedIcon : normalIcon, 0, 0);
    }

    private int resolveTextColor(boolean selected) {
        return itemView.getContext().getResources().getColor(selected ? selectedTextColor : normalTextColor);
    }

    public static List<EditCellView> buildCellViewList(Context context, ViewGroup parent) {
        List<EditCellView> cellViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView itemView;
        EditCellView cellView;
        for (int i = 0; i < normalIcons.length; i++) {
            // Inflated with attachToRoot false, so parent only supplies layout params and the
            // caller must add each itemView itself. Only types 0 to 3 get a cell; there is none
            // for TYPE_VIRTUAL or TYPE_MOSAIC.
            itemView = (TextView) inflater.inflate(R.layout.view_photo_edit_item, parent, false);
            cellView = new EditCellView(itemView, i, titleResources[i], normalIcons[i], selectedIcons[i]);
            cellViews.add(cellView);
        }
        return cellViews;
    }

    /**
     * Maps a cell type to a fixed code. TYPE_VIRTUAL and TYPE_MOSAIC share one code, and any
     * unknown type falls back to the same code as TYPE_BRIGHT.
     */
    public static int transTypeToEnum(int type) {
        switch (type) {
            case TYPE_CONTRAST:
                return 5;
            case TYPE_BRIGHT:
                return 4;
            case TYPE_TEMPERATURE:
                return 6;
            case TYPE_SATURATION:
                return 7;
            case TYPE_MOSAIC:
            case TYPE_VIRTUAL:
                return 12;
            default:
                return 4;

        }

    }
}
