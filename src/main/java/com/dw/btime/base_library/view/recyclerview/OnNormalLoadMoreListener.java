/*
 * Implements both load-more callbacks as empty methods; subclasses may override either one.
 */
package com.dw.btime.base_library.view.recyclerview;

public class OnNormalLoadMoreListener implements OnLoadMoreListener{
    @Override
    public void onBTMore() {

    }

    @Override
    public void onUpMore() {

    }
}
