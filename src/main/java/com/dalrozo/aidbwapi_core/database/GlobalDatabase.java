package com.dalrozo.aidbwapi_core.database;

import java.nio.file.Path;
import java.util.Map;

public class GlobalDatabase {

    private final Path filePath;
    private final Map<String, Object> memoryCache;

    public GlobalDatabase(Path categoryPath) {
        this.filePath = categoryPath.resolve("global.json");
        // A missing or unreadable file yields an empty map, so the category starts with no keys.
        this.memoryCache = JsonStorageEngine.read(filePath);
    }

    public Object get(String key) {
        return memoryCache.get(key);
    }

    /**
     * Every set rewrites the whole global.json file.
     */
    public void set(String key, Object value) {
        // Save to memory cache immediately
        memoryCache.put(key, value);
        // Save to disk immediately
        save();
    }

    // Save memory cache to the global.json file
    public void save() {
        JsonStorageEngine.write(filePath, memoryCache);
    }

    // Explicitly reload data from file into memory cache
    public void load() {
        // Any changes not yet saved are discarded by the reload.
        memoryCache.clear();
        memoryCache.putAll(JsonStorageEngine.read(filePath));
    }

    // Get cache size
    public int getCacheSize() {
        return memoryCache.size();
    }
}
