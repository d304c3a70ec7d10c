/*
 * Builds Gson instances that write Date values as epoch milliseconds and byte arrays as
 * single-line Base64 strings, and parses JSON through them. createGson and createGsonWithoutFormat
 * each build one shared instance on first call, keep it in a static field and return it on later
 * calls, while createSimpleGson builds a new instance on every call. All three register the same
 * four nested adapter classes. Both convertJsonToObj overloads parse through the pretty-printing
 * shared instance and return null instead of throwing.
 */
package com.dw.btime.base_library.utils;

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

    /**
     * Filled by the first createGson call; indented output, null fields left out.
     */
    private static Gson prettyGson;
    /**
     * Filled by the first createGsonWithoutFormat call; compact output that writes null fields as
     * "field": null instead of dropping them.
     */
    private static Gson serializeNullsGson;

    /**
     * @return 带格式化输出的共享Gson实例
     */
    public static Gson createGson() {
        // Built once; later calls return the same object, so every caller shares these settings.
        if (prettyGson == null) {
            prettyGson = new GsonBuilder()
                    .registerTypeAdapter(java.util.Date.class, new UtilDateSerialization())
                    .registerTypeAdapter(java.util.Date.class, new UtilDateDeserialization())
                    .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                    .registerTypeAdapter(byte[].class, new UtilByteDeserialization())
                    .setPrettyPrinting()
                    .disableHtmlEscaping()
                    .create();
        }
        return prettyGson;
    }


    /**
     * Not cached: each call returns a new compact instance that omits null fields, so callers that
     * reuse it should keep the returned object.
     */
    public static Gson createSimpleGson() {
        return new GsonBuilder()
                .registerTypeAdapter(java.util.Date.class, new UtilDateSerialization())
                .registerTypeAdapter(java.util.Date.class, new UtilDateDeserialization())
                .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                .registerTypeAdapter(byte[].class, new UtilByteDeserialization())
                .disableHtmlEscaping()
                .create();
    }

    public static Gson createGsonWithoutFormat() {
        if (serializeNullsGson == null) {
            serializeNullsGson = new GsonBuilder()
                    .registerTypeAdapter(java.util.Date.class, new UtilDateSerialization())
                    .registerTypeAdapter(java.util.Date.class, new UtilDateDeserialization())
                    .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                    .registerTypeAdapter(byte[].class, new UtilByteDeserialization())
                    .serializeNulls()
                    .disableHtmlEscaping()
                    .create();
        }
        return serializeNullsGson;
    }

    /**
     * 将json字符串转为带泛型的对象
     *
     * @param type    必须是 Type类型，使用new TypeToken<要转换的对象实例>(){}.getType();
     */
    public static <T> T convertJsonToObj(String jsonStr, Type type) {
        try {
            Gson gson = createGson();
            // Malformed JSON, a type mismatch or an adapter exception all end in null, so a null
            // result cannot tell a failed parse from JSON null.
            return gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将json字符串转为对象
     */
    public static <T> T convertJsonToObj(String jsonStr, Class<T> clazz) {
        try {
            Gson gson = createGson();
            // Same error handling as the Type overload, but for non-generic classes.
            return gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static class UtilDateSerialization implements JsonSerializer<java.util.Date> {

        @Override
        public JsonElement serialize(java.util.Date src, Type type, JsonSerializationContext context) {
            // Writes milliseconds since the epoch, so a Date one second after the epoch becomes
            // 1000.
            return new JsonPrimitive(src.getTime());
        }
    }

    public static class UtilDateDeserialization implements JsonDeserializer<java.util.Date> {

        @Override
        public java.util.Date deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException{
            // Reads the number back; a non-numeric value throws NumberFormatException, which
            // convertJsonToObj turns into null.
            return new java.util.Date(json.getAsLong());
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the output on one line with no trailing newline, e.g. bytes {1, 2, 3}
            // become "AQID".
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Decodes with the same flag as the serializer; text that is not valid Base64 throws
            // IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }
    }
}
