/*
 * Builds one shared Gson, created on the first call and reused afterwards. It writes Date as epoch
 * milliseconds and byte[] as Base64 text, and reads both back the same way. HTML characters such
 * as < and & are written unescaped.
 */
package com.dw.loghub;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    private static Gson gson = null;

    public static Gson createGson() {
        if (gson == null) {
            // A serializer and a deserializer are registered separately for each type; Gson keeps
            // both, one for writing and one for reading.
            gson = new GsonBuilder()

                    .registerTypeAdapter(Date.class, new UtilDateSerialization())
                    .registerTypeAdapter(Date.class, new UtilDateDeserialization())
                    .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                    .registerTypeAdapter(byte[].class, new UtilByteDeserialization())
                    .disableHtmlEscaping()
                    .create();
        }
        return gson;
    }

    // =========
    // 自定义date、byte[]类型转化器
    // =========
    public static class UtilDateSerialization implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            // For example, a Date 1000 ms after the epoch becomes the JSON number 1000.
            return new JsonPrimitive(date.getTime());
        }

    }

    public static class UtilDateDeserialization implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return new Date(element.getAsLong());
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {

        @Override
        public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext context) {
            // NO_WRAP keeps the output on one line, so bytes 1,2,3 become "AQID". The decoder uses
            // the same flag, so the round trip matches.
            return new JsonPrimitive(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }

    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return Base64.decode(element.getAsString(), Base64.NO_WRAP);
        }

    }
}
