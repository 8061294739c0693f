/*
 * Singleton entry point for other mods. It wraps a prompt as a single user chat message, hands the
 * JSON to AIRequestManager and exposes the outcome as a CompletableFuture. It also registers
 * database categories and exposes each category's player and global databases through a handle.
 */
package com.dalrozo.aidbwapi_core.api;

import com.google.gson.Gson;
import com.dalrozo.aidbwapi_core.ai.network.AIRequestManager;
import com.dalrozo.aidbwapi_core.ai.network.ChatCompletionRequest;
import com.dalrozo.aidbwapi_core.database.CategoryDatabase;
import com.dalrozo.aidbwapi_core.database.DatabaseManager;
import com.dalrozo.aidbwapi_core.database.GlobalDatabase;
import com.dalrozo.aidbwapi_core.database.PlayerDatabase;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * 他MODからの利用を想定した外部用APIインターフェース
 */
public class AiCoreAPI {
    private static final AiCoreAPI INSTANCE = new AiCoreAPI();

    private AiCoreAPI() {}

    public static AiCoreAPI getInstance() {
        return INSTANCE;
    }

    /**
     * GPT等へのリクエストを安全なキューを通じて実行する
     */
    public CompletableFuture<String> requestAI(String inputPrompt) {
        CompletableFuture<String> future = new CompletableFuture<>();
        
        // The first constructor argument is an empty string, and the message list holds only the
        // caller's prompt under the user role.
        ChatCompletionRequest reqObj = new ChatCompletionRequest("",
            List.of(new ChatCompletionRequest.Message("user", inputPrompt))
        );
        
        String jsonPayload = new Gson().toJson(reqObj);
        
        // Adapts the manager's callbacks to the future: a response completes it normally, and an
        // error completes it exceptionally.
        AIRequestManager.executeRequest(jsonPayload, 
            response -> future.complete(response),
            error -> future.completeExceptionally(error)
        );
        
        // Returned before the request finishes; callers attach their follow-up steps to it.
        return future;
    }

    /**
     * カテゴリー（データベースのグループ）を登録・初期化する
     */
    public void registerCategory(String categoryName) {
        DatabaseManager.registerCategory(categoryName);
    }

    /**
     * 指定したカテゴリーのデータベース群へのアクセスハンドルを取得する
     */
    public CategoryDatabaseHandle getCategoryDatabase(String categoryName) {
        final CategoryDatabase category = DatabaseManager.getCategory(categoryName);
        // Returns null for a category that was never registered, so callers must check before use.
        if (category == null) return null;

        // The handle forwards each call to the captured category rather than handing out the
        // CategoryDatabase itself.
        return new CategoryDatabaseHandle() {
            @Override
            public PlayerDatabase getPlayerDB() {
                return category.getPlayerDB();
            }

            @Override
            public GlobalDatabase getGlobalDB() {
                return category.getGlobalDB();
            }
        };
    }
}
