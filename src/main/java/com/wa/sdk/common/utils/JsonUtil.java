package com.wa.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    /**
     * With serializeNulls true the Gson also writes null fields, so a stored account keeps every key;
     * false gives a default Gson.
     */
    public static Gson createGson(boolean serializeNulls) {
        if (serializeNulls) {
            return new GsonBuilder().serializeNulls().create();
        }
        return new GsonBuilder().create();
    }

    public static Gson createGson() {
        return createGson(true);
    }
}
