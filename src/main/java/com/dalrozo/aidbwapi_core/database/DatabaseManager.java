/*
 * Static registry mapping category names to CategoryDatabase instances, all rooted at the
 * directory given to init. init must run first: registerCategory throws until it does, and
 * ErrorLogger reads the same root to place its log files.
 */
package com.dalrozo.aidbwapi_core.database;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseManager {

    private static Path rootDir = null;
    private static final Map<String, CategoryDatabase> categories = new HashMap<>();

    public static void init(Path worldCoreDir) {
        rootDir = worldCoreDir;
        JsonStorageEngine.ensureDirectory(rootDir);
    }

    public static Path getRootPath() {
        return rootDir;
    }

    public static CategoryDatabase getCategory(String name) {
        return categories.get(name);
    }

    /**
     * Registering a name that already exists keeps the existing instance and its cached data.
     */
    public static void registerCategory(String name) {
        if (rootDir == null) {
            throw new IllegalStateException("DatabaseManager is not initialized with world path yet.");
        }
        if (!categories.containsKey(name)) {
            categories.put(name, new CategoryDatabase(name, rootDir));
        }
    }

    public static Set<String> listCategories() {
        // Returns the map's live key view, so later registrations show up in it; getCategories
        // returns a snapshot copy instead.
        return categories.keySet();
    }

    public static List<String> getCategories() {
        return new ArrayList<>(categories.keySet());
    }

    public static void saveAll() {
        for (CategoryDatabase db : categories.values()) {
            db.saveAll();
        }
    }
}
