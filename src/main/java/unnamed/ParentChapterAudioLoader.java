/*
 * Fetches one course chapter at a time and reports it to a listener as a BBApiResponse.
 * requestChapter starts a request only when none is pending and keeps its id. The receiver
 * registered in the constructor gets chapter URL results, saves the chapter as the course's last
 * chapter on a background executor, and delivers a response only for the pending id before
 * clearing it. release unregisters the receiver and drops the listener, after which results are no
 * longer delivered. It also stores the last played chapter and logs play and next events for
 * analytics.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.CourseChapterConfig;
import com.dw.btime.config.music.BBApiResponse;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.OnBBApiResponseListener;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;

public class ParentChapterAudioLoader {
    private OnBBApiResponseListener listener;
    /**
     * Id of the pending request, 0 when idle; results with another id are saved but not delivered.
     */
    private int requestId = 0;
    private ParentAstMgr parentAstMgr;
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            // A missing requestId reads as 0, the same value this loader holds while idle.
            int requestId = message.getData().getInt("requestId", 0);
            // arg1 of 0 means success; anything else is failure with no chapter.
            boolean success = message.arg1 == 0;
            ParentingCourseChapter chapter = null;
            if (success) {
                ParentingCourseChapterRes res = (ParentingCourseChapterRes) message.obj;
                if (res != null) {
                    chapter = res.getCourseChapter();
                    // Runs before the id check, so every successful result is saved, including
                    // ones for other requests.
                    saveCourseLastChapter(chapter);
                }
            }
            if (requestId == ParentChapterAudioLoader.this.requestId) {
                // When the chapter has a non-empty media URL, auto-end and stop-dialog messages
                // are broadcast and the response goes out with success false, still carrying the
                // chapter.
                if (chapter != null && !TextUtils.isEmpty(chapter.getMediaUrl())) {
                    boolean forGround = false;
                    // Foreground only when the app is resumed and CourseChapterConfig.isAlive is
                    // set.
                    if (isAppResumed() && CourseChapterConfig.isAlive) {
                        forGround = true;
                    }
                    // Null ids are passed on as 0.
                    sendAudioAutoEnd(chapter.getChapterId() == null ? 0 : chapter.getChapterId(), forGround);
                    sendStopDialogAction(chapter.getCourseId() == null ? 0 : chapter.getCourseId(),
                            chapter.getChapterId() == null ? 0 : chapter.getChapterId());
                    success = false;
                }
                deliverResponse(chapter, success);
                // Clearing the id after delivery lets the next requestChapter go through.
                ParentChapterAudioLoader.this.requestId = 0;
            }
        }
    };

    public ParentChapterAudioLoader() {
        parentAstMgr = ParentAstMgr.getInstance();
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/parenting/course/chapter/url/get", messageListener);
    }

    private void sendStopDialogAction(long courseId, long chapterId) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putLong("course_id", courseId);
        data.putLong("chapter_id", chapterId);
        msg.setData(data);
        DWMessageLoopMgr.getMessageLooper().sendMessage("show_audio_stop_dlg_action", msg);
    }

    private boolean isAppResumed() {
        return AppUtils.isAppResume(LifeApplication.instance);
    }

    private void sendAudioAutoEnd(long id, boolean forGround) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putLong("id", id);
        data.putBoolean("fore_ground", forGround);
        msg.setData(data);
        DWMessageLoopMgr.getMessageLooper().sendMessage("audio_auto_end", msg);
    }

    public void release() {
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
        listener = null;
    }

    public void requestChapter(long courseId, String chapterId, OnBBApiResponseListener listener) {
        // A call while a request is pending is ignored along with its listener, so the earlier
        // listener receives the result.
        if (requestId == 0) {
            this.listener = listener;
            requestId = parentAstMgr.requestChapter(courseId, chapterId);
        }
    }

    private void deliverResponse(ParentingCourseChapter chapter, boolean success) {
        // After release the listener is null, so results are dropped.
        if (listener == null) return;
        BBApiResponse response = new BBApiResponse();
        // With no chapter, bbMusicItemList is left unset and only source and success are filled.
        if (chapter != null) {
            BBMusicItem item = ParentMusicItemFactory.bbMusicItem(chapter);
            response.bbMusicItemList = new ArrayList<>();
            response.bbMusicItemList.add(item);
        }
        response.bbSource = BBSource.Chapter;
        response.success = success;
        listener.onResponse(response);
    }

    private void saveCourseLastChapter(final ParentingCourseChapter chapter) {
        if (chapter == null) return;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
                long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
                int ret = parentAstMgr.updateCourseLastChapter(courseId, chapterId);
                // Updates the stored last chapter first and inserts a new record only when no row
                // was updated.
                if (ret <= 0) {
                    parentAstMgr.insertCourseLastChapter(courseId, chapterId);
                }
            }
        });
    }

    public void savePlayedChapter(long id, long value, BBSource source) {
        // Saves only for the Chapter source with positive id and value; note value is passed
        // first, then id.
        if (id > 0 && value > 0 && source != null && source == BBSource.Chapter) {
            ParentSp.getInstance().setLastPlayedChapter(value, id);
        }
    }

    public void trackPlayAudio(long duration, long id, long value) {
        // The lookup may return null, in which case the event is logged with null track info.
        ParentingCourseChapter chapter = parentAstMgr.getChapterById(id, value);
        HashMap<String, String> params = buildParams("Duration", String.valueOf(duration));
        logParentingEvent("Play_Audio", getLogTrackInfo(chapter), params);
    }

    public void trackNextAudio(long id, long value) {
        ParentingCourseChapter chapter = parentAstMgr.getChapterById(id, value);
        HashMap<String, String> params = buildParams("State", "1");
        logParentingEvent("Next_Audio", getLogTrackInfo(chapter), params);
    }

    private void logParentingEvent(String event, String trackInfo, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(null, event, trackInfo, params);
    }

    private String getLogTrackInfo(ParentingCourseChapter chapter) {
        return chapter == null ? null : chapter.getLogTrackInfo();
    }

    private HashMap<String, String> buildParams(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
