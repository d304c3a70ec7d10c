/*
 * Serializable holder for the audio home screen sections: two AdBanner lists, recommendation
 * items, playlists and albums. Alongside them it keeps several title strings, a playlist link
 * string, a start value and a category id. Java serialization writes the lists with their
 * elements, so each element type must also be Serializable, or writing fails with
 * NotSerializableException. The methods only store and return fields.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.ad.AdBanner;

import java.io.Serializable;
import java.util.List;

public class LibAudioHomeItems implements Serializable{

    /**
     * Fixed at 1L. Changing it makes streams written with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Both lists share the AdBanner type. Only the field names tell banner entries from stream
     * entries, so each setter must get the intended list.
     */
    private List<AdBanner> adBannerList;
    private List<AdBanner> adStreamList;
    private List<AudioRecommendItem> recommenditemList;
    private List<LibPlaylist> playlistList;
    private List<LibAlbum> albumList;
    private Integer start;
    private String playlistTitle;
    private String recAlbumTitle;
    private String recAlbumSubTitle;
    private String playlistQbbUrl;
    private Integer categoryId;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public List<AdBanner> getAdBannerList() {
        return adBannerList;
    }

    public void setAdBannerList(List<AdBanner> adBannerList) {
        this.adBannerList = adBannerList;
    }

    public List<AudioRecommendItem> getRecommenditemList() {
        return recommenditemList;
    }

    public void setRecommenditemList(List<AudioRecommendItem> recommenditemList) {
        this.recommenditemList = recommenditemList;
    }

    public List<LibPlaylist> getPlaylistList() {
        return playlistList;
    }

    public void setPlaylistList(List<LibPlaylist> playlistList) {
        this.playlistList = playlistList;
    }

    public List<LibAlbum> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<LibAlbum> albumList) {
        this.albumList = albumList;
    }

    public List<AdBanner> getAdStreamList() {
        return adStreamList;
    }

    public void setAdStreamList(List<AdBanner> adStreamList) {
        this.adStreamList = adStreamList;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public String getRecAlbumTitle() {
        return recAlbumTitle;
    }

    public void setRecAlbumTitle(String recAlbumTitle) {
        this.recAlbumTitle = recAlbumTitle;
    }

    public String getRecAlbumSubTitle() {
        return recAlbumSubTitle;
    }

    public void setRecAlbumSubTitle(String recAlbumSubTitle) {
        this.recAlbumSubTitle = recAlbumSubTitle;
    }

    public String getPlaylistQbbUrl() {
        return playlistQbbUrl;
    }

    public void setPlaylistQbbUrl(String playlistQbbUrl) {
        this.playlistQbbUrl = playlistQbbUrl;
    }

    /**
     * A static accessor for the constant. It reads no instance state, and the value does not
     * change.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
