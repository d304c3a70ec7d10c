// Part of the stand-in for the app's servers (see ApiServer): the grants to play protected videos
// (/auc/geturl). For a video URL (marked auc=true, sent encoded as the app's server gives it) a signed-in
// user gets a token and the area's public RSA key; the app signs "uid_token" with that key and puts the
// sign and the token on the URL it plays. Each grant is kept (token -> "uid url").
package localserver;

import com.dw.btime.dto.auc.AucRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.net.CloudCommandUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AucArea extends Area {
    /** token -> "uid url" of each grant given */
    public final Map<String, String> grants = new ConcurrentHashMap<>();
    private KeyPair keyPair;

    AucArea(ApiServer server) {
        super(server, "/auc/");
    }

    /** the key pair whose public half the app signs with (made on first use) */
    public synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    @Override
    protected Object answer(Call call) throws Exception {
        if (!call.path.equals("/auc/geturl")) {
            return null;
        }
        String sent = call.encodedParam("url");
        String url = sent == null ? null : UserArea.decode(sent, call);
        if (call.uid == 0 || url == null || !url.contains("auc=true")) {
            return Call.error(404);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        grants.put(token, call.uid + " " + url);
        AucRes res = new AucRes();
        res.setToken(token);
        res.setKey(Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
        res.setUrl(CloudCommandUtils.paramURIEncode(PwdMaker.encode(url, call.param("token"), BTEngine2.singleton().native_getDesEncryptKey())));
        return res;
    }
}
