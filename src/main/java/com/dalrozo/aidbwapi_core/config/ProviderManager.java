/*
 * Keeps one ProviderConfig in memory, backed by a pretty-printed JSON file in the loader's config
 * directory. load() parses the file into a fresh instance, or, when the file is absent, seeds the
 * current instance with defaults and saves it. save() writes the current instance, and getConfig()
 * returns it directly, so any changes made through it are persisted by the next save().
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

public class ProviderManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = FMLPaths.CONFIGDIR.get().resolve("aidbwapi_core-providers.json").toFile();
    
    private static ProviderConfig instance = new ProviderConfig();

    public static void load() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                instance = GSON.fromJson(reader, ProviderConfig.class);
                // The null checks cover an empty file, where fromJson returns null, and
                // collections set to null in the JSON.
                if (instance == null) instance = new ProviderConfig();
                if (instance.providers == null) instance.providers = new HashMap<>();
                if (instance.models == null) instance.models = new ArrayList<>();
            } catch (Exception e) {
                // The failure is only logged; the previous instance stays in use and the file is
                // left untouched.
                AIDatabasewapiCore.LOGGER.error("Failed to load providers.json", e);
            }
        } else {
            generateDefault();
            save();
        }
    }

    public static void save() {
        // Writes the whole instance, replacing the file's earlier contents; write errors are
        // logged only.
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            AIDatabasewapiCore.LOGGER.error("Failed to save providers.json", e);
        }
    }

    public static ProviderConfig getConfig() {
        return instance;
    }

    private static void generateDefault() {
        instance.providers.put("google", new ProviderEntry("https://generativelanguage.googleapis.com/v1", "xxx"));
        instance.providers.put("groq", new ProviderEntry("https://api.groq.com/openai/v1", "xxx"));

        // Each model's first argument must match a key put into providers above.
        instance.models.add(new ModelEntry("google", "gemini-3.0-pro", 1, true, 100, 10));
        instance.models.add(new ModelEntry("groq", "llama-3.1-8b-instant", 2, true, 200, 20));
        instance.models.add(new ModelEntry("google", "gemini-2.0-flash", 3, true, 500, 30));
    }
}
