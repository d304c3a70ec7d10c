// Stand-in for the Huawei HMS push SDK (com.huawei.hms / com.huawei.hmf / com.huawei.agconnect), which no registry serves: only the members the app calls; no push connection is made.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads agconnect-services.json from the app's assets; a path like "client/app_id" walks the JSON
 * objects. Missing file or key gives null.
 */
public class AGConnectServicesConfig {
    private static final String FILE_NAME = "agconnect-services.json";

    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(FILE_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // no config file
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return new AGConnectServicesConfig(json);
    }

    public String getString(String path) {
        if (json == null || path == null) {
            return null;
        }
        String[] keys = path.split("/");
        JSONObject current = json;
        for (int i = 0; i < keys.length - 1; i++) {
            current = current.optJSONObject(keys[i]);
            if (current == null) {
                return null;
            }
        }
        Object value = current.opt(keys[keys.length - 1]);
        return value == null ? null : String.valueOf(value);
    }
}
