// Part of the stand-in for the app's servers (see ApiServer): accounts and sign-in (/user/*,
// /identification/*). Accounts are kept in memory; a sign-in checks the password the account was
// made with and binds the request's token to the user.
package localserver;

import com.dw.btime.dto.user.LoginParam;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.PwdMaker;
import com.dw.uc.dto.UserData;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserArea extends Area {
    /** the rc the app takes for a wrong account or password */
    public static final int RC_WRONG_PASSWORD = 1011;

    /** uid -> the user */
    public final Map<Long, UserData> users = new ConcurrentHashMap<>();
    /** uid -> the password the account was made with */
    public final Map<Long, String> passwords = new ConcurrentHashMap<>();

    UserArea(ApiServer server) {
        super(server, "/user/", "/identification/");
    }

    /** Adds an account that signs in with its phone and password; gives its uid. */
    public long addUser(String phone, String password, String screenName) {
        UserData user = new UserData();
        user.setUID(newId());
        user.setPhone(phone);
        user.setAreaCode("+86");
        user.setScreenName(screenName);
        user.setStatus(0);
        user.setRegTime(new Date());
        users.put(user.getUID(), user);
        passwords.put(user.getUID(), password);
        return user.getUID();
    }

    public UserData byPhone(String phone) {
        for (UserData user : users.values()) {
            if (phone != null && phone.equals(user.getPhone())) {
                return user;
            }
        }
        return null;
    }

    /** a value that the app sent encoded with PwdMakerUtils (the request's token and the native key) */
    static String decode(String value, Call call) {
        return PwdMaker.decode(value, call.param("token"), BTEngine2.singleton().native_getDesEncryptKey());
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/user/login": {
                LoginParam param = call.body(LoginParam.class);
                UserData user = byPhone(decode(param.getAccount(), call));
                if (user == null || !passwords.get(user.getUID()).equals(decode(param.getPwd(), call))) {
                    return Call.error(RC_WRONG_PASSWORD);
                }
                return signIn(user, call);
            }
            default:
                return null;
        }
    }

    /** binds the request's token to the user and answers as /user/login does */
    LoginRes signIn(UserData user, Call call) {
        server.sessions.put(call.param("token"), user.getUID());
        user.setLastLogin(new Date());
        LoginRes res = new LoginRes();
        res.setUID(user.getUID());
        res.setUserData(user);
        return res;
    }
}
