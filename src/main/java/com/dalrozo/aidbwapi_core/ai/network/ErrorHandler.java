/*
 * Classifies a failed request, logs it under "keyName.modelName", updates the model's state, and
 * tells the caller whether to retry with another selection. HTTP errors are sorted by status, HTTP
 * timeouts get a timeout cooldown, and anything else counts as a connection failure. Only a null
 * error or a 400 response stops the retry; every other case returns true.
 */
package com.dalrozo.aidbwapi_core.ai.network;

import com.dalrozo.aidbwapi_core.ai.limit.CooldownManager;
import com.dalrozo.aidbwapi_core.config.ModelEntry;
import com.dalrozo.aidbwapi_core.log.ErrorLogger;

import java.net.http.HttpHeaders;
import java.net.http.HttpTimeoutException;
import java.util.Optional;

public class ErrorHandler {

    public static boolean handleError(ModelEntry model, Throwable error) {
        if (error == null) return false;
        // Exceptions from a future usually arrive wrapped once, so the cause is examined when
        // present.
        Throwable cause = error.getCause() != null ? error.getCause() : error;

        if (cause instanceof HttpException httpEx) {
            int status = httpEx.getStatusCode();
            ErrorLogger.logAiError(model.keyName + "." + model.modelName, "HTTP_" + status, httpEx.getBody());

            // 400 Bad Request 通常是请求参数问题，不是 Key 或模型的错
            if (status == 400) {
                // 记录错误，但不禁用模型，不增加惩罚，直接返回失败
                return false;
            }

            switch (status) {
                case 401:
                case 403:
                case 404:
                    // Authentication, permission and not-found errors disable the model without a
                    // cooldown, so RateLimiter rejects it from then on.
                    model.enabled = false;
                    break;
                case 429:
                    // A numeric Retry-After such as "30" sets a 30-second cooldown; a missing or
                    // non-numeric value gives 0, so the configured rate-limit duration is used.
                    int retryAfter = parseRetryAfter(httpEx.getHeaders());
                    CooldownManager.applyError(model, CooldownManager.ErrorType.RATE_LIMIT, retryAfter);
                    break;
                case 500:
                case 502:
                case 503:
                case 504:
                    CooldownManager.applyError(model, CooldownManager.ErrorType.SERVER_ERROR, 0);
                    break;
                // Any other status, including other 4xx codes, is treated as a server error.
                default:
                    CooldownManager.applyError(model, CooldownManager.ErrorType.SERVER_ERROR, 0);
                    break;
            }
        } else if (cause instanceof HttpTimeoutException) {
            ErrorLogger.logAiError(model.keyName + "." + model.modelName, "TIMEOUT",
                    cause.getMessage() != null ? cause.getMessage() : "Timeout");
            CooldownManager.applyError(model, CooldownManager.ErrorType.TIMEOUT, 0);
        } else {
            ErrorLogger.logAiError(model.keyName + "." + model.modelName, "CONNECTION",
                    cause.getMessage() != null ? cause.getMessage() : "Connection Failed");
            CooldownManager.applyError(model, CooldownManager.ErrorType.CONNECTION, 0);
        }
        return true;
    }

    private static int parseRetryAfter(HttpHeaders headers) {
        // Retry-After values in date form also fail integer parsing and yield 0.
        if (headers == null) return 0;
        Optional<String> retryAfterOpt = headers.firstValue("Retry-After");
        if (retryAfterOpt.isPresent()) {
            try {
                return Integer.parseInt(retryAfterOpt.get().trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }
}
