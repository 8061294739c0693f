/*
 * Tab-completion sources that read the current KeyNameManager config on every request: key names
 * as stored, and models as keyName.modelName ids.
 */
package com.dalrozo.aidbwapi_core.command;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;

public class AiDbSuggestionProvider {
    public static final SuggestionProvider<CommandSourceStack> SUGGEST_KEYNAMES = (context, builder) -> 
            SharedSuggestionProvider.suggest(KeyNameManager.getConfig().keyNames.keySet(), builder);
    
    public static final SuggestionProvider<CommandSourceStack> SUGGEST_MODELS = (context, builder) -> {
        // Ids are rebuilt on each request; for example, key name main with model fast is suggested
        // as main.fast, the form the model commands take.
        Iterable<String> ids = KeyNameManager.getConfig().models.stream()
                .map(m -> m.keyName + "." + m.modelName)
                .toList();
        return SharedSuggestionProvider.suggest(ids, builder);
    };
}
