/*
 * Supplies one shared Gson for the database code, set up to write Dates as epoch milliseconds and
 * byte arrays as Base64 strings and to leave characters such as < and & unescaped. The instance is
 * built on the first getGson call and reused by BaseDao both to write and to read the data column,
 * so each serializer here must stay matched with its deserializer for stored rows to load.
 */
package com.dw.database;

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

class GsonUtil {

    private static Gson gson;

    public static Gson getGson() {
        // Built once on first use and then cached in the static field for later calls.
        if (gson == null) {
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

    public static class UtilDateSerialization implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // e.g. a Date 1500 ms after the epoch becomes the JSON number 1500.
            return new JsonPrimitive(src.getTime());
        }
    }

    public static class UtilDateDeserialization implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Reads the number back as milliseconds; a value that isn't numeric makes getAsLong
            // throw.
            return new Date(json.getAsLong());
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the Base64 on one line, e.g. {1, 2, 3} becomes "AQID".
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Uses the same flag as the encoder; malformed Base64 makes Base64.decode throw
            // IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }
    }

}
