// Part of the stand-in for the app's servers (see ApiServer): the log hub (/logstores/app/track) that the
// app's event log posts to, a batch at a time: {"data": the batch's JSON (publicData, privateData),
// gzipped and in Base64}. Each batch is kept as posted, unpacked; a batch that doesn't unpack is refused.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class LogHubArea extends Area {
    /** the batches' JSON, in the order posted */
    public final List<String> batches = new CopyOnWriteArrayList<>();

    LogHubArea(ApiServer server) {
        super(server, "/logstores/");
    }

    @Override
    protected Object answer(Call call) throws Exception {
        if (!call.path.equals("/logstores/app/track")) {
            return null;
        }
        String json;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(
                JsonParser.parseString(call.text()).getAsJsonObject().get("data").getAsString())))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            json = out.toString(StandardCharsets.UTF_8.name());
            JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException | java.io.IOException e) {
            JsonObject refused = new JsonObject();
            refused.addProperty("resultCodeOK", false);
            return refused.toString();
        }
        batches.add(json);
        JsonObject res = new JsonObject();
        res.addProperty("resultCodeOK", true);
        return res.toString();
    }
}
