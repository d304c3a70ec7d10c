/*
 * Holds one playlist record on top of the shared library item fields: the album it belongs to, a
 * link, its audio entries, ordering, a start and end time, an age text, and ad tracking data kept
 * both as an id string and as a list. It does no logic. Each field is set and read through its own
 * plain accessor pair. All fields are boxed or reference types, so an unset value reads back as
 * null.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.Date;
import java.util.List;

public class LibPlaylist extends LibBaseItem {
    private Integer                             libAlbumId;
    private String                              libAlbumName;
    private String                              libAlbumSecret;
    private String                              url;
    /**
     * The getter hands back the same list that was passed to the setter, not a copy, so changes
     * made through either reference show up in both.
     */
    private List<LibAudio>                      audioList;
    private Integer                             order;
    /**
     * Start and end are set separately, and nothing here checks that start comes before end or
     * that both are present.
     */
    private Date                                topStartTime;
    private Date                                topEndTime;
    private String                              suitableAge;
    /**
     * The id string and trackApiList below are independent fields. Setting one never fills or
     * clears the other, so a caller who changes one must keep the other in step.
     */
    private String                              trackApiIds;            //广告id
    private List<AdTrackApi>                    trackApiList;
    private String                              extrInfo;
    private static final long                   serialVersionUID = 1L;

    public Integer getLibAlbumId() {
        return libAlbumId;
    }

    public void setLibAlbumId(Integer libAlbumId) {
        this.libAlbumId = libAlbumId;
    }

    public String getLibAlbumName() {
        return libAlbumName;
    }

    public void setLibAlbumName(String libAlbumName) {
        this.libAlbumName = libAlbumName;
    }

    public String getLibAlbumSecret() {
        return libAlbumSecret;
    }

    public void setLibAlbumSecret(String libAlbumSecret) {
        this.libAlbumSecret = libAlbumSecret;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<LibAudio> audioList) {
        this.audioList = audioList;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Date getTopStartTime() {
        return topStartTime;
    }

    public void setTopStartTime(Date topStartTime) {
        this.topStartTime = topStartTime;
    }

    public Date getTopEndTime() {
        return topEndTime;
    }

    public void setTopEndTime(Date topEndTime) {
        this.topEndTime = topEndTime;
    }

    public String getSuitableAge() {
        return suitableAge;
    }

    public void setSuitableAge(String suitableAge) {
        this.suitableAge = suitableAge;
    }

    public String getTrackApiIds() {
        return trackApiIds;
    }

    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getExtrInfo() {
        return extrInfo;
    }

    public void setExtrInfo(String extrInfo) {
        this.extrInfo = extrInfo;
    }
}
