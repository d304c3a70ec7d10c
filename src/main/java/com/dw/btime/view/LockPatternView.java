/*
 * Draws a 3x3 grid of dot outlines and turns one touch stroke into an ordered list of cells. Touch
 * events map the finger to a dot within a hit radius. addCell appends each new cell once and fills
 * in a dot that was jumped over in a straight line, and onDraw paints the dots, with reached ones
 * in blue, plus a path through the cells. mPattern and mDrawn hold the same cells as a list and as
 * a grid, and clearPattern resets them together; each listener call gets a copy of the list.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user connects with one stroke (the gesture password). The cells passed
 * through are reported to the {@link OnPatternListener} in order.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells in the order reached; mDrawn mirrors it so that a cell is never added twice.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] mDrawn = new boolean[SIZE][SIZE];
    private OnPatternListener mOnPatternListener;
    /**
     * True from the first dot hit until the finger lifts; while it is true, onDraw extends the
     * line to the last touch point.
     */
    private boolean mInProgress;
    private float mTouchX;
    private float mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * Forgets the drawn pattern.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                mDrawn[r][c] = false;
            }
        }
        mInProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Cells split the space inside the padding evenly: a 360px wide view with 30px side
        // padding gives 100px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    private float radius() {
        // The dot radius is a quarter of the shorter cell side, so a dot spans half its cell.
        return Math.min(cellWidth(), cellHeight()) / 4f;
    }

    /**
     * @return the cell whose dot is under the point, or null
     */
    private Cell hitCell(float x, float y) {
        // A point counts as a hit within 1.5 radii of a centre: 37.5px with 100px cells, less than
        // half the 100px between centres, so hit areas never overlap and the first match is the
        // only one.
        float hit = radius() * 1.5f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= hit * hit) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // A null cell (no dot under the finger) and cells already in the pattern are ignored, so
        // moving back over a dot changes nothing.
        if (cell == null || mDrawn[cell.row][cell.column]) {
            return;
        }
        // A stroke that skips over a dot in a straight line takes that dot too.
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only jumps whose row and column offsets are each 0 or 2 have a dot in the middle:
            // from (0,0) to (0,2) it is (0,1), and to (2,2) it is (1,1), while (0,0) to (1,2) has
            // none.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !mDrawn[midRow][midColumn]) {
                    // The midpoint is added before the target, keeping stroke order; its own call
                    // sees a one-step offset from the last cell and recurses no further.
                    addCell(Cell.of(midRow, midColumn));
                }
            }
        }
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // Called once for every added cell, including a filled-in midpoint, with a copy so the
            // listener can keep it while the pattern changes.
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts from an empty pattern, even when it misses every dot.
                clearPattern();
                Cell cell = hitCell(mTouchX, mTouchY);
                if (cell != null) {
                    mInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    addCell(cell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                Cell moved = hitCell(mTouchX, mTouchY);
                // A stroke that starts between dots begins when the finger first reaches one.
                if (moved != null && !mInProgress) {
                    mInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                }
                if (mInProgress) {
                    addCell(moved);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a stroke that reached at least one dot is reported on lift; the copy stays
                // fixed after the next clearPattern.
                if (mInProgress) {
                    mInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        // Line widths scale with the dot size but stay at least 2px for dots and 4px for the line.
        mDotPaint.setStrokeWidth(Math.max(2f, radius / 10f));
        mLinePaint.setStrokeWidth(Math.max(4f, radius / 5f));
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                mDotPaint.setColor(mDrawn[r][c] ? Color.rgb(0x4A, 0xA1, 0xFF) : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), radius, mDotPaint);
            }
        }
        if (!mPattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (mInProgress) {
                path.lineTo(mTouchX, mTouchY);
            }
            mLinePaint.setColor(Color.rgb(0x4A, 0xA1, 0xFF));
            canvas.drawPath(path, mLinePaint);
        }
    }

    /**
     * One dot of the grid.
     */
    public static final class Cell {
        /**
         * One shared instance per grid position, built once, so equal cells from any two patterns
         * are the same object.
         */
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int r = 0; r < SIZE; r++) {
                for (int c = 0; c < SIZE; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * @throws IllegalArgumentException when row or column is outside 0..2
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be in 0.." + (SIZE - 1));
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
