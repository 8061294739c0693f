/*
 * Handlers for the ai subcommands. They report active and queued request counts, send a test
 * prompt through AiCoreAPI, list recent AI errors, and clear the error log. Each handler returns 1
 * to Brigadier once it has sent its reply or started its request.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.ai.network.AIRequestManager;
import com.dalrozo.aidbwapi_core.api.AiCoreAPI;
import com.dalrozo.aidbwapi_core.log.ErrorLogEntry;
import com.dalrozo.aidbwapi_core.log.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public class AiCommands {

    public static int executeStatus(CommandContext<CommandSourceStack> context) {
        int active = AIRequestManager.getActiveRequestCount();
        int queue = AIRequestManager.getQueueSize();
        CommandMessageUtils.sendSuccess(context.getSource(), "AI Status: " + active + " Active, " + queue + " in Queue", "");
        return 1;
    }

    public static int executeTest(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        CommandMessageUtils.sendSuccess(source, "Sending test request...", "");
        
        // The reply comes from the future's callbacks, which run whenever the request finishes,
        // after this method has returned.
        AiCoreAPI.getInstance().requestAI("Test message from AI Databasewapi Core.")
            .thenAccept(response -> {
                // Replies longer than 50 characters are cut to their first 50 plus "...", so a
                // 120-character reply shows 53 characters.
                String shortRes = response.length() > 50 ? response.substring(0, 50) + "..." : response;
                CommandMessageUtils.sendSuccess(source, "Test Success: ", shortRes);
            })
            .exceptionally(ex -> {
                // Any failure in the chain lands here. Returning null gives the recovered future a
                // null value.
                CommandMessageUtils.sendError(source, "Test Failed: " + ex.getMessage());
                return null;
            });
            
        // Returns at once; the outcome message reaches the sender later.
        return 1;
    }

    public static int executeErrors(CommandContext<CommandSourceStack> context, boolean isSpecifiedCount) {
        // Uses 10 when the command was typed without a count argument.
        int count = isSpecifiedCount ? IntegerArgumentType.getInteger(context, "count") : 10;
        // Capped at 50, so even the default or a larger count fetches no more than 50 entries.
        List<ErrorLogEntry> errors = ErrorLogger.getLatestAiErrors(Math.min(count, 50));
        
        if (errors.isEmpty()) {
            CommandMessageUtils.sendSuccess(context.getSource(), "No AI errors found.", "");
            return 1;
        }

        // Only the time of day is shown; the date is dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        for (ErrorLogEntry e : errors) {
            // Flattens line breaks so each error fits on one chat line. Stripping \r first makes a
            // CRLF pair become a single space.
            String msg = e.message.replace("\r", "").replace("\n", " ");
            String text = String.format("[%s] [%s] %s - %s", format.format(new Date(e.timestamp)), e.errorType, e.target, msg);
            CommandMessageUtils.sendError(context.getSource(), text);
        }
        return 1;
    }

    public static int executeErrorsClear(CommandContext<CommandSourceStack> context) {
        ErrorLogger.clearAiErrors();
        CommandMessageUtils.sendSuccess(context.getSource(), "AI errors cleared.", "");
        return 1;
    }
}
