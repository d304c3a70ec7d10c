// Part of the stand-in for the app's servers (see ApiServer): the records a photo book prints
// (/acti/get/for/print/photobook). The book maker asks for a baby's records from a time on, page by
// page, each page starting just after the last record of the one before: the records the user sees in
// [start, end], oldest first, count at a time. The records are the ones ActiArea keeps.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoBookArea extends Area {
    PhotoBookArea(ApiServer server) {
        super(server, "/acti/get/for/print/");
    }

    @Override
    protected Object answer(Call call) {
        if (!"/acti/get/for/print/photobook".equals(call.path)) {
            return null;
        }
        long bid = call.param("bid", 0L);
        BabyData baby = server.babies.view(bid, call.uid);
        if (baby == null) {
            return Call.error(BabyArea.RC_NOT_RELATIVE);
        }
        long start = call.param("start", 0L);
        long end = call.param("end", Long.MAX_VALUE);
        List<Activity> list = new ArrayList<>();
        for (Activity act : server.actis.of(bid)) {
            long time = act.getActiTime().getTime();
            if (server.actis.sees(act, call.uid) && time >= start && time <= end) {
                list.add(act);
            }
        }
        Collections.reverse(list);
        ActivityListRes res = new ActivityListRes();
        res.setBabyData(baby);
        res.setList(new ArrayList<>(list.subList(0, Math.min(list.size(), call.param("count", 25)))));
        return res;
    }
}
