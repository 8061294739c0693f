/*
 * Declares the mod's NeoForge config spec, built once in the static initializer. Each setting is
 * defined inside a push/pop section (general, ai, cooldown, log, penalty) with its key, default
 * and allowed range. The finished SPEC is handed to the loader, and other code reads current
 * values through the static handles declared here.
 */
package com.dalrozo.aidbwapi_core.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Assigned last in the static block, after every define call, so it covers all the handles
     * below.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING;
    public static final ModConfigSpec.IntValue COMMAND_PERMISSION_LEVEL;

    public static final ModConfigSpec.IntValue MAX_CONCURRENT_REQUESTS;
    public static final ModConfigSpec.IntValue REQUEST_TIMEOUT_SECONDS;

    public static final ModConfigSpec.IntValue RATE_LIMIT_SECONDS;
    public static final ModConfigSpec.IntValue SERVER_ERROR_SECONDS;
    public static final ModConfigSpec.IntValue TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue CONNECTION_FAILURE_SECONDS;

    public static final ModConfigSpec.IntValue FLUSH_INTERVAL_MINUTES;
    public static final ModConfigSpec.IntValue MAX_LOG_FILES;

    public static final ModConfigSpec.IntValue PENALTY_TIMEOUT_CONN;
    public static final ModConfigSpec.IntValue PENALTY_SERVER_ERROR;
    public static final ModConfigSpec.IntValue PENALTY_RATE_LIMIT;
    public static final ModConfigSpec.DoubleValue PENALTY_CURVE_FACTOR;

    static {
        // Each push is closed by a pop before the next section opens, so a key lands in its own
        // table; for example, debugLogging becomes general.debugLogging.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("general");
        DEBUG_LOGGING = builder.comment("デバッグログ有効化").define("debugLogging", false);
        COMMAND_PERMISSION_LEVEL = builder.comment("コマンド実行に必要な権限レベル (0=全員, 2=OP, 4=管理者)")
                .defineInRange("commandPermissionLevel", 2, 0, 4);
        builder.pop();

        builder.push("ai");
        // Lower bound 1 keeps at least one request slot available.
        MAX_CONCURRENT_REQUESTS = builder.comment("AIリクエストの同時実行数")
                .defineInRange("maxConcurrentRequests", 1, 1, Integer.MAX_VALUE);
        REQUEST_TIMEOUT_SECONDS = builder.comment("AIプロバイダからの応答待ちタイムアウト（秒）")
                .defineInRange("requestTimeoutSeconds", 60, 1, Integer.MAX_VALUE);
        builder.pop();

        // Each cooldown has a lower bound of 0, so a zero-length cooldown is allowed but a
        // negative one is rejected.
        builder.push("cooldown");
        RATE_LIMIT_SECONDS = builder.comment("429時のクールダウン（Retry-After優先）")
                .defineInRange("rateLimitSeconds", 60, 0, Integer.MAX_VALUE);
        SERVER_ERROR_SECONDS = builder.comment("5xx時のクールダウン")
                .defineInRange("serverErrorSeconds", 120, 0, Integer.MAX_VALUE);
        TIMEOUT_SECONDS = builder.comment("タイムアウト時のクールダウン")
                .defineInRange("timeoutSeconds", 60, 0, Integer.MAX_VALUE);
        CONNECTION_FAILURE_SECONDS = builder.comment("接続失敗時のクールダウン")
                .defineInRange("connectionFailureSeconds", 300, 0, Integer.MAX_VALUE);
        builder.pop();

        builder.push("log");
        // The lower bound is 1 minute; the default of 180 minutes equals the three hours named in
        // the comment.
        FLUSH_INTERVAL_MINUTES = builder.comment("エラーログ書き出し間隔（3時間）")
                .defineInRange("flushIntervalMinutes", 180, 1, Integer.MAX_VALUE);
        // Lower bound 0 is accepted, so a configured count of zero files passes validation.
        MAX_LOG_FILES = builder.comment("カテゴリごとの保持ファイル数")
                .defineInRange("maxLogFiles", 20, 0, Integer.MAX_VALUE);
        builder.pop();

        // The defaults rank failure kinds by weight: timeout or connection failure 7, server error
        // 5, rate limit 1.
        builder.push("penalty");
        PENALTY_TIMEOUT_CONN = builder.comment("接続失敗・タイムアウト等でのPP加算値")
                .defineInRange("penaltyTimeoutOrConnection", 7, 0, Integer.MAX_VALUE);
        PENALTY_SERVER_ERROR = builder.comment("500番台サーバーエラーでのPP加算値")
                .defineInRange("penaltyServerError", 5, 0, Integer.MAX_VALUE);
        PENALTY_RATE_LIMIT = builder.comment("429レート制限でのPP加算値")
                .defineInRange("penaltyRateLimit", 1, 0, Integer.MAX_VALUE);
        // The lower bound of 0.1 keeps the factor positive, so PP / (PP + factor) never divides by
        // zero at 0 points. With the default 4.0, 4 points give 4/8 = 0.5 and 12 points give 12/16
        // = 0.75.
        PENALTY_CURVE_FACTOR = builder.comment("スキップ確率曲線の調整係数 (PP / (PP + factor))")
                .defineInRange("penaltyCurveFactor", 4.0, 0.1, Double.MAX_VALUE);
        builder.pop();

        SPEC = builder.build();
    }
}
