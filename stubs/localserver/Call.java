// Part of the stand-in for the app's servers (see ApiServer): one request as an area sees it.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.core.utils.GsonUtil;

import java.lang.reflect.Type;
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
}
