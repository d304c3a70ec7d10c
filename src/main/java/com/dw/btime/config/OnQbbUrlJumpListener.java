/*
 * Callback interface with one method that receives the url to jump to.
 */
package com.dw.btime.config;

public interface OnQbbUrlJumpListener {

    void onJump(String url);
}
