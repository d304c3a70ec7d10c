// Stand-in for the app's own API, file and log servers, which can't be had here: a small HTTP server on
// this machine (127.0.0.1) that the app reaches through HostConfig's setting. It hands out device tokens
// itself and passes every other path to the area (user, baby, mall, ...) that serves its prefix; each
// area keeps what clients post in memory and answers from it. A path that no area serves is refused
// (rc 404, its errorInfo naming the path), so that nothing looks done that wasn't.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.core.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

public class ApiServer {
    private final HttpServer server;
    private final KeyPair keyPair;
    /** token -> the device info the client sent when it asked for it */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** token -> the id of the user signed in with it */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** the app's switches as an editor sets them (name -> "1" on, "0" off); every answer carries them (serAppInfo) */
    private final Map<String, String> switches = new ConcurrentHashMap<>();
    /** path prefix -> the area that serves it (the longest prefix wins) */
    private final TreeMap<String, Area> routes = new TreeMap<>();

    // the areas of the API
    public final UserArea users = new UserArea(this);
    public final FileArea files = new FileArea(this);
    public final WeChatArea wechat = new WeChatArea(this);
    public final CommonsArea commons = new CommonsArea(this);
    public final BabyArea babies = new BabyArea(this);
    public final GrowthArea growth = new GrowthArea(this);
    public final VaccineArea vaccines = new VaccineArea(this);
    public final MallArea mall = new MallArea(this);
    public final ParentingArea parenting = new ParentingArea(this);
    public final PregnantArea pregnant = new PregnantArea(this);
    public final BlockUploadArea blocks = new BlockUploadArea(this);
    public final ActiArea actis = new ActiArea(this);
    public final LibArea lib = new LibArea(this);
    public final CourseArea courses = new CourseArea(this);
    public final IdeaArea ideas = new IdeaArea(this);
    public final ImArea im = new ImArea(this);
    public final MsgArea msg = new MsgArea(this);
    public final PushArea push = new PushArea(this);
    public final LitClassArea litclass = new LitClassArea(this);
    public final CommunityArea community = new CommunityArea(this);
    public final EventArea events = new EventArea(this);
    public final NewsArea news = new NewsArea(this);
    public final AuthoringArea authoring = new AuthoringArea(this);
    public final AdArea ads = new AdArea(this);
    public final WebArea web = new WebArea(this);
    public final TvArea tv = new TvArea(this);
    public final PhotoBookArea photoBooks = new PhotoBookArea(this);
    public final TimelineTipArea tips = new TimelineTipArea(this);
    public final HdArea hd = new HdArea(this);
    public final SettingsArea settings = new SettingsArea(this);
    public final AssociationArea associations = new AssociationArea(this);
    public final AucArea auc = new AucArea(this);
    public final AuditArea audit = new AuditArea(this);
    public final ShareArea share = new ShareArea(this);
    public final LogHubArea logHub = new LogHubArea(this);

    public ApiServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        server.start();
        try {
            im.startBroker(); // the IM broker (tcp://127.0.0.1:<btime.mqtt.port>), see ImBroker
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void stop() {
        server.stop(0);
        im.broker.stop();
    }

    /** turns one of the app's switches (AIFSwitch, e.g. "qrcode_invite_switch") on or off */
    public void setSwitch(String name, boolean on) {
        switches.put(name, on ? "1" : "0");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    void route(String prefix, Area area) {
        routes.put(prefix, area);
    }

    /** the user signed in with the token the request carries, or 0 */
    public long uid(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? 0 : uid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object reply = answer(exchange.getRequestMethod(), path, query, raw);
            if (reply instanceof byte[]) {
                bytes = (byte[]) reply;
                contentType = "application/octet-stream";
            } else {
                bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = result(500, null).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // the connection a request asks to close is closed after the reply, and the reply says so (the
        // HttpServer leaves that out, and a client that keeps such a connection writes its next body into it)
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection"))) {
            exchange.getResponseHeaders().set("Connection", "close");
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Object answer(String method, String path, Map<String, String> query, byte[] raw) throws Exception {
        String body = new String(raw, StandardCharsets.UTF_8);
        switch (path) {
            case "/auth/public/key/publish":
                return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
            case "/auth/apply/token": {
                // secretData is the client's public key (Base64), RSA-encrypted with ours; the reply is
                // the token result encrypted with the client's key, in Base64.
                JsonObject data = JsonParser.parseString(body).getAsJsonObject();
                byte[] secret = Base64.getDecoder().decode(data.get("secretData").getAsString());
                String clientKey = new String(rsa(Cipher.DECRYPT_MODE, keyPair.getPrivate(), secret, 128), StandardCharsets.UTF_8);
                PublicKey publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(clientKey)));
                String res = newToken(String.valueOf(data.get("deviceInfoParam"))).toString();
                return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey, res.getBytes(StandardCharsets.UTF_8), 117));
            }
            case "/auth":
                return newToken(body).toString();
            default:
                Map.Entry<String, Area> route = routes.floorEntry(path);
                while (route != null && !path.startsWith(route.getKey())) {
                    route = routes.lowerEntry(route.getKey());
                }
                Object reply = null;
                if (route != null) {
                    reply = route.getValue().answer(new Call(method, path, query, raw, uid(query.get("token"))));
                }
                if (reply == null) {
                    System.out.println("server stand-in: no area serves " + path);
                    CommonRes refused = Call.error(404);
                    refused.setErrorInfo("No area of the server stand-in serves " + path);
                    reply = refused;
                }
                if (reply instanceof CommonRes && ((CommonRes) reply).getServerTime() == null) {
                    ((CommonRes) reply).setServerTime(new Date());
                }
                if (reply instanceof CommonRes && !switches.isEmpty()) { // the app takes its switches from any answer
                    ((CommonRes) reply).setSerAppInfo(GsonUtil.createGson().toJson(switches));
                }
                if (reply instanceof CommonRes) { // an error answer says what went wrong
                    CommonRes res = (CommonRes) reply;
                    if (res.getRc() != 0 && (res.getErrorInfo() == null || res.getErrorInfo().isEmpty())) {
                        res.setErrorInfo(Call.errorInfo(route.getValue(), res.getRc()));
                    }
                }
                return reply instanceof byte[] || reply instanceof String ? reply : GsonUtil.createGson().toJson(reply);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private JsonObject newToken(String deviceInfo) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, deviceInfo);
        return result(0, token);
    }

    private static JsonObject result(int rc, String token) {
        JsonObject res = new JsonObject();
        res.addProperty("rc", rc);
        res.addProperty("serverTime", System.currentTimeMillis());
        if (token != null) {
            res.addProperty("token", token);
        }
        return res;
    }

    private static byte[] rsa(int mode, java.security.Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(Arrays.copyOfRange(input, offset, Math.min(input.length, offset + block))));
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java localserver.ApiServer [port] */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
        System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
