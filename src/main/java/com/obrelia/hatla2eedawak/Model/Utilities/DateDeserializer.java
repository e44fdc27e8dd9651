/*
 * Gson date reader; it must be registered with a GsonBuilder, as ChatActivity does, before it
 * affects parsing.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates sent as "yyyy-MM-dd'T'HH:mm:ss" strings (anything after the seconds is ignored) or
 * as epoch-millisecond numbers.
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // A JSON number is taken as milliseconds since the epoch; for example, 1000 becomes one
        // second after it.
        if (primitive.isNumber()) return new Date(primitive.getAsLong());
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // No time zone is set, so the text is read in the device's default zone. Text that
            // does not match the pattern ends as a JsonParseException wrapping the ParseException.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(primitive.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
