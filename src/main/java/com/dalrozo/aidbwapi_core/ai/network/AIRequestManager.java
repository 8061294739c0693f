/*
 * Runs AI requests through a bounded queue. executeRequest enqueues a task and drains the queue
 * while the active count is below the configured maximum. Each task picks a model, counts the
 * request against its limits and sends it asynchronously. On success it updates the model's state
 * and calls onSuccess; on a retryable error it retries with a fresh selection; otherwise it calls
 * onFailure. Each ending path calls onTaskComplete, which frees a slot and starts the next queued
 * task.
 */
package com.dalrozo.aidbwapi_core.ai.network;

import com.dalrozo.aidbwapi_core.ai.limit.CooldownManager;
import com.dalrozo.aidbwapi_core.ai.limit.ModelSelector;
import com.dalrozo.aidbwapi_core.ai.limit.RateLimiter;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Runs at most maxConcurrentRequests requests at once; the rest wait in a FIFO queue.
 */
public class AIRequestManager {
    private static final ConcurrentLinkedQueue<Runnable> REQUEST_QUEUE = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger ACTIVE_REQUESTS = new AtomicInteger(0);

    public static void executeRequest(String payload, Consumer<String> onSuccess, Consumer<Throwable> onFailure) {
        // 100 caps how many failover attempts one request may make before it fails.
        Runnable requestTask = () -> executeWithFailover(payload, 100, onSuccess, onFailure);
        REQUEST_QUEUE.add(requestTask);
        processQueue();
    }

    private static synchronized void processQueue() {
        // The synchronized method stops two threads from draining the queue at once; run() starts
        // an asynchronous send, so the loop does not wait for network responses.
        while (ACTIVE_REQUESTS.get() < Config.MAX_CONCURRENT_REQUESTS.get()) {
            Runnable nextTask = REQUEST_QUEUE.poll();
            if (nextTask == null) break;
            // The slot is taken before the task runs and is given back by onTaskComplete, so each
            // task has to end in exactly one onTaskComplete call.
            ACTIVE_REQUESTS.incrementAndGet();
            nextTask.run();
        }
    }

    public static int getQueueSize() {
        return REQUEST_QUEUE.size();
    }

    public static int getActiveRequestCount() {
        return ACTIVE_REQUESTS.get();
    }

    private static void onTaskComplete() {
        ACTIVE_REQUESTS.decrementAndGet();
        processQueue();
    }

    private static void executeWithFailover(String payload, int remainingLoops, Consumer<String> onSuccess, Consumer<Throwable> onFailure) {
        if (remainingLoops <= 0) {
            ResultDispatcher.dispatchFailure(new Exception("Failover loop limit reached."), onFailure);
            onTaskComplete();
            return;
        }

        Optional<ModelEntry> modelOpt = ModelSelector.selectNext();
        if (modelOpt.isEmpty()) {
            ResultDispatcher.dispatchFailure(new Exception("No available models for AI request."), onFailure);
            onTaskComplete();
            return;
        }

        ModelEntry model = modelOpt.get();
        // The request is counted before sending, so failed attempts also use up the model's daily
        // and minute quota.
        RateLimiter.consumeRequest(model);

        AsyncExecutor.sendRequestAsync(model, payload).thenAccept(response -> {
            CooldownManager.applySuccess(model);
            model.state.totalSuccess++;
            ResultDispatcher.dispatchSuccess(response, onSuccess);
            onTaskComplete();
        }).exceptionally(ex -> {
            boolean shouldRetry = ErrorHandler.handleError(model, ex);
            model.state.totalFailures++;

            if (shouldRetry) {
                // A retry keeps the same slot: onTaskComplete is not called here, and runs once
                // when the retried attempt ends.
                executeWithFailover(payload, remainingLoops - 1, onSuccess, onFailure);
            } else {
                ResultDispatcher.dispatchFailure(ex, onFailure);
                onTaskComplete();
            }
            return null;
        });
    }
}
