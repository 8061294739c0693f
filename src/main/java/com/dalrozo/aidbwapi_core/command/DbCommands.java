/*
 * Command handlers for inspecting and maintaining the category databases. Each handler reads its
 * arguments from the Brigadier context, queries or acts on DatabaseManager or ErrorLogger, and
 * reports back to the command source through CommandMessageUtils. The handlers keep no state of
 * their own; everything they show or change lives in those static managers. They return 1 when the
 * command did its work and 0 when the requested category is missing.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.database.CategoryDatabase;
import com.dalrozo.aidbwapi_core.database.DatabaseManager;
import com.dalrozo.aidbwapi_core.log.ErrorLogEntry;
import com.dalrozo.aidbwapi_core.log.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

/**
 * データベース管理に関するコマンドクラス。
 * カテゴリ情報の確認、データの永続化、およびデータベースエラーの監視・クリアを行う。
 */
public class DbCommands {

    /**
     * 登録されている全てのデータベースカテゴリの一覧を表示する。
     */
    public static int executeList(CommandContext<CommandSourceStack> context) {
        // The list comes straight from DatabaseManager; an empty list gets a single notice instead
        // of a bare header.
        List<String> categories = DatabaseManager.getCategories();
        if (categories.isEmpty()) {
            CommandMessageUtils.sendSuccess(context.getSource(), "No categories registered.", "");
            return 1;
        }
        CommandMessageUtils.sendSuccess(context.getSource(), "Registered Categories:", "");
        for (String cat : categories) {
            CommandMessageUtils.sendSuccess(context.getSource(), "- ", cat);
        }
        return 1;
    }

    /**
     * 特定のカテゴリの統計情報（GlobalDBキー数、PlayerDBキャッシュ数など）を表示する。
     */
    public static int executeInfo(CommandContext<CommandSourceStack> context) {
        // The category name is matched as typed; an unknown name yields null, which is reported
        // and returns 0 so the caller sees a failed command.
        String category = StringArgumentType.getString(context, "category");
        CategoryDatabase catDb = DatabaseManager.getCategory(category);
        if (catDb == null) {
            CommandMessageUtils.sendError(context.getSource(), "Category not found: " + category);
            return 0;
        }
        CommandMessageUtils.sendSuccess(context.getSource(), " Category Info: ", category);
        CommandMessageUtils.sendSuccess(context.getSource(), " Root Path: ", catDb.getCategoryName());
        // Both figures are whatever getCacheSize reports for each store at the moment of the call.
        CommandMessageUtils.sendSuccess(context.getSource(), " GlobalDB Keys: ", String.valueOf(catDb.getGlobalDB().getCacheSize()));
        CommandMessageUtils.sendSuccess(context.getSource(), " PlayerDB Cached Users: ", String.valueOf(catDb.getPlayerDB().getCacheSize()));
        return 1;
    }

    /**
     * 全てのカテゴリデータベースの内容を強制的に保存する。
     */
    public static int executeSave(CommandContext<CommandSourceStack> context) {
        CommandMessageUtils.sendSuccess(context.getSource(), "Saving all databases...", "");
        // The messages go out before and after the call, so if saveAll throws, the source sees the
        // start notice but no completion message.
        DatabaseManager.saveAll();
        CommandMessageUtils.sendSuccess(context.getSource(), "Save complete.", "");
        return 1;
    }

    /**
     * 最近発生したデータベース関連のエラーを取得して表示する（最大50件）。
     * 
     * @param isSpecifiedCount 件数を指定するかどうか
     */
    public static int executeErrors(CommandContext<CommandSourceStack> context, boolean isSpecifiedCount) {
        // Without the optional argument 10 entries are requested; a given count is capped at 50
        // before the lookup, so 120 asks for 50 and 7 asks for 7.
        int count = isSpecifiedCount ? IntegerArgumentType.getInteger(context, "count") : 10;
        List<ErrorLogEntry> errors = ErrorLogger.getLatestDbErrors(Math.min(count, 50));
        if (errors.isEmpty()) {
            CommandMessageUtils.sendSuccess(context.getSource(), "No DB errors found.", "");
            return 1;
        }
        // Only hours, minutes and seconds are shown, formatted in the JVM's default time zone, so
        // entries from different days look alike.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        for (ErrorLogEntry e : errors) {
            // Carriage returns are dropped and line feeds become spaces, so a multi-line message
            // prints as one chat line.
            String msg = e.message.replace("\r", "").replace("\n", " ");
            String text = String.format("[%s] [%s] %s - %s", 
                sdf.format(new Date(e.timestamp)), e.errorType, e.target, msg);
            CommandMessageUtils.sendError(context.getSource(), text);
        }
        return 1;
    }

    /**
     * データベースエラーの履歴をクリアする。
     */
    public static int executeErrorsClear(CommandContext<CommandSourceStack> context) {
        ErrorLogger.clearDbErrors();
        CommandMessageUtils.sendSuccess(context.getSource(), "DB errors cleared.", "");
        return 1;
    }
}
