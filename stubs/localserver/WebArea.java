// Part of the stand-in for the app's servers (see ApiServer): the web pages the app shows (/web/*)
// and the token a page gets for its user (/auth/h5pub/token/exchange). A page is what the server's
// editors put up (a test adds it through addPage; an article's page too), some under a model name:
// /web/url/info/get answers the app's web info ({"model": ...}, URL-encoded twice) with the page's
// address on this server, and the page itself is served at /web/page/<id>.html. A page asks the
// app for an H5 token through the bridge; the app exchanges the one the page had (if any) for a new
// one of the signed-in user, and the server keeps which user each token stands for.
package localserver;

import com.dw.btime.dto.commons.H5Token;
import com.dw.btime.dto.commons.H5TokenRes;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WebArea extends Area {
    /** the answer for a web info whose model no page has */
    public static final int RC_NO_PAGE = 404;
    /** model -> the page's info (its address on this server) */
    public final Map<String, WebViewInfo> pages = new ConcurrentHashMap<>();
    /** page id -> the page's HTML */
    public final Map<Long, String> html = new ConcurrentHashMap<>();
    /** H5 token -> the user it stands for */
    public final Map<String, Long> h5Tokens = new ConcurrentHashMap<>();

    WebArea(ApiServer server) {
        super(server, "/web/", "/auth/h5pub/");
    }

    /** An editor's page (an article's, ...); gives its address on this server. */
    public String addPage(String pageHtml) {
        long id = newId();
        html.put(id, pageHtml);
        return "http://127.0.0.1:" + server.getPort() + "/web/page/" + id + ".html";
    }

    /** An editor's page under a model name; gives its address. */
    public String addPage(String model, String pageHtml) {
        WebViewInfo info = new WebViewInfo();
        info.setPageType(0);
        info.setUrl(addPage(pageHtml));
        pages.put(model, info);
        return info.getUrl();
    }

    @Override
    protected Object answer(Call call) throws Exception {
        if (call.path.startsWith("/web/page/")) {
            String name = call.path.substring("/web/page/".length());
            String page = html.get(Long.parseLong(name.substring(0, name.indexOf('.'))));
            return page == null ? Call.error(RC_NO_PAGE) : page.getBytes(StandardCharsets.UTF_8);
        }
        switch (call.path) {
            case "/web/url/info/get": {
                // the query arrives decoded once; the app encodes the JSON twice
                String webInfo = call.param("webinfo");
                JsonObject json = webInfo == null ? null
                        : JsonParser.parseString(URLDecoder.decode(webInfo, "UTF-8")).getAsJsonObject();
                WebViewInfo info = json == null || !json.has("model") ? null : pages.get(json.get("model").getAsString());
                if (info == null) {
                    return Call.error(RC_NO_PAGE);
                }
                WebViewInfoRes res = new WebViewInfoRes();
                res.setWeb(info);
                return res;
            }
            case "/auth/h5pub/token/exchange": {
                if (call.uid <= 0) {
                    return Call.error(ImArea.RC_INVALID_TOKEN);
                }
                H5Token old = call.body(H5Token.class);
                if (old != null && old.getH5Token() != null) {
                    h5Tokens.remove(old.getH5Token(), call.uid);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                h5Tokens.put(token, call.uid);
                H5TokenRes res = new H5TokenRes();
                res.setH5Token(token);
                res.setExpireTime(System.currentTimeMillis() + 2 * 3600_000L);
                return res;
            }
            default:
                return null;
        }
    }
}
