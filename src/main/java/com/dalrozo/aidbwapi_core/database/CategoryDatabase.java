/*
 * Groups one named category's storage under rootDir/categoryName: a GlobalDatabase backed by
 * global.json and a PlayerDatabase holding one file per player under players/. DatabaseManager
 * creates one per name, and saveAll flushes both stores.
 */
package com.dalrozo.aidbwapi_core.database;

import java.nio.file.Path;

public class CategoryDatabase {

    private final String categoryName;
    private final GlobalDatabase globalDatabase;
    private final PlayerDatabase playerDatabase;

    public CategoryDatabase(String categoryName, Path rootDir) {
        this.categoryName = categoryName;
        Path categoryPath = rootDir.resolve(categoryName);
        // The category folder is made before the stores are built, so GlobalDatabase's read and
        // PlayerDatabase's players subfolder have a parent folder.
        JsonStorageEngine.ensureDirectory(categoryPath);
        
        // Initialize internal databases
        this.globalDatabase = new GlobalDatabase(categoryPath);
        this.playerDatabase = new PlayerDatabase(categoryPath);
    }

    public GlobalDatabase getGlobalDB() {
        return globalDatabase;
    }

    public PlayerDatabase getPlayerDB() {
        return playerDatabase;
    }

    public String getCategoryName() {
        return categoryName;
    }
    
    // Save the global data and all cached player data in this category
    public void saveAll() {
        globalDatabase.save();
        playerDatabase.saveAll();
    }
}
