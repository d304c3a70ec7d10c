// Stand-in for WeChat's sign-in servers (the OAuth2 code exchange /sns/oauth2/access_token and the
// profile /sns/userinfo), which can't be had here: the app's AgencySNS reaches them through the
// setting btime.wechat.server. WeChat users are kept in memory; authorize() is the step a user takes
// in the WeChat app (confirming the sign-in), which gives the app a one-time code; the code buys an
// access token, the token the user's profile, and the API server checks a token at /user/login/sns.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatArea extends Area {
    /** the app's number for WeChat among the social accounts */
    public static final int SNS_TYPE = 4;

    /** unionid -> the WeChat user's profile (openid, nickname, sex, headimgurl, ...) */
    public final Map<String, JsonObject> wechatUsers = new ConcurrentHashMap<>();
    /** one-time code -> unionid */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** access token -> unionid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    WeChatArea(ApiServer server) {
        super(server, "/sns/");
    }

    /** A WeChat user confirms the app's sign-in request: gives the code WeChat hands back to the app. */
    public String authorize(String unionid, String nickname) {
        JsonObject user = wechatUsers.computeIfAbsent(unionid, k -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("openid", "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
            profile.addProperty("unionid", unionid);
            profile.addProperty("sex", 1);
            profile.addProperty("province", "");
            profile.addProperty("city", "");
            profile.addProperty("country", "CN");
            profile.addProperty("headimgurl", "");
            profile.add("privilege", new JsonArray());
            return profile;
        });
        user.addProperty("nickname", nickname);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, unionid);
        return code;
    }

    /** whether the access token was given for this WeChat user */
    public boolean tokenOf(String token, String unionid) {
        return token != null && unionid != null && unionid.equals(tokens.get(token));
    }

    private static String error(int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("errcode", code);
        res.addProperty("errmsg", message);
        return res.toString();
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/sns/oauth2/access_token": {
                String unionid = call.param("code") == null ? null : codes.remove(call.param("code"));
                if (unionid == null) {
                    return error(40029, "invalid code");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, unionid);
                JsonObject res = new JsonObject();
                res.addProperty("access_token", token);
                res.addProperty("expires_in", 7200);
                res.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                res.addProperty("openid", wechatUsers.get(unionid).get("openid").getAsString());
                res.addProperty("scope", "snsapi_userinfo");
                res.addProperty("unionid", unionid);
                return res.toString();
            }
            case "/sns/userinfo": {
                String unionid = call.param("access_token") == null ? null : tokens.get(call.param("access_token"));
                if (unionid == null) {
                    return error(40001, "invalid access_token");
                }
                JsonObject user = wechatUsers.get(unionid);
                if (!user.get("openid").getAsString().equals(call.param("openid"))) {
                    return error(40003, "invalid openid");
                }
                return user.toString();
            }
            default:
                return null;
        }
    }
}
