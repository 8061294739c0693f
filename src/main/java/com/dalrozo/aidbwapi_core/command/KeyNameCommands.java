/*
 * Chat commands that manage the KeyName table in KeyNameManager's config, where each name maps to
 * an API URL and key. Handlers read Brigadier arguments and look up or change the shared keyNames
 * map in place; removal also changes the models list. Each successful change is followed by
 * KeyNameManager.save so the edit is persisted. Keys are shown only through
 * CommandMessageUtils.maskApiKey. Removal takes two steps: a bare remove only prints the
 * confirming command, and the delete runs when confirm is true.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalrozo.aidbwapi_core.config.KeyNameEntry;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;

import net.minecraft.commands.CommandSourceStack;

public class KeyNameCommands {

    public static int executeList(CommandContext<CommandSourceStack> context) {
        var keyNames = KeyNameManager.getConfig().keyNames;
        if (keyNames.isEmpty()) {
            CommandMessageUtils.sendSuccess(context.getSource(), "No KeyNames registered.", "");
            return 1;
        }
        // The header carries the entry count; each following line shows name, URL and masked key,
        // in the map's iteration order.
        CommandMessageUtils.sendSuccess(context.getSource(), "KeyName list (", keyNames.size() + " entries)");
        for (var e : keyNames.entrySet()) {
            CommandMessageUtils.sendSuccess(context.getSource(),
                "  " + e.getKey() + " | " + e.getValue().apiUrl + " | Key: ",
                CommandMessageUtils.maskApiKey(e.getValue().apiKey));
        }
        return 1;
    }

    public static int executeInfo(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        // Lookup is by exact map key; a missing name reports an error and returns 0.
        KeyNameEntry entry = KeyNameManager.getConfig().keyNames.get(keyName);
        if (entry == null) {
            CommandMessageUtils.sendError(context.getSource(), "KeyName not found: " + keyName);
            return 0;
        }
        CommandMessageUtils.sendSuccess(context.getSource(), "KeyName: ", keyName);
        CommandMessageUtils.sendSuccess(context.getSource(), "  URL: ", entry.apiUrl);
        CommandMessageUtils.sendSuccess(context.getSource(), "  Key: ", CommandMessageUtils.maskApiKey(entry.apiKey));
        return 1;
    }

    public static int executeAdd(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        String apiUrl = StringArgumentType.getString(context, "apiUrl");
        String apiKey = StringArgumentType.getString(context, "apiKey");
        
        // An existing name is refused instead of overwritten; the set commands are the way to
        // change it.
        if (KeyNameManager.getConfig().keyNames.containsKey(keyName)) {
            CommandMessageUtils.sendError(context.getSource(), "Already exists: " + keyName);
            return 0;
        }
        
        // The new entry goes into the live config map first, then save persists the whole config.
        KeyNameManager.getConfig().keyNames.put(keyName, new KeyNameEntry(apiUrl, apiKey));
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Added KeyName: ", keyName);
        return 1;
    }

    public static int executeRemoveWarn(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        // Returns 0 because nothing was deleted; the reply only spells out the exact confirming
        // command.
        CommandMessageUtils.sendError(context.getSource(), "DELETE " + keyName + " ? -> /dbwapi keyname remove " + keyName + " true");
        return 0;
    }

    public static int executeRemoveConfirm(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        boolean confirm = BoolArgumentType.getBool(context, "confirm");
        
        // A false confirm behaves like the bare remove command.
        if (!confirm) {
            CommandMessageUtils.sendError(context.getSource(), "DELETE " + keyName + " ? -> /dbwapi keyname remove " + keyName + " true");
            return 0;
        }
        
        KeyNameEntry removed = KeyNameManager.getConfig().keyNames.remove(keyName);
        if (removed != null) {
            // Models tied to the removed name are dropped too, so no model is left pointing at a
            // KeyName that no longer exists; save runs only when something was removed.
            KeyNameManager.getConfig().models.removeIf(m -> m.keyName.equals(keyName));
            KeyNameManager.save();
            CommandMessageUtils.sendSuccess(context.getSource(), "Deleted: ", keyName);
        } else {
            CommandMessageUtils.sendError(context.getSource(), "KeyName not found: " + keyName);
        }
        // Returns 1 even when the name was absent, since the confirmed branch was taken.
        return 1;
    }

    public static int executeSetKey(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        String apiKey = StringArgumentType.getString(context, "apiKey");
        
        KeyNameEntry entry = KeyNameManager.getConfig().keyNames.get(keyName);
        if (entry == null) {
            CommandMessageUtils.sendError(context.getSource(), "KeyName not found: " + keyName);
            return 0;
        }
        // The entry is edited in place in the shared map, so any holder of this KeyNameEntry sees
        // the new key at once, before save runs.
        entry.apiKey = apiKey;
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Updated API key for: ", keyName);
        return 1;
    }

    public static int executeSetUrl(CommandContext<CommandSourceStack> context) {
        String keyName = StringArgumentType.getString(context, "keyName");
        String apiUrl = StringArgumentType.getString(context, "apiUrl");
        
        KeyNameEntry entry = KeyNameManager.getConfig().keyNames.get(keyName);
        if (entry == null) {
            CommandMessageUtils.sendError(context.getSource(), "KeyName not found: " + keyName);
            return 0;
        }
        // Same in-place edit as the key update, but for the URL; the stored key is left unchanged.
        entry.apiUrl = apiUrl;
        KeyNameManager.save();
        CommandMessageUtils.sendSuccess(context.getSource(), "Updated URL for: ", keyName);
        return 1;
    }
}
