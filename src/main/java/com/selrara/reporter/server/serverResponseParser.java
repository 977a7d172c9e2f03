package com.selrara.reporter.server;

import org.json.JSONObject;

public class serverResponseParser {

    /*
        Dsc: value of key as text, "" when it is missing or null
    */
    public static String getkeyValue_Str(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }
}
