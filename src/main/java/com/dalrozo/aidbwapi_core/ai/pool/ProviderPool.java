/*
 * Holds the shared registries for providers and models; init re-sorts the model list by priority
 * and saves it.
 */
package com.dalrozo.aidbwapi_core.ai.pool;

/**
 * プロバイダーとモデルのCRUDを担当し、Write時に同期ソートを行う
 */
public class ProviderPool {
    public static final ProviderRegistry providers = new ProviderRegistry();
    public static final ModelRegistry models = new ModelRegistry();

    /**
     * 初期化・再読み込み時にも安全にソートを保証するためのメソッド
     */
    public static void init() {
        models.syncSort();
    }
}
