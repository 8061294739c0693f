// Stand-in for Brigadier's CommandDispatcher (Brigadier is not served): registers command trees,
// runs typed lines and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    /**
     * A root registered twice with the same literal stays twice in this list and only the first
     * can match, unlike Brigadier, which merges nodes of the same name.
     */
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a typed line; one that matches no command or stops where nothing executes throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node;
        while (true) {
            // The first usable child that reads one word wins and later words never make it try
            // another, unlike Brigadier, which prefers a matching literal and otherwise tries
            // every argument child.
            node = parseChild(children, reader, source, arguments);
            if (!reader.canRead()) break;
            reader.skip();
            children = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Lists what may follow the words already typed, for the word being typed last. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        int start;
        while (true) {
            start = reader.getCursor();
            ArgumentBuilder<S, ?> node;
            try {
                node = parseChild(children, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                break;
            }
            if (!reader.canRead()) break;
            reader.skip();
            children = node.getArguments();
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.getRequirement().test(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    /** The first child that the source may use and that reads one whole word here. */
    private ArgumentBuilder<S, ?> parseChild(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                                             Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument");
                }
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), value);
                }
                return child;
            } catch (CommandSyntaxException e) {
                if (child instanceof RequiredArgumentBuilder) error = e;
            }
        }
        reader.setCursor(start);
        throw error;
    }
}
