/*
 * Turns request outcomes into per-model state. An error sets a cooldown deadline and adds penalty
 * points chosen by error type. A success halves the penalty and clears the last error type.
 */
package com.dalrozo.aidbwapi_core.ai.limit;

import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

public class CooldownManager {
    public enum ErrorType { RATE_LIMIT, SERVER_ERROR, TIMEOUT, CONNECTION }

    /**
     * A positive overwriteSeconds, such as a Retry-After value, replaces the configured duration;
     * zero or less falls back to the config value for that error type.
     */
    public static void applyError(ModelEntry model, ErrorType type, int overwriteSeconds) {
        int seconds = overwriteSeconds;
        int penaltyAdd = 0;

        switch (type) {
            case RATE_LIMIT:
                if (seconds <= 0) seconds = Config.RATE_LIMIT_SECONDS.get();
                penaltyAdd = Config.PENALTY_RATE_LIMIT.get();
                break;
            case SERVER_ERROR:
                if (seconds <= 0) seconds = Config.SERVER_ERROR_SECONDS.get();
                penaltyAdd = Config.PENALTY_SERVER_ERROR.get();
                break;
            case TIMEOUT:
                if (seconds <= 0) seconds = Config.TIMEOUT_SECONDS.get();
                penaltyAdd = Config.PENALTY_TIMEOUT_CONN.get();
                break;
            case CONNECTION:
                if (seconds <= 0) seconds = Config.CONNECTION_FAILURE_SECONDS.get();
                penaltyAdd = Config.PENALTY_TIMEOUT_CONN.get();
                break;
        }

        // If the resolved duration is still zero or less, no cooldown is set, but the penalty is
        // still added.
        if (seconds > 0) {
            model.state.cooldownUntil = System.currentTimeMillis() + (long) seconds * 1000;
            model.state.lastErrorType = type.name();
        }
        model.state.penaltyPoints += penaltyAdd;
    }

    public static void applySuccess(ModelEntry model) {
        if (model.state.penaltyPoints > 0) {
            // Integer halving decays penalties step by step; for example 5 becomes 2, then 1, then
            // 0.
            model.state.penaltyPoints /= 2;
        }
        model.state.lastErrorType = null;
    }
}
