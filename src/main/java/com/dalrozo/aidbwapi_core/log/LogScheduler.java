package com.dalrozo.aidbwapi_core.log;

import com.dalrozo.aidbwapi_core.config.Config;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Writes the queued error logs every flushIntervalMinutes on a daemon thread while a server runs.
 */
public class LogScheduler {
    private static ScheduledExecutorService scheduler;

    public static synchronized void start() {
        int minutes = Config.FLUSH_INTERVAL_MINUTES.get();
        scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "aidbwapi_core-log-flush");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(ErrorLogger::flushToFile, minutes, minutes, TimeUnit.MINUTES);
    }

    /**
     * Stops the periodic flush, then writes whatever is still queued.
     */
    public static synchronized void stopAndFlush() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        ErrorLogger.flushToFile();
    }
}
