/*
 * Sends one chat-completion request to the model's endpoint and turns the reply into its text. It
 * looks up the model's key-name entry for the base URL and API key, writes the model name into the
 * JSON payload, and posts to apiUrl plus "/chat/completions". A status of 400 or more fails the
 * future with an HttpException carrying the status, headers and body for ErrorHandler. Other
 * replies yield the first choice's message content, or a failed future when there is none.
 */
package com.dalrozo.aidbwapi_core.ai.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.KeyNameEntry;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

public class AsyncExecutor {
    // 共享的单一 HttpClient，启用 HTTP/2
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public static CompletableFuture<String> sendRequestAsync(ModelEntry model, String payload) {
        int timeoutSeconds = Config.REQUEST_TIMEOUT_SECONDS.get();
        // A configured timeout of zero or less falls back to 30 seconds for the whole request;
        // connecting has its own 10-second limit set on the client.
        if (timeoutSeconds <= 0) timeoutSeconds = 30;

        KeyNameEntry keyNameEntry = KeyNameManager.getConfig().keyNames.get(model.keyName);
        if (keyNameEntry == null) {
            // Setup problems are returned as failed futures rather than thrown, so callers handle
            // them in the same exceptionally stage as network errors.
            return CompletableFuture.failedFuture(new Exception("KeyName config not found for: " + model.keyName));
        }

        String finalPayload = payload;

        // If the payload is not a JSON object, the catch below leaves finalPayload as the original
        // string.
        try {
            JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
            // Any "model" field in the caller's payload is overwritten, or added if absent, so one
            // payload can be sent to whichever model was selected.
            json.addProperty("model", model.modelName);
            finalPayload = new Gson().toJson(json);
        } catch (Exception ignored) {
            // 解析失败直接走防御性路径，继续使用原始 payload
        }

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder()
                    .uri(URI.create(keyNameEntry.apiUrl + "/chat/completions"))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + keyNameEntry.apiKey)
                    .timeout(Duration.ofSeconds(timeoutSeconds))
                    .POST(HttpRequest.BodyPublishers.ofString(finalPayload))
                    .build();
        } catch (IllegalArgumentException e) {
            // A missing or malformed API URL fails the future too, like an unknown key name.
            return CompletableFuture.failedFuture(e);
        }

        // Failures from sendAsync reach a dependent exceptionally stage wrapped in a
        // CompletionException; ErrorHandler looks at getCause to find the HttpTimeoutException or
        // I/O error.
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenCompose(response -> {
                    if (response.statusCode() >= 400) {
                        return CompletableFuture.failedFuture(
                                new HttpException(response.statusCode(), response.headers(), response.body())
                        );
                    }

                    try {
                        ChatCompletionResponse parsed = new Gson().fromJson(response.body(), ChatCompletionResponse.class);
                        if (parsed.choices != null && !parsed.choices.isEmpty()) {
                            // Only the first choice is used; a choice without a message throws
                            // here and is reported as a parse failure.
                            String content = parsed.choices.get(0).message.content;
                            if (content != null) {
                                return CompletableFuture.completedFuture(content);
                            }
                        }
                        return CompletableFuture.failedFuture(new Exception(
                                "AI response has no content. Raw: " + response.body()));
                    } catch (Exception e) {
                        return CompletableFuture.failedFuture(new Exception(
                                "Failed to parse AI response: " + e.getMessage() + " Raw: " + response.body()));
                    }
                });
    }
}
