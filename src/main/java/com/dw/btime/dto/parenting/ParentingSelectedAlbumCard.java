/*
 * Card that adds a list of audio playlists to the fields inherited from ParentingBaseCard. The
 * list is stored and returned exactly as given and may be null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.audio.LibPlaylist;

import java.util.List;

public class ParentingSelectedAlbumCard extends ParentingBaseCard {
    private List<LibPlaylist> playlists;

    public List<LibPlaylist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<LibPlaylist> playlists) {
        this.playlists = playlists;
    }
}
