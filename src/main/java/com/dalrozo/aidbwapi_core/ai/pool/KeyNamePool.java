/*
 * Holds the shared registries for key-name entries and models; init re-sorts the model list by
 * priority and saves it.
 */
package com.dalrozo.aidbwapi_core.ai.pool;

/**
 * 名前のCRUDとWrite時の同期・ソート
 */
public class KeyNamePool {
    public static final KeyNameRegistry keyNames = new KeyNameRegistry();
    public static final ModelRegistry models = new ModelRegistry();

    /**
     * 初期化・再読み込み時にも安全にソートを保証するためのメソッド
     */
    public static void init() {
        models.syncSort();
    }
}
