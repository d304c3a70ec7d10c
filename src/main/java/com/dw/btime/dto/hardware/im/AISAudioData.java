/*
 * Audio payload with a title, url, duration, play count, an Integer aId, and the album it belongs
 * to as albumId and albumTitle, plus a String secret field. All values are boxed and may be null.
 * Nothing here validates url or duration.
 */
package com.dw.btime.dto.hardware.im;

public class AISAudioData {
    private Long    albumId;
    private String  albumTitle;
    private Integer duration;
    private Integer playCount;
    /**
     * secret is a plain String that the class only stores and returns; it is neither transformed
     * nor checked here.
     */
    private String  secret;
    private String  title;
    private String  url;
    /**
     * aId is an Integer while albumId is a Long, so the two ids cannot be swapped without a
     * conversion.
     */
    private Integer aId;

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }
}
