/*
 * ViewPager that settles nested swipes with its parent during dispatch. A press blocks parent
 * interception, a move keeps it blocked while horizontal travel exceeds vertical, and up or cancel
 * releases it. Every event then continues into the normal ViewPager dispatch.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//处理与父布局之间的嵌套滑动冲突
public class DecoratorViewPager extends ViewPager {

    private boolean hasMoved;
    private float downX;
    private float downY;

    public DecoratorViewPager(Context context) {
        super(context);
    }
    public DecoratorViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //和父布局之间的嵌套滑动冲突，在事件分发的时候，调用requestDisallowInterceptTouchEvent来控制父布局的事件拦截
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
           downX = ev.getX();
           downY = ev.getY();
           hasMoved = false;
            // 不允许父布局拦截事件
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if(Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                // 不让父类拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if(!hasMoved){
                //非水平方向滑动时放行给父布局，只在第一次移动时放行
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Set after the check, so the release branch can run only on the first move; a gesture
            // that starts horizontal and turns vertical keeps the parent blocked until up.
            hasMoved = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // 允许父布局拦截事件
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

}
