/*
 * Extracts the recognized text from one dictation result by walking the "ws" array and taking the
 * first candidate word of each entry. Missing parts are skipped rather than treated as errors. A
 * parse error returns whatever text was gathered before it.
 */
package com.bradatro.htzhcw.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads iFlytek's dictation result JSON: {"sn":1,"ls":false,"ws":[{"cw":[{"w":"打开"}]}, ...]}.
 */
public class JsonParser {

    /** The words of the result joined in order (the first candidate of each word); "" when unreadable. */
    public static String parseIatResult(String json) {
        // Declared outside the try so that, after a JSONException partway through, the words read
        // so far are still returned.
        StringBuilder ret = new StringBuilder();
        if (json == null) {
            return "";
        }
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                // getJSONObject throws when an entry of "ws" is not an object, which ends the loop
                // through the catch.
                JSONArray items = words.getJSONObject(i).optJSONArray("cw");
                if (items == null || items.length() == 0) {
                    continue;
                }
                // Only the first candidate of each entry is used; optString gives "" when "w" is
                // missing, so that entry adds nothing.
                ret.append(items.getJSONObject(0).optString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
