// Part of the stand-in for the app's servers (see ApiServer): one request as an area sees it.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.core.utils.GsonUtil;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Call {
    public final String method;
    public final String path;
    /** the query parameters, decoded */
    public final Map<String, String> query;
    public final byte[] body;
    /** the signed-in user's id (from the token the request carries), or 0 */
    public final long uid;

    Call(String method, String path, Map<String, String> query, byte[] body, long uid) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.uid = uid;
    }

    public String text() {
        return new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** the JSON body as one of the app's DTO classes (null when there is none) */
    public <T> T body(Class<T> type) {
        return GsonUtil.createGson().fromJson(text(), type);
    }

    public <T> T body(Type type) {
        return GsonUtil.createGson().fromJson(text(), type);
    }

    public String param(String name) {
        return query.get(name);
    }

    /**
     * a parameter the app encodes itself with CloudCommandUtils.paramURIEncode (twice, and the request
     * adds none), so one encoding is left after the query's decoding: decoded once more
     */
    public String encodedParam(String name) {
        String value = query.get(name);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    public long param(String name, long fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    public int param(String name, int fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /** an answer with only the result code, for the error codes the app handles */
    public static CommonRes error(int rc) {
        CommonRes res = new CommonRes();
        res.setRc(rc);
        return res;
    }

    /**
     * What went wrong, in words, for an error answer of the area: the app shows the server's
     * errorInfo where it has no text of its own for a code. Codes mean different things in
     * different areas (7001), so the area chooses among them.
     */
    static String errorInfo(Area area, int rc) {
        switch (rc) {
            case 404: return "Not found";
            case 1001: return "No such message group";
            case 1008: return "The sign-in has expired: please sign in again";
            case 1010: return "No such user";
            case 1011: return "Wrong account or password";
            case 1403: return "The password is too weak: mix letters and digits";
            case 2011: return "Wrong password";
            case 2016: return "The account has no password yet";
            case 2020: return "No such account";
            case 2021: return "No account is bound to this social account";
            case 2030: return "Wrong verification code";
            case 2031: return "This is registered already";
            case 3002:
                return area instanceof LitClassArea ? "Only its owner or the class's teachers can do this" : "Only the baby's owner can do this";
            case 3003: case 22005: return "This record no longer exists";
            case 3005: return "The record has no photos or videos";
            case 3007: case 12004: return "Please write something";
            case 3009: return "A group with this name exists already";
            case 3010: return "This group no longer exists";
            case 4001: return "No such class";
            case 4002: return "Wrong invite code";
            case 6001: return "The upload failed";
            case 6003: return "The file no longer exists";
            case 6004: return "This file type is not supported";
            case 6010: return "A part of the upload is missing";
            case 6011: return "The upload's parts could not be put together";
            case 6013: return "The upload arrived damaged";
            case 7001:
                if (area instanceof BabyArea) {
                    return "This person is a relative of the baby already";
                }
                return area instanceof LitClassArea ? "You are in this class already" : "No baby";
            case 7002: return "You are not a relative of this baby";
            case 7006: return "Wrong invite code";
            case 7025: return "This QR code has expired";
            case 12001: return "You like this already";
            case 12002: return "You don't like this yet";
            case 12003: return "This comment no longer exists";
            case 12005: return "This no longer exists";
            case 12006: return "This is another user's comment";
            case 12007: return "Only an operator can do this";
            case 13003: return "You are not in this chat";
            case 13004: return "Only the chat's owner can do this";
            case 14001: return "This item is not on sale";
            case 14002: return "No such order";
            case 14003: return "No such payment";
            case 14004: return "This payment holds no orders";
            case 14005: return "No such address";
            case 14006: return "The order could not be placed";
            case 14007: return "This order is paid already";
            case 14008: return "This order can't be cancelled now";
            case 14009: return "Only sent goods can be confirmed as received";
            case 14013: return "This item can't be bought";
            case 14018: return "Only a closed or cancelled order can be deleted";
            case 14022: return "You already have this coupon";
            case 14025: return "This coupon can't be found";
            case 14026: return "This coupon has expired";
            case 14050: return "This carrier can't be found";
            case 14101: return "You like this already";
            case 14102: return "These goods are reviewed already";
            case 16001: return area instanceof EventArea ? "This event no longer exists" : "This post no longer exists";
            case 16003: return "Only its author can do this";
            case 16004: return "Only the community's operators can do this";
            case 16009: case 16103: return "This comment no longer exists";
            case 16102: return "This answer no longer exists";
            case 16114: return "This reply no longer exists";
            case 100002: return "The device is bound already";
            case 100003: return "The device is not set up";
            case 100004: return "No device is bound";
            default: return "The request failed (error " + rc + ")";
        }
    }
}
