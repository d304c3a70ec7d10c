/*
 * Holder for the add-photo entry. It finds add_photo_tv and attaches the given listener wrapped by
 * BTViewUtils.createInternalClickListener. A null view or null listener leaves the click unset.
 */
package com.dw.btime.fragment.timeline;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.util.BTViewUtils;

public class ActAddPhotoViewHolder extends BaseRecyclerHolder {
    private View addPhotoView;

    ActAddPhotoViewHolder(View view) {
        super(view);
        if (view != null) {
            addPhotoView = view.findViewById(R.id.add_photo_tv);
        }
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        if (addPhotoView != null && listener != null) {
            addPhotoView.setOnClickListener(BTViewUtils.createInternalClickListener(listener));
        }
    }
}
