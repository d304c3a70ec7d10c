/*
 * A lazily created singleton persists an audio id per source and album in an MMKV store named
 * BBMusicDataHelper. Keys join both numbers; for example, source 2 and album 15 give
 * source_2_albumId_15. Reads return 0 when nothing was saved.
 */
package com.dw.btime.config.music;

import com.tencent.mmkv.MMKV;

public class BBMusicDataHelper {
    private MMKV store = MMKV.mmkvWithID("BBMusicDataHelper");

    private static BBMusicDataHelper instance;

    public static BBMusicDataHelper getInstance() {
        if (instance == null) {
            instance = new BBMusicDataHelper();
        }
        return instance;
    }

    protected BBMusicDataHelper() {

    }

    public void saveAudioIdByAlbumID(int source, long albumId, long audioId) {
        store.edit().putLong(buildAlbumKey(source, albumId), audioId).apply();
    }

    /**
     * The int album id is widened to long for the key, so it matches a value saved under the same
     * number.
     */
    public long getAudioIdByAlbumID(int source, int albumId) {
        return store.getLong(buildAlbumKey(source, albumId), 0);
    }

    private String buildAlbumKey(int source, long albumId) {
        return "source_" + source + "_albumId_" + albumId;
    }

    public void clearAll() {
        store.edit().clear().apply();
    }

}
