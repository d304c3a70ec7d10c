/*
 * Audio track data built on LibBaseItem that also implements Android Parcelable, so it can be
 * passed in a Parcel. writeToParcel writes the thirteen fields declared in this class in a fixed
 * sequence. The protected Parcel constructor reads them back in the same sequence, and CREATOR
 * calls that constructor when a Parcel rebuilds the object. Fields inherited from LibBaseItem are
 * not written by writeToParcel here. The remaining methods are plain getters and setters.
 */
package com.dw.btime.dto.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.ArrayList;
import java.util.List;

public class LibAudio extends LibBaseItem implements Parcelable {
    private String url;
    private Integer albumId;// 专辑id
    private String albumName;// 专辑名字
    private Integer duration;// 总时长
    private Integer playNum;// 播放次数
    private String lrc;// 歌词
    private String singer;// 演唱者
    private Integer xmlyAudioId;//喜马拉雅音频id
    private Integer xmlyAlbumId;//喜马拉雅专辑id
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
        return this.url;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public Integer getPlayNum() {
        return this.playNum;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getLrc() {
        return this.lrc;
    }

    public void setAlbumName(String name) {
        this.albumName = name;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setAlbumId(Integer id) {
        this.albumId = id;
    }

    public Integer getAlbumId() {
        return this.albumId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in LibAudio(Parcel) exactly. A field added to
        // only one side, or moved, shifts every later read onto the wrong value.
        dest.writeString(this.url);
        // writeValue stores a type tag before the value, so a null Integer or Long survives the
        // round trip. writeInt on a null Integer would throw while unboxing.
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
        // writeList writes each element through writeValue, so every AdTrackApi must be a type
        // Parcel can write, or the call throws. A null list is written as length -1.
        dest.writeList(this.trackApiList);
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one keeps new LibAudio() available.
     */
    public LibAudio() {
    }

    protected LibAudio(Parcel in) {
        this.url = in.readString();
        // readValue returns whatever boxed value or null was written. The cast to Integer holds
        // only while the write side keeps the same field at this position.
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
        // The list is always created fresh before reading. When the written list was null (length
        // -1), readList adds nothing, so null comes back as an empty list, not null.
        this.trackApiList = new ArrayList<AdTrackApi>();
        in.readList(this.trackApiList, AdTrackApi.class.getClassLoader());
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild Parcelable objects.
     * Renaming it or making it non-static breaks unparceling.
     */
    public static final Parcelable.Creator<LibAudio> CREATOR = new Parcelable.Creator<LibAudio>() {
        @Override
        public LibAudio createFromParcel(Parcel source) {
            return new LibAudio(source);
        }

        @Override
        public LibAudio[] newArray(int size) {
            return new LibAudio[size];
        }
    };
}
