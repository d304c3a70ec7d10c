/*
 * Lays out children in a fixed grid of equal cells, or as one single photo scaled to its original
 * aspect ratio within size limits. onMeasure works out the cell and item sizes, finds each child's
 * row and column from the index in its LayoutParams, and stores the position in those params.
 * onLayout then places the child at that stored position. expand() sets visibleLimit, which caps
 * how many children both passes handle.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;

public class PhotoLayout extends ViewGroup {
    /**
     * Set in onMeasure from the visible child count and used there for the measured height.
     */
    private int rowCount;

    private int itemWidth;
    private int itemHeight;

    /**
     * The cell size is the slot for each grid position. itemWidth and itemHeight give the child's
     * size inside that slot, centred in it.
     */
    private int cellWidth;
    private int cellHeight;

    private int columns;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int spacing;

    public PhotoLayout(Context context) {
        this(context, null);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PhotoLayout, defStyleAttr, 0);
        // The styled attributes are read by index from the PhotoLayout styleable, each with the
        // default shown.
        itemWidth = a.getDimensionPixelSize(8,
                LayoutParams.MATCH_PARENT);
        itemHeight = a.getDimensionPixelSize(7,
                LayoutParams.MATCH_PARENT);
        columns = a.getInt(6, 4);

        paddingLeft = a.getDimensionPixelSize(3, 0);
        paddingRight = a.getDimensionPixelSize(4, 0);
        paddingTop = a.getDimensionPixelSize(5, 0);
        paddingBottom = a.getDimensionPixelSize(2, 0);

        spacing = a.getDimensionPixelSize(9, 2);

        singlePhoto = a.getBoolean(10, false);
        maxSinglePhotoSize = a.getDimensionPixelSize(0, 480);
        minSinglePhotoSize = a.getDimensionPixelSize(1, 100);
        // Single-photo mode always uses one column, whatever column count was set.
        if (singlePhoto) {
            columns = 1;
        }
        a.recycle();
    }

    /**
     * In single-photo mode these give the aspect ratio. Zero or negative values fall back to a
     * square in onMeasure, and that fallback is written back into these fields.
     */
    private int oriPhotoWidth = 0;
    private int oriPhotoHeight = 0;

    public void setOriPhotoHeight(int oriPhotoHeight) {
        this.oriPhotoHeight = oriPhotoHeight;
    }

    public void setOriPhotoWidth(int oriPhotoWidth) {
        this.oriPhotoWidth = oriPhotoWidth;
    }

    /**
     * Each child must carry these params. The index, not the child's position in the group,
     * decides its cell. x and y hold the top-left corner computed during measure.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int index;
        int x;
        int y;

        /**
         * Set when a child is added; the next measure gives the child an id and then clears this
         * flag.
         */
        boolean idPending;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(final int index) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.index = index;
        }

        /**
         * The margins reduce the child's size, and the child is centred in its cell using the full
         * size before margins. For example, with cellWidth 248, spacing 2, column 1, width 200 and
         * no margins, x = 250 + 24 = 274.
         */
        public void setup(final int column, final int row, final int width, final int height, final int cellWidth, final int cellHeight, final int paddingLeft, final int paddingTop, final int spacing) {
            this.width = width - leftMargin - rightMargin;
            this.height = height - topMargin - bottomMargin;
            this.x = paddingLeft + column * (cellWidth + spacing) + (cellWidth - width) / 2 + leftMargin;
            this.y = paddingTop + row * (cellHeight + spacing) + (cellHeight - height) / 2 + topMargin;
        }
    }

    /**
     * A positive value caps how many of the first children are measured and laid out. -1 or 0
     * means no cap.
     */
    private int visibleLimit = -1;

    private boolean singlePhoto;
    private int maxSinglePhotoSize;
    private int minSinglePhotoSize;

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    /**
     * Both branches make the children from limit onward visible. A collapsed call clears the cap
     * (using the stored cap as the start when one is set), and any other call stores limit as the
     * new cap. A limit of 0 is stored as 0, which means no cap.
     */
    public void expand(boolean collapsed, int limit) {
        int childCount = getChildCount();
        if (collapsed) {
            if (this.visibleLimit > 0) {
                limit = this.visibleLimit;
            }
            if (limit < 0)
                limit = 0;
            for (int i = limit; i < childCount; ++i) {
                getChildAt(i).setVisibility(VISIBLE);
            }
            this.visibleLimit = -1;
        } else {
            if (limit < 0)
                limit = 0;
            for (int i = limit; i < childCount; ++i) {
                getChildAt(i).setVisibility(VISIBLE);
            }
            this.visibleLimit = limit;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of any other type cause a ClassCastException here, so children must be added with
        // PhotoLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) params;
        lp.idPending = true;
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        // Both dimensions need a bound because cell sizes are derived from the width and the
        // height is computed here.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("PhotoLayout cannot have UNSPECIFIED dimensions");
        }

        final int paddingLeft = this.paddingLeft;
        final int paddingRight = this.paddingRight;
        final int paddingTop = this.paddingTop;
        final int paddingBottom = this.paddingBottom;
        final int spacing = this.spacing;
        final int usableWidth = widthSize - paddingLeft - paddingRight;

        // Integer division drops the remainder. For example, width 1000, no padding, 4 columns and
        // spacing 2 give (1000 - 6) / 4 = 248.
        cellWidth = (usableWidth - (columns - 1) * spacing) / columns;
        if (singlePhoto) {
            if (oriPhotoWidth <= 0) {
                oriPhotoWidth = cellWidth;
            }
            if (oriPhotoHeight <= 0) {
                oriPhotoHeight = oriPhotoWidth;
            }
            // Scales the original height to the cell width. For example, a 1000x2000 photo in a
            // 600px cell gives 1200, which is over the default cap of 480.
            cellHeight = oriPhotoHeight * cellWidth / oriPhotoWidth;
            // Within the cap, the item fills the cell width. A cell below the minimum is raised to
            // it while the item keeps its smaller height, so the item is centred vertically.
            if (cellHeight <= maxSinglePhotoSize) {
                itemWidth = cellWidth;
                itemHeight = cellHeight;
                if (cellHeight < minSinglePhotoSize) {
                    cellHeight = minSinglePhotoSize;
                }
            } else {
                // Above the cap, the height is clamped and the width is scaled to keep the ratio.
                // In the example above, 1000 * 480 / 2000 = 240.
                cellHeight = maxSinglePhotoSize;
                itemWidth = oriPhotoWidth * cellHeight / oriPhotoHeight;
                itemHeight = cellHeight;
            }
        } else {
            cellHeight = cellWidth;
            // In grid mode, cells are square. The item size is clamped to the cell, and an unset
            // or non-positive item size fills the cell.
            if (cellWidth < itemWidth || itemWidth <= 0) {
                itemWidth = cellWidth;
            }
            if (cellHeight < itemHeight || itemHeight <= 0) {
                itemHeight = cellHeight;
            }
        }

        final int count = getChildCount();

        int visibleCount = count;
        if (visibleLimit > 0) {
            visibleCount = Math.min(visibleLimit, visibleCount);
        }
        // The row count rounds up. For example, 5 children in 4 columns give 2 rows.
        rowCount = visibleCount / columns;
        if ((visibleCount % columns) != 0) rowCount += 1;

        for (int i = 0; i < visibleCount; ++ i) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // The cell comes from lp.index, so children whose indices repeat or leave gaps overlap
            // or leave empty cells.
            final int column = lp.index % columns;
            final int row = lp.index / columns;

            int w;
            int h;
            // the last column takes the remaining width
            if (column == (columns - 1)) {
                // The last column also takes the pixels lost to division. In the 1000px example:
                // 248 + 1000 - 750 - 248 = 250.
                w = itemWidth + usableWidth - (cellWidth + spacing) * (columns - 1) - cellWidth;
            } else {
                w = itemWidth;
            }

            h = itemHeight;

            lp.setup(column, row, w, h, cellWidth, cellHeight, paddingLeft, paddingTop, spacing);

            if (lp.idPending) {
                // Combines a fixed constant with the low 16 bits of the index, so children with
                // different indices below 65536 get different ids.
                child.setId(0x7ff10000 | (lp.index & 0xFFFF));
                lp.idPending = false;
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }

        // The height is the padding plus whole cells plus spacing between rows; with no rows, only
        // the padding is used.
        int verticalSize = paddingBottom + paddingTop;

        if (rowCount > 0) {
            verticalSize
                    += (cellHeight * rowCount)
                    + (spacing * (rowCount - 1));
        }

        setMeasuredDimension(widthSize, verticalSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int visibleCount = count;
        if (visibleLimit > 0) {
            visibleCount = Math.min(visibleLimit, visibleCount);
        }

        for (int i = 0; i < visibleCount; ++ i) {
            View child = getChildAt(i);
            // Gone children were still measured above but are not placed.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int x = lp.x;
            final int y = lp.y;
            child.layout(x, y, x + lp.width, y + lp.height);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
