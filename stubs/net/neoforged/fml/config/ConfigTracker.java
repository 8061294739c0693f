// Stand-in for NeoForge's ConfigTracker (NeoForge is not served): which spec lives in which file.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private record Registered(ModConfig.Type type, ModConfigSpec spec, String fileName) {}

    private final List<Registered> configs = new ArrayList<>();

    public void register(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new Registered(type, spec, fileName));
    }

    /** (Re-)reads every config of the type from its file in configDir. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (Registered config : configs) {
            if (config.type() == type) {
                config.spec().load(configDir.resolve(config.fileName()));
            }
        }
    }
}
