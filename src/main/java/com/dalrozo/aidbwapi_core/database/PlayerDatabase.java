package com.dalrozo.aidbwapi_core.database;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Per-player key/value data, one players/<uuid>.json file each; loaded players stay cached for the
 * life of this object.
 */
public class PlayerDatabase {

    private final Path playersDir;
    private final Map<UUID, Map<String, Object>> memoryCache = new HashMap<>();

    public PlayerDatabase(Path categoryPath) {
        this.playersDir = categoryPath.resolve("players");
        JsonStorageEngine.ensureDirectory(playersDir);
    }

    // Helper to get the file path for a specific player
    private Path getPlayerFile(UUID playerId) {
        return playersDir.resolve(playerId.toString() + ".json");
    }

    public Object get(UUID playerId, String key) {
        // Ensure the player's data is loaded into memory cache
        load(playerId);
        // load always inserts an entry first, so the default map is only a fallback.
        return memoryCache.getOrDefault(playerId, new HashMap<>()).get(key);
    }

    public void set(UUID playerId, String key, Object value) {
        // Ensure the player's data is loaded into memory cache
        load(playerId);
        // Modify memory cache
        memoryCache.computeIfAbsent(playerId, k -> new HashMap<>()).put(key, value);
        // Save to disk immediately
        save(playerId);
    }

    // Save a specific player's data to disk
    public void save(UUID playerId) {
        // Players never loaded are skipped, so no file is created for them.
        if (memoryCache.containsKey(playerId)) {
            JsonStorageEngine.write(getPlayerFile(playerId), memoryCache.get(playerId));
        }
    }

    // Load a specific player's data from disk into cache
    public void load(UUID playerId) {
        // Cached data is never reread, so edits to the file after the first load are ignored.
        if (!memoryCache.containsKey(playerId)) {
            memoryCache.put(playerId, JsonStorageEngine.read(getPlayerFile(playerId)));
        }
    }

    // Save all currently loaded players
    public void saveAll() {
        // Writes every player loaded so far, not only those that changed.
        for (UUID playerId : memoryCache.keySet()) {
            save(playerId);
        }
    }

    // Get cache size
    public int getCacheSize() {
        return memoryCache.size();
    }

    // Collect all known player ids from memory and the file system
    public List<UUID> getAllPlayerIds() {
        // Cached players come first, so ids not yet written to disk are included.
        List<UUID> ids = new ArrayList<>(memoryCache.keySet());
        // A listing error returns whatever ids were collected up to that point.
        try {
            if (Files.exists(playersDir)) {
                try (Stream<Path> files = Files.list(playersDir)) {
                    files.forEach(path -> {
                        String name = path.getFileName().toString();
                        if (name.endsWith(".json")) {
                            try {
                                // Strips the 5-character ".json" suffix; names that are not UUIDs
                                // are skipped.
                                UUID uuid = UUID.fromString(name.substring(0, name.length() - 5));
                                if (!ids.contains(uuid)) {
                                    ids.add(uuid);
                                }
                            } catch (IllegalArgumentException ignored) {}
                        }
                    });
                }
            }
        } catch (Exception ignored) {}
        return ids;
    }
}
