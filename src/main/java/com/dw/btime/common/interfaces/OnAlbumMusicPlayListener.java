/*
 * Asks for the album held by a selected album card to be played.
 */
package com.dw.btime.common.interfaces;

import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;

public interface OnAlbumMusicPlayListener {
    void onAlbumPlay(NewParentSelectedAlbumCardItem item);
}
