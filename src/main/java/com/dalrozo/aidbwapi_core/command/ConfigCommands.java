/*
 * Handlers for the config subcommands. show prints the debug-logging flag and the request timeout.
 * debug and timeout each set a value, write it to the config file and echo it back.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.config.Config;

import net.minecraft.commands.CommandSourceStack;

public class ConfigCommands {

    public static int executeShow(CommandContext<CommandSourceStack> context) {
        CommandMessageUtils.sendSuccess(context.getSource(), "Debug Logging: ", String.valueOf(Config.DEBUG_LOGGING.get()));
        CommandMessageUtils.sendSuccess(context.getSource(), "Timeout(sec): ", String.valueOf(Config.REQUEST_TIMEOUT_SECONDS.get()));
        return 1;
    }

    public static int executeDebug(CommandContext<CommandSourceStack> context) {
        boolean val = BoolArgumentType.getBool(context, "value");
        Config.DEBUG_LOGGING.set(val);
        // set changes only the in-memory value, and save writes it to the config file so it
        // survives a restart.
        Config.DEBUG_LOGGING.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Set Debug Logging to: ", String.valueOf(val));
        return 1;
    }

    public static int executeTimeout(CommandContext<CommandSourceStack> context) {
        // At least 1, because the registry declares this argument as integer(1).
        int val = IntegerArgumentType.getInteger(context, "seconds");
        Config.REQUEST_TIMEOUT_SECONDS.set(val);
        // Saved right after set, in the same order as the debug handler.
        Config.REQUEST_TIMEOUT_SECONDS.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Set Timeout(sec) to: ", String.valueOf(val));
        return 1;
    }
}
