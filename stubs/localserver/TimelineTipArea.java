// Part of the stand-in for the app's servers (see ApiServer): the timeline's tips (/timeline/). The tips an
// editor puts up for a baby (activity tips, vlogs, photo posters, stories: type and the tip as JSON, as the app's
// TimeLineTipInfoV2 holds them) and the timeline's overlay are kept in memory; the timeline's refresh gets the
// baby's tips and, when it asks for it, the overlay. The add menu gets the corner marks an editor puts on its
// items (running now) and the running banners of its ad type (AdArea).
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.timelinetip.TimeLineTipInfoV2;
import com.dw.btime.dto.timelinetip.TimeLineTipInfoV2Res;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.dto.timelinetip.TimelineMenuInfoListRes;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimelineTipArea extends Area {
    /** the tip types the app reads */
    public static final int TYPE_ACTIVITY = 1, TYPE_PHOTO_POSTER = 2, TYPE_VLOG = 3, TYPE_BBSTORY = 4;

    /** bid -> the baby's tips */
    public final Map<Long, List<TimeLineTipInfoV2>> tips = new ConcurrentHashMap<>();
    /** the overlay over the timeline's head, or null */
    public volatile OptAdOverlay overlay;
    /** bid -> whether the baby's timeline shows its works wall (the editors' switch; unset: the app keeps what it had) */
    public final Map<Long, Boolean> worksWall = new ConcurrentHashMap<>();
    /** the corner marks on the add menu's items (by type), each from its startTime to its endTime (null: open) */
    public final List<TimelineMenuCornerMark> menuMarks = new CopyOnWriteArrayList<>();

    TimelineTipArea(ApiServer server) {
        super(server, "/timeline/");
    }

    /** Puts up a tip of a type (tip: the app's tip class of that type) for a baby, shown for duration ms (null: no limit). */
    public TimeLineTipInfoV2 addTip(long bid, int type, Object tip, Long duration) {
        TimeLineTipInfoV2 info = new TimeLineTipInfoV2();
        info.setType(type);
        info.setData(GsonUtil.createGson().toJson(tip));
        info.setTipDuration(duration);
        tips.computeIfAbsent(bid, b -> new CopyOnWriteArrayList<>()).add(info);
        return info;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/timeline/tip/info/and/overlay/get/v2": {
                TimeLineTipInfoV2Res res = new TimeLineTipInfoV2Res();
                res.setTipInfoV2List(new ArrayList<>(tips.getOrDefault(call.param("bid", 0L), new ArrayList<>())));
                res.setTimelineWorksOpen(worksWall.get(call.param("bid", 0L)));
                if (Boolean.parseBoolean(call.param("isNeedOverlay"))) {
                    res.setTimeLineOverlay(overlay);
                }
                return res;
            }
            case "/timeline/menu/info/list/get": {
                long now = System.currentTimeMillis();
                List<TimelineMenuCornerMark> marks = new ArrayList<>();
                for (TimelineMenuCornerMark mark : menuMarks) {
                    if ((mark.getStartTime() == null || mark.getStartTime().getTime() <= now) && (mark.getEndTime() == null || now < mark.getEndTime().getTime())) {
                        marks.add(mark);
                    }
                }
                TimelineMenuInfoListRes res = new TimelineMenuInfoListRes();
                res.setList(marks);
                res.setAdBannerList(server.ads.bannersOf(call.param("adType", -1)));
                return res;
            }
            case "/timeline/overlay/report":
                return new CommonRes();
            default:
                return null;
        }
    }
}
