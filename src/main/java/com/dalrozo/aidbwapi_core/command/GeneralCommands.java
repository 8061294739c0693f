/*
 * Server-wide status, reload and version commands. Each pulls its figures from KeyNameManager's
 * config, ErrorLogger's queues, the main mod class or the NeoForge mod list, echoes them to the
 * command source, and returns 1.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.AIDatabasewapiCore;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import com.dalrozo.aidbwapi_core.log.ErrorLogger;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.fml.ModList;

public class GeneralCommands {

    /**
     * システムのステータスを表示する。
     */
    public static int executeStatus(CommandContext<CommandSourceStack> context) {
        // All four figures are read fresh on each call from KeyNameManager's config and
        // ErrorLogger's two queues.
        int keyNameCount = KeyNameManager.getConfig().keyNames.size();
        int modelCount = KeyNameManager.getConfig().models.size();
        int aiErrors = ErrorLogger.getAiErrorQueueSize();
        int dbErrors = ErrorLogger.getDbErrorQueueSize();

        CommandMessageUtils.sendSuccess(context.getSource(), "Status - KeyNames: ", String.valueOf(keyNameCount));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Models: ", String.valueOf(modelCount));
        CommandMessageUtils.sendSuccess(context.getSource(), "  AI Errors (queued): ", String.valueOf(aiErrors));
        CommandMessageUtils.sendSuccess(context.getSource(), "  DB Errors (queued): ", String.valueOf(dbErrors));
        return 1;
    }

    /**
     * 全ての設定ファイルを再読み込みする。
     */
    public static int executeReload(CommandContext<CommandSourceStack> context) {
        // The success message is sent only after reloadAllConfigs returns.
        AIDatabasewapiCore.reloadAllConfigs();
        CommandMessageUtils.sendSuccess(context.getSource(), "Reloaded config and KeyName settings.", "");
        return 1;
    }

    /**
     * モッドのバージョン情報を表示する。
     */
    public static int executeVersion(CommandContext<CommandSourceStack> context) {
        // The version comes from this mod's container in the NeoForge mod list; if no container
        // matches MODID, the Optional is empty and "unknown" is shown.
        String version = ModList.get()
            .getModContainerById(AIDatabasewapiCore.MODID)
            .map(c -> c.getModInfo().getVersion().toString())
            .orElse("unknown");
        CommandMessageUtils.sendSuccess(context.getSource(), "AI Databasewapi Core v", version);
        return 1;
    }
}
