/*
 * Lazily builds one shared Gson that writes java.util.Date as an epoch-millisecond number and
 * byte[] as single-line Base64 text, reads both back the same way, and leaves HTML characters
 * unescaped. The convertJsonToObj overloads parse through that instance and turn any exception
 * into null, so malformed JSON, a type mismatch and JSON null all look alike to callers.
 */
package com.dw.core.utils;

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
     * Filled on the first createGson call and reused after that.
     */
    private static Gson gson = null;

    public static Gson createGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // Serializer and deserializer are registered separately for the same type; Gson uses
            // the serializer when writing and the deserializer when reading.
            builder.registerTypeAdapter(Date.class, new UtilDateSerialization());
            builder.registerTypeAdapter(Date.class, new UtilDateDeserialization());
            builder.registerTypeAdapter(byte[].class, new UtilByteSerialization());
            builder.registerTypeAdapter(byte[].class, new UtilByteDeserialization());

            builder.disableHtmlEscaping();
            gson = builder.create();
        }
        return gson;
    }

    public static <T> T convertJsonToObj(String jsonValue, Class<T> classOfT) {
        try {
            // Null or empty input also yields null, as Gson returns null for it.
            return createGson().fromJson(jsonValue, classOfT);
        } catch (Exception e) {
        }
        return null;
    }

    public static <T> T convertJsonToObj(String jsonValue, Type type) {
        try {
            return createGson().fromJson(jsonValue, type);
        } catch (Exception e) {
        }
        return null;
    }

    public static class UtilDateSerialization implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            // Stores epoch milliseconds, so new Date(0) becomes 0.
            return new JsonPrimitive(date.getTime());
        }
    }

    public static class UtilDateDeserialization implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement paramJsonElement,
                                Type paramType, JsonDeserializationContext paramJsonDeserializationContext) throws JsonParseException {
            // Accepts a JSON number or a numeric string. Anything else throws, which
            // convertJsonToObj turns into null.
            return new Date(paramJsonElement.getAsLong());
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] byteData, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
            // NO_WRAP keeps the output on one line; bytes {1, 2, 3} become "AQID".
            return new JsonPrimitive(Base64.encodeToString(byteData, Base64.NO_WRAP));
        }
    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement paramJsonElement,
                                  Type paramType, JsonDeserializationContext paramJsonDeserializationContext) throws JsonParseException {
            // Invalid Base64 throws IllegalArgumentException, which convertJsonToObj turns into
            // null.
            return Base64.decode(paramJsonElement.getAsString(), Base64.NO_WRAP);
        }
    }
}
