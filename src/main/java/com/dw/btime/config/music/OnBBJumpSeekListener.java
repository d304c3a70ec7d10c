/*
 * Three hooks, each mapping one int position to another.
 */
package com.dw.btime.config.music;

public interface OnBBJumpSeekListener {
    int correctPlayer(int position);
    int correctPlayerToUI(int position);
    int correctUIToPlayer(int position);
}
