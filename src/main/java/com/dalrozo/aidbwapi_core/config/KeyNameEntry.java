/*
 * One named endpoint: base API URL and key, serialized by Gson.
 */
package com.dalrozo.aidbwapi_core.config;

public class KeyNameEntry {
    public String apiUrl;
    public String apiKey;

    public KeyNameEntry(String apiUrl, String apiKey) {
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
    }
}
