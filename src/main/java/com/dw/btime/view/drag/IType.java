/*
 * View type constants that DragHolder uses to route taps.
 */
package com.dw.btime.view.drag;

public interface IType {
    int TYPE_SRC = 0;
    int TYPE_ADD = 1;
    int TYPE_AUDIO = 2;
}
