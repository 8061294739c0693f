/*
 * Reads and writes whole JSON files as string-keyed maps through one pretty-printing Gson
 * instance, and creates folders. Failures are logged and queued through ErrorLogger.logDbError
 * rather than thrown, so read always hands back a map and callers carry on after a failed write or
 * mkdir.
 */
package com.dalrozo.aidbwapi_core.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrozo.aidbwapi_core.AIDatabasewapiCore;
import com.dalrozo.aidbwapi_core.log.ErrorLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class JsonStorageEngine {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Because values are typed as Object, Gson reads JSON numbers back as Double, so a stored 5
     * comes back as 5.0, and nested objects come back as maps.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    public static void ensureDirectory(Path path) {
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path);
            }
        } catch (IOException e) {
            // Failure is logged and queued as a DB error; the caller continues and a later write
            // there may fail too.
            AIDatabasewapiCore.LOGGER.error("Failed to create directory: " + path, e);
            // A null exception message falls back to the exception's toString, so the queued entry
            // still has text.
            ErrorLogger.logDbError(path.toString(), "MKDIR", Objects.toString(e.getMessage(), e.toString()));
        }
    }

    public static Map<String, Object> read(Path path) {
        if (!Files.exists(path)) {
            return new HashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            Map<String, Object> data = GSON.fromJson(reader, MAP_TYPE);
            // Gson returns null for an empty file; that case, like a missing file or a parse
            // error, yields a new empty map.
            return data != null ? data : new HashMap<>();
        } catch (Exception e) {
            AIDatabasewapiCore.LOGGER.error("Failed to read JSON: " + path, e);
            ErrorLogger.logDbError(path.toString(), "READ", Objects.toString(e.getMessage(), e.toString()));
            return new HashMap<>();
        }
    }

    public static void write(Path path, Map<String, Object> data) {
        // The file is truncated and rewritten in place; failures are logged and queued, not thrown.
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(data, MAP_TYPE, writer);
        } catch (Exception e) {
            AIDatabasewapiCore.LOGGER.error("Failed to write JSON: " + path, e);
            ErrorLogger.logDbError(path.toString(), "WRITE", Objects.toString(e.getMessage(), e.toString()));
        }
    }
}
