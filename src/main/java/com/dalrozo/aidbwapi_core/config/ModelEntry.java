/*
 * One callable model: the key name it uses, its priority, enabled flag, daily and per-minute
 * limits, token ratio and runtime state.
 */
package com.dalrozo.aidbwapi_core.config;

public class ModelEntry {
    public String keyName;
    public String modelName;
    public int priority;
    public boolean enabled;
    public int dailyLimit;
    public int minuteLimit;
    
    /**
     * Entries made by either constructor start at 0.8, including those Gson reads without this
     * field.
     */
    public double maxTokensRatio = 0.8;

    /**
     * Gson skips transient fields, so state is never saved and starts fresh from this initializer.
     */
    public transient ModelState state = new ModelState();

    public ModelEntry() {}

    public ModelEntry(String keyName, String modelName, int priority, boolean enabled, int dailyLimit, int minuteLimit) {
        this.keyName = keyName;
        this.modelName = modelName;
        this.priority = priority;
        this.enabled = enabled;
        this.dailyLimit = dailyLimit;
        this.minuteLimit = minuteLimit;
    }
}
