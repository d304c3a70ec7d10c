/*
 * Page wrapper contract: add/remove hooks, root view, identity hash, page type.
 */
package com.dw.videoauto;

import android.view.View;

import androidx.annotation.Nullable;

public interface ILifecycle {
    void onAdd();
    void onRemove();
    @Nullable
    View getView();
    long getHash();
    int getPageType();
}
