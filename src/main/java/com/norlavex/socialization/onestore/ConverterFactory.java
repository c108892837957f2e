package com.norlavex.socialization.onestore;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Turns the OneStore IAP plugin's JSON into a Response.
 */
public class ConverterFactory {

    public static class Converter {
        private final Gson gson = new Gson();

        /** The parsed answer, or null if it is not valid JSON. */
        public Response fromJson(String json) {
            try {
                // Null or empty input also yields null, since Gson returns null for it.
                return gson.fromJson(json, Response.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }

    /**
     * One shared converter; Gson instances are thread-safe, so callers can share it.
     */
    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }
}
