/*
 * Turns the text of a JSON object into an Android Bundle with one entry per top-level key.
 * Strings, ints, longs, doubles and booleans keep their types, and anything else is stored as its
 * JSON text.
 */
package com.jc.jcfw.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {

    /**
     * Each key of the JSON object goes into the Bundle under its JSON type; other values go in as
     * their JSON text.
     */
    public static Bundle convertJsonToBundle(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject jsonObject = new JSONObject(json);
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // Nested objects, arrays and JSON null end up here. For example, {"a":[1]} stores
                // the String "[1]", and {"x":null} stores the String "null".
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
