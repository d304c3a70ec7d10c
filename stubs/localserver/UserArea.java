// Part of the stand-in for the app's servers (see ApiServer): accounts and sign-in (/user/*,
// /identification/*). Accounts are kept in memory; a sign-in checks the password the account was
// made with and binds the request's token to the user. SMS codes are made here, kept per phone
// (printed, and readable in `codes`) and used up by the call they sign in, register or confirm.
// A user binds and unbinds a social account (a WeChat sign-in the WeChat stand-in vouches for), unbinds
// the phone or email, and signs out the account's other devices (their tokens leave the sessions).
package localserver;

import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.NotificationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.NotificationItemInfo;
import com.dw.btime.dto.cancellation.VerificationInfo;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.dw.btime.dto.cancellation.WarningInfo;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginParam;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.PasswordParam;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsAccountListRes;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.dto.user.UserProfileRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.PwdMaker;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class UserArea extends Area {
    /** the rc the app takes for a wrong account or password (it offers a code sign-in) */
    public static final int RC_WRONG_PASSWORD = 1011;
    /** the new password is too weak (the app asks for another) */
    public static final int RC_WEAK_PASSWORD = 1403;
    /** the old password given to change it is wrong */
    public static final int RC_WRONG_OLD_PASSWORD = 2011;
    /** the app's ERR_PASSWORD_INCORRECT: a check of the account's password failed */
    public static final int RC_PASSWORD_INCORRECT = 2011;
    /** the account has no password yet */
    public static final int RC_NO_PASSWORD = 2016;
    /** no account for the address a reset was asked for */
    public static final int RC_NO_ACCOUNT = 2020;
    /** the social account is bound to no user (the app offers to bind a phone) */
    public static final int RC_SNS_NOT_BOUND = 2021;
    /** a wrong or used-up SMS code */
    public static final int RC_WRONG_CODE = 2030;
    /** the phone or email belongs to another account already */
    public static final int RC_TAKEN = 2031;
    /** the status of an account in its cancellation period */
    public static final int STATUS_CANCELLING = 3;
    /** how long an account stays in its cancellation period before it is gone */
    public static final long CANCELLATION_DAYS = 15;

    /** uid -> the user */
    public final Map<Long, UserData> users = new ConcurrentHashMap<>();
    /** uid -> the password the account was made with */
    public final Map<Long, String> passwords = new ConcurrentHashMap<>();
    /** phone -> the SMS code last sent to it and not used yet */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** uid -> the social accounts bound to the user (snsUid in plain) */
    public final Map<Long, List<SnsAccount>> snsAccounts = new ConcurrentHashMap<>();
    /** uid -> when the account's cancellation period ends */
    public final Map<Long, Date> cancellations = new ConcurrentHashMap<>();
    /** the notice shown before an account is cancelled (put in by a test, as editors do) */
    public final List<NotificationItemInfo> cancellationNotice = new CopyOnWriteArrayList<>();
    /** the accounts (phone or email) a password reset was asked for */
    public final List<String> resetRequests = new CopyOnWriteArrayList<>();
    /** uids that saw the privacy policy, phones that confirmed it */
    public final Set<Long> privacyViewed = ConcurrentHashMap.newKeySet();
    public final Set<String> privacyConfirmed = ConcurrentHashMap.newKeySet();

    private final SecureRandom random = new SecureRandom();

    UserArea(ApiServer server) {
        super(server, "/user/", "/identification/");
    }

    /** Adds an account that signs in with its phone and password; gives its uid. */
    public long addUser(String phone, String password, String screenName) {
        UserData user = new UserData();
        user.setUID(newId());
        user.setPhone(phone);
        user.setAreaCode("86");
        user.setScreenName(screenName);
        user.setStatus(0);
        user.setRegTime(new Date());
        users.put(user.getUID(), user);
        if (password != null) {
            passwords.put(user.getUID(), password);
        }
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

    public UserData byEmail(String email) {
        for (UserData user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.getEmail())) {
                return user;
            }
        }
        return null;
    }

    /** the user a social account of this type and id is bound to, or null */
    public UserData bySns(int snsType, String snsUid) {
        for (Map.Entry<Long, List<SnsAccount>> entry : snsAccounts.entrySet()) {
            for (SnsAccount account : entry.getValue()) {
                if (account.getSnsType() == snsType && account.getSnsUid().equals(snsUid)) {
                    return users.get(entry.getKey());
                }
            }
        }
        return null;
    }

    /** Binds a social account (e.g. WeChat, type 4, by its unionid) to a user. */
    public void bindSns(long uid, int snsType, String snsUid, String screenName) {
        SnsAccount account = new SnsAccount();
        account.setUid(uid);
        account.setSnsType(snsType);
        account.setSnsUid(snsUid);
        account.setScreenName(screenName);
        snsAccounts.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(account);
    }

    /** a value that the app sent encoded with PwdMakerUtils (the request's token and the native key) */
    static String decode(String value, Call call) {
        return PwdMaker.decode(value, call.param("token"), BTEngine2.singleton().native_getDesEncryptKey());
    }

    private static String decodedParam(String name, Call call) {
        return decode(call.param(name), call);
    }

    /** the user a sign-in account names: an email, or a phone */
    private UserData byAccount(String account) {
        return account == null ? null : account.contains("@") ? byEmail(account) : byPhone(account);
    }

    private boolean passwordMatches(UserData user, String password) {
        return user != null && password != null && password.equals(passwords.get(user.getUID()));
    }

    /** A password is weak when it is made of one kind of character only (all digits, all letters). */
    static boolean weak(String password) {
        return password == null || password.length() < 6 || password.matches("\\d+") || password.matches("[A-Za-z]+");
    }

    /** Makes a code for the phone, keeps it and prints it (the SMS a real server sends). */
    public String sendCode(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("server stand-in: SMS code for " + phone + ": " + code);
        return code;
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private static CommonRes error(int rc, String info) {
        CommonRes res = Call.error(rc);
        res.setErrorInfo(info);
        return res;
    }

    @Override
    protected Object answer(Call call) {
        UserData me = users.get(call.uid);
        switch (call.path) {
            case "/user/login":
            case "/user/verify": {
                LoginParam param = call.body(LoginParam.class);
                UserData user = byAccount(decode(param.getAccount(), call));
                if (!passwordMatches(user, decode(param.getPwd(), call))) {
                    // a sign-in answers 1011 (the app then offers the code sign-in); a check of the
                    // account (gesture lock, email sign-in) answers 2011, which the app words itself
                    return error(call.path.equals("/user/login") ? RC_WRONG_PASSWORD : RC_PASSWORD_INCORRECT, "Wrong account or password");
                }
                return call.path.equals("/user/login") ? signIn(user, call) : new CommonRes();
            }
            case "/user/login/sns": {
                SnsAccount account = call.body(SnsAccount.class);
                String snsUid = decode(account.getSnsUid(), call);
                if (account.getSnsType() == null || snsUid == null
                        || account.getSnsType() != WeChatArea.SNS_TYPE || !server.wechat.tokenOf(account.getSnsToken(), snsUid)) {
                    return error(RC_WRONG_PASSWORD, "The social account's sign-in is not valid");
                }
                UserData user = bySns(account.getSnsType(), snsUid);
                if (user == null && "true".equals(call.param("autoRegister"))) {
                    String name = account.getUserDetail() != null ? account.getUserDetail().getNickName() : account.getScreenName();
                    user = users.get(addUser(null, null, name));
                    bindSns(user.getUID(), account.getSnsType(), snsUid, name);
                }
                if (user == null) {
                    return error(RC_SNS_NOT_BOUND, "No account is bound to this social account");
                }
                return signIn(user, call);
            }
            case "/user/reg": {
                UserData data = call.body(UserData.class);
                String phone = decode(data.getPhone(), call);
                String code = "1".equals(call.param("simple")) ? call.param("validationCode") : decodedParam("validationCode", call);
                String password = decode(data.getPwd(), call);
                if (!codeMatches(phone, code)) {
                    return error(RC_WRONG_CODE, "Wrong verification code");
                }
                if (byPhone(phone) != null) {
                    return error(RC_TAKEN, "This phone is registered already");
                }
                if (weak(password)) {
                    return error(RC_WEAK_PASSWORD, "The password is too weak: mix letters and digits");
                }
                codes.remove(phone);
                UserData user = users.get(addUser(phone, password, data.getScreenName()));
                if (data.getAreaCode() != null) {
                    user.setAreaCode(data.getAreaCode().replace("+", ""));
                }
                String openId = call.param("openID");
                if (openId != null && !openId.isEmpty() && !"null".equals(openId)) {
                    bindSns(user.getUID(), call.param("snsType", 0), openId, user.getScreenName());
                }
                LoginRes res = signIn(user, call);
                res.setNewUser(true);
                return res;
            }
            case "/user/logout":
                server.sessions.remove(call.param("token"));
                return new CommonRes();
            case "/user/profile/get": {
                long uid = call.param("uid", 0L);
                UserData user = users.get(uid > 0 ? uid : call.uid);
                if (user == null) {
                    return Call.error(RC_NO_ACCOUNT);
                }
                server.babies.stage(user.getUID(), (date, type) -> { user.setBabyBirthday(date); user.setBabyType(type); });
                UserProfileRes res = new UserProfileRes();
                res.setUserData(user);
                return res;
            }
            case "/user/profile/update": {
                if (me == null) {
                    return null;
                }
                JsonObject posted = GsonUtil.createGson().toJsonTree(call.body(UserData.class)).getAsJsonObject();
                String password = decode(posted.has("pwd") ? posted.get("pwd").getAsString() : null, call);
                for (String kept : new String[] {"uid", "UID", "pwd", "phone", "areaCode", "email", "status", "regTime"}) {
                    posted.remove(kept);
                }
                merge(me, posted);
                if (password != null) {
                    passwords.put(me.getUID(), password);
                }
                return new CommonRes();
            }
            case "/user/has/pwd":
                return me != null && passwords.containsKey(me.getUID()) ? new CommonRes() : Call.error(RC_NO_PASSWORD);
            case "/user/sns/list/get": {
                SnsAccountListRes res = new SnsAccountListRes();
                res.setList(new ArrayList<>(snsAccounts.getOrDefault(call.uid, new ArrayList<>())));
                return res;
            }
            case "/user/password/change": {
                PasswordParam param = call.body(PasswordParam.class);
                String newPwd = decode(param.getNewPwd(), call);
                if (me == null || !passwordMatches(me, decode(param.getOldPwd(), call))) {
                    return error(RC_WRONG_OLD_PASSWORD, "The old password is wrong");
                }
                if (weak(newPwd)) {
                    return error(RC_WEAK_PASSWORD, "The password is too weak: mix letters and digits");
                }
                passwords.put(me.getUID(), newPwd);
                return new CommonRes();
            }
            case "/user/pwd/reset": {
                String account = call.param("email") != null ? decodedParam("email", call) : decodedParam("phone", call);
                if (byAccount(account) == null) {
                    return error(RC_NO_ACCOUNT, "No account with this address");
                }
                resetRequests.add(account);
                return new CommonRes();
            }
            case "/user/account/cancellation/notice": {
                NotificationInfo info = new NotificationInfo();
                info.setNotificationItemInfos(new ArrayList<>(cancellationNotice));
                NotificationInfoRes res = new NotificationInfoRes();
                res.setNotificationInfo(info);
                return res;
            }
            case "/user/account/cancellation/verify": {
                if (me == null) {
                    return null;
                }
                // the account may go: code 1 with the warnings of what goes with it (none kept here)
                VerificationInfo info = new VerificationInfo();
                info.setCode(1);
                info.setPhone(me.getPhone());
                info.setAreaCode(me.getAreaCode());
                info.setInfos(new WarningInfo());
                VerificationInfoRes res = new VerificationInfoRes();
                res.setVerificationInfo(info);
                return res;
            }
            case "/user/account/cancellation/commit": {
                CancelationInfo info = call.body(CancelationInfo.class);
                String phone = decode(info.getPhone(), call);
                if (me == null || phone == null || !phone.equals(me.getPhone())) {
                    return error(RC_WRONG_CODE, "The phone is not this account's");
                }
                if (!codeMatches(phone, decode(info.getCode(), call))) {
                    return error(RC_WRONG_CODE, "Wrong verification code");
                }
                codes.remove(phone);
                me.setStatus(STATUS_CANCELLING);
                cancellations.put(me.getUID(), new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(CANCELLATION_DAYS)));
                return new CommonRes();
            }
            case "/user/account/cancellation/revoke": {
                if (me == null || cancellations.remove(me.getUID()) == null) {
                    return error(RC_NO_ACCOUNT, "The account is not being cancelled");
                }
                me.setStatus(0);
                UserDataRes res = new UserDataRes();
                res.setUserData(me);
                return res;
            }
            case "/user/unbind/phone":
            case "/user/unbind/email": {
                boolean phone = call.path.endsWith("phone");
                if (me == null || (phone ? me.getPhone() : me.getEmail()) == null) {
                    return error(RC_NO_ACCOUNT, phone ? "No phone is bound" : "No email is bound");
                }
                if (phone) {
                    me.setPhone(null);
                } else {
                    me.setEmail(null);
                }
                return new CommonRes();
            }
            case "/user/bind/sns": {
                // a social account that signed in through its own service joins the user; one of another
                // user is answered with that user (the app asks first), and moves with replaceExisted
                SnsAccount account = call.body(SnsAccount.class);
                String snsUid = decode(account.getSnsUid(), call);
                if (me == null || account.getSnsType() == null || snsUid == null
                        || account.getSnsType() != WeChatArea.SNS_TYPE || !server.wechat.tokenOf(account.getSnsToken(), snsUid)) {
                    return error(RC_WRONG_PASSWORD, "The social account's sign-in is not valid");
                }
                UserData owner = bySns(account.getSnsType(), snsUid);
                UserDataRes res = new UserDataRes();
                if (owner != null && owner != me && !"true".equals(call.param("replaceExisted"))) {
                    res.setUserData(owner);
                    return res;
                }
                for (List<SnsAccount> list : snsAccounts.values()) {
                    list.removeIf(a -> a.getSnsType().equals(account.getSnsType()) && (a.getSnsUid().equals(snsUid) || me.getUID().equals(a.getUid())));
                }
                bindSns(me.getUID(), account.getSnsType(), snsUid, account.getScreenName());
                return res;
            }
            case "/user/unbind/sns": {
                SnsAccount account = call.body(SnsAccount.class);
                List<SnsAccount> list = snsAccounts.getOrDefault(call.uid, new ArrayList<>());
                if (account.getSnsType() == null || !list.removeIf(a -> a.getSnsType().equals(account.getSnsType()))) {
                    return error(RC_SNS_NOT_BOUND, "No such social account is bound");
                }
                return new CommonRes();
            }
            case "/user/logout/all/devices":
                // the account's other devices are signed out; this one stays signed in
                server.sessions.entrySet().removeIf(session -> session.getValue() == call.uid && !session.getKey().equals(call.param("token")));
                return new CommonRes();
            case "/user/privacypolicy/view":
                privacyViewed.add(call.uid);
                return new CommonRes();
            case "/user/privacypolicy/confirm":
                privacyConfirmed.add(String.valueOf(decodedParam("phone", call)));
                return new CommonRes();
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_VALIDATE_PUBLIC:
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_VALIDATE_NORMAL: {
                IdentificationPhoneValidationRes res = new IdentificationPhoneValidationRes();
                res.setRegistered(byPhone(decodedParam("phone", call)) != null);
                return res;
            }
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_CERT_CODE_SEND: {
                String phone = decodedParam("phone", call);
                if (phone == null || phone.isEmpty()) {
                    return error(RC_WRONG_CODE, "No phone number");
                }
                int type = call.param("sendType", IIdentification.VALIDATION_PHONE_ALL);
                boolean registered = byPhone(phone) != null;
                if (!registered && (type == IIdentification.VALIDATION_PHONE_LOGIN || type == IIdentification.VALIDATION_PHONE_CANCELLATION)) {
                    return error(RC_NO_ACCOUNT, "This phone has no account");
                }
                sendCode(phone);
                IdentValidationCodeRes res = new IdentValidationCodeRes();
                res.setIsRegister(registered);
                return res;
            }
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_CERT_CODE_CHECK: {
                String phone = decodedParam("phone", call);
                String code = decodedParam("code", call);
                if (!codeMatches(phone, code)) {
                    return error(RC_WRONG_CODE, "Wrong verification code");
                }
                UserData user = byPhone(phone);
                IdentUserDataRes res = new IdentUserDataRes();
                res.setCode(code);
                res.setUserData(user);
                res.setExistPassword(user != null && passwords.containsKey(user.getUID()) ? 1 : 0);
                return res;
            }
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_CERT_CODE_LOGIN: {
                String phone = decodedParam("phone", call);
                String code = decodedParam("code", call);
                if (code == null) {
                    code = call.param("code"); // sent plain when the caller asks so
                }
                UserData user = byPhone(phone);
                if (!codeMatches(phone, code) || user == null) {
                    return error(RC_WRONG_CODE, user == null ? "This phone has no account" : "Wrong verification code");
                }
                codes.remove(phone);
                return signIn(user, call);
            }
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_PWDRESET_LOGIN: {
                String phone = decodedParam("phone", call);
                String password = decodedParam("password", call);
                UserData user = byPhone(phone);
                if (!codeMatches(phone, decodedParam("code", call)) || user == null) {
                    return error(RC_WRONG_CODE, user == null ? "This phone has no account" : "Wrong verification code");
                }
                if (password == null || !password.equals(decodedParam("confirmPassword", call))) {
                    return error(RC_WEAK_PASSWORD, "The two passwords differ");
                }
                if (weak(password)) {
                    return error(RC_WEAK_PASSWORD, "The password is too weak: mix letters and digits");
                }
                codes.remove(phone);
                passwords.put(user.getUID(), password);
                return signIn(user, call);
            }
            case IIdentification.APIPATH_IDENTIFICATION_PHONE_BIND: {
                String phone = decodedParam("phone", call);
                if (me == null || !codeMatches(phone, decodedParam("code", call))) {
                    return error(RC_WRONG_CODE, "Wrong verification code");
                }
                // the rebind the app sends once the user chose to bind anyway: a phone of another account moves
                // to this one, as a social account does with replaceExisted
                UserData owner = byPhone(phone);
                String password = decodedParam("password", call);
                if (password != null) {
                    if (!password.equals(decodedParam("confirmPassword", call)) || weak(password)) {
                        return error(RC_WEAK_PASSWORD, "The password is too weak: mix letters and digits");
                    }
                    passwords.put(me.getUID(), password);
                }
                codes.remove(phone);
                if (owner != null && owner != me) {
                    owner.setPhone(null);
                }
                me.setPhone(phone);
                return identUser(me);
            }
            case IIdentification.APIPATH_IDENTIFICATION_EMAIL_BIND: {
                String email = decodedParam("email", call);
                if (me == null || email == null || !email.contains("@")) {
                    return error(RC_NO_ACCOUNT, "Not a valid email address");
                }
                UserData owner = byEmail(email);
                if (owner != null && owner != me) {
                    return error(RC_TAKEN, "This email belongs to another account");
                }
                String password = decodedParam("password", call);
                if (password != null) {
                    if (!password.equals(decodedParam("confirmPassword", call)) || weak(password)) {
                        return error(RC_WEAK_PASSWORD, "The password is too weak: mix letters and digits");
                    }
                    passwords.put(me.getUID(), password);
                } else if (!passwords.containsKey(me.getUID())) {
                    return Call.error(RC_NO_PASSWORD);
                }
                me.setEmail(email);
                return identUser(me);
            }
            default:
                return null;
        }
    }

    private static IdentUserDataRes identUser(UserData user) {
        IdentUserDataRes res = new IdentUserDataRes();
        res.setUserData(user);
        return res;
    }

    /** sets each field the posted JSON holds on the stored user */
    private static void merge(UserData user, JsonObject posted) {
        Gson gson = GsonUtil.createGson();
        JsonObject stored = gson.toJsonTree(user).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
            stored.add(field.getKey(), field.getValue());
        }
        UserData merged = gson.fromJson(stored, UserData.class);
        user.setScreenName(merged.getScreenName());
        user.setAvatar(merged.getAvatar());
        user.setGender(merged.getGender());
        user.setBirthday(merged.getBirthday());
        user.setLocation(merged.getLocation());
        user.setProvince(merged.getProvince());
        user.setCity(merged.getCity());
        user.setDes(merged.getDes());
        user.setGeoEnabled(merged.getGeoEnabled());
        user.setBabyBirthday(merged.getBabyBirthday());
        user.setBabyGender(merged.getBabyGender());
        user.setBabyType(merged.getBabyType());
        user.setUserDesc(merged.getUserDesc());
    }

    /** binds the request's token to the user and answers as /user/login does */
    LoginRes signIn(UserData user, Call call) {
        server.sessions.put(call.param("token"), user.getUID());
        user.setLastLogin(new Date());
        server.babies.stage(user.getUID(), (date, type) -> { user.setBabyBirthday(date); user.setBabyType(type); });
        LoginRes res = new LoginRes();
        res.setUID(user.getUID());
        res.setUserData(user);
        res.setCancellationDate(cancellations.get(user.getUID()));
        return res;
    }
}
