/*
 * Wires the mod into the NeoForge lifecycle. The constructor registers the common config spec and
 * three listeners. Common setup loads key names and builds the model pool. Server start opens the
 * per-world database and starts log scheduling, and server stop flushes the logs. reloadAllConfigs
 * repeats the config and pool loading on demand; in both places KeyNameManager.load runs before
 * KeyNamePool.init, so the pool is built from the freshly loaded key names.
 */
package com.dalrozo.aidbwapi_core;

import com.mojang.logging.LogUtils;
import com.dalrozo.aidbwapi_core.ai.pool.KeyNamePool;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import com.dalrozo.aidbwapi_core.database.DatabaseManager;
import com.dalrozo.aidbwapi_core.log.LogScheduler;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(AIDatabasewapiCore.MODID)
public class AIDatabasewapiCore {
    public static final String MODID = "aidbwapi_core";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AIDatabasewapiCore(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("AI Databasewapi Core initializing...");

        // The spec is registered in the constructor so that the COMMON values read through Config
        // are loaded by the mod loader.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Common setup listens on the mod bus, while the server start and stop listeners go on the
        // game-wide NeoForge bus.
        modEventBus.addListener(this::commonSetup);

        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
    }

    private void onServerStarted(ServerStartedEvent event) {
        // 获取存档路径，例如：saves/我的世界/aidbwapi_core
        Path worldDir = event.getServer().getWorldPath(LevelResource.ROOT);
        // The database directory sits inside each world's save folder, so every world keeps its
        // own data.
        Path aiCoreDir = worldDir.resolve("aidbwapi_core");
        // 初始化数据库
        DatabaseManager.init(aiCoreDir);

        LogScheduler.start();
    }

    private void onServerStopping(ServerStoppingEvent event) {
        LogScheduler.stopAndFlush(); // 仅停止日志调度
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        KeyNameManager.load();
        KeyNamePool.init();
        LOGGER.info("KeyNames JSON loaded. Enabled models: " + KeyNameManager.getConfig().models.size());
    }

    public static void reloadAllConfigs() {
        LOGGER.info("Reloading AI Databasewapi Core configurations...");
        // Re-reads the COMMON config files from the config directory before the key names and pool
        // are rebuilt, so changed limits and penalties take effect.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        KeyNameManager.load();
        KeyNamePool.init();
        LOGGER.info("Configuration reload complete. Enabled models: " + KeyNameManager.getConfig().models.size());
    }
}
