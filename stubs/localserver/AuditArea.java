// Part of the stand-in for the app's servers (see ApiServer): complaints about users and their content
// (/audit/*). The reasons a user may give, by type, are what a real server's editors set up (addReason);
// each complaint is kept as sent, with the signed-in reporter.
package localserver;

import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.audit.ComplainReason;
import com.dw.btime.dto.audit.ComplainReasonListRes;
import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuditArea extends Area {
    /** type -> the reasons offered for it */
    public final Map<Integer, List<ComplainReason>> reasons = new ConcurrentHashMap<>();
    /** the complaints, in the order sent */
    public final List<Complain> complaints = new CopyOnWriteArrayList<>();

    AuditArea(ApiServer server) {
        super(server, "/audit/");
    }

    /** An editor's reason for complaints of a type; gives it with its id. */
    public ComplainReason addReason(int type, String text) {
        ComplainReason reason = new ComplainReason();
        reason.setRid(newId());
        reason.setReason(text);
        reasons.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(reason);
        return reason;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/audit/complain/reason/get": {
                ComplainReasonListRes res = new ComplainReasonListRes();
                res.setReasonList(page(new ArrayList<>(reasons.getOrDefault(call.param("type", 0), new ArrayList<>())), call));
                return res;
            }
            case "/audit/complain/add": {
                Complain complain = call.body(Complain.class);
                if (call.uid == 0 || complain == null) {
                    return Call.error(404);
                }
                complain.setReporter(call.uid);
                complaints.add(complain);
                return new CommonRes();
            }
            default:
                return null;
        }
    }
}
