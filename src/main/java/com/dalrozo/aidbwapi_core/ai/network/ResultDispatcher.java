/*
 * Passes a result or an error to the caller's callback, and does nothing when that callback is
 * null, so callers may omit either one.
 */
package com.dalrozo.aidbwapi_core.ai.network;

import java.util.function.Consumer;

public class ResultDispatcher {
    public static void dispatchSuccess(String response, Consumer<String> onSuccess) {
        if (onSuccess != null) {
            onSuccess.accept(response);
        }
    }

    public static void dispatchFailure(Throwable error, Consumer<Throwable> onFailure) {
        if (onFailure != null) {
            onFailure.accept(error);
        }
    }
}
