/*
 * Builds the whole /dbwapi command tree when the command-registration event fires. Each literal
 * path is mapped to a static handler in the General, KeyName, Model, Ai, Db and Config command
 * classes. Brigadier argument types parse and range-check input before any handler runs.
 * Suggestion providers fill in key names and keyName.model ids. Handlers read arguments back by
 * the names declared here, as AiCommands reads count and ConfigCommands reads value and seconds,
 * so renaming an argument here also means changing the handler that reads it.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.config.Config;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class AiDbCommandRegistry {
    
    /**
     * Runs whenever the game fires RegisterCommandsEvent, registering the full tree on the
     * dispatcher that event supplies.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The single requires check on the root guards every subcommand. It reads the permission
        // level from Config each time it is tested, not once here. word() accepts only one
        // unquoted token, which may contain dots, so keyName.model ids fit but spaces do not.
        // string() accepts quoted text, so a URL containing ':' or '/' must be quoted. A remove
        // with no confirm argument goes to the warning handler, and adding a boolean goes to the
        // confirm handler. model add has three handlers, for zero, one or two limits. Limits
        // accept -1 and up, the errors count 1 to 50, and the timeout 1 or more. Under errors,
        // "clear" is a literal beside the integer count, so "errors clear" reaches the clear
        // handler.
        dispatcher.register(
            Commands.literal("dbwapi")
                .requires(source -> source.hasPermission(Config.COMMAND_PERMISSION_LEVEL.get()))
                
                // --- general ---
                .then(Commands.literal("status").executes(GeneralCommands::executeStatus))
                .then(Commands.literal("reload").executes(GeneralCommands::executeReload))
                .then(Commands.literal("version").executes(GeneralCommands::executeVersion))
                
                // --- keyname ---
                .then(Commands.literal("keyname")
                    .then(Commands.literal("list").executes(KeyNameCommands::executeList))
                    .then(Commands.literal("info")
                        .then(Commands.argument("keyName", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_KEYNAMES)
                            .executes(KeyNameCommands::executeInfo)))
                    .then(Commands.literal("add")
                        .then(Commands.argument("keyName", StringArgumentType.word())
                            .then(Commands.argument("apiUrl", StringArgumentType.string())
                                .then(Commands.argument("apiKey", StringArgumentType.string())
                                    .executes(KeyNameCommands::executeAdd)))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("keyName", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_KEYNAMES)
                            .executes(KeyNameCommands::executeRemoveWarn)
                            .then(Commands.argument("confirm", BoolArgumentType.bool())
                                .executes(KeyNameCommands::executeRemoveConfirm))))
                    .then(Commands.literal("setkey")
                        .then(Commands.argument("keyName", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_KEYNAMES)
                            .then(Commands.argument("apiKey", StringArgumentType.string())
                                .executes(KeyNameCommands::executeSetKey))))
                    .then(Commands.literal("seturl")
                        .then(Commands.argument("keyName", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_KEYNAMES)
                            .then(Commands.argument("apiUrl", StringArgumentType.string())
                                .executes(KeyNameCommands::executeSetUrl))))
                )
                
                // --- model ---
                .then(Commands.literal("model")
                    .then(Commands.literal("list").executes(ModelCommands::executeList))
                    .then(Commands.literal("info")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeInfo)))
                    .then(Commands.literal("add")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeAdd)
                            .then(Commands.argument("dailyLimit", IntegerArgumentType.integer(-1))
                                .executes(ModelCommands::executeAddWithDaily)
                                .then(Commands.argument("minuteLimit", IntegerArgumentType.integer(-1))
                                    .executes(ModelCommands::executeAddWithBoth)))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeRemoveWarn)
                            .then(Commands.argument("confirm", BoolArgumentType.bool())
                                .executes(ModelCommands::executeRemoveConfirm))))
                    .then(Commands.literal("enable")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeEnable)))
                    .then(Commands.literal("disable")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeDisable)))
                    .then(Commands.literal("move")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .then(Commands.literal("up").executes(ModelCommands::executeMoveUp))
                            .then(Commands.literal("down").executes(ModelCommands::executeMoveDown))))
                    .then(Commands.literal("limit")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .then(Commands.literal("daily")
                                .then(Commands.argument("value", IntegerArgumentType.integer(-1))
                                    .executes(ModelCommands::executeLimitDaily)))
                            .then(Commands.literal("minute")
                                .then(Commands.argument("value", IntegerArgumentType.integer(-1))
                                    .executes(ModelCommands::executeLimitMinute)))))
                    .then(Commands.literal("reset")
                        .then(Commands.argument("keyNameModel", StringArgumentType.word())
                            .suggests(AiDbSuggestionProvider.SUGGEST_MODELS)
                            .executes(ModelCommands::executeReset)))
                    .then(Commands.literal("resetall").executes(ModelCommands::executeResetAll))
                )
                
                // --- ai ---
                .then(Commands.literal("ai")
                    .then(Commands.literal("status").executes(AiCommands::executeStatus))
                    .then(Commands.literal("test").executes(AiCommands::executeTest))
                    .then(Commands.literal("errors")
                        .executes((CommandContext<CommandSourceStack> ctx) -> AiCommands.executeErrors(ctx, false))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                            .executes((CommandContext<CommandSourceStack> ctx) -> AiCommands.executeErrors(ctx, true)))
                        .then(Commands.literal("clear").executes(AiCommands::executeErrorsClear)))
                )

                // --- db ---
                .then(Commands.literal("db")
                    .then(Commands.literal("list").executes(DbCommands::executeList))
                    .then(Commands.literal("info")
                        .then(Commands.argument("category", StringArgumentType.word())
                            .executes(DbCommands::executeInfo)))
                    .then(Commands.literal("save").executes(DbCommands::executeSave))
                    .then(Commands.literal("errors")
                        .executes((CommandContext<CommandSourceStack> ctx) -> DbCommands.executeErrors(ctx, false))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
                            .executes((CommandContext<CommandSourceStack> ctx) -> DbCommands.executeErrors(ctx, true)))
                        .then(Commands.literal("clear").executes(DbCommands::executeErrorsClear)))
                )

                // --- config ---
                .then(Commands.literal("config")
                    .then(Commands.literal("show").executes(ConfigCommands::executeShow))
                    .then(Commands.literal("debug")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ConfigCommands::executeDebug)))
                    .then(Commands.literal("timeout")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1))
                            .executes(ConfigCommands::executeTimeout)))
                )
        );
    }
}
