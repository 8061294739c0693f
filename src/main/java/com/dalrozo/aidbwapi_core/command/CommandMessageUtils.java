/*
 * Formats command replies behind an "[AiDb] " prefix. Success messages use a green prefix with a
 * yellow highlighted value, and failures are entirely red. A helper hides most of an API key.
 */
package com.dalrozo.aidbwapi_core.command;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class CommandMessageUtils {

    /**
     * コマンド実行者へのチャット出力フォーマット統制メソッド
     * 例: sendSuccess(source, "Provider Added: ", "myProvider")
     * 出力: [AiDb] Provider Added: myProvider
     */
    public static void sendSuccess(CommandSourceStack source, String message, String highlightVar) {
        MutableComponent prefix = Component.literal("[AiDb] ").withStyle(ChatFormatting.GREEN);
        MutableComponent mainText = Component.literal(message);
        MutableComponent varText = Component.literal(highlightVar).withStyle(ChatFormatting.YELLOW);
        
        // Appends the three parts in order. The false flag keeps the message from being broadcast
        // to other operators.
        source.sendSuccess(() -> prefix.append(mainText).append(varText), false);
    }

    /**
     * エラー出力用メソッド
     */
    public static void sendError(CommandSourceStack source, String message) {
        MutableComponent prefix = Component.literal("[AiDb] ").withStyle(ChatFormatting.RED);
        MutableComponent mainText = Component.literal(message).withStyle(ChatFormatting.RED);
        // sendFailure marks the reply as a failure; unlike sendSuccess, it takes the component
        // directly rather than through a supplier.
        source.sendFailure(prefix.append(mainText));
    }

    /**
     * APIキーをマスクするユーティリティ
     */
    public static String maskApiKey(String apiKey) {
        // A null key, or one of four characters or fewer, shows only "****". Longer keys keep
        // their first four characters, so abcdefgh becomes abcd****.
        if (apiKey == null || apiKey.length() <= 4) return "****";
        return apiKey.substring(0, 4) + "****";
    }
}
