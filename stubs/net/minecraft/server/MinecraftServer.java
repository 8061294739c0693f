// Stand-in for Minecraft's MinecraftServer (Minecraft is not served): only its world folder.
package net.minecraft.server;

import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;

public class MinecraftServer {
    private final Path worldDir;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }
}
