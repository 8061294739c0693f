/*
 * Collects AI and database errors in two lock-free queues and writes them in batches to JSON files
 * named by time under the database root's log/error_ai and log/error_db folders. Logging only
 * enqueues; flushToFile drains each queue, writes a new file per non-empty batch, then prunes old
 * files down to the configured maximum. A failed write puts the batch back on its queue for the
 * next flush, and the getLatest and clear methods act only on entries not yet flushed.
 */
package com.dalrozo.aidbwapi_core.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrozo.aidbwapi_core.AIDatabasewapiCore;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.database.DatabaseManager;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

public class ErrorLogger {

    private static final ConcurrentLinkedQueue<ErrorLogEntry> aiErrorQueue = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<ErrorLogEntry> dbErrorQueue = new ConcurrentLinkedQueue<>();
    /**
     * Serialises flushes so two callers cannot drain the queues or pick the same file name at
     * once; the log methods never take this lock.
     */
    private static final Object flushLock = new Object();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Minute precision: a later flush in the same minute takes the next numbered name,
     * prefix_yyyy-MM-dd_HHmm_1.json and so on.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmm");

    public static void logAiError(String modelName, String errorType, String message) {
        aiErrorQueue.add(new ErrorLogEntry(System.currentTimeMillis(), modelName, errorType, message));
    }

    public static void logDbError(String category, String errorType, String message) {
        dbErrorQueue.add(new ErrorLogEntry(System.currentTimeMillis(), category, errorType, message));
    }

    public static void flushToFile() {
        synchronized (flushLock) {
            // Draining polls until empty, so entries added while a flush runs either join this
            // batch or wait for the next flush.
            List<ErrorLogEntry> aiLogs = drainQueue(aiErrorQueue);
            if (!aiLogs.isEmpty()) {
                writeToFile("error_ai", aiLogs);
            }

            List<ErrorLogEntry> dbLogs = drainQueue(dbErrorQueue);
            if (!dbLogs.isEmpty()) {
                writeToFile("error_db", dbLogs);
            }
        }
    }

    public static int getAiErrorQueueSize() {
        return aiErrorQueue.size();
    }

    public static int getDbErrorQueueSize() {
        return dbErrorQueue.size();
    }

    private static List<ErrorLogEntry> drainQueue(ConcurrentLinkedQueue<ErrorLogEntry> queue) {
        List<ErrorLogEntry> list = new ArrayList<>();
        ErrorLogEntry entry;
        while ((entry = queue.poll()) != null) {
            list.add(entry);
        }
        return list;
    }

    // Return up to the last max entries still queued
    public static List<ErrorLogEntry> getLatestAiErrors(int max) {
        // The copy keeps queue order, oldest first, so the tail is the newest. With 50 entries
        // queued and max 20, entries 30 to 49 are returned; the result is a view of the copy, not
        // of the queue.
        List<ErrorLogEntry> all = new ArrayList<>(aiErrorQueue);
        int size = all.size();
        return size > max ? all.subList(size - max, size) : all;
    }

    public static List<ErrorLogEntry> getLatestDbErrors(int max) {
        List<ErrorLogEntry> all = new ArrayList<>(dbErrorQueue);
        int size = all.size();
        return size > max ? all.subList(size - max, size) : all;
    }

    public static void clearAiErrors() {
        aiErrorQueue.clear();
    }

    public static void clearDbErrors() {
        dbErrorQueue.clear();
    }

    private static void writeToFile(String prefix, List<ErrorLogEntry> logs) {
        Path rootPath = DatabaseManager.getRootPath();
        // Without a root set by DatabaseManager.init, no file is written.
        if (rootPath == null) return;

        Path logDir = rootPath.resolve("log/" + prefix);
        try {
            if (!Files.exists(logDir)) {
                Files.createDirectories(logDir);
            }

            String fileName = prefix + "_" + LocalDateTime.now().format(formatter) + ".json";
            Path file = logDir.resolve(fileName);
            // Each candidate is built from the base name, so collisions give _1, then _2, never
            // _1_2; for example error_db_<stamp>.json is followed by error_db_<stamp>_1.json.
            for (int n = 1; Files.exists(file); n++) {
                file = logDir.resolve(fileName.replace(".json", "_" + n + ".json"));
            }

            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(logs, writer);
            }

            // Rotation runs after the new file exists, so that file counts toward the limit.
            rotateLogs(logDir);
        } catch (Exception e) {
            AIDatabasewapiCore.LOGGER.error("Failed to write error log: " + prefix, e);
            // Put logs back if write fails
            if (prefix.equals("error_ai")) {
                aiErrorQueue.addAll(logs);
            } else {
                dbErrorQueue.addAll(logs);
            }
        }
    }

    private static void rotateLogs(Path logDir) {
        int maxFiles = Config.MAX_LOG_FILES.get();
        // Zero or a negative setting turns pruning off.
        if (maxFiles <= 0) return;

        try (Stream<Path> files = Files.list(logDir)) {
            List<Path> fileList = files
                    .filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(p -> p.toFile().lastModified()))
                    .toList();

            // Files are ordered oldest first by modification time; with 12 files and a limit of
            // 10, the first 2 are deleted.
            if (fileList.size() > maxFiles) {
                int toDelete = fileList.size() - maxFiles;
                for (int i = 0; i < toDelete; i++) {
                    Files.deleteIfExists(fileList.get(i));
                }
            }
        } catch (IOException e) {
            AIDatabasewapiCore.LOGGER.error("Failed to rotate logs in: " + logDir, e);
        }
    }
}
