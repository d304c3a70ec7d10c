/*
 * Measuring does all the placement. A first pass gives each visible child a line and a left
 * coordinate, a second pass turns line heights into tops using each child's vertical gravity, and
 * both are kept in arrays indexed by child. onLayout only reads those arrays, so it relies on
 * onMeasure having run for the current children. Children past the line limit are laid out with
 * zero size.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 view 从左到右排，放不下就换行。setLineNum 限制最多几行，超出的子 view 不显示
 * （不占位）。子 view 的 LayoutParams.gravity 决定它在本行内的竖直位置。
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.TOP;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * 最多行数，0 或负数表示不限
     */
    private int lineNum;
    /**
     * 上次测量排出的行数
     */
    private int currentLine;
    /**
     * 上次测量时是否有子 view 因行数限制放不下
     */
    private boolean overNum;
    /**
     * 每个子 view 所在的行，-1 表示放不下或 GONE
     */
    private int[] childLines = new int[0];
    /**
     * 上次测量算出的子 view 左上角（含外边距内的位置）
     */
    private int[] childLefts = new int[0];
    /**
     * Tops include the top margin and the vertical gravity offset.
     */
    private int[] childTops = new int[0];

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineNum(int lineNum) {
        if (this.lineNum != lineNum) {
            this.lineNum = lineNum;
            requestLayout();
        }
    }

    public int getCurrentLine() {
        return currentLine;
    }

    public boolean isOverNum() {
        return overNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width, no line ever wraps.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // The arrays only grow and are reused, so slots past getChildCount may hold old values.
        if (childLines.length < count) {
            childLines = new int[count];
            childLefts = new int[count];
            childTops = new int[count];
        }
        // 第一遍：分行，记下每个子 view 的行号和横坐标
        java.util.ArrayList<Integer> lineHeights = new java.util.ArrayList<>();
        int lineWidth = 0;
        int usedWidth = 0;
        overNum = false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childLines[i] = -1;
            // Once the limit is hit, every later child is skipped, even one small enough to fit on
            // the last line.
            if (child.getVisibility() == GONE || overNum) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineHeights.isEmpty() || (lineWidth > 0 && lineWidth + cw > maxLineWidth)) {
                // In that example with lineNum 1, the third child sets overNum and its line stays
                // at -1.
                if (lineNum > 0 && lineHeights.size() >= lineNum) {
                    overNum = true;
                    continue;
                }
                lineHeights.add(0);
                lineWidth = 0;
            }
            int line = lineHeights.size() - 1;
            childLines[i] = line;
            // Left edge of the child view itself: padding, plus the width already used on the
            // line, plus its own left margin.
            childLefts[i] = getPaddingLeft() + lineWidth + lp.leftMargin;
            lineWidth += cw;
            // A line is as tall as its tallest child, including vertical margins.
            lineHeights.set(line, Math.max(lineHeights.get(line), ch));
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // 第二遍：按行高和 gravity 定纵坐标
        int[] lineTops = new int[lineHeights.size()];
        int y = getPaddingTop();
        for (int line = 0; line < lineHeights.size(); line++) {
            lineTops[line] = y;
            y += lineHeights.get(line);
        }
        for (int i = 0; i < count; i++) {
            int line = childLines[i];
            if (line < 0) {
                continue;
            }
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Children with plain MarginLayoutParams are treated as top aligned.
            int gravity = lp instanceof LayoutParams ? ((LayoutParams) lp).gravity : Gravity.TOP;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int lineHeight = lineHeights.get(line);
            int top;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    // A line height of 40 and a child height of 20 with margins put the box at
                    // line top + 10; BOTTOM would put it at + 20.
                    top = lineTops[line] + (lineHeight - ch) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = lineTops[line] + lineHeight - ch;
                    break;
                default:
                    top = lineTops[line];
                    break;
            }
            // top is the margin box's top, so the margin is added to reach the view's own top.
            childTops[i] = top + lp.topMargin;
        }
        currentLine = lineHeights.size();
        // An exact width is kept; otherwise the widest line plus padding is used, bounded by the
        // spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children added since the last measure may lie past the arrays and are hidden the
            // same way.
            if (i >= childLines.length || childLines[i] < 0) {
                // 超出行数限制的子 view 不显示
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(childLefts[i], childTops[i], childLefts[i] + child.getMeasuredWidth(),
                    childTops[i] + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Anything else is converted through generateLayoutParams(ViewGroup.LayoutParams) when
        // added.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // That constructor takes only width and height, so margins are copied explicitly when
        // present.
        LayoutParams lp = new LayoutParams(p);
        if (p instanceof MarginLayoutParams) {
            MarginLayoutParams mp = (MarginLayoutParams) p;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        return lp;
    }
}
