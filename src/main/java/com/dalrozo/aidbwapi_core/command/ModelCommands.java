/*
 * Chat commands that manage the model list in KeyNameManager's config, where each model belongs to
 * a KeyName and carries a priority, an enabled flag, daily and per-minute limits and a runtime
 * state. Models are addressed as "<keyName>.<modelName>"; findModel and the add and remove paths
 * split that text and match entries in the shared list. Edits are made in place on the shared
 * entries: settings changes call KeyNameManager.save, priority moves ask KeyNamePool.models to
 * re-sort, and the reset commands only clear runtime counters. A limit of -1 is displayed as
 * unlimited.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.ai.pool.KeyNamePool;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

import net.minecraft.commands.CommandSourceStack;

public class ModelCommands {

    /**
     * Splits at the first dot only, so "kn.model.v2" gives keyName "kn" and modelName "model.v2";
     * text with no dot yields one part and an error. A trailing dot, as in "kn.", keeps an empty
     * model name, which then matches only a model whose name is empty. Reports its own errors and
     * returns null, so callers just return 0.
     */
    private static ModelEntry findModel(CommandSourceStack source, String keyNameModel) {
        String[] parts = keyNameModel.split("\\.", 2);
        if (parts.length != 2) {
            CommandMessageUtils.sendError(source, "Format: <keyName>.<modelName>");
            return null;
        }
        
        // The first entry matching both names wins; add refuses duplicates, so normally there is
        // at most one.
        var found = KeyNameManager.getConfig().models.stream()
            .filter(m -> m.keyName.equals(parts[0]) && m.modelName.equals(parts[1]))
            .findFirst();
        
        if (found.isEmpty()) {
            CommandMessageUtils.sendError(source, "Model not found: " + keyNameModel);
            return null;
        }
        return found.get();
    }

    public static int executeList(CommandContext<CommandSourceStack> context) {
        var models = KeyNameManager.getConfig().models;
        if (models.isEmpty()) {
            CommandMessageUtils.sendSuccess(context.getSource(), "No models registered.", "");
            return 1;
        }
        CommandMessageUtils.sendSuccess(context.getSource(), "Model list (", models.size() + " entries)");
        for (ModelEntry m : models) {
            // Each line shows priority, qualified name, ON/OFF and both limits, with -1 rendered
            // as unlimited.
            String status = m.enabled ? "ON" : "OFF";
            CommandMessageUtils.sendSuccess(context.getSource(),
                "  [" + m.priority + "] " + m.keyName + "." + m.modelName + " (" + status + ") daily=",
                (m.dailyLimit == -1 ? "unlimited" : String.valueOf(m.dailyLimit)) +
                " minute=" + (m.minuteLimit == -1 ? "unlimited" : String.valueOf(m.minuteLimit)));
        }
        return 1;
    }

    public static int executeInfo(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        CommandMessageUtils.sendSuccess(context.getSource(), "Model: ", keyNameModel);
        CommandMessageUtils.sendSuccess(context.getSource(), "  Priority: ", String.valueOf(m.priority));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Enabled: ", String.valueOf(m.enabled));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Daily limit: ", m.dailyLimit == -1 ? "unlimited" : String.valueOf(m.dailyLimit));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Minute limit: ", m.minuteLimit == -1 ? "unlimited" : String.valueOf(m.minuteLimit));
        // The remaining lines read the model's live state object, so they show the counts as they
        // stand at this call.
        CommandMessageUtils.sendSuccess(context.getSource(), "  Daily count: ", String.valueOf(m.state.dailyCount));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Minute count: ", String.valueOf(m.state.minuteCount));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Penalty points: ", String.valueOf(m.state.penaltyPoints));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Total success: ", String.valueOf(m.state.totalSuccess));
        CommandMessageUtils.sendSuccess(context.getSource(), "  Total failures: ", String.valueOf(m.state.totalFailures));
        return 1;
    }

    private static int addModelInternal(CommandSourceStack source, String keyNameModel, int dailyLimit, int minuteLimit) {
        // Same first-dot split as findModel, but checked here because the model must not exist
        // yet.
        String[] parts = keyNameModel.split("\\.", 2);
        if (parts.length != 2) {
            CommandMessageUtils.sendError(source, "Format: <keyName>.<modelName>");
            return 0;
        }
        
        String keyName = parts[0];
        String modelName = parts[1];
        
        // A model can only be added under a KeyName already registered in the config.
        if (!KeyNameManager.getConfig().keyNames.containsKey(keyName)) {
            CommandMessageUtils.sendError(source, "KeyName not found: " + keyName);
            return 0;
        }
        
        boolean exists = KeyNameManager.getConfig().models.stream()
            .anyMatch(m -> m.keyName.equals(keyName) && m.modelName.equals(modelName));
        if (exists) {
            CommandMessageUtils.sendError(source, "Already exists: " + keyNameModel);
            return 0;
        }
        
        // The new priority is one more than that of the last entry in the list, not the largest
        // value. With priorities [1, 2, 5] in list order the new model gets 6, and an empty list
        // starts at 1.
        int newPriority = KeyNameManager.getConfig().models.isEmpty() ? 1 : KeyNameManager.getConfig().models.get(KeyNameManager.getConfig().models.size() - 1).priority + 1;
        // New models start enabled.
        ModelEntry entry = new ModelEntry(keyName, modelName, newPriority, true, dailyLimit, minuteLimit);
        KeyNameManager.getConfig().models.add(entry);
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(source, "Added model: ", keyNameModel);
        return 1;
    }

    public static int executeAdd(CommandContext<CommandSourceStack> context) {
        // Both limits are -1, shown as unlimited.
        return addModelInternal(context.getSource(), StringArgumentType.getString(context, "keyNameModel"), -1, -1);
    }

    /**
     * Only the daily limit comes from the command; the minute limit stays -1.
     */
    public static int executeAddWithDaily(CommandContext<CommandSourceStack> context) {
        return addModelInternal(context.getSource(), 
            StringArgumentType.getString(context, "keyNameModel"),
            IntegerArgumentType.getInteger(context, "dailyLimit"), -1);
    }

    public static int executeAddWithBoth(CommandContext<CommandSourceStack> context) {
        return addModelInternal(context.getSource(),
            StringArgumentType.getString(context, "keyNameModel"),
            IntegerArgumentType.getInteger(context, "dailyLimit"),
            IntegerArgumentType.getInteger(context, "minuteLimit"));
    }

    public static int executeRemoveWarn(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        CommandMessageUtils.sendError(context.getSource(), "DELETE " + keyNameModel + " ? -> /dbwapi model remove " + keyNameModel + " true");
        return 0;
    }

    public static int executeRemoveConfirm(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        boolean confirm = BoolArgumentType.getBool(context, "confirm");
        
        // As with KeyName removal, a false confirm only repeats the warning and returns 0.
        if (!confirm) {
            CommandMessageUtils.sendError(context.getSource(), "DELETE " + keyNameModel + " ? -> /dbwapi model remove " + keyNameModel + " true");
            return 0;
        }
        
        String[] parts = keyNameModel.split("\\.", 2);
        if (parts.length != 2) {
            CommandMessageUtils.sendError(context.getSource(), "Format: <keyName>.<modelName>");
            return 0;
        }
        
        // removeIf drops every entry matching both names and reports whether any was removed. The
        // other models keep their priorities, so gaps in the numbering can remain.
        boolean removed = KeyNameManager.getConfig().models.removeIf(m -> m.keyName.equals(parts[0]) && m.modelName.equals(parts[1]));
        if (removed) {
            KeyNameManager.save();
            CommandMessageUtils.sendSuccess(context.getSource(), "Deleted model: ", keyNameModel);
        } else {
            CommandMessageUtils.sendError(context.getSource(), "Model not found: " + keyNameModel);
        }
        // Returns 1 even when no model matched.
        return 1;
    }

    public static int executeEnable(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        // The flag changes on the shared entry at once and is then persisted.
        m.enabled = true;
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Enabled: ", keyNameModel);
        return 1;
    }

    public static int executeDisable(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        m.enabled = false;
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Disabled: ", keyNameModel);
        return 1;
    }

    public static int executeMoveUp(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry target = findModel(context.getSource(), keyNameModel);
        if (target == null) return 0;
        
        // Priority 1 is treated as the top; a model at 1 or lower cannot move up.
        if (target.priority <= 1) {
            CommandMessageUtils.sendError(context.getSource(), "Already at highest priority: " + keyNameModel);
            return 0;
        }
        
        // Only this entry's number changes and a model already at the new value is not shifted.
        // Moving priority 3 up gives 2, so two models can then share 2.
        target.priority--;
        // syncSort runs after the change so it sees the new priority value.
        KeyNamePool.models.syncSort();
        CommandMessageUtils.sendSuccess(context.getSource(), "Moved up (priority=" + target.priority + "): ", keyNameModel);
        return 1;
    }

    public static int executeMoveDown(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry target = findModel(context.getSource(), keyNameModel);
        if (target == null) return 0;
        
        // Priority grows by one per call with no upper bound, so 4 becomes 5.
        target.priority++;
        KeyNamePool.models.syncSort();
        CommandMessageUtils.sendSuccess(context.getSource(), "Moved down (priority=" + target.priority + "): ", keyNameModel);
        return 1;
    }

    public static int executeLimitDaily(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        // The value is stored as given; -1 is displayed as unlimited and any other value is
        // printed as a number.
        int value = IntegerArgumentType.getInteger(context, "value");
        m.dailyLimit = value;
        KeyNameManager.save();
        String display = value == -1 ? "unlimited" : String.valueOf(value);
        CommandMessageUtils.sendSuccess(context.getSource(), "Daily limit set to " + display + ": ", keyNameModel);
        return 1;
    }

    public static int executeLimitMinute(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        int value = IntegerArgumentType.getInteger(context, "value");
        // Same handling as the daily limit, applied to the per-minute limit.
        m.minuteLimit = value;
        KeyNameManager.save();
        String display = value == -1 ? "unlimited" : String.valueOf(value);
        CommandMessageUtils.sendSuccess(context.getSource(), "Minute limit set to " + display + ": ", keyNameModel);
        return 1;
    }

    public static int executeReset(CommandContext<CommandSourceStack> context) {
        String keyNameModel = StringArgumentType.getString(context, "keyNameModel");
        ModelEntry m = findModel(context.getSource(), keyNameModel);
        if (m == null) return 0;
        
        // Clears the cooldown, both counters, the last-used day and minute, penalty points and the
        // last error type. dailyLimit, minuteLimit, enabled, priority and the totalSuccess and
        // totalFailures counts are left as they are.
        m.state.cooldownUntil = 0L;
        m.state.dailyCount = 0;
        m.state.minuteCount = 0;
        m.state.lastUsedDay = 0;
        m.state.lastUsedMinute = 0;
        m.state.penaltyPoints = 0;
        m.state.lastErrorType = null;
        CommandMessageUtils.sendSuccess(context.getSource(), "Reset state: ", keyNameModel);
        return 1;
    }

    public static int executeResetAll(CommandContext<CommandSourceStack> context) {
        var models = KeyNameManager.getConfig().models;
        // Applies the same field resets as executeReset to every model in the list; the reply
        // reports how many entries were reset, which is 0 for an empty list.
        for (ModelEntry m : models) {
            m.state.cooldownUntil = 0L;
            m.state.dailyCount = 0;
            m.state.minuteCount = 0;
            m.state.lastUsedDay = 0;
            m.state.lastUsedMinute = 0;
            m.state.penaltyPoints = 0;
            m.state.lastErrorType = null;
        }
        CommandMessageUtils.sendSuccess(context.getSource(), "Reset all models: ", models.size() + " entries");
        return 1;
    }
}
