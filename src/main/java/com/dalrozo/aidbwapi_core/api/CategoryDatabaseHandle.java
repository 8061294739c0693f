/*
 * Narrow view of a category that exposes only its player and global databases.
 */
package com.dalrozo.aidbwapi_core.api;

import com.dalrozo.aidbwapi_core.database.GlobalDatabase;
import com.dalrozo.aidbwapi_core.database.PlayerDatabase;

/**
 * カテゴリーのPlayerDatabase/GlobalDatabaseへのアクセスハンドル
 */
public interface CategoryDatabaseHandle {
    PlayerDatabase getPlayerDB();
    GlobalDatabase getGlobalDB();
}
