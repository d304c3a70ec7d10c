// Part of the stand-in for the app's servers (see ApiServer): what a scanned QR code stands for
// (/commons/qrcode/info/get) and the TV sign-in (/baby/tv/invite/info/bind). A TV (played by a
// test through tvLoginCode) asks the server for a sign-in code and shows it as a QR code: a link on
// this server. The app sends the text it scanned; the server answers with the app link of the TV
// sign-in for a code it gave and still waits on, the address itself for a web address, and the text
// as it is for anything else. Binding gives the waiting TV one of the user's babies; a code is
// used once.
package localserver;

import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.qrcode.QRCodeRes;
import com.dw.btime.dto.qrcode.QrcodeInfoQueryBody;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TvArea extends Area {
    /** TV code -> the baby the TV was given (0 while the TV waits) */
    public final Map<String, Long> tvCodes = new ConcurrentHashMap<>();

    TvArea(ApiServer server) {
        super(server, "/commons/qrcode/", "/baby/tv/");
    }

    /** A TV asks for a sign-in code; gives the text of the QR code it shows. */
    public String tvLoginCode() {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        tvCodes.put(code, 0L);
        return qrText(code);
    }

    private String qrText(String code) {
        return "http://127.0.0.1:" + server.getPort() + "/tv/login?code=" + code;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/commons/qrcode/info/get": {
                QrcodeInfoQueryBody body = call.body(QrcodeInfoQueryBody.class);
                String scanned = body == null ? null : body.getScanStr();
                QRCodeRes res = new QRCodeRes();
                res.url = scanned;
                for (Map.Entry<String, Long> tv : tvCodes.entrySet()) {
                    if (tv.getValue() == 0 && qrText(tv.getKey()).equals(scanned)) {
                        res.url = "qbb6url://module?module=tv_invite&sub_module=login&tvCode=" + tv.getKey();
                    }
                }
                return res;
            }
            case IBaby.APIPATH_BABY_TV_INVITE_INFO_BIND: {
                long bid = call.param("bid", 0L);
                String code = call.param("tvCode");
                if (server.babies.relative(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                if (code == null || !tvCodes.replace(code, 0L, bid)) {
                    return Call.error(IBaby.ERR_INVITATION_QRCODE_IS_OVERDUE);
                }
                return new CommonRes();
            }
            default:
                return null;
        }
    }
}
