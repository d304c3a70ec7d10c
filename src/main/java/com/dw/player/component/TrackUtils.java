/*
 * Builds the list of video qualities from an ExoPlayer DefaultTrackSelector and finds which entry
 * the selector's current limits admit. findRenderers caches the mapped track info, then records
 * the renderer index and a playable flag for video, audio and text. getVideoDefinitionList gathers
 * the fully handled video formats and sorts them best first. getCurrentFormatIndex walks that
 * sorted list. Mapped track info exists only after the player has prepared, so earlier calls get
 * null or -1; because the cache stays null, a later call tries again.
 */
package com.dw.player.component;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 播放列表api友好接口
 * trackSelector需要在准备之后才获取
 */
public class TrackUtils {
    /**
     * 当前播放url
     */
    private final Uri uri;
    /**
     * 轨道选择器
     */
    private final DefaultTrackSelector trackSelector;
    /**
     * 播放列表管理类
     */
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

    /**
     * Stores its arguments only. The selector is not queried until a list or index is requested.
     */
    public TrackUtils(Uri uri, DefaultTrackSelector trackSelector) {
        this.uri = uri;
        this.trackSelector = trackSelector;
    }

    //////////////////////////////////////////Renders begin//////////////

    private int videoRendererIndex = -1;
    /**
     * True only when the renderer reports RENDERER_SUPPORT_PLAYABLE_TRACKS. The flags are set only
     * inside findRenderers, so the isSupport getters return false until getVideoDefinitionList or
     * getCurrentFormatIndex has found track info.
     */
    private boolean videoSupported;
    private void findRenderers(){
        if(null != trackSelector){
            // A null result leaves all three renderer indices at -1.
            mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if(null != mappedTrackInfo){
                int rendererCount = mappedTrackInfo.getRendererCount();

                // If several renderers share a track type, the last one scanned sets that type's
                // index and flag.
                for(int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++){
                    int trackType = mappedTrackInfo.getRendererType(rendererIndex);
                    switch (trackType){
                        case C.TRACK_TYPE_VIDEO:
                            videoRendererIndex = rendererIndex;
                            videoSupported = (MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS == mappedTrackInfo.getRendererSupport(rendererIndex));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRendererIndex = rendererIndex;
                            audioSupported = (MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS == mappedTrackInfo.getRendererSupport(rendererIndex));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            textRendererIndex = rendererIndex;
                            textSupported = (MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS == mappedTrackInfo.getRendererSupport(rendererIndex));
                            break;
                            default:
                                break;
                    }
                }
            }
        }
    }

    /**
     * 判断是否是相同视频
     * @param uri 待对比播放地址
     * @return 相同返回true,不同返回false
     */
    public boolean videoEqual(Uri uri){
        // A null stored uri gives false even when the argument is also null.
        return null == this.uri ? false : this.uri.equals(uri);
    }

    /**
     * 是否支持视频轨道
     * @return 是否支持了, ture[支持] false[不支持]
     */
    public boolean isSupportVideoTracker(){
        return videoSupported;
    }

    private int audioRendererIndex = -1;
    private boolean audioSupported;
    /**
     * 是否支持音频轨道
     * @return 是否支持了, ture[支持] false[不支持]
     */
    public boolean isSupportAudioTracker(){
        return audioSupported;
    }

    private int textRendererIndex = -1;
    private boolean textSupported;
    /**
     * 是否支持文本轨道
     * @return 是否支持了, ture[支持] false[不支持]
     */
    public boolean isSupportTextTracker(){
        return textSupported;
    }

    //////////////////////////////////////////Renders end//////////////

