/*
 * Receives the start and final positions when a drag ends, and a call on each move.
 */
package com.dranoria.bbstory.drag;

public interface OnExchangeListener {
    void onExchange(int fromPosition, int toPosition);

    void onDragging();
}
