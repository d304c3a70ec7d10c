/*
 * Base adapter for a nested parent list, where each subclass must return the child list currently
 * in use so scrolling can be coordinated with it.
 */
package com.dw.btime.mall.view.nestedscroll;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

public abstract class NestedParentBaseAdapter extends BaseRecyclerAdapter {

    public NestedParentBaseAdapter(RecyclerListView view) {
        super(view);
    }

    /**
     * parent adapter should return current child recycler view
     */
    public abstract NestedChildRecyclerView getCurrentChildRecyclerView();
}
