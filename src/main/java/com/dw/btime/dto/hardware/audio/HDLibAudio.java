/*
 * Audio library item that extends LibBaseItem with playback, album, lyric, source id, ordering and
 * like-time data, plus a list of ad tracking entries, and can be passed between Android components
 * as a Parcelable. writeToParcel flattens the fields in a fixed order. The protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must always
 * change together. The accessors store and return values without checks.
 */
package com.dw.btime.dto.hardware.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.ArrayList;
import java.util.List;

public class HDLibAudio extends LibBaseItem implements Parcelable {
    private String url;
    private Integer albumId;
    private String albumName;
    private Integer duration;
    private Integer playNum;
    private String lrc;
    private String singer;
    private Integer xmlyAudioId;
    private Integer xmlyAlbumId;
    private Integer order;
    private Integer zipUpload;
    private Long likeTime;
    private List<AdTrackApi> trackApiList;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getXmlyAudioId() {
        return xmlyAudioId;
    }

    public void setXmlyAudioId(Integer xmlyAudioId) {
        this.xmlyAudioId = xmlyAudioId;
    }

    public Integer getXmlyAlbumId() {
        return xmlyAlbumId;
    }

    public void setXmlyAlbumId(Integer xmlyAlbumId) {
        this.xmlyAlbumId = xmlyAlbumId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getLrc() {
        return lrc;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public Integer getAlbumId() {
        return albumId;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public Integer getZipUpload() {
        return zipUpload;
    }

    public void setZipUpload(Integer zipUpload) {
        this.zipUpload = zipUpload;
    }

    public Long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(Long likeTime) {
        this.likeTime = likeTime;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in a fixed order: strings with writeString, boxed numbers with writeValue
     * and the ad track list with writeList. Adding, removing or reordering a write here without
     * the matching read in the Parcel constructor shifts every later field and breaks the read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // writeValue tags the value with its type, so a null albumId is restored as null rather
        // than 0.
        dest.writeValue(this.albumId);
        dest.writeString(this.albumName);
        dest.writeValue(this.duration);
        dest.writeValue(this.playNum);
        dest.writeString(this.lrc);
        dest.writeString(this.singer);
        dest.writeValue(this.xmlyAudioId);
        dest.writeValue(this.xmlyAlbumId);
        dest.writeValue(this.order);
        dest.writeValue(this.zipUpload);
        dest.writeValue(this.likeTime);
        // writeList writes each AdTrackApi element as a tagged value; a null list is written as a
        // length of -1.
        dest.writeList(this.trackApiList);
    }

    public HDLibAudio() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. The reads mirror the writes one
     * for one: the third read is albumName because the third write was albumName.
     */
    protected HDLibAudio(Parcel in) {
        this.url = in.readString();
        // readValue returns Object, so each result is cast to the boxed type that was written; a
        // write moved out of order would surface here as a ClassCastException.
        this.albumId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.albumName = in.readString();
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lrc = in.readString();
        this.singer = in.readString();
        this.xmlyAudioId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.xmlyAlbumId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.order = (Integer) in.readValue(Integer.class.getClassLoader());
        this.zipUpload = (Integer) in.readValue(Integer.class.getClassLoader());
        this.likeTime = (Long) in.readValue(Long.class.getClassLoader());
        // The list is created before readList because readList appends into an existing list. When
        // a null list was written, nothing is appended, so trackApiList comes back empty rather
        // than null.
        this.trackApiList = new ArrayList<>();
        in.readList(this.trackApiList, AdTrackApi.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name.
     */
    public static final Parcelable.Creator<HDLibAudio> CREATOR = new Parcelable
            .Creator<HDLibAudio>() {
        @Override
        public HDLibAudio createFromParcel(Parcel source) {
            return new HDLibAudio(source);
        }

        @Override
        public HDLibAudio[] newArray(int size) {
            return new HDLibAudio[size];
        }
    };
}
