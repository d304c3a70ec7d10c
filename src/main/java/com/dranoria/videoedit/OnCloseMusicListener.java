/*
 * Single no-argument callback that reports the music being closed.
 */
package com.dranoria.videoedit;

public interface OnCloseMusicListener {

    void onCloseMusic();
}
