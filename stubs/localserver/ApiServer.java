// Stand-in for the app's own API, file and log servers, which can't be had here: a small HTTP server on
// this machine (127.0.0.1) that the app reaches through HostConfig's setting. It answers the paths the
// start calls from what it stores: device tokens it hands out, and the JSON bodies that clients posted.
package localserver;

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
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class ApiServer {
    private final HttpServer server;
    private final KeyPair keyPair;
    /** token -> the device info the client sent when it asked for it */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** path -> the last JSON body posted to it */
    public final Map<String, String> posted = new ConcurrentHashMap<>();

    public ApiServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(path, body);
        } catch (Exception e) {
            reply = result(500, null).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String path, String body) throws Exception {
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
                if (!body.isEmpty()) {
                    posted.put(path, body);
                }
                return result(0, null).toString();
        }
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
