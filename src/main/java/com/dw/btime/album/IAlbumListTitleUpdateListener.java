/*
 * Callback receiving year, month, type and a flag for title updates.
 */
package com.dw.btime.album;

public interface IAlbumListTitleUpdateListener {
    void updateTitle(int year, int month, int type, boolean onBindViewHolder);
}
