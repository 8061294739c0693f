// Stand-in for Brigadier's StringArgumentType (Brigadier is not served).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /** Up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** A double-quoted string or a bare word. */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (quotable && reader.canRead() && reader.peek() == '"') {
            return reader.readQuotedString();
        }
        // A word runs to the next space here; Brigadier's word() stops at any character outside
        // letters, digits and _-.+.
        String word = reader.readWord();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected a string");
        }
        return word;
    }
}