    /**
     * 视频播放列表
     */
    private List<Format> videoFormats;
    /**
     * 获取播放列表
     * @return 播放列表(已组合排序)
     */
    public List<Format> getVideoDefinitionList(){
        // Renderers are looked up only while the cache is null. Once track info is found, the
        // indices are not refreshed on later calls.
        if(null == mappedTrackInfo){
            findRenderers();
        }
        // Stays null when there are no handled tracks, so callers get null rather than an empty
        // list.
        List<Format> allFormat = null;

        if(null != mappedTrackInfo && videoRendererIndex >= 0) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(videoRendererIndex);
            if (null != trackGroupArray && trackGroupArray.length > 0) {
                {
                    Format format;
                    TrackGroup group;
                    for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                        group = trackGroupArray.get(groupIndex);
                        if (null != group && 0 < group.length) {
                            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                // Only tracks the renderer fully handles are offered. Formats
                                // beyond the device's capabilities are left out.
                                if (RendererCapabilities.FORMAT_HANDLED
                                        == mappedTrackInfo.getTrackSupport(videoRendererIndex, groupIndex, trackIndex)) {

                                    if (null == allFormat) {
                                        allFormat = new ArrayList<>();
                                    }
                                    format = group.getFormat(trackIndex);
                                    if (null != format) {
                                        allFormat.add(format);
                                    }
                                }
                            }
                        }
                    }
                }
                if(null != allFormat && !allFormat.isEmpty()){
                    Collections.sort(allFormat, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareFormats((Format)o1, (Format)o2);
                        }

                        public int compareFormats(Format first, Format second){
                            // Null formats sort last. None reach here, because only non-null
                            // formats are added.
                            if(first == null && second != null){
                                return 1;
                            }else if(second == null && first != null){
                                return -1;
                            }else if(first != null && second != null){
                                // Sorts by pixel count descending, then bitrate, then frame rate.
                                // For example, 1920x1080 (2,073,600 pixels) comes before 1280x720
                                // (921,600 pixels), and of two 720p entries the one at 2,000,000
                                // bps comes before the one at 1,200,000 bps. Unknown sizes
                                // (Format.NO_VALUE, -1) multiply to 1 and sort after every real
                                // size.
                                if((first.width * first.height) > (second.width * second.height)){
                                    return -1;
                                }else if((first.width * first.height) < (second.width * second.height)){
                                    return 1;
                                }else{
                                    if(first.bitrate > second.bitrate){
                                        return -1;
                                    }else if(first.bitrate < second.bitrate){
                                        return 1;
                                    }else{
                                        if(first.frameRate > second.frameRate){
                                            return -1;
                                        }else if(first.frameRate < second.frameRate){
                                            return 1;
                                        }else{
                                            return 0;
                                        }
                                    }
                                }
                            }else {
                                return 0;
                            }
                        }
                    });
                }
            }
        }
        // Cached for getCurrentFormatIndex. A null result is recomputed on its next call.
        videoFormats = allFormat;
        return videoFormats;
    }

    /**
     * 获取当前轨道Index
     * @return 当前轨道Index
     */
    public int getCurrentFormatIndex(){
        if(null == mappedTrackInfo){
            findRenderers();
        }
        if(null == videoFormats){
            getVideoDefinitionList();
        }
        if(null != trackSelector && videoRendererIndex >= 0 && null != videoFormats){
            DefaultTrackSelector.Parameters trackParameters = trackSelector.getParameters();
            if(null != trackParameters){

                // 动态匹配，尝试配置的index
                Format format;
                // The list is sorted best first, so the first entry within every limit is the best
                // allowed quality. Example: with maxVideoWidth 1280 and maxVideoHeight 720, a
                // 1920x1080 entry at index 0 is skipped and a 1280x720 entry at index 1 is
                // returned.
                for (int index = 0; index < videoFormats.size(); index++){
                    format = videoFormats.get(index);
                    if(null != format){
                        if(trackParameters.maxVideoWidth >= format.width
                                && trackParameters.maxVideoHeight >= format.height
                                && trackParameters.maxVideoFrameRate >= format.frameRate
                                && trackParameters.maxVideoBitrate >= format.bitrate){
                            return index;
                        }
                    }
                }

            }
        }
        // Returned when there is no track info, no video renderer or no entry within the limits.
        return -1;
    }
}
