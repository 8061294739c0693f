/*
 * Holds a single in-memory KeyNameConfig backed by a pretty-printed JSON file in the loader's
 * config directory, read and written with Gson. load() replaces the instance with the parsed file,
 * or, when no file exists, fills the current instance with defaults and writes them out. save()
 * writes whatever the instance holds. getConfig() returns that same mutable object, so a reference
 * taken before a later load() keeps pointing at the old one.
 */
package com.dalrozo.aidbwapi_core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrozo.aidbwapi_core.AIDatabasewapiCore;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.neoforged.fml.loading.FMLPaths;

public class KeyNameManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class is first initialized, so the config directory path must be available
     * by then.
     */
    private static final File FILE = FMLPaths.CONFIGDIR.get().resolve("aidbwapi_core-keynames.json").toFile();
    
    /**
     * Starts non-null with empty collections, so getConfig() before load() does not return null.
     */
    private static KeyNameConfig instance = new KeyNameConfig();

    public static void load() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                instance = GSON.fromJson(reader, KeyNameConfig.class);
                // fromJson returns null for an empty file, and a JSON null can clear either
                // collection; these checks restore empty defaults in both cases.
                if (instance == null) instance = new KeyNameConfig();
                if (instance.keyNames == null) instance.keyNames = new HashMap<>();
                if (instance.models == null) instance.models = new ArrayList<>();
            } catch (Exception e) {
                // On a read or parse failure the error is only logged; instance keeps its earlier
                // value and the file is not overwritten.
                AIDatabasewapiCore.LOGGER.error("Failed to load keynames.json", e);
            }
        } else {
            // Defaults go into the existing instance and are saved straight away, so the next load
            // finds a file.
            generateDefault();
            save();
        }
    }

    public static void save() {
        // FileWriter truncates the file first; an IOException is logged, not rethrown.
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            AIDatabasewapiCore.LOGGER.error("Failed to save keynames.json", e);
        }
    }

    public static KeyNameConfig getConfig() {
        return instance;
    }

    private static void generateDefault() {
        // Map keys are the names that each ModelEntry's first argument refers to.
        instance.keyNames.put("openrouter", new KeyNameEntry("https://openrouter.ai/api/v1", "xxx"));
        instance.keyNames.put("google", new KeyNameEntry("https://generativelanguage.googleapis.com/v1", "xxx"));
        instance.keyNames.put("groq", new KeyNameEntry("https://api.groq.com/openai/v1", "xxx"));

        instance.models.add(new ModelEntry("openrouter", "stepfun/step-3.5-flash:free", 1, true, 200, 20));
        instance.models.add(new ModelEntry("openrouter", "nvidia/nemotron-3-nano-30b-a3b:free", 2, true, 200, 20));
        instance.models.add(new ModelEntry("openrouter", "arcee-ai/trinity-large-preview:free", 3, true, 200, 20));
        instance.models.add(new ModelEntry("google", "gemini-2.5-flash", 4, true, 20, 10));
        instance.models.add(new ModelEntry("groq", "llama-3.1-8b-instant", 5, true, 200, 20));
    }
}
