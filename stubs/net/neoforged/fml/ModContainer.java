// Stand-in for NeoForge's ModContainer (NeoForge is not served).
package net.neoforged.fml;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

import java.util.Locale;

/**
 * Concrete here with only an id and a version; NeoForge's ModContainer is abstract and built from
 * an IModInfo.
 */
public class ModContainer {
    private final String modId;
    private final String version;

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return () -> version;
    }

    /** The spec is kept in config/<modid>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ConfigTracker.INSTANCE.register(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }
}
